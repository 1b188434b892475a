/*
 * Deprecated consumer base whose constructor installs an inner reader. That reader hands each
 * message's raw value bytes to the subclass's process and prints any exception, so one bad message
 * does not end the read call with an error.
 */
package com.evvilio.util.kafka.consume.consumer;

import com.evvilio.util.kafka.consume.reader.Reader;

import java.util.Properties;

import kafka.message.MessageAndMetadata;

@Deprecated
public abstract class BytesConsumer extends Consumer {

	
	public BytesConsumer(String topic, Properties props) {
		super(topic,props);
		this.reader = new BytesReader();
	}


	public abstract void process(byte[] args);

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
