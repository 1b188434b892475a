package com.evvilio.util.es;

import static org.junit.Assert.*;

import org.junit.Test;

import net.sf.cglib.proxy.Enhancer;

public class PooledJestTest {

	@Test
	public void proxiedCallReturnsObjectToPool() throws Exception {
		Jest.init("127.0.0.1", 9200);
		JestObjectPool pool = JestObjectPool.getInstance("127.0.0.1", 9200);
		int idle = pool.getUnused().size();
		Jest jest = Jest.getInstance();
		assertTrue(Enhancer.isEnhanced(jest.getClass()));
		assertEquals(idle == 0 ? 0 : idle - 1, pool.getUnused().size());
		assertEquals(2, jest.getTypes("a,b").size());
		assertEquals(Math.max(idle, 1), pool.getUnused().size());
	}
}
