/*
 * Bean with only a channel id. Unlike the other requests, it has no priority.
 */
package com.caltetec.sms.redis.message;

/**
 * 语音短信发送请求，以JSON存入通道的队列
 */
public class VoiceSubmitRequest {

	private int channelId;

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}
}
