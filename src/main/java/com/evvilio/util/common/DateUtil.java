/*
 * Static helpers that format, parse, shift and bucket dates with Calendar and SimpleDateFormat in
 * the JVM default time zone, apart from the explicit UTC shifts. Formatters come from
 * getSimpleDateFormat, which caches one instance per thread and pattern, so format and parse never
 * hand a SimpleDateFormat to two live threads at once. setTime is the shared way to pin fields: -1
 * leaves a field alone and milliseconds are always zeroed; the week and month range methods build
 * on it. Several methods change the Calendar they are given instead of a copy.
 */
package com.evvilio.util.common;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 时区相关处理
 */
public class DateUtil implements Serializable{
    private static final long serialVersionUID = 100L;

    /**
     * Keys are "threadId_pattern", such as "17_yyyy-MM-dd"; the map grows with every new thread
     * and pattern combination.
     */
    public static Map<String ,SimpleDateFormat> sdfMap = new HashMap<>();

    public static synchronized SimpleDateFormat getSimpleDateFormat(String pattern)
    {
        long id = Thread.currentThread().getId();
        String key = id + "_" + pattern ;
        SimpleDateFormat sdf = sdfMap.get(key);
        if(sdf == null)
        {
            // The map itself is a plain HashMap shared by all threads, so this method is
            // synchronized; entries are never removed.
            sdf = new SimpleDateFormat(pattern);
            sdfMap.put(key ,sdf);
        }
        return sdf ;
    }

    @Deprecated
    public static Date daysAgo(Date date, int num)
    {
        return changeDate(date, -num);
    }

    @Deprecated
    public static Date daysAgo(int num)
    {
        return daysAgo(new Date(),num);
    }

    @Deprecated
    public static Date daysAfter(Date date , int num)
    {
        return changeDate(date ,num);
    }

    @Deprecated
    public static Date daysAfter(int num)
    {
        return daysAfter(new Date() ,num);
    }

    @Deprecated
    public static Date changeDate(Date date, int num){
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar.add rolls across month and year ends, so 30 January plus 3 days gives 2
        // February.
        c.add(Calendar.DATE, num);
        return c.getTime();
    }

    @Deprecated
    public static Date add(Date date, int field,int amount){
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(field ,amount);
        return c.getTime();
    }

    @Deprecated
    public static Date add(int field,int amount){
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(field ,amount);
        return c.getTime();
    }

    /**
     * 获取系统当前时间（毫秒数）
     * @return
     */
    @Deprecated
    public static long time(){
        return System.currentTimeMillis() ;
    }

    public static String format(SimpleDateFormat sdf  ,Object date)
    {
        // A null date, or any object that is neither Date nor Calendar, yields null rather than an
        // exception.
        if(date == null)
        {
            return  null ;
        }
        String r = null ;
        if(date instanceof Date)
        {
            r = sdf.format(date);
        }else if(date instanceof Calendar)
        {
            Calendar c = (Calendar) date ;
            r  = sdf.format(c.getTime());
        }
        return r ;
    }

    public static String format(Date date, String pattern)
    {
        SimpleDateFormat sdf = getSimpleDateFormat(pattern) ;
        return sdf.format(date);
    }

    public static String format(Calendar calendar ,String pattern)
    {
        return format(calendar.getTime() ,pattern);
    }

    public static String format(long timestamp, String pattern)
    {
        Calendar calendar = getCalendar(timestamp);
        return format(calendar.getTime() ,pattern);
    }

    public static Calendar parse(String date, String pattern)
    {
        Calendar calc = Calendar.getInstance();
        SimpleDateFormat sdf = getSimpleDateFormat(pattern) ;
        try {
            // SimpleDateFormat.parse stops after the pattern matches, so trailing text is ignored;
            // unparseable text prints the trace and returns null.
            Date d =  sdf.parse(date);
            calc.setTimeInMillis(d.getTime());
            return calc ;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null ;
    }

    /**
     * 获取当前的UTC0的时区时间
     * @return
     */
    public static Calendar getUTC0Calendar() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
        int dstOffset = calendar.get(Calendar.DST_OFFSET);
        // Subtracting zone and DST offsets makes the fields read as UTC wall time: at UTC+8, 16:00
        // local becomes 08:00. The instant itself moves, so getTimeInMillis no longer equals the
        // current time.
        calendar.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
        return calendar;
    }

