/*
 * Wraps a Jedis connection in a cglib subclass proxy, so each method call runs on the wrapped
 * target and then closes it before the result is returned.
 */
package com.evvilio.util.common.proxy;

import java.lang.reflect.Method;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

import redis.clients.jedis.Jedis;

public class RedisProxyInterceptor implements MethodInterceptor {
	
	private Jedis target;
	
    public RedisProxyInterceptor(Jedis target) {
		super();
		this.target = target;
	} 

    @Override  
    public Object intercept(Object proxy, Method method, Object[] args, MethodProxy invocation) throws Throwable {   
 
    	Object result = invocation.invoke(target, args);
        // Close runs only when the call returns normally; an exception from invoke skips it.
        target.close();
        return result;
    } 
    
    public Jedis proxy() {  
        return (Jedis) Enhancer.create(target.getClass(), new RedisProxyInterceptor(this.target));  
    }
     
}
