package com.evvilio.util.common.proxy;

import com.evvilio.util.common.pool.ObjectPool;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

public class ProxyInterceptor implements MethodInterceptor {
	
	private Object target;
	
	/**
	 * Set once the target has gone back to this pool; from then on each call borrows its own.
	 */
	private ObjectPool pool;
	
    public ProxyInterceptor(Object target) {
		super();
		this.target = target;
	} 

    /**
     * Every call on the proxy runs on a borrowed target and then hands that target back to its
     * pool, also when the call throws; a later call borrows again, so one proxy stands for a
     * single borrowed use per call and never uses or returns an object it no longer holds.
     */
    @Override  
    public Object intercept(Object proxy, Method method, Object[] args, MethodProxy invocation) throws Throwable {   
 
    	if (pool != null) {
    		target = pool.borrowObject();
    	}
    	Object result;
    	try {
    		result = invocation.invoke(target, args);
    	} finally {
    		// Needs a field named "pool" declared on the target's own class; a subclass or a missing
    		// field throws NoSuchFieldException after the call has already run.
    		Field field = target.getClass().getDeclaredField("pool");
    		field.setAccessible(true);
    		pool=(ObjectPool) field.get(target);
    		pool.returnObject(target);
    	}
        
        return result;
    } 
    
    /**
     * Enhancer subclasses the target's class, so that class needs an accessible no-arg constructor
     * and non-final methods.
     */
    public  Object proxy() {  
        return Enhancer.create(target.getClass(), new ProxyInterceptor(this.target));  
    }
     
}
