/*
 * Consumer that uses a data type code to pick a reader, which passes each message value to process
 * either as a String or as raw bytes. STRING and JSON share the string path and BYTES uses the
 * byte path; any other code assigns no reader here. The default process methods only print their
 * argument and are overridden by subclasses such as the one Kafka2Es builds.
 */
package com.evvilio.util.kafka.consume.consumer;

import com.evvilio.util.kafka.consume.reader.Reader;

import java.util.Properties;

import kafka.message.MessageAndMetadata;

/**
 * 如果只需要接收String型数据的话， 建议使用这个类
 *
 */
public class CommonConsumer extends Consumer {

	public int dataType = STRING;
	
	public final static int STRING = 1;
	public final static int JSON = 2;
	public final static int BYTES = 3;
	
	public CommonConsumer(int dataType,String topic, Properties props) {
		super(topic,props);
		if(dataType==STRING || dataType == JSON){
			this.reader = new StrReader();
		}else if(dataType == BYTES){
			this.reader = new BytesReader();
		}
		
	}
	
	public CommonConsumer(String topic, Properties props) {
		this(STRING, topic,props);
		this.reader = new StrReader();
	}

	public void process(String args) {
		System.out.println(args);
	}
	
	public void process(byte[] args) {
		System.out.println(args);
	}
	
	@SuppressWarnings("rawtypes")
	private class StrReader extends Reader{

		@Override
		public void read(MessageAndMetadata m) {
			try{
				MessageAndMetadata<byte[], byte[]> mm = (MessageAndMetadata<byte[], byte[]>) m;
				byte[] bytes = mm.message();
				// Decoded with the platform default charset.
				process(new String(bytes));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	@SuppressWarnings("rawtypes")
	private class BytesReader extends Reader{

		@Override
		public void read(MessageAndMetadata m) {
			try {
				MessageAndMetadata<byte[], byte[]> mm = (MessageAndMetadata<byte[], byte[]>) m;
				byte[] bytes = mm.message();
				process(bytes);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
	}

}
