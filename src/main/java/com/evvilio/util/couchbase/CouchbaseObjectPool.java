/*
 * Singleton ObjectPool of Couchbase instances that all connect with the ips given on the first
 * getInstance call. Each new entry comes from the Couchbase String constructor, an entry counts as
 * valid whenever it is not null, and expiring an entry closes it and prints any error.
 */
package com.evvilio.util.couchbase;

import com.evvilio.util.common.pool.ObjectPool;

public class CouchbaseObjectPool extends ObjectPool<Couchbase>{
	
	private String couchbaseIps;
    private static CouchbaseObjectPool instance = null;
    
    private  CouchbaseObjectPool(String couchbaseIps) {
    	this.couchbaseIps=couchbaseIps;
    }
    
    
    /**
     * The lazy singleton is synchronized, and arguments passed after the first call are
     * ignored.
     */
    public static synchronized CouchbaseObjectPool getInstance(String couchbaseIps) {
        if (instance == null) {
            instance = new CouchbaseObjectPool(couchbaseIps);
        }
        return instance;
    }

	@Override
	protected Couchbase create() {
		return new Couchbase(couchbaseIps);
	}
	
	@Override
	public boolean validate(Couchbase o) {
		return o != null;
	}

	@Override
	public void expire(Couchbase o) {
		try {
			// close disconnects the static cluster shared by every Couchbase instance, not only
			// this entry.
			o.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
