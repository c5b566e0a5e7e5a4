/*
 * Carries a channel id along with the inherited type and event type under the topic
 * sms.redis.event.voice.sms.channel, and defines start (11) and stop (12) event-type codes.
 */
package com.caltetec.sms.redis.message;

import com.caltetec.sms.redis.MessageTopic;
import com.caltetec.sms.redis.RedisMessage;

/**
 * 语音通道状态变化
 * 
 *
 */
@MessageTopic("sms.redis.event.voice.sms.channel")
public class VoiceSmsChannelMessage extends RedisMessage {
	
	public static final int EVENTTYPE_START = 11;
	public static final int EVENTTYPE_STOP = 12;

	private int channelId;

	public VoiceSmsChannelMessage() {
	}

	/**
	 * Passes type and eventType to RedisMessage. channelId defaults to 0 until setChannelId is
	 * called.
	 */
	public VoiceSmsChannelMessage(int type, int eventType) {
		super(type, eventType);
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	@Override
	public String toString() {
		return "ChannelMessage [channelId=" + channelId + ", type=" + type + ", eventType=" + eventType + "]";
	}

}
