/*
 * Runs a Redis pub/sub subscription on its own thread and hands every received message to the
 * subclass's process method. The constructor obtains the connection. Starting the thread enters
 * run, which subscribes to the one channel and blocks there until the subscription ends.
 */
package com.evvilio.util.redis;

import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

/**
 * 借助redis的发布订阅模式接收消息的订阅线程
 */
public abstract class RedisSubscription extends Thread {
    private static Logger logger = Logger.getLogger(RedisSubscription.class);
    public String channel;
    public Jedis jedis;

    /**
     * Overwrites the RedisUtil settings shared by all its callers, and holds one connection made
     * with these settings for this thread's whole life; it is closed when run ends.
     */
    public RedisSubscription(int maxIdle, int maxTotal, String host, String password, int port, String channel) {
        RedisUtil.setConfig(maxIdle, maxTotal, host, password, port);
        this.channel = channel;
        this.jedis = RedisUtil.getJedisCluster(maxIdle, maxTotal, host, password, port);
    }

    public abstract void process(String message);

    /**
     * Accepts several channels, though run passes only the one given to the constructor.
     */
    public void subscribe(String... channels) {
        JedisPubSub jedisPubSub = new JedisPubSub() {
            @Override
            public void onMessage(String channel, String message) {
                logger.debug("message:" + message);
                RedisSubscription.this.process(message);
            }

            @Override
            public void onSubscribe(String channel, int subscribedChannels) {
                super.onSubscribe(channel, subscribedChannels);
                logger.debug("订阅:" + channel);
            }
        };
        logger.info(jedis);
        // subscribe blocks the calling thread while it reads messages, so onMessage and process
        // run on this thread one after another, and a slow process delays later messages.
        jedis.subscribe(jedisPubSub, channels);// 订阅
    }

    @Override
    public void run() {
        logger.debug(channel);
        try {
            subscribe(channel);
        } finally {
            // Closes the connection whether subscribe returns or throws, including when process
            // throws.
            jedis.close();
        }
    }

}
