package com.evvilio.util.common.proxy;

import com.evvilio.util.common.pool.ObjectPool;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

public class ProxyInterceptor implements MethodInterceptor {
	
	private Object target;
	
    public ProxyInterceptor(Object target) {
		super();
		try {
			this.target = target;
		} catch (Exception e) {
			e.printStackTrace();
		} 
	} 

    /**
     * Every call on the proxy runs on the wrapped target and then hands the target back to its
     * pool, so one proxy stands for a single borrowed use per call.
     */
    @Override  
    public Object intercept(Object proxy, Method method, Object[] args, MethodProxy invocation) throws Throwable {   
 
    	Object result = invocation.invoke(target, args);
     	
    	// Needs a field named "pool" declared on the target's own class; a subclass or a missing
    	// field throws NoSuchFieldException after the call has already run.
    	Field field = target.getClass().getDeclaredField("pool");
    	field.setAccessible(true);
    	ObjectPool pool=(ObjectPool) field.get(target);
        pool.returnObject(target);
        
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
