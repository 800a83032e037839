package com.jh.contact.util;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Date formatting for storage (the helpers' "yyyy-MM-dd HH:mm:ss:SSS") and for display in chat
 * bubbles and session rows.
 */
public class DateUtil {
	/** Bubbles closer than this to the previous one show no time of their own. */
	private static final long CHAT_TIME_GAP = 5 * 60 * 1000;

	public static String SimpleDateFormat(String pattern, Date date) {
		if (date == null) {
			return null;
		}
		return new java.text.SimpleDateFormat(pattern).format(date);
	}

	public static Date SimpleDateFormatToDate(String pattern, String text) throws ParseException {
		if (text == null) {
			throw new ParseException("no date", 0);
		}
		return new java.text.SimpleDateFormat(pattern).parse(text);
	}

	/** "HH:mm" for today, "MM-dd" earlier this year, "yyyy-MM-dd" before. */
	public static String formatDateTime(Date date) {
		if (date == null) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			return SimpleDateFormat("yyyy-MM-dd", date);
		}
		if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
			return SimpleDateFormat("MM-dd", date);
		}
		return SimpleDateFormat("HH:mm", date);
	}

	/**
	 * The time a chat bubble shows above itself, or null when it follows the previous bubble
	 * closely enough to share that one's time.
	 */
	public static String getChatMsgDate(Date previous, Date current) {
		if (current == null) {
			return null;
		}
		if (previous != null && Math.abs(current.getTime() - previous.getTime()) < CHAT_TIME_GAP) {
			return null;
		}
		return SimpleDateFormat("yyyy-MM-dd HH:mm", current);
	}
}
