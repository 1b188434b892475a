/*
 * Builds objects for a commons-pool2 pool by reflection: create uses the no-argument constructor
 * of clazz when parameters is null, or else looks up the public constructor matching
 * parameterTypes and calls it with parameters. wrap puts each new object in a DefaultPooledObject,
 * and passivation does nothing.
 */
package com.evvilio.util.common.pool;

import java.lang.reflect.Constructor;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;

public class MyPoolObjectFactory extends BasePooledObjectFactory<Object>{

	Class clazz;
	Class[] parameterTypes;
	Object[] parameters;
	public MyPoolObjectFactory(Class clazz,Class[] parameterTypes,final Object... parameters) {
		    this.clazz=clazz;
		    this.parameterTypes=parameterTypes;
		    this.parameters=parameters;
	}
	
	public Object create() {
		try {
			// Calling the constructor with no trailing arguments gives an empty array, not null,
			// so that case still goes through the parameterTypes lookup.
			if(parameters==null){
				 return clazz.newInstance();
			}
			Constructor constructor = clazz.getConstructor(parameterTypes);
			return constructor.newInstance(parameters);
		} catch (Exception e) {
			// A failed build is not handed out as a null object.
			throw new RuntimeException(e);
		} 
	}
	
	public PooledObject<Object> wrap(Object object) {
        return new DefaultPooledObject<Object>(object);
    }
	   
	public void passivateObject(PooledObject<Object> p) {
	}
	
 
 
}
