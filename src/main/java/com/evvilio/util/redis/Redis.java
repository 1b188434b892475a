/*
 * Holds one process-wide Jedis pool in static fields. init stores the connection settings and
 * builds the pool only if none exists yet. getInstance borrows a connection, optionally selects a
 * database, and returns it wrapped by RedisProxyInterceptor. reconstructJedis closes the pool and
 * rebuilds it from the last stored settings. init must run before any getInstance call.
 */
package com.evvilio.util.redis;

import com.evvilio.util.common.proxy.RedisProxyInterceptor;

import java.io.Serializable;

import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * redis工具类
 */
public class Redis implements Serializable {
	private static final long serialVersionUID = 2327871661086888705L;
	private static Logger logger;
	
	private static JedisPool pool;
	private static int maxTotal, maxIdle, minIdle = 1, timeout = 3000;
	private static String host, password;
	private static int port = 6379;

	public static synchronized void init(String host, String password, int port, int maxTotal, int maxIdle, int minIdle, int timeout) throws Exception {
		Redis.host = host;
		Redis.password = password;
		Redis.port = port;
		Redis.maxTotal = maxTotal;
		Redis.maxIdle = maxIdle;
		Redis.minIdle = minIdle;
		Redis.timeout = timeout;

		// The settings above are stored even when a pool already exists, so a second init changes
		// nothing live until reconstructJedis rebuilds from them.
		if (pool == null) {
			if (maxIdle == 0 || maxTotal == 0 || host == null) {
				throw new Exception("error! 请先调用setConfig进行Redis初始化!");
			}
			JedisPoolConfig config = new JedisPoolConfig();
			config.setMaxTotal(maxTotal);
			config.setMaxIdle(maxIdle);
			config.setMinIdle(minIdle);
			// Borrowers wait up to 30 seconds for a free connection. This limit is separate from
			// timeout, which goes to the JedisPool constructor.
			config.setMaxWaitMillis(30000);
			if (password != null && password.trim().length() > 0) {
				pool = new JedisPool(config, host, port, timeout, password);
			}else{
				pool = new JedisPool(config, host, port, timeout);
			}
		}
	}

	public static Jedis getInstance() throws Exception {
		if (pool == null) {
			throw new RuntimeException("请先调用init方法");
		}
		Jedis obj = pool.getResource();
		RedisProxyInterceptor proxyInterceptor = new RedisProxyInterceptor(obj);
		obj = proxyInterceptor.proxy();
		return obj;
	}
	
	public static Jedis getInstance(int index) throws Exception {
		if (pool == null) {
			throw new RuntimeException("请先调用init方法");
		}
		Jedis obj = pool.getResource();
		try {
			// If selecting the database fails, the borrowed connection is closed before
			// rethrowing, so it is handed back rather than held.
			obj.select(index);
		} catch (RuntimeException e) {
			obj.close();
			throw e;
		}
		RedisProxyInterceptor proxyInterceptor = new RedisProxyInterceptor(obj);
		obj = proxyInterceptor.proxy();
		return obj;
	}

	/**
	 * Returns a plain connection from the new pool, not the proxied kind that getInstance gives.
	 */
	public static synchronized Jedis reconstructJedis() throws Exception {
		if (pool != null) {
			pool.close();
		}
		pool = null;
		init(host, password, port, maxTotal, maxIdle, minIdle, timeout);
		return pool.getResource();
	}
	
	/**
	 * This method is not synchronized and throws NullPointerException when no pool exists.
	 */
	public static void close(){
		pool.close();
		pool = null;
	}
}
