/*
 * Checks what AlertNotification writes to Kafka by sending six alerts through both the Producer
 * and the broker-list overloads and reading the topics back. Calls without a topic argument land
 * on "alert", and the others land on the topic given. Each message starts with "null=" plus the
 * title, a pipe and a timestamp. Error alerts then list the extra arguments one per line and end
 * with the stack trace or "NO ERROR". Debug alerts carry a LogUtil-style header, so pattern_flag
 * is set first.
 */
package com.evvilio.util.common;

import static com.evvilio.util.kafka.KafkaTestServers.brokers;
import static com.evvilio.util.kafka.KafkaTestServers.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvilio.util.kafka.KafkaTestServers;
import com.evvilio.util.kafka.produce.Producer;

import java.util.List;

import org.junit.Test;

public class AlertNotificationTest {
	/**
	 * Matches a "yyyy-MM-dd HH:mm:ss" timestamp.
	 */
	private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

	private static void assertMatches(String regex, String s) {
		// "(?s)" lets "." match newlines, so patterns can span the multi-line stack trace.
		assertTrue(s, s.matches("(?s)" + regex));
	}

	@Test
	public void alerts() throws Exception {
		KafkaTestServers.start();
		KafkaTestServers.createTopic("alert", "alerts");
		Producer p = Producer.getInstance(brokers);
		AlertNotification.sendErrorToKafka(p, "alerts", "t1", null, "a", 1);
		AlertNotification.sendErrorToKafka(brokers, "alerts", "t2", new IllegalStateException("boom"));
		// No topic is given, so this and the t4 alert go to "alert", which is read separately
		// below.
		AlertNotification.sendErrorToKafka(p, "t3", null);
		AlertNotification.sendErrorToKafka(brokers, "t4", null, "x");
		// The debug headers checked for t5 and t6 need the pattern that includes time, level and
		// caller.
		LogUtil.pattern_flag = 1;
		AlertNotification.sendDebugToKafka(brokers, "alerts", "t5", "d");
		AlertNotification.sendDebugToKafka(p, "alerts", "t6");
		// Only t1, t2, t5 and t6 were sent to "alerts", so four messages are expected in send
		// order.
		List<String> alerts = read("alerts", 4);
		assertEquals(4, alerts.size());
		// A null exception ends the alert with "NO ERROR" after the extra arguments "a" and 1.
		assertMatches("null=t1\\|" + TIME + "\na\n1\nNO ERROR", alerts.get(0));
		assertMatches("null=t2\\|" + TIME + "\njava.lang.IllegalStateException: boom\n\tat .*", alerts.get(1));
		assertMatches("null=t5\\|" + TIME + " INFO \\[.*\\] " + getClass().getName() + "\\.alerts\\[\\d+\\]: \nd\n",
				alerts.get(2));
		assertMatches("null=t6\\|" + TIME + " INFO .*: \n", alerts.get(3));
		List<String> alert = read("alert", 2);
		assertEquals(2, alert.size());
		assertMatches("null=t3\\|" + TIME + "\nNO ERROR", alert.get(0));
		assertMatches("null=t4\\|" + TIME + "\nx\nNO ERROR", alert.get(1));
	}
}
