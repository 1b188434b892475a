/*
 * Tests DateUtil's formatting and parsing, its time-zone shifts to UTC, its week and month
 * millisecond ranges, and its week labels, which treat Monday as the first day of the week.
 * Timestamps are built with the local pattern P through parse.
 */
package com.evvilio.util.common;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class DateUtilTest {
	private static final String P = "yyyy-MM-dd HH:mm:ss";

	private static Calendar at(String date) {
		return DateUtil.parse(date, P);
	}

	@Test
	public void formatParseAndShifts() {
		Calendar c = at("2026-03-10 10:20:30");
		assertEquals("2026-03-10 10:20:30", DateUtil.format(c, P));
		assertEquals("2026-03-10", DateUtil.format(c.getTimeInMillis(), "yyyy-MM-dd"));
		// Text that does not fit the pattern gives null instead of an exception, and formatting a
		// String argument also gives null.
		assertNull(DateUtil.parse("bad", P));
		assertNull(DateUtil.format(DateUtil.getSimpleDateFormat(P), "text"));
		// "+9" is read as the calendar's offset, so 10:20:30 moves back nine hours to 01:20:30.
		assertEquals("2026-03-10 01:20:30", DateUtil.format(DateUtil.getUTC0Calendar(c, "+9"), P));
		Calendar sh = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
		sh.set(2026, Calendar.MARCH, 10, 10, 0, 0);
		// Shanghai is UTC+8, so 10:00 there is 02:00 in UTC.
		assertEquals(2, DateUtil.getUTC0Calendar(sh).get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void weekAndMonthRanges() {
		// Week 11 of 2026 begins at Monday midnight, and the end is exactly seven days of
		// milliseconds later, which makes it exclusive.
		List<Long> week = DateUtil.getWeekStartAndEndTimestamp(2026, 11);
		Calendar begin = DateUtil.getCalendar(week.get(0));
		assertEquals(Calendar.MONDAY, begin.get(Calendar.DAY_OF_WEEK));
		assertEquals("00:00:00", DateUtil.format(begin, "HH:mm:ss"));
		assertEquals(7 * 86400000L, week.get(1) - week.get(0));
		// Even in leap-year February, the range runs from the first of the month to the first of
		// the next month at midnight.
		List<Long> feb = DateUtil.getMonthStartAndEndTimestamp(2024, 2);
		assertEquals("2024-02-01 00:00:00", DateUtil.format(feb.get(0), P));
		assertEquals("2024-03-01 00:00:00", DateUtil.format(feb.get(1), P));
	}

	@Test
	public void weekLabelMondayAndSameDay() throws Exception {
		// The calendar uses Locale.US, whose week starts on Sunday, yet the labels still follow
		// Monday-based ISO-style weeks.
		Calendar c = Calendar.getInstance(Locale.US);
		c.setTime(at("2025-12-29 08:00:00").getTime());
		// Monday 2025-12-29 opens the first week of 2026, so the label takes the year of the week,
		// not of the date.
		assertEquals("2026_1", DateUtil.getWeek(c));
		c.setTime(at("2026-03-10 08:00:00").getTime());
		assertEquals("2026_11", DateUtil.getWeek(c));
		// Sunday the 15th maps back to Monday the 9th, not forward, and a Monday maps to itself.
		assertEquals("2026-03-09", DateUtil.format(DateUtil.getMondayOfThisWeek(at("2026-03-15 12:00:00")), "yyyy-MM-dd"));
		assertEquals("2026-03-09", DateUtil.format(DateUtil.getMondayOfThisWeek(at("2026-03-09 12:00:00")), "yyyy-MM-dd"));
		assertTrue(DateUtil.isSameDay(at("2026-03-10 00:00:01"), at("2026-03-10 23:59:59")));
		// Same month and day in a different year is not the same day, and a null argument gives
		// false instead of throwing.
		assertFalse(DateUtil.isSameDay(at("2026-03-10 00:00:01"), at("2025-03-10 00:00:01")));
		assertFalse(DateUtil.isSameDay(null, c));
		assertEquals(Calendar.MONDAY, DateUtil.getThisWeekBeginDate().get(Calendar.DAY_OF_WEEK));
	}
}
