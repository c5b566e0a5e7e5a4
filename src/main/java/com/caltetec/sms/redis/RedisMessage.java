/*
 * Base message that carries two int codes, a type and an event type, set by the constructor or by
 * the setters. The no-argument constructor leaves both at zero until they are set.
 */
package com.caltetec.sms.redis;

/**
 * Redis Topic消息的基类，子类用@MessageTopic指定订阅的topic
 */
public class RedisMessage {

	protected int type;

	protected int eventType;

	public RedisMessage() {
	}

	public RedisMessage(int type, int eventType) {
		this.type = type;
		this.eventType = eventType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}
}
