/*
 * Carries a single int id plus the inherited type and event type, published under the topic
 * sms.redis.event.inter.price. No event-type constants are defined here, so callers supply the
 * codes.
 */
package com.caltetec.sms.redis.message;

import com.caltetec.sms.redis.MessageTopic;
import com.caltetec.sms.redis.RedisMessage;

/**
 * 该消息用于通知Sender3国际短信价格已经变化。
 * 
 *
 */
@MessageTopic("sms.redis.event.inter.price")
public class InterSmsPriceMessage extends RedisMessage {

	private int id;

	public InterSmsPriceMessage() {
	}

	public InterSmsPriceMessage(int type, int eventType) {
		super(type, eventType);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "InterSmsPriceMessage [id=" + id + ", type=" + type + ", eventType=" + eventType + "]";
	}

}
