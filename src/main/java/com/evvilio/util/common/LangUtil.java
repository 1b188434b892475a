/*
 * Static helpers for joining collections and arrays into strings, building collections from
 * varargs, trimming and recasing strings, and turning exception stack traces into text. The
 * joining overloads all funnel into the list form with prefix, separator and suffix, and the
 * generated-bean naming in the Mysql tests shows the recasing helpers in use (t_my_bean becomes
 * TMyBean). Apart from the Calendar clone and stdout printing, every method is a pure function of
 * its arguments.
 */
package com.evvilio.util.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 字符串与集合的常用静态方法
 */
public class LangUtil {

	/**
	 * Puts sep only between elements because sb is empty before the first append: [a, b] with ","
	 * gives "a,b", and an empty collection gives "". An element whose text is empty adds nothing,
	 * so the separator check can see an empty builder and skip a separator after it.
	 */
	public static String mkString(Collection<?> collection, String sep) {
		StringBuilder sb = new StringBuilder();
		for (Object obj : collection) {
			if (sb.length() > 0) {
				sb.append(sep);
			}
			sb.append(obj);
		}
		return sb.toString();
	}

	/**
	 * Wraps each element in prefix and suffix and joins them with sep: ("{", ",", "}") gives
	 * "{a},{b}".
	 */
	public static String mkString(List<?> list, String prefix, String sep, String suffix) {
		StringBuilder sb = new StringBuilder();
		for (Object obj : list) {
			if (sb.length() > 0) {
				sb.append(sep);
			}
			sb.append(prefix).append(obj).append(suffix);
		}
		return sb.toString();
	}

	public static String mkString(String[] array, String prefix, String sep, String suffix) {
		// Arrays.asList wraps the array as a fixed-size list view so the list overload can do the
		// work.
		return mkString(Arrays.asList(array), prefix, sep, suffix);
	}

	/**
	 * Takes sep before prefix and suffix, unlike mkString, and passes them on in mkString's order;
	 * element order follows the set's iteration order.
	 */
	public static String join(Set<String> set, String sep, String prefix, String suffix) {
		return mkString(new ArrayList<>(set), prefix, sep, suffix);
	}

	@SafeVarargs
	public static <T> Set<T> createSet(T... elements) {
		// Duplicates in elements collapse, so createSet("a", "a") has one element.
		return new HashSet<>(Arrays.asList(elements));
	}

	@SafeVarargs
	public static <T> List<T> createList(T... elements) {
		// Copies into an ArrayList so the result can grow, which the view from Arrays.asList
		// cannot.
		return new ArrayList<>(Arrays.asList(elements));
	}

	/**
	 * A negative end counts from the end of the string, so (s, 0, -1) drops the last character.
	 */
	public static String substring(String s, int start, int end) {
		// With s = "abc" and end = -1, end becomes 2 and the result is "ab"; the usual substring
		// bounds still apply after the shift.
		if (end < 0) {
			end = s.length() + end;
		}
		return s.substring(start, end);
	}

	/**
	 * n question marks joined by commas, such as "?,?,?".
	 */
	public static String placeHolders(int n) {
		StringBuilder sb = new StringBuilder();
		// n of zero or less gives "", and n = 3 gives "?,?,?" for use in SQL IN lists or value
		// lists.
		for (int i = 0; i < n; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}

	/**
	 * Null and "" come back unchanged; only the first character is upper-cased, and the rest is
	 * left as it is.
	 */
	public static String capitalizeFirstLetter(String s) {
		if (s == null || s.length() == 0) {
			return s;
		}
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	/**
	 * "User_info" becomes "UserInfo": each underscore is dropped and the letter after it is
	 * upper-cased.
	 */
	public static String replaceUnderscoreWithBigLetter(String s) {
		StringBuilder sb = new StringBuilder();
		boolean upper = false;
		for (char c : s.toCharArray()) {
			// A trailing underscore only sets the flag and is dropped, and runs of underscores act
			// like one, so "a__b" becomes "aB".
			if (c == '_') {
				upper = true;
			} else {
				sb.append(upper ? Character.toUpperCase(c) : c);
				upper = false;
			}
		}
		return sb.toString();
	}

	public static String getExceptionMessage(Exception e) {
		StringWriter sw = new StringWriter();
		// printStackTrace writes the exception line and each frame into the StringWriter, so the
		// result holds the full trace and not just getMessage().
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public static Calendar clone(Calendar calendar) {
		// Calendar.clone gives an independent copy, so shifting the result leaves the argument
		// alone.
		return (Calendar) calendar.clone();
	}

	public static void println(Object obj) {
		System.out.println(obj);
	}
}
