/*
 * Checks the pooled factories of Jest and Jest1: after init, getInstance hands out a cglib-made
 * subclass backed by an object pool. The asserts expect getInstance to take an idle object out of
 * the pool and a finished method call to put it back.
 */
package com.evvilio.util.es;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Collections;

import com.evvilio.util.common.pool.ObjectPool;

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
		// If the pool had no idle object, one is newly created and the idle count stays 0; after
		// the call at least one object is idle.
		assertEquals(idle == 0 ? 0 : idle - 1, pool.getUnused().size());
		assertEquals(2, jest.getTypes("a,b").size());
		assertEquals(Math.max(idle, 1), pool.getUnused().size());
	}

	@Test
	public void jest1PoolMakesProxiesOfJest1() throws Exception {
		EsServer.start();
		Jest1.getInstance(EsServer.HOST, EsServer.PORT).put("p11", "t", "1", Collections.singletonMap("a", 1));
		Jest1.init(EsServer.HOST, EsServer.PORT);
		Jest1 jest = Jest1.getInstance();
		assertSame(Jest1.class, jest.getClass().getSuperclass());
		assertEquals(Collections.singleton("p11"), jest.getIndexes("p11,none11"));
		Field field = Jest1.class.getDeclaredField("pool");
		field.setAccessible(true);
		// The static pool field is private, so it is read by reflection; after the call returns,
		// nothing is in use and one object is idle.
		ObjectPool<?> pool = (ObjectPool<?>) field.get(null);
		assertTrue(pool.getUsed().isEmpty());
		assertEquals(1, pool.getUnused().size());
	}
}
