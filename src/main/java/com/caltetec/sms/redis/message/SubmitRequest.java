/*
 * Bean with a channel id and a priority. QueueTest expects the queue service to clamp the priority
 * into 1..5 when it pushes the request.
 */
package com.caltetec.sms.redis.message;

/**
 * 短信发送请求，以JSON存入通道的优先级队列
 */
public class SubmitRequest {

	private int channelId;

	private int priority;

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
