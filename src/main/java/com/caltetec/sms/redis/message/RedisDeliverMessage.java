/*
 * Bean with a single field, the account, which stays null until it is set.
 */
package com.caltetec.sms.redis.message;

/**
 * 上行消息，以JSON存入账号的DELIVER队列
 */
public class RedisDeliverMessage {

	private String account;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