    /**
     * 将其他时区时间转换为UTC0时区时间
     * @param calendar
     * @return
     */
    public static Calendar getUTC0Calendar(Calendar calendar) {
        int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
        int dstOffset = calendar.get(Calendar.DST_OFFSET);
        // Changes and returns the calendar passed in, not a copy.
        calendar.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
        return calendar;
    }

    /**
     * 将其他时区时间转换为UTC0时区时间
     * eg: getUTC0Calendar(Calendar.getInstance(),"+9")
     * @param calendar 时区时间
     * @param timeZone 时差小时数
     * @return
     */
    public static Calendar getUTC0Calendar(Calendar calendar, String timeZone) {
        // timeZone is an hour count; "+9" parses to 9, so 18:00 becomes 09:00. Text that is not an
        // integer throws NumberFormatException.
        calendar.add(Calendar.HOUR, -(Integer.parseInt(timeZone)));
        return calendar;
    }

    /***
     *  获取本周的第一天 周一
     * @return
     */
    public static Calendar getThisWeekBeginDate() {
        Calendar cd = Calendar.getInstance();

        int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK) - 1; // Sunday = 0
        int mondayPlus;
        if (dayOfWeek == 1) {
            mondayPlus = 0;
        } else if (dayOfWeek == 0) {
            // Sunday ends the week, so its Monday is six days back.
            mondayPlus = -6;
        } else {
            // Other days step back to Monday: Wednesday gives dayOfWeek 3 and mondayPlus -2.
            mondayPlus = 1 - dayOfWeek;
        }
        GregorianCalendar c = new GregorianCalendar();
        c.add(GregorianCalendar.DATE, mondayPlus);

