/*
 * Checks three things against live Redis through the shared context from RedisTest: topic routing
 * to typed listeners, the shared Jedis bean, and key deletion.
 */
package com.caltetec.sms.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.caltetec.sms.redis.message.ChannelMessage;
import com.caltetec.sms.redis.service.AssistService;

import example.Example;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

import redis.clients.jedis.Jedis;

public class MessagingTest extends RedisTest {

	@Test
	public void listenerReceivesTheTypedMessageOfItsTopicOnly() throws Exception {
		ChannelMessage sent = new ChannelMessage(2, ChannelMessage.EVENTTYPE_STOP);
		sent.setChannelId(9900);
		Example.publish(context, sent);

		// Delivery is asynchronous, so the test waits up to five seconds on the listener's queue.
		// A timeout yields null, and the next assertion then fails.
		ChannelMessage got = context.getBean(Example.ChannelListener.class).received.poll(5, TimeUnit.SECONDS);
		assertEquals(9900, got.getChannelId());
		assertEquals(2, got.getType());
		assertEquals(ChannelMessage.EVENTTYPE_STOP, got.getEventType());
		// ParamListener listens for another message class, so after half a second it must still
		// hold nothing.
		assertNull(context.getBean(ParamListener.class).received.poll(500, TimeUnit.MILLISECONDS));
	}

	@Test
	public void sharedJedisBeanTalksToRedis() {
		context.getBean(Jedis.class).set("tst-jedis", "one");
		// The value is written through the Jedis bean and read through the template, which shows
		// both reach the same Redis.
		assertEquals("one", redis.opsForValue().get("tst-jedis"));
	}

	@Test
	public void deletesAKey() {
		redis.opsForValue().set("tst-delete", "x");
		context.getBean(AssistService.class).delete("tst-delete");
		assertNull(redis.opsForValue().get("tst-delete"));
	}
}
