/*
 * Subscribes RedisMessageListener beans to Redis channels and hands them decoded messages. The
 * container bean is built from the injected listener list; only listeners whose class carries
 * MessageConfiguration are added, and the channel comes from the MessageTopic on the configured
 * message class. Each incoming message is parsed from JSON into that class on a new thread, so one
 * listener may run on several threads at once.
 */
package com.caltetec.sms.redis;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.connection.Message;
import org.springframework.data.redis.connection.MessageListener;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.listener.ChannelTopic;
import org.springframework.data.redis.listener.RedisMessageListenerContainer;
import org.springframework.stereotype.Component;

@Component
public class RedisListenerManager<T extends RedisMessage> {

	private static final Logger log = LoggerFactory.getLogger(RedisListenerManager.class);

	/**
	 * required = false leaves the list null when no listener beans exist, which the null check in
	 * the bean method handles.
	 */
	@Autowired(required = false)
	private List<RedisMessageListener<T>> redisMessageListenerList;

	@Bean
	public RedisMessageListenerContainer redisMessageListenerContainer(RedisConnectionFactory connectionFactory) {
		RedisMessageListenerContainer container = new RedisMessageListenerContainer();
		container.setConnectionFactory(connectionFactory);
		if(redisMessageListenerList != null){
			redisMessageListenerList.forEach(redisMessageListener -> {
				// Checked on the runtime class, and MessageConfiguration is not @Inherited, so the
				// annotation must sit on that exact class.
				if(redisMessageListener.getClass().isAnnotationPresent(MessageConfiguration.class)){
					addListener(container, redisMessageListener);
				}
			});
		}
		return container;
	}

	/**
	 * 添加监听器
	 * @param container
	 * @param redisMessageListener
	 */
	public void addListener(RedisMessageListenerContainer container, final RedisMessageListener<T> redisMessageListener){
		MessageConfiguration annotation = redisMessageListener.getClass().getAnnotation(MessageConfiguration.class);
		Class<? extends RedisMessage> clz = annotation.value();
		// The message class must carry MessageTopic; otherwise topic is null and building the
		// ChannelTopic throws NullPointerException, failing container creation.
		MessageTopic topic = clz.getAnnotation(MessageTopic.class);
		container.addMessageListener(new MessageListener() {

			@Override
			public void onMessage(Message message, byte[] pattern) {
				// Starts one unpooled thread per message so the container's dispatch thread
				// returns at once.
				new Thread(new OnMessageTask(redisMessageListener, message, clz)).start();
			}
		}, new ChannelTopic(topic.value()));
	}

	class OnMessageTask implements Runnable{

		RedisMessageListener<T> redisMessageListener;

		Message message;

		Class<? extends RedisMessage> clz;

		public OnMessageTask(RedisMessageListener<T> redisMessageListener, Message message, Class<? extends RedisMessage> clz) {
			this.redisMessageListener = redisMessageListener;
			this.message = message;
			this.clz = clz;
		}

		@Override
		public void run() {
			try {
				log.info("接收到Redis Topc消息：{}", message);
				// The message body is taken as a string; fastjson maps it onto clz, and the
				// unchecked cast assumes clz matches T.
				String content = message.toString();
				T msg = (T) JSON.parseObject(content, clz);
				redisMessageListener.onMessage(msg);
				log.info("Redis Topc消息处理完成");
			} catch (Exception e) {
				// Parse and listener failures are logged and dropped; the message is not retried.
				log.error("处理Redis Topc消息异常：{}", e);
			}
		}
	}

}
