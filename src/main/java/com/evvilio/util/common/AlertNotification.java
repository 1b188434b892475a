/*
 * Builds alert and debug text and publishes it to Kafka through a Producer. Overloads that take a
 * broker list go through getProducer, which creates one static producer on first use and reuses
 * it, so broker lists passed on later calls are ignored. Error overloads without a topic send to
 * "alert". Each message is the tag, "|", a timestamp or LogUtil text, a newline, then each extra
 * object's toString on its own line; error messages end with the exception text.
 */
package com.evvilio.util.common;

import com.evvilio.util.kafka.produce.Producer;

import java.util.Date;

/**
 * <p>是一个静态的工具类
 */
public class AlertNotification {

    /**
     * kafka的连接
     */
    private static Producer producer ;

    /**
     * Only the first call's broker list is used; after that the cached producer is returned
     * whatever list is passed.
     */
    private static Producer getProducer(String kafkaMetadataBrokerList)
    {
        if(producer == null)
        {
            producer = Producer.getInstance(kafkaMetadataBrokerList);
        }
        return producer ;
    }

    public static void sendErrorToKafka(Producer kafkaProducer, String topic, String tag, Exception e, Object... additional)
    {
        // With a null exception the message still goes out, ending in "NO ERROR" instead of a
        // stack-derived text.
        String error = "NO ERROR";
        if(e != null)
        {
            e.printStackTrace();
            error = LangUtil.getExceptionMessage(e);
        }

        String message = tag +"|"+ DateUtil.format(new Date() ,"yyyy-MM-dd HH:mm:ss")+"\n";
        for(Object obj : additional)
        {
            // Each extra object is rendered with toString, so a null element throws
            // NullPointerException and nothing is sent.
            message += obj.toString()+"\n" ;
        }
        message += error ;

        kafkaProducer.send(topic ,message);
    }

    public static void sendErrorToKafka(String kafkaMetadataBrokerList , String topic,String tag, Exception e, Object... additional)
    {
        sendErrorToKafka(getProducer(kafkaMetadataBrokerList) ,topic , tag ,e, additional);
    }

    public static void sendErrorToKafka(Producer kafkaProducer,String tag, Exception e, Object... additional)
    {
        sendErrorToKafka(kafkaProducer ,"alert" , tag ,e, additional);
    }

    public static void sendErrorToKafka(String kafkaMetadataBrokerList ,String tag, Exception e, Object... additional)
    {
        sendErrorToKafka(getProducer(kafkaMetadataBrokerList),tag ,e, additional);
    }

    public static void sendDebugToKafka(Producer kafkaProducer, String topic, String tag, Object... additional)
    {
        // Debug messages carry no error line, only the tag header and the extra objects.
        String message = tag + "|" + LogUtil.getMessage("") + "\n";
        for (Object obj : additional) {
            message += obj.toString() + "\n";
        }

        kafkaProducer.send(topic, message);
    }

    public static void sendDebugToKafka(String kafkaMetadataBrokerList, String topic, String tag, Object... additional)
    {
        sendDebugToKafka(getProducer(kafkaMetadataBrokerList), topic, tag, additional);
    }
}
