/*
 * Tests LogUtil's level threshold, its output patterns chosen by pattern_flag, and the message
 * header, by capturing what is printed to stdout. The static level and flag are reset after each
 * test.
 */
package com.evvilio.util.common;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

public class LogUtilTest {
	private final PrintStream out = System.out;
	private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

	/**
	 * Swaps System.out for a buffer and restores it in finally, so a failing log call cannot leave
	 * stdout redirected.
	 */
	private String capture(Runnable r) {
		buf.reset();
		System.setOut(new PrintStream(buf));
		try {
			r.run();
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	@After
	public void reset() {
		LogUtil.level = Level.DEBUG;
		LogUtil.pattern_flag = 1;
	}

	@Test
	public void thresholdAndPatterns() {
		// The level name is trimmed and matched without regard to case, so " Warn " sets WARN and
		// hides info.
		LogUtil.setLevel(" Warn ");
		assertEquals("", capture(() -> LogUtil.info("hidden")));
		String line = capture(() -> LogUtil.error("shown"));
		// Flag 1 prints the timestamp, the level, a bracketed field and the calling
		// class.method[line]; here the caller is the lambda inside capture.
		assertTrue(line, line.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d ERROR \\[.*\\] "
				+ "com.evvilio.util.common.LogUtilTest.lambda\\$\\w+\\$\\d+\\[\\d+\\]: shown\\s*"));
		LogUtil.pattern_flag = 0;
		// Flag 0 prints only the level, two spaces and the message.
		assertEquals("WARN  w", capture(() -> LogUtil.warn("w")).trim());
		LogUtil.setLevel("off");
		// With the level OFF, only off() passes, since OFF is the highest level and fatal is below
		// it.
		assertEquals("OFF  o", capture(() -> LogUtil.off("o")).trim());
		assertEquals("", capture(() -> LogUtil.fatal("f")));
		LogUtil.pattern_flag = 2;
		// An empty name falls back to DEBUG, but flag 2 prints nothing even for error.
		LogUtil.setLevel("");
		assertEquals(Level.DEBUG, LogUtil.level);
		assertEquals("", capture(() -> LogUtil.error("none")));
	}

	@Test(expected = RuntimeException.class)
	public void unknownLevelThrows() {
		LogUtil.setLevel("verbose");
	}

	@Test
	public void header() {
		// getMessage builds the same header without printing, with INFO as its level.
		assertTrue(LogUtil.getMessage("m").matches(".* INFO \\[.*\\] .*: m"));
		LogUtil.pattern_flag = 0;
		assertEquals("INFO  m", LogUtil.getMessage("m"));
	}

	@Test
	public void loggerThreshold() {
		// A new Logger's threshold is above DEBUG but lets INFO through.
		Logger logger = new Logger();
		assertEquals("", capture(() -> logger.debug("d")));
		assertTrue(capture(() -> logger.info("i")).contains(" INFO ["));
	}
}
