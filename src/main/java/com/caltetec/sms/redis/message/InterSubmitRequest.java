package com.caltetec.sms.redis.message;

/**
 * 国际短信发送请求，以JSON存入通道的优先级队列
 */
public class InterSubmitRequest extends SubmitRequest {
}