        // Keeps the shifted date and sets the time to 00:00:00.000.
        setTime(c ,-1 ,-1, -1, 0, 0, 0);
        return c;
    }



    /**
     * 获取周开始和结束时间戳
     * @param year
     * @param number
     * @return
     */
    public static List<Long> getWeekStartAndEndTimestamp(int year ,int number)
    {
        List<Long> list = new ArrayList<>();
        Calendar calc = Calendar.getInstance();
        setTime(calc, year, -1, -1, 0, 0, 0);

        // Week numbering follows the default locale's first day of week and minimal days in the
        // first week, so the same number can map to different Mondays under different locales.
        calc.set(Calendar.WEEK_OF_YEAR, number);
        calc.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        long begin = calc.getTimeInMillis() ;
        list.add(begin);

        // The end is the next Monday at midnight, so the list holds two values forming a half-open
        // range [begin, end).
        calc.add(Calendar.DATE ,7);
        long end = calc.getTimeInMillis();
        list.add(end);
        return  list ;
    }

    public static List<Long> getWeekStartAndEndTimestamp(int number)
    {
        Calendar calc = Calendar.getInstance();
        int year = calc.get(Calendar.YEAR);
        return getWeekStartAndEndTimestamp(year ,number);
    }

    /**
     * 获取月开始和结束时间戳
     * @param year
     * @param number 月份
     * @return
     */
    public static List<Long> getMonthStartAndEndTimestamp(int year, int number) {
        List<Long> list = new ArrayList<>();
        Calendar calc = Calendar.getInstance();
        // number is 1-based because setTime subtracts one; for 12 the start is 1 December and
        // adding a month gives 1 January of the next year as the exclusive end.
        setTime(calc, year, number, 1, 0, 0, 0);

        long begin = calc.getTimeInMillis() ;
        list.add(begin);

        calc.add(Calendar.MONTH ,1);
        long end = calc.getTimeInMillis();
        list.add(end);
        return  list ;
    }

    public static List<Long> getMonthStartAndEndTimestamp(int number)
    {
        Calendar calc = Calendar.getInstance();
        int year = calc.get(Calendar.YEAR);
        return getMonthStartAndEndTimestamp(year ,number);
    }

    /**
     * Month is 1-based here. Calendar is lenient by default, so out-of-range values roll over:
     * dayOfMonth 32 in a 31-day month lands on the 1st of the next.
     */
    public static void setTime(Calendar calc ,int year, int month, int dayOfMonth, int hourOfDay, int minute, int second) {

        if(year != -1)
        {
            calc.set(Calendar.YEAR , year);
        }

        if(month != -1)
        {
            calc.set(Calendar.MONTH, month - 1);
        }

        if(dayOfMonth != -1)
        {
            calc.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        }

        if(hourOfDay != -1) {
            calc.set(Calendar.HOUR_OF_DAY, hourOfDay);
        }

        if(minute != -1)
        {
            calc.set(Calendar.MINUTE, minute);
        }

        if(second !=-1)
        {
            calc.set(Calendar.SECOND, second);
        }

        calc.set(Calendar.MILLISECOND, 0);
    }

    /**
     * The Long is unboxed, so a null timestamp throws NullPointerException.
     */
    public static Calendar getCalendar(Long timestamp) {
        Calendar calc = Calendar.getInstance();
        calc.setTimeInMillis(timestamp);
        return calc ;
    }

    public static String toString(Object object)
    {

        if(object instanceof Long)
        {
            // The "E" pattern adds the weekday name in the default locale.
            return format((Long) object ,"yyyy-MM-dd HH:mm:ss E");
        }else if(object instanceof Date)
        {
            return format((Date) object ,"yyyy-MM-dd HH:mm:ss E");
        }else if(object instanceof Calendar){
            return format((Calendar) object ,"yyyy-MM-dd HH:mm:ss E");
        }

        return object +" is not Date,Calendar or Long type";
    }

    public static void println(Object object)
    {
        System.out.println(toString(object));
    }

    public static void addYear(Calendar calc, int amount) {
        calc.add(Calendar.YEAR, amount);
    }

    public static void addMonth(Calendar calc, int amount) {
        calc.add(Calendar.MONTH, amount);
    }

    public static void addDay(Calendar calc, int amount) {
        calc.add(Calendar.DAY_OF_MONTH, amount);
    }

    public static void addHour(Calendar calc, int amount) {
        // For add, HOUR shifts by hours exactly as HOUR_OF_DAY would.
        calc.add(Calendar.HOUR, amount);
    }

    public static void addMinute(Calendar calc, int amount) {
        calc.add(Calendar.MINUTE, amount);
    }

    public static void addSecond(Calendar calc, int amount) {
        calc.add(Calendar.SECOND, amount);
    }

    /**
     * 获取日历的周信息
     * @param calendar
     * @return
     */
    public static String getWeek(Calendar calendar)
    {
        // Works on a clone so the caller's calendar is untouched. If the week number a week
        // earlier is larger, the week has wrapped into the next year: a late-December day in week
        // 1 sees week 52 seven days before and is reported with year plus one.
        Calendar calc = LangUtil.clone(calendar);
        calc.setFirstDayOfWeek(Calendar.MONDAY);
        int week = calc.get(Calendar.WEEK_OF_YEAR);
        calc.add(Calendar.DATE ,-7);
        int year = calc.get(Calendar.YEAR);
        if(week < calc.get(Calendar.WEEK_OF_YEAR))
        {
            year++;
        }
        return year + "_" + week ;
    }

    /**
     * 获取指定日期 当前周的周一
     * @param calendar
     * @return
     * @throws Exception
     */
    public static Calendar getMondayOfThisWeek(Calendar calendar) throws Exception {
        int dayWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Sunday is first moved back to Saturday so it stays with the Monday before it; then the
        // shift is MONDAY minus the weekday, so Wednesday (4) moves -2 and Saturday (7) moves -5.
        // The argument is changed and the time of day kept.
        if (1 == dayWeek) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.add(Calendar.DATE, calendar.getFirstDayOfWeek() - day);
        return calendar;
    }

    /**
     * 判断是否是同一天
     * @param cal1
     * @param cal2
     * @return
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2)
    {
        if(cal1 != null && cal2 != null)
        {
            // Each calendar's fields are read in its own time zone; a null argument gives false.
            return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                    && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
        }

        return false ;
    }
}
