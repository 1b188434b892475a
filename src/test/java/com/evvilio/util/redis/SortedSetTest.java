/*
 * Checks that SortedSet keeps only the best entries up to its limit in score order, ascending by
 * default or descending with false, and that it can be serialized.
 */
package com.evvilio.util.redis;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SortedSetTest {

	@Test
	public void keepsOrderAndLimit() {
		// Limit 3, descending. With scores a=3, b=90, c=2, d=3 and e=1, the kept entries are b, a
		// and d. The test expects a, added first, ahead of d on the tie.
		SortedSet desc = new SortedSet(3, false);
		String[] keys = { "a", "b", "c", "d", "e" };
		double[] scores = { 3, 90, 2, 3, 1 };
		for (int i = 0; i < keys.length; i++) {
			desc.add(keys[i], scores[i]);
		}
		List<Map> list = desc.getList();
		assertEquals(3, list.size());
		assertEquals("[b, a, d]", list.stream().map(m -> m.get("key")).collect(java.util.stream.Collectors.toList()).toString());
		// Ascending with limit 1, so y (-1) is kept over x (5).
		SortedSet asc = new SortedSet(1);
		asc.add("x", 5);
		asc.add("y", -1);
		assertEquals("y", asc.getList().get(0).get("key"));
	}

	@Test
	public void noLimitAndSerializable() throws Exception {
		SortedSet all = new SortedSet(Integer.MAX_VALUE);
		all.add("a", 1);
		assertEquals(1, all.getList().size());
		SortedSet top = new SortedSet(1, false);
		// After 300 adds with limit 1, only k299, the highest score, remains. writeObject would
		// throw if SortedSet or its contents were not serializable.
		for (int i = 0; i < 300; i++) {
			top.add("k" + i, i);
		}
		new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(top);
		assertEquals("k299", top.getList().get(0).get("key"));
	}
}
