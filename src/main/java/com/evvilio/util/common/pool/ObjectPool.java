/*
 * Keeps pooled objects in two vectors, used and unused, and moves them between the two on borrow
 * and return. Subclasses supply create, validate and expire, and both borrow and return lock the
 * pool.
 */
package com.evvilio.util.common.pool;

import java.util.Iterator;
import java.util.Vector;

public abstract class  ObjectPool<T>{
	
	private Vector<T> used = new Vector<T>();
	
	private Vector<T> unused = new Vector<T>();
	
	/**
	 * Returns a clone, so changing the result leaves the pool's own list as it was.
	 */
	public Vector<T> getUsed(){
		return (Vector<T>) used.clone();
	}
	
	public Vector<T> getUnused(){
		return (Vector<T>) unused.clone();
	}

	protected abstract T create();
	
	public abstract boolean validate(T obj);
	
	
	public abstract void expire(T obj);
	
	public synchronized T borrowObject()  {
	
			if(unused.size() > 0){
				Iterator<T> i = unused.iterator();
				while(i.hasNext()){
					T t = i.next();
					if(validate(t)){
						unused.remove(t);
						used.add(t);
						return t;
					}else{
						i.remove();
						expire(t);
					}
				}
			}
			// This point is reached when no idle object passed validate, and any that failed were
			// expired on the way.
			T t = create();
 			used.add(t);
			return t;
	}
	
	public synchronized void returnObject(T t){
		used.remove(t);
		if(validate(t)){
			unused.add(t);
		}else{
			expire(t);
		}
	}
}
