/*
 * Process-wide pool of HBase clients, all built with the ZooKeeper port and quorum given to the
 * first getInstance call.
 */
package com.evvilio.util.hadoop;

import com.evvilio.util.common.pool.ObjectPool;

public class HBaseObjectPool extends ObjectPool<HBase>{
	
	private String zookeeper_port;
	private String hbase_zookeeper_quorum;
	
	private HBaseObjectPool(String zookeeper_port, String hbase_zookeeper_quorum) {
		this.zookeeper_port = zookeeper_port;
		this.hbase_zookeeper_quorum = hbase_zookeeper_quorum;
	}

	private static HBaseObjectPool instance = null;

	/**
	 * Later calls return the same pool and ignore their arguments.
	 */
	public static synchronized HBaseObjectPool getInstance(String zookeeper_port, String hbase_zookeeper_quorum) {
		if (instance == null){
			instance = new HBaseObjectPool(zookeeper_port, hbase_zookeeper_quorum);
		}
		return instance;
	}

	@Override
	protected HBase create() {
		return new HBase(zookeeper_port, hbase_zookeeper_quorum);
	}

	@Override
	public boolean validate(HBase o) {
		return o != null;
	}

	/**
	 * Pooled objects are rejected only when null; on expiry they are closed, and any failure is
	 * printed.
	 */
	@Override
	public void expire(HBase o) {
		try {
			o.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
