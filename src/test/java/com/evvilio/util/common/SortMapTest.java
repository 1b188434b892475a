/*
 * Tests SortMap.top under each mix of ASC or DESC order by KEY or VALUE, cutting the result to n
 * pairs, along with getOrElse for read-modify-write updates.
 */
package com.evvilio.util.common;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class SortMapTest {

	private static String top(SortMap<String, Integer> m, int n) {
		m.put("b", 1);
		m.put("a", 3);
		m.put("c", 2);
		// getOrElse reads the stored 3, so "a" becomes 4; the default 0 is unused.
		m.put("a", m.getOrElse("a", 0) + 1);
		List<Tuple2<String, Integer>> list = m.top(n);
		return list.toString();
	}

	@Test
	public void orderByKeyOrValue() {
		// By default pairs sort by key in ascending order, and n greater than the size returns all
		// three.
		assertEquals("[(a,4), (b,1), (c,2)]", top(new SortMap<String, Integer>(), 5));
		assertEquals("[(c,2), (b,1)]", top(new SortMap<String, Integer>(SortMap.DESC, SortMap.KEY), 2));
		assertEquals("[(b,1), (c,2)]", top(new SortMap<String, Integer>(SortMap.ASC, SortMap.VALUE), 2));
		assertEquals("[(a,4)]", top(new SortMap<String, Integer>(SortMap.DESC, SortMap.VALUE), 1));
	}

	@Test
	public void orderByKeyWithStringValues() {
		SortMap<String, String> m = new SortMap<String, String>();
		m.put("9", "x");
		m.put("10", "y");
		// Keys compare as strings, so "10" comes before "9".
		assertEquals("[(10,y), (9,x)]", m.top(5).toString());
	}
}
