package com.jh.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** Stand-in for the platform SDK's JSON helper, handing on to Gson. */
public class GsonUtil {
	private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss:SSS").create();

	public static String format(Object object) {
		return gson.toJson(object);
	}

	public static <T> T parseMessage(String json, Class<T> type) {
		try {
			return gson.fromJson(json, type);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static <T> T fromJson(String json, Class<T> type) {
		return parseMessage(json, type);
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> parseList(String json, Class<T> type) {
		try {
			return (List<T>) gson.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}
}
