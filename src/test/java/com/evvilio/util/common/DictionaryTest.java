/*
 * Tests Dictionary's typed getters over a map, the defaults used when a key is missing, and the
 * integer counters that create a key on first use.
 */
package com.evvilio.util.common;

import static org.junit.Assert.*;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DictionaryTest {

	@Test
	public void typedReadsAndCounters() {
		Map<String, Object> m = new HashMap<>();
		m.put("i", "12");
		m.put("b", "true");
		// put returns the Dictionary, so calls chain.
		Dictionary d = new Dictionary(m).put("t", new Timestamp(5)).put("x", 1.5);
		// String values such as "12" are parsed into the numeric type asked for.
		assertEquals(12, d.getInt("i"));
		assertEquals(12L, d.getLong("i"));
		assertEquals(3, d.getInt("none", 3));
		assertTrue(d.getBoolean("b"));
		assertTrue(d.getBoolean("none", true));
		assertEquals(1.5, d.getDouble("x"), 0);
		assertEquals("def", d.getString("none", "def"));
		assertEquals(new Timestamp(5), d.getTimestamp("t"));
		// A value that is not a Timestamp gives null rather than a conversion.
		assertNull(d.getTimestamp("i"));
		assertEquals(new Timestamp(9), d.getTimestamp("none", new Timestamp(9)));
		// A missing counter starts at 1, and later increments add to the stored Integer.
		assertEquals(1, d.increment("c"));
		assertEquals(2, d.increment("c"));
		assertEquals(7, d.incrementBy("c", 5));
		assertEquals(Integer.valueOf(7), d.get("c"));
	}

	/**
	 * The default only covers a missing key, so an unparsable value still throws.
	 */
	@Test(expected = NumberFormatException.class)
	public void nonNumericValueThrowsDespiteDefault() {
		new Dictionary().put("k", "v").getInt("k", 0);
	}
}
