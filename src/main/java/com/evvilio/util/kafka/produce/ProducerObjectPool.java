/*
 * Pool of producers bound to one broker list. The first getInstance call fixes that list, and
 * later calls return the same pool whatever they pass. Each new producer is built from the list,
 * any non-null one passes validation, and expired ones are closed with errors printed.
 */
package com.evvilio.util.kafka.produce;

import com.evvilio.util.common.pool.ObjectPool;

public class ProducerObjectPool extends ObjectPool<Producer> {
	private String metadataBrokerList;
	private static ProducerObjectPool instance;

	private ProducerObjectPool(String metadataBrokerList) {
		this.metadataBrokerList = metadataBrokerList;
	}
	public static synchronized ProducerObjectPool getInstance(String metadataBrokerList) {
		if (instance == null) {
			instance = new ProducerObjectPool(metadataBrokerList);
		}
		return instance;
	}

	@Override
	protected Producer create() {
	return new Producer(metadataBrokerList);
	}

	@Override
	public boolean validate(Producer o) {
		return o!=null;
	}

	@Override
	public void expire(Producer o) {
		try {
			o.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
