/*
 * Formats a date as year-month-day text with a fresh SimpleDateFormat per call, so no formatter
 * instance is shared between threads.
 */
package com.caltetec.sms.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatUtils {

	/**
	 * @return 日期，格式yyyy-MM-dd
	 */
	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
