/*
 * Static console logger. Each level method takes its caller's stack frame and passes it to print,
 * which writes to standard output only when the message level is at or above the shared static
 * threshold. The threshold and pattern_flag are public static fields, so setLevel or a direct
 * assignment changes output for every caller. With pattern_flag 1 a line gets a timestamp, the
 * local IP and the caller's class, method and line; 0 prints only level and message; any other
 * value prints nothing. getMessage builds similar text without filtering or printing.
 */
package com.evvilio.util.common;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

public class LogUtil implements Serializable
{

	private static final long	serialVersionUID	= -7224024449768941035L;

	public static String		pattern;

	/**
	 * 1:详细格式描写<br>
	 * 0:只打印级别和日志信息<br>
	 */
	public static int			pattern_flag		= 1;

	public static Level			level				= Level.DEBUG;

	public static void setLevel(String level)
	{
		// Null or blank names fall back to DEBUG with a warning. Other names are trimmed and
		// matched case-insensitively, so " Info " selects INFO, and an unknown name throws and
		// leaves the level unchanged.
		if (level == null || level.trim().length() == 0)
		{
			// This warning is itself filtered by the current level.
			warn("level无效,设置为默认的DEBUG级别");
			LogUtil.level = Level.DEBUG;
			return;
		}
		else
		{
			level = level.trim().toLowerCase();
		}
		if ("debug".equals(level))
		{
			LogUtil.level = Level.DEBUG;
		}
		else if ("info".equals(level))
		{
			LogUtil.level = Level.INFO;
		}
		else if ("warn".equals(level))
		{
			LogUtil.level = Level.WARN;
		}
		else if ("error".equals(level))
		{
			LogUtil.level = Level.ERROR;
		}
		else if ("fatal".equals(level))
		{
			LogUtil.level = Level.FATAL;
		}
		else if ("off".equals(level))
		{
			LogUtil.level = Level.OFF;
		}
		else
		{
			throw new RuntimeException("设置日志级别失败!");
		}
	}

	public static void off(Object obj)
	{
		// Index 0 is getStackTrace and 1 is this method, so index 2 is the code that called off.
		StackTraceElement c = Thread.currentThread().getStackTrace()[2];
		print(c, obj, Level.OFF);
	}

	public static void fatal(Object obj)
	{
		StackTraceElement c = Thread.currentThread().getStackTrace()[2];
		print(c, obj, Level.FATAL);
	}

	public static void error(Object obj)
	{
		StackTraceElement c = Thread.currentThread().getStackTrace()[2];
		print(c, obj, Level.ERROR);
	}

	public static void error(Object obj, Exception e)
	{
		StackTraceElement c = Thread.currentThread().getStackTrace()[2];
		print(c, obj, Level.ERROR);
		// The stack trace goes to standard error even when the message is dropped by the level
		// check.
		e.printStackTrace();
	}

	public static void warn(Object obj)
	{
		StackTraceElement c = Thread.currentThread().getStackTrace()[2];
		print(c, obj, Level.WARN);
	}

	public static void info(Object obj)
	{
		StackTraceElement c = Thread.currentThread().getStackTrace()[2];
		print(c, obj, Level.INFO);
	}

	public static void debug(Object obj)
	{
		StackTraceElement c = Thread.currentThread().getStackTrace()[2];
		print(c, obj, Level.DEBUG);
	}

	private static void print(StackTraceElement c, Object obj, Level msgLevel)
	{
		// Messages below the threshold return before any formatting or host lookup.
		if (msgLevel.level >= level.level)
		{
			String time = DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss");
			String className = c.getClassName();
			String methodName = c.getMethodName();
			int lineNumber = c.getLineNumber();
			String ip = null;
			try
			{
				// The local address is looked up for every printed line; if the lookup fails the
				// line shows null for the IP.
				ip = InetAddress.getLocalHost().getHostAddress();
			}
			catch (UnknownHostException e)
			{
				e.printStackTrace();
			}
			if (pattern_flag == 1)
			{
				String line = time + " " + msgLevel.levelStr + " [" + ip + "] " + className + "." + methodName + "["
						+ lineNumber + "]" + ": " + obj;
				System.out.println(line);
			}
			else if (pattern_flag == 0)
			{
				String line = msgLevel.levelStr + "  " + obj;
				System.out.println(line);
			}
		}
	}

	public static String getMessage(Object obj)
	{
		StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
		// Index 4 skips getStackTrace, getMessage and two more frames, so the location reported is
		// three calls above getMessage.
		StackTraceElement c = stackTraces[4];
		String time = DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss");
		String className = c.getClassName();
		String methodName = c.getMethodName();
		int lineNumber = c.getLineNumber();
		String ip = null;
		try
		{
			ip = InetAddress.getLocalHost().getHostAddress();
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		String message = "";
		// No level check happens here; the text is always tagged INFO, and a pattern_flag other
		// than 0 or 1 returns an empty string.
		if (pattern_flag == 1)
		{
			message = time + " " + Level.INFO + " [" + ip + "] " + className + "." + methodName + "[" + lineNumber + "]"
					+ ": " + obj;
		}
		else if (pattern_flag == 0)
		{
			message = Level.INFO.levelStr + "  " + obj;
		}
		return message;
	}
}
