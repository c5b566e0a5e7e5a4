/*
 * Plain bean for one account record: a numeric id, a company name, a password digest and a
 * password, each with a getter and a setter. Unset strings stay null and the id stays zero.
 */
package com.caltetec.sms.redis.domain;

/**
 * 大账号用户，读自USER-<账号>的hash
 */
public class User {

	private int id;

	private String companyName;

	private String passwordMD5;

	private String password;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getPasswordMD5() {
		return passwordMD5;
	}

	public void setPasswordMD5(String passwordMD5) {
		this.passwordMD5 = passwordMD5;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
