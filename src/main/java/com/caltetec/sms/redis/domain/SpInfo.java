/*
 * Mutable bean holding one account record: credentials, status, priority, signature, sending
 * counts, int-valued switches and balance reminder settings. Every property is a private field
 * with a plain getter and setter and no validation, so it suits bean-style JSON mapping by
 * property name.
 */
package com.caltetec.sms.redis.domain;

public class SpInfo {


	/**
	 * Primitive int fields default to 0 when never set, so an absent value cannot be told apart
	 * from zero.
	 */
	private int id;
	/**
	 * String fields default to null when never set.
	 */
	private String account;
	private String password;
	/**
	 * Kept separately from password; the setters do not keep the two in step.
	 */
	private String passwordMD5;
	private int status;
	private int chargeType;
	private String corpId;
	private int priority;
	private String spName;
	private String signature;
	private String ip;
	private int groupId;
	private int phoneCount;
	private String userAccount;
	private int spAuditNumber;
	/**
	 * These switches are int rather than boolean; the class attaches no meaning to particular
	 * values, leaving callers to interpret 0 and 1.
	 */
	private int isTemplateSend;
	private int isAuditWord;
	private int isUseBlackList;
	private int isValidaBome;
	private int minSendTotal;
	private int isMulti;
	private int reminderBalance;
	private String reminderPhone;
	
	private int spServiceType;//==0 短信   ==1 视频


	
	private int masssend;

	public int getMasssend() {
		return masssend;
	}

	public void setMasssend(int masssend) {
		this.masssend = masssend;
	}

	/**
	 * The snake-case name yields accessors getIs_men_sensitive and setIs_men_sensitive, so the
	 * bean property is is_men_sensitive, not isMenSensitive.
	 */
	private int is_men_sensitive;

	
	
	public int getIs_men_sensitive() {
		return is_men_sensitive;
	}

	public void setIs_men_sensitive(int is_men_sensitive) {
		this.is_men_sensitive = is_men_sensitive;
	}

	public int getReminderBalance() {
		return reminderBalance;
	}

	public void setReminderBalance(int reminderBalance) {
		this.reminderBalance = reminderBalance;
	}

	public String getReminderPhone() {
		return reminderPhone;
	}

	public void setReminderPhone(String reminderPhone) {
		this.reminderPhone = reminderPhone;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPasswordMD5() {
		return passwordMD5;
	}

	public void setPasswordMD5(String passwordMD5) {
		this.passwordMD5 = passwordMD5;
	}

	/**
	 * Returns the raw value; no status codes are defined in this class.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getChargeType() {
		return chargeType;
	}

	/**
	 * The parameter is named type but it sets chargeType.
	 */
	public void setChargeType(int type) {
		this.chargeType = type;
	}

	public String getCorpId() {
		return corpId;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getSpName() {
		return spName;
	}

	public void setSpName(String spName) {
		this.spName = spName;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getPhoneCount() {
		return phoneCount;
	}

	public void setPhoneCount(int phoneCount) {
		this.phoneCount = phoneCount;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public int getSpAuditNumber() {
		return spAuditNumber;
	}

	public void setSpAuditNumber(int spAuditNumber) {
		this.spAuditNumber = spAuditNumber;
	}

	/**
	 * Because of the getIs prefix, bean tools expose these properties as isTemplateSend,
	 * isAuditWord and so on, not templateSend.
	 */
	public int getIsTemplateSend() {
		return isTemplateSend;
	}

	public void setIsTemplateSend(int isTemplateSend) {
		this.isTemplateSend = isTemplateSend;
	}

	public int getIsAuditWord() {
		return isAuditWord;
	}

	public void setIsAuditWord(int isAuditWord) {
		this.isAuditWord = isAuditWord;
	}

	public int getIsUseBlackList() {
		return isUseBlackList;
	}

	public void setIsUseBlackList(int isUseBlackList) {
		this.isUseBlackList = isUseBlackList;
	}

	public int getIsValidaBome() {
		return isValidaBome;
	}

	public void setIsValidaBome(int isValidaBome) {
		this.isValidaBome = isValidaBome;
	}

	public int getMinSendTotal() {
		return minSendTotal;
	}

	public void setMinSendTotal(int minSendTotal) {
		this.minSendTotal = minSendTotal;
	}

	public int getIsMulti() {
		return isMulti;
	}

	public void setIsMulti(int isMulti) {
		this.isMulti = isMulti;
	}

	public int getSpServiceType() {
		return spServiceType;
	}

	public void setSpServiceType(int spServiceType) {
		this.spServiceType = spServiceType;
	}
}
