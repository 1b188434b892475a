/*
 * Base for callbacks that each receive one consumed Kafka message.
 */
package com.evvilio.util.kafka.consume.reader;

import kafka.message.MessageAndMetadata;

public abstract class Reader  {
    public abstract void read(MessageAndMetadata mm);
}
