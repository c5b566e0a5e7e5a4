package com.caltetec.sms.redis;

/**
 * redis ListenerContainer中添加的监听器接口，用于具体的业务处理逻辑
 * @param <T>
 */
public interface RedisMessageListener<T extends RedisMessage> {

	/**
	 * 消息处理方法
	 * @param message
	 */
	void onMessage(T message);
}
