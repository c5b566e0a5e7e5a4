/*
 * Hashes bytes with MD5 and writes each of the 16 digest bytes as two lowercase hex characters via
 * %02x. A missing MD5 provider is rethrown as IllegalStateException.
 */
package com.caltetec.sms.common.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/**
	 * @return 数据的MD5摘要，32位小写十六进制
	 */
	public static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
