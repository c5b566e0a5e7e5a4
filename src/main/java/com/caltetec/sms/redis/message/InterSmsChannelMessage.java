/*
 * Carries a channel id along with the inherited type and event type under the topic
 * sms.redis.event.inter.sms.channel. Its start and stop codes are 11 and 12, the same as
 * ChannelMessage.
 */
package com.caltetec.sms.redis.message;

import com.caltetec.sms.redis.MessageTopic;
import com.caltetec.sms.redis.RedisMessage;

/**
 * 国际短信消息通道状态变化通知
 * 
 *
 */
@MessageTopic("sms.redis.event.inter.sms.channel")
public class InterSmsChannelMessage extends RedisMessage {

    public static final int EVENTTYPE_START = 11;
    public static final int EVENTTYPE_STOP = 12;

    private int channelId;

    public InterSmsChannelMessage() {
    }

    /**
     * Sets type and eventType through the RedisMessage constructor. channelId stays 0 until it is
     * set.
     */
    public InterSmsChannelMessage(int type, int eventType) {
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
