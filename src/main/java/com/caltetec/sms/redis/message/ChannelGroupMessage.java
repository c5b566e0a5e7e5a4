/*
 * Carries a channel group id along with the type and event type inherited from RedisMessage, and
 * its annotation binds it to the topic string sms.redis.event.channelgroup.
 */
package com.caltetec.sms.redis.message;

import com.caltetec.sms.redis.MessageTopic;
import com.caltetec.sms.redis.RedisMessage;

/**
 * 通道组状态变化通知
 * 
 *
 */
@MessageTopic("sms.redis.event.channelgroup")
public class ChannelGroupMessage extends RedisMessage {
	
	/**
	 * Event-type codes for start (11) and stop (12). The three channel message classes here define
	 * the same two values.
	 */
	public static final int EVENTTYPE_START = 11;
	public static final int EVENTTYPE_STOP = 12;

	private int groupId;

	public ChannelGroupMessage() {
	}

	public ChannelGroupMessage(int type, int eventType) {
		super(type, eventType);
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	@Override
	public String toString() {
		return "ChannelGroupMessage [groupId=" + groupId + ", type=" + type + ", eventType=" + eventType + "]";
	}

}
