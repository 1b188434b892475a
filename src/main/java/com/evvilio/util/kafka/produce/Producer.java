/*
 * Wraps the old Kafka Java producer with String keys and byte[] values. There are three ways to
 * get one: direct construction, one lazily built shared instance from getInstance(String), or
 * borrowing from a pool set up by init and then getInstance(). The send overloads turn strings,
 * byte arrays, lists or key/value tuples into KeyedMessage objects for the named topic, and close
 * releases the underlying producer.
 */
package com.evvilio.util.kafka.produce;

import com.evvilio.util.common.Tuple2;
import com.evvilio.util.common.pool.ObjectPool;
import com.evvilio.util.common.proxy.ProxyInterceptor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import kafka.producer.KeyedMessage;
import kafka.producer.ProducerConfig;

public class Producer extends Thread implements Serializable {

	private kafka.javaapi.producer.Producer<String, byte[]> producer;
	private static Producer singleton;
	private String metadataBrokerList;

	private static ObjectPool pool;

	public Producer(Properties prop) {
		if (prop != null) {
			// A key serializer supplied by the caller is kept; only a missing one defaults to the
			// string encoder.
			String ksc = prop.getProperty("key.serializer.class");
			if (ksc == null) {
				prop.setProperty("key.serializer.class",
						"kafka.serializer.StringEncoder");
			}
		}
		producer = new kafka.javaapi.producer.Producer(new ProducerConfig(prop));
	}
	public Producer() {

	}

	public static void init(String metadataBrokerList){
		if(pool ==null){
			pool = ProducerObjectPool.getInstance(metadataBrokerList);
		}
	}

	public static Producer getInstance() throws Exception {
		// init must be called first; otherwise this throws instead of creating a pool.
		if(pool ==null){
			throw new RuntimeException("请先调用init方法");
		}

		// The borrowed producer is wrapped by ProxyInterceptor, and the object returned by proxy()
		// is what callers receive.
		Producer obj = (Producer) pool.borrowObject();
		//1.创建Proxy实例
		ProxyInterceptor proxyInterceptor = new ProxyInterceptor(obj);
		//2.使用proxy方法获得代理对象
		obj = (Producer)proxyInterceptor.proxy();

		return obj;
	}

	public static Producer getInstance(String metadataBrokerList) {
		// Built on the first call only; later calls return that instance and ignore their
		// argument.
		if (singleton == null) {
			singleton = new Producer(metadataBrokerList);
		}
		return singleton;
	}

	public Producer(String metadataBrokerList) {
		this.metadataBrokerList = metadataBrokerList;
		Properties prop = new Properties();
		prop.setProperty("metadata.broker.list", metadataBrokerList);
		prop.setProperty("key.serializer.class", "kafka.serializer.StringEncoder");
		producer = new kafka.javaapi.producer.Producer(new ProducerConfig(prop));
	}

	@Override
	public void run() {

	}

	public void send(String topic, byte[] message) {
		KeyedMessage<String, byte[]> msg = new KeyedMessage(topic, message);
		producer.send(msg);
	}
	
	public void send(String topic, String message) {
		// A null message is sent as the text "null", not skipped.
		if (message == null) {
			message = "null";
		}
		KeyedMessage<String, byte[]> msg = new KeyedMessage(topic,
				message.getBytes());
		producer.send(msg);
	}
	
	public void send(String topic,String key, String message) {
		if (message == null) {
			message = "null";
		}
		KeyedMessage<String, byte[]> msg = new KeyedMessage(topic,key,
				message.getBytes());
		producer.send(msg);
	}

	public void send(String topic, List messages, boolean useKey) {
		// Null or empty lists send nothing; otherwise all messages go out in one send call. With
		// useKey, each element must be a Tuple2 whose _1 is the key and whose _2 is sent as its
		// toString bytes. Without it, each element's toString is sent unkeyed.
		if(messages == null || messages.size() ==0){
			return;
		}
		List<KeyedMessage<String, byte[]>> list = new ArrayList<KeyedMessage<String, byte[]>>();
		if(useKey){
			for(Object msg: messages){
				Tuple2<String,String> tuple2 = (Tuple2) msg;
				list.add(new KeyedMessage(topic, tuple2._1, tuple2._2.toString().getBytes()));
			}
		}else {
			for (Object msg : messages) {
				list.add(new KeyedMessage(topic, msg.toString().getBytes()));
			}
		}
		producer.send(list);
	}

	public void send(String topic, List messages) {
		send(topic, messages, false);
	}

	public void close() {
		producer.close();
	}

}
