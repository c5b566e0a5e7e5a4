/*
 * Detects or removes a 【…】 block at the start or end of a text with one pattern. replaceFirst
 * removes only one block, so "【A】hi【B】" becomes "hi【B】".
 */
package com.caltetec.sms.common.utils;

import java.util.regex.Pattern;

public class StringTools {

	/**
	 * 短信签名：位于短信开头或结尾、用【】括起的发送方名称，如【ACME】
	 */
	private static final Pattern SIGNATURE = Pattern.compile("^【[^【】]+】|【[^【】]+】$");

	public static boolean hasSignature(String text) {
		return text != null && SIGNATURE.matcher(text).find();
	}

	/**
	 * @return 去掉签名后的短信，没有签名时原样返回
	 */
	public static String removeSignature(String text) {
		return text == null ? null : SIGNATURE.matcher(text).replaceFirst("");
	}
}
