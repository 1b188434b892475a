package com.evvilio.util.common;

/**
 * Log levels of LogUtil, in rising order; a message prints when its level is at or above the
 * configured one.
 */
public enum Level {
	/**
	 * OFF is Integer.MAX_VALUE, so only messages logged at OFF itself reach that threshold.
	 */
	DEBUG(10000, "DEBUG"), INFO(20000, "INFO"), WARN(30000, "WARN"), ERROR(40000, "ERROR"), FATAL(50000, "FATAL"), OFF(
			Integer.MAX_VALUE, "OFF");

	public final int level;
	public final String levelStr;

	Level(int level, String levelStr) {
		this.level = level;
		this.levelStr = levelStr;
	}

	@Override
	public String toString() {
		return levelStr;
	}
}
