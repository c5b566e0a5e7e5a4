/*
 * Marks a listener class with the message type it decodes; RedisListenerManager registers only
 * annotated listeners and takes the topic from that type.
 */
package com.caltetec.sms.redis;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)  
@Retention(RetentionPolicy.RUNTIME)  
@Documented  
public @interface MessageConfiguration {
	/**
	 * 消息对应类型的class
	 */
	Class<? extends RedisMessage> value();
}
