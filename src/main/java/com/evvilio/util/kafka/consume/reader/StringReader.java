/*
 * Deprecated reader that decodes each message value with the platform default charset and passes
 * the String to the abstract process; exceptions are printed and read returns normally.
 */
package com.evvilio.util.kafka.consume.reader;

import kafka.message.MessageAndMetadata;

import org.apache.log4j.Logger;

@Deprecated
public abstract class StringReader extends Reader  {
	private static Logger logger = Logger.getLogger(StringReader.class);
	
	@Override
	@SuppressWarnings("rawtypes")
	public void read(MessageAndMetadata m) {
		try {
			MessageAndMetadata<byte[], byte[]> mm = (MessageAndMetadata<byte[], byte[]>) m;
			byte[] bytes = mm.message();
			process(new String(bytes));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	public abstract void process(String args);
}
