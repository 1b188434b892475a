/*
 * Tests MyPoolObjectFactory as a commons-pool2 factory that builds objects through the constructor
 * matching the given parameter types and arguments.
 */
package com.evvilio.util.common.pool;

import static org.junit.Assert.*;

import org.apache.commons.pool2.impl.GenericObjectPool;
import org.junit.Test;

public class MyPoolObjectFactoryTest {

	@Test
	public void buildsByReflection() throws Exception {
		GenericObjectPool<Object> pool = new GenericObjectPool<>(
				new MyPoolObjectFactory(StringBuilder.class, new Class[] { String.class }, "abc"));
		Object o = pool.borrowObject();
		assertEquals("abc", o.toString());
		pool.returnObject(o);
		// An object handed back to the pool is borrowed again rather than a new one being built.
		assertSame(o, pool.borrowObject());
		// Null parameter types and arguments select the no-argument constructor.
		MyPoolObjectFactory noArgs = new MyPoolObjectFactory(StringBuilder.class, null, (Object[]) null);
		assertEquals("", noArgs.create().toString());
		try {
			new MyPoolObjectFactory(StringBuilder.class, new Class[] { Thread.class }, "x").create();
			fail();
		} catch (RuntimeException e) {
			// When no constructor matches, NoSuchMethodException comes wrapped in a
			// RuntimeException.
			assertTrue(e.getCause() instanceof NoSuchMethodException);
		}
	}
}
