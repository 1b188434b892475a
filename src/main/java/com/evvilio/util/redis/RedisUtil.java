/*
 * Hands out Jedis connections from one lazily built, shared static pool configured through
 * setConfig. It also offers a one-off connection builder that bypasses the shared pool. setConfig
 * must run first; until then getJedisCluster() prints an error and returns null. executeRedisOpt
 * wraps a borrow, run and return cycle around a RedisExecutor. reconstructJedis drops the pool so
 * the next borrow rebuilds it from the current settings.
 */
package com.evvilio.util.redis;

import java.io.Serializable;

import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * redis工具类
 */
public class RedisUtil implements Serializable {
	private static final long serialVersionUID = 2327871661086888705L;
	private static Logger logger = Logger.getLogger(RedisUtil.class);
	
	private static JedisPool pool;
	private static int maxTotal, maxIdle, minIdle = 1, timeout = 3000;
	private static String host, password;
	private static int port = 6379;

	/**
	 * Leaves minIdle and timeout as they are, which is 1 and 3000 ms unless the other overload
	 * changed them. Like that overload, it only changes stored settings, and a pool already built
	 * keeps its old ones until reconstructJedis.
	 */
	public static void setConfig(int maxIdle, int maxTotal, String host, String password, int port) {
		RedisUtil.maxIdle = maxIdle;
		RedisUtil.maxTotal = maxTotal;
		RedisUtil.host = host;
		RedisUtil.password = password;
		RedisUtil.port = port;
	}

	public static void setConfig(String host, String password, int port, int maxTotal, int maxIdle, int minIdle, int timeout) {
		RedisUtil.host = host;
		RedisUtil.password = password;
		RedisUtil.port = port;
		RedisUtil.maxTotal = maxTotal;
		RedisUtil.maxIdle = maxIdle;
		RedisUtil.minIdle = minIdle;
		RedisUtil.timeout = timeout;
	}

	private RedisUtil() {
	}

	@Deprecated
	public static Jedis getJedis() {
		return getJedisCluster();
	}

	/**
	 * Returns null, with the pool left unbuilt, if setConfig was never called.
	 */
	public static synchronized Jedis reconstructJedis(){
		if (pool != null) {
			pool.close();
		}
		pool = null;
		return getJedisCluster();
	}

	/**
	 * Builds a new pool on each call and does not keep it in the pool field; the pool is closed at
	 * once, so the connection ends when the caller closes it. minIdle and timeout still come from
	 * the static settings.
	 */
	public static Jedis getJedisCluster(int maxIdle, int maxTotal, String host, String password, int port){
		JedisPoolConfig config = new JedisPoolConfig();
		config.setMaxTotal(maxTotal);
		config.setMaxIdle(maxIdle);
		config.setMinIdle(minIdle);
		config.setMaxWaitMillis(30000);
		JedisPool pool = null;
		if (password != null && password.trim().length() > 0) {
			pool = new JedisPool(config, host, port, timeout, password);
		}else{
			pool = new JedisPool(config, host, port, timeout);
		}
		Jedis jedis = pool.getResource();
		pool.close();
		return jedis;
	}

	public static synchronized Jedis getJedisCluster() {
		if (pool == null) {
			// Zero maxIdle or maxTotal, or no host, counts as not configured.
			if (maxIdle == 0 || maxTotal == 0 || host == null) {
				System.err.println("error! 请先调用setConfig进行Redis初始化!");
				return null;
			} else {
				JedisPoolConfig config = new JedisPoolConfig();
				config.setMaxTotal(maxTotal);
				config.setMaxIdle(maxIdle);
				config.setMinIdle(minIdle);
				config.setMaxWaitMillis(30000);
				if (password != null && password.trim().length() > 0) {
					pool = new JedisPool(config, host, port, timeout, password);
				}else{
					pool = new JedisPool(config, host, port, timeout);
				}
			}
		}
		// Blocks for up to the 30-second max wait when every pooled connection is in use.
		return pool.getResource();

	}

	// 从连接池取连接执行操作，结束后归还连接
	public static <T> T executeRedisOpt(RedisExecutor redisExecutor, Object... params) {
		T result = null;
		Jedis jedis = null;
		// Any exception from borrowing or from the executor is printed and swallowed, so a null
		// result can mean failure as well as a null value. If the pool is not configured, the
		// executor receives a null Jedis.
		try {
			jedis = getJedisCluster();
			result = redisExecutor.execute(jedis, params);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (jedis != null) {
				// close on a pooled Jedis hands it back to its pool instead of ending the socket.
				jedis.close();
			}
		}
		return result;
	}

	/**
	 * Does nothing; the shared static pool stays open.
	 */
	public void close() {
	}
}
