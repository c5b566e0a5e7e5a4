/*
 * Shared base for the Redis tests. Each test class gets one Spring context, built from the example
 * configuration plus two listener beans, and a string template for seeding and inspecting raw
 * keys. Shared counters are not cleaned by the key patterns, so they are checked and restored by
 * assertCounts instead.
 */
package com.caltetec.sms.redis;

import static org.junit.Assert.assertEquals;

import com.caltetec.sms.redis.message.SystemParamMessage;

import example.Example;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Starts the example's host configuration against the real Redis. Tests use accounts named tst-*
 * and channels 9900 to 9909, whose keys are deleted after each test.
 */
public abstract class RedisTest {

	protected static AnnotationConfigApplicationContext context;

	protected static StringRedisTemplate redis;

	/**
	 * Listens for SystemParamMessage, so MessagingTest can show that a channel message does not
	 * reach it.
	 */
	@MessageConfiguration(SystemParamMessage.class)
	public static class ParamListener implements RedisMessageListener<SystemParamMessage> {

		public final BlockingQueue<SystemParamMessage> received = new LinkedBlockingQueue<>();

		@Override
		public void onMessage(SystemParamMessage message) {
			received.add(message);
		}
	}

	@BeforeClass
	public static void startContext() {
		// Registering both listener classes makes them beans that tests fetch with getBean to read
		// what they received.
		context = new AnnotationConfigApplicationContext(Example.class, Example.ChannelListener.class, ParamListener.class);
		redis = context.getBean(StringRedisTemplate.class);
	}

	@AfterClass
	public static void closeContext() {
		context.close();
	}

	@After
	public void deleteTestKeys() {
		// KEYS scans the whole keyspace, and the test accounts, sets and hashes all carry tst in
		// their key names.
		redis.delete(redis.keys("*tst*"));
		// The ? matches one digit, covering every priority list of channels 9900 to 9909, and also
		// the 9909 SIZE key that UserServiceTest sets.
		redis.delete(redis.keys("SMS.QUEUE-CHNANEL-990?-*"));
	}

	/**
	 * Runs the action, checks that it added one to the shared counter, then takes that one back.
	 */
	protected static void assertCounts(String key, Runnable action) {
		String before = redis.opsForValue().get(key);
		action.run();
		// Expects 1 when the key was absent, otherwise the old count plus one; for example, "41"
		// before expects 42.
		assertEquals(before == null ? 1 : Long.parseLong(before) + 1, Long.parseLong(redis.opsForValue().get(key)));
		// Deletes the key if the action created it, otherwise decrements it, so the shared counter
		// is left as it was found.
		if (before == null) {
			redis.delete(key);
		} else {
			redis.opsForValue().increment(key, -1);
		}
	}

	protected static Map<String, String> map(String... keysAndValues) {
		Map<String, String> map = new HashMap<>();
		// Reads alternating key and value arguments. An odd count throws
		// ArrayIndexOutOfBoundsException when it reaches the last key.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}
}
