/*
 * Singleton pool of Jest objects built for one Elasticsearch address; the first getInstance call
 * fixes ip and port, and later arguments are ignored. Validation only rejects null, and expiry
 * closes each object.
 */
package com.evvilio.util.es;

import com.evvilio.util.common.pool.ObjectPool;

public class JestObjectPool extends ObjectPool<Jest> {
	private String ip;
	private int port = 9200;
	
	private static JestObjectPool instance;
	
	private JestObjectPool(String ip, int port ){
		this.ip = ip;
		this.port = port;
	}
	
	public static synchronized JestObjectPool getInstance(String ip, int port){
		if(instance == null){
			instance = new JestObjectPool(ip, port);
		}
		return instance;
	}
	
	@Override
	protected Jest create() {
		return new Jest(ip, port);
	}
	
	@Override
	public boolean validate(Jest o) {
		return o != null;
	}
	
	@Override
	public void expire(Jest o) {
		try{
			o.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
