/*
 * Mutable bean carrying one status report. Every field is private and has a plain getter and
 * setter with no checks, so unset strings and the time stay null and the ints stay zero. QueueTest
 * builds reports field by field and expects every field to come back unchanged after the queue's
 * JSON round trip.
 */
package com.caltetec.sms.redis.message;

import java.util.Date;

/**
 * 状态报告，以JSON存入账号的REPORT队列
 */
public class RedisReportMessage {

	private String account;

	private String mobile;

	private String packageId;

	private String reason;

	private int result;

	private String smsId;

	private int spId;

	/**
	 * A Date rather than a number. The queue test expects it to compare equal to the original
	 * after being read back from the queue.
	 */
	private Date time;

	private String corpId;

	private String spJoinNumber;

	private String messageIds;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getSmsId() {
		return smsId;
	}

	public void setSmsId(String smsId) {
		this.smsId = smsId;
	}

	public int getSpId() {
		return spId;
	}

	public void setSpId(int spId) {
		this.spId = spId;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getCorpId() {
		return corpId;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}

	public String getSpJoinNumber() {
		return spJoinNumber;
	}

	public void setSpJoinNumber(String spJoinNumber) {
		this.spJoinNumber = spJoinNumber;
	}

	public String getMessageIds() {
		return messageIds;
	}

	public void setMessageIds(String messageIds) {
		this.messageIds = messageIds;
	}
}
