/*
 * Runs against the Redis server named in the test config. It covers the pooled Redis proxy, the
 * RedisUtil helpers, a pool that closes with its connection, and pub/sub delivery. Every key
 * starts with "rt:", and clean() deletes them from databases 0 and 1 after each test.
 */
package com.evvilio.util.redis;

import static org.junit.Assert.*;

import java.util.concurrent.*;

import org.junit.*;

import com.evvilio.util.common.CB;
import com.evvilio.util.common.ConfigurationRedis;

import redis.clients.jedis.Jedis;

public class RedisTest {
	private static ConfigurationRedis c;

	@BeforeClass
	public static void load() {
		CB.init("src/test/resources/config.properties");
		c = CB.redis;
	}

	@After
	public void clean() {
		// Uses a direct Jedis rather than a pool, so cleanup also works after Redis.close().
		// Database 1 is cleared too because getInstance(1) writes there.
		Jedis j = new Jedis(c.host, c.port);
		j.del("rt:k", "rt:u");
		j.select(1);
		j.del("rt:k");
		j.close();
	}

	@Test
	public void pooledProxyClosesAfterEachCall() throws Exception {
		// one connection in the pool: a proxy that kept it would block the next getInstance
		Redis.init(c.host, c.password, c.port, 1, 1, 0, c.timeout);
		assertEquals("OK", Redis.getInstance().set("rt:k", "v0"));
		// Database 1 keeps its own "rt:k", so the same key holds v0 and v1 at once.
		assertEquals("OK", Redis.getInstance(1).set("rt:k", "v1"));
		assertEquals("v0", Redis.getInstance().get("rt:k"));
		assertEquals("v1", Redis.getInstance(1).get("rt:k"));
		Jedis raw = Redis.reconstructJedis();
		assertEquals("v0", raw.get("rt:k"));
		raw.close();
		// This works only if raw.close() gave the pool's single connection back; otherwise this
		// call would block.
		assertEquals("v0", Redis.getInstance().get("rt:k"));
		Redis.close();
		try {
			Redis.getInstance();
			fail();
		} catch (RuntimeException e) {
			// After close, getInstance throws a RuntimeException whose message mentions init.
			assertTrue(e.getMessage().contains("init"));
		}
	}

	@Test
	public void redisUtil() throws Exception {
		RedisUtil.setConfig(0, 0, null, null, c.port);
		// Zero limits and a null host make reconstructJedis return null rather than throw.
		assertNull(RedisUtil.reconstructJedis());
		RedisUtil.setConfig(c.maxIdle, c.maxTotal, c.host, c.password, c.port);
		Jedis j = RedisUtil.reconstructJedis();
		j.set("rt:u", "u");
		j.close();
		RedisUtil.setConfig(c.host, c.password, c.port, c.maxTotal, c.maxIdle, c.minIdle, c.timeout);
		j = RedisUtil.reconstructJedis();
		// The seven-argument config still reaches the same server, so the value written under the
		// previous config is read back.
		assertEquals("u", j.get("rt:u"));
		j.close();
		j = RedisUtil.getJedisCluster(1, 1, c.host, c.password, c.port);
		assertEquals("u", j.get("rt:u"));
		j.close();
		// executeRedisOpt passes the params to execute along with a Jedis and returns its result,
		// here the GET of "rt:u".
		String got = RedisUtil.executeRedisOpt(new RedisExecutor() {
			@SuppressWarnings("unchecked")
			public <T> T execute(Jedis jedis, Object... params) {
				return (T) jedis.get((String) params[0]);
			}
		}, "rt:u");
		assertEquals("u", got);
	}

	@Test
	public void settingsPoolEndsWithItsConnection() throws Exception {
		Jedis j = RedisUtil.getJedisCluster(1, 1, c.host, c.password, c.port);
		j.clientSetname("rt-own-pool");
		j.close();
		Jedis admin = new Jedis(c.host, c.port);
		// Waits up to 5 seconds (50 × 100 ms) for the named client to leave CLIENT LIST, which
		// shows that closing this Jedis ended the connection. The trailing space keeps a longer
		// name from matching.
		for (int i = 0; i < 50 && admin.clientList().contains("name=rt-own-pool "); i++)
			Thread.sleep(100);
		assertFalse(admin.clientList().contains("name=rt-own-pool "));
		admin.close();
	}

	@Test
	public void subscriptionReceives() throws Exception {
		final BlockingQueue<String> got = new LinkedBlockingQueue<String>();
		RedisSubscription sub = new RedisSubscription(c.maxIdle, c.maxTotal, c.host, c.password, c.port, "rt:ch") {
			public void process(String message) {
				got.add(message);
			}
		};
		// Daemon, so the blocked subscriber thread does not keep the JVM alive.
		sub.setDaemon(true);
		sub.start();
		Jedis pub = new Jedis(c.host, c.port);
		// publish returns the number of receivers. The loop retries until the subscriber has
		// registered, since start() returns before the subscription exists.
		for (int i = 0; i < 50 && pub.publish("rt:ch", "hello") == 0; i++)
			Thread.sleep(100);
		pub.close();
		assertEquals("hello", got.poll(5, TimeUnit.SECONDS));
	}
}
