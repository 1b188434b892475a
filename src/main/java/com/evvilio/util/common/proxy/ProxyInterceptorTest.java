/*
 * JUnit fixture that loads settings from the test config.properties once before the class runs.
 * getJest initializes Jest with the es_host and es_port values and returns its instance, or prints
 * the error and returns null.
 */
package com.evvilio.util.common.proxy;

import com.evvilio.util.common.CB;
import com.evvilio.util.es.Jest;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

public class ProxyInterceptorTest {

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		 CB.init("src/test/resources/config.properties");
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		 
	}

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	public static Jest getJest() {
		Jest.init(CB.s("es_host"), CB.i("es_port"));
		try {
			return Jest.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
