/*
 * Deprecated reader that casts each message to byte keys and values and passes the raw value to
 * the abstract process; exceptions are printed, not thrown.
 */
package com.evvilio.util.kafka.consume.reader;

import kafka.message.MessageAndMetadata;

@Deprecated
public abstract class BytesReader extends Reader{

	@Override
	@SuppressWarnings("rawtypes")
	public void read(MessageAndMetadata m) {
		try {
			MessageAndMetadata<byte[], byte[]> mm = (MessageAndMetadata<byte[], byte[]>) m;
			byte[] bytes = mm.message();
			process(bytes);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	public abstract void process(byte[] args);
}
