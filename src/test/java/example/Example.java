/*
 * Host-side Spring setup that scans the library package and supplies the connection factory and
 * string template it depends on, with host and port read from system properties and local
 * defaults. publish sends a message on its class's topic and retries until Redis reports a
 * subscriber. ChannelListener collects the channel messages it receives in a queue. main pushes
 * two prioritized requests, pops them back highest first, then publishes a channel message and
 * waits for the listener to receive it.
 */
package example;

import com.alibaba.fastjson.JSON;
import com.caltetec.sms.redis.MessageConfiguration;
import com.caltetec.sms.redis.MessageTopic;
import com.caltetec.sms.redis.RedisConnection;
import com.caltetec.sms.redis.RedisMessage;
import com.caltetec.sms.redis.RedisMessageListener;
import com.caltetec.sms.redis.message.ChannelMessage;
import com.caltetec.sms.redis.message.SubmitRequest;
import com.caltetec.sms.redis.service.PriorityQueueService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * The host application's part: component-scan the library and hand it a JedisConnectionFactory
 * and a StringRedisTemplate. Redis host and port come from -Dredis.host and -Dredis.port.
 */
@Configuration
@ComponentScan("com.caltetec.sms.redis")
public class Example {

	@Bean
	public JedisConnectionFactory jedisConnectionFactory() {
		JedisConnectionFactory factory = new JedisConnectionFactory();
		factory.setHostName(System.getProperty("redis.host", "127.0.0.1"));
		// Integer.parseInt throws NumberFormatException if redis.port is not a number, which fails
		// context startup.
		factory.setPort(Integer.parseInt(System.getProperty("redis.port", "6379")));
		return factory;
	}

	@Bean
	public StringRedisTemplate stringRedisTemplate(JedisConnectionFactory factory) {
		return new StringRedisTemplate(factory);
	}

	/**
	 * Publishes the message as JSON on its class's @MessageTopic, again until a subscriber is
	 * there (the listener container subscribes in the background once the context starts).
	 */
	public static void publish(ApplicationContext context, RedisMessage message) throws InterruptedException {
		// The message class must carry @MessageTopic; otherwise getAnnotation returns null and
		// this line throws NullPointerException.
		String topic = message.getClass().getAnnotation(MessageTopic.class).value();
		JedisConnectionFactory factory = context.getBean(JedisConnectionFactory.class);
		// Up to 50 tries 100 ms apart, about five seconds in total, before giving up with
		// IllegalStateException.
		for (int i = 0; i < 50; i++) {
			RedisConnection connection = new RedisConnection(factory.getConnection());
			// PUBLISH returns how many subscribers received the message. A result of 0 means
			// nothing has subscribed to the topic yet, so the loop sleeps and retries.
			long receivers = connection.getJedisConnection().publish(topic.getBytes(), JSON.toJSONBytes(message));
			// A new connection is opened for each attempt and closed right after publishing,
			// before the receiver count is checked.
			connection.close();
			if (receivers > 0) {
				return;
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("nobody subscribed to " + topic);
	}

	@MessageConfiguration(ChannelMessage.class)
	public static class ChannelListener implements RedisMessageListener<ChannelMessage> {

		/**
		 * The listener adds here and callers poll with a timeout, so a blocking, thread-safe queue
		 * is used.
		 */
		public final BlockingQueue<ChannelMessage> received = new LinkedBlockingQueue<>();

		@Override
		public void onMessage(ChannelMessage message) {
			received.add(message);
		}
	}

	public static void main(String[] args) throws Exception {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Example.class,
				ChannelListener.class)) {
			PriorityQueueService queue = context.getBean(PriorityQueueService.class);
			int channelId = 9901;
			// Pushes priority 2, then 4; the pops below print 4 first, because higher priorities
			// come out first.
			for (int priority : new int[] { 2, 4 }) {
				SubmitRequest request = new SubmitRequest();
				request.setChannelId(channelId);
				request.setPriority(priority);
				queue.lpush(request);
			}
			for (int i = 0; i < 2; i++) {
				// Two pops match the two pushes. brpop returns null on an empty queue, so a third
				// pop would fail at getChannelId.
				SubmitRequest popped = queue.brpop(channelId);
				System.out.println("popped: channelId=" + popped.getChannelId() + " priority=" + popped.getPriority());
			}

			ChannelMessage sent = new ChannelMessage(1, ChannelMessage.EVENTTYPE_START);
			sent.setChannelId(channelId);
			publish(context, sent);
			System.out.println("published: " + sent);
			// Waits up to five seconds; got is null, and is printed as null, if nothing arrived.
			ChannelMessage got = context.getBean(ChannelListener.class).received.poll(5, TimeUnit.SECONDS);
			System.out.println("listener received: " + got);
		}
	}
}
