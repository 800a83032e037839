package com.jh.common.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Stand-in for the platform SDK's date helper; a null pattern means "yyyy-MM-dd HH:mm:ss". */
public class DateUtils {
	private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String dealDate2String(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern).format(date);
	}

	public static Date dealString2Date(String text, String pattern) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern).parse(text);
		} catch (Exception e) {
			return null;
		}
	}
}
