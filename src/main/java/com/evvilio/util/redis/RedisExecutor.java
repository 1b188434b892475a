package com.evvilio.util.redis;

import redis.clients.jedis.Jedis;

/**
 * redis 执行器
 */
public interface RedisExecutor {
    <T> T execute(Jedis jedis, Object... params);
}
