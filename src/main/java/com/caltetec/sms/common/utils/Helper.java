/*
 * Parses text to an int or long and returns the given default on NumberFormatException, which also
 * covers null and out-of-range text, e.g. "3000000000" read as an int.
 */
package com.caltetec.sms.common.utils;

public class Helper {

	/**
	 * @return 文本中的整数，文本为null或不是数字时返回defaultValue
	 */
	public static int getIntValue(String value, int defaultValue) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * @return 文本中的长整数，文本为null或不是数字时返回defaultValue
	 */
	public static long getLongValue(String value, long defaultValue) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
