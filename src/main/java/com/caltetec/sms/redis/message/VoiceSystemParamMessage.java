/*
 * Carries an int id along with the inherited type and event type under the topic
 * sms.redis.event.voice.sysparam. The id is 0 unless it is set after construction.
 */
package com.caltetec.sms.redis.message;

import com.caltetec.sms.redis.MessageTopic;
import com.caltetec.sms.redis.RedisMessage;

/**
 * 该消息通知系统运行参数发送变化
 * 
 *
 */
@MessageTopic("sms.redis.event.voice.sysparam")
public class VoiceSystemParamMessage extends RedisMessage {

	private int id;

	public VoiceSystemParamMessage() {
	}

	public VoiceSystemParamMessage(int type, int eventType) {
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
		return "VoiceSystemParamMessage [id=" + id + ", type=" + type + ", eventType=" + eventType + "]";
	}
}
