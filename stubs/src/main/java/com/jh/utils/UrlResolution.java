package com.jh.utils;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the platform SDK's URL helper: the query parameters of an address. */
public class UrlResolution {
	public static Map<String, String> URLRequest(String url) {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		Uri uri = Uri.parse(url);
		for (String name : uri.getQueryParameterNames()) {
			parameters.put(name, uri.getQueryParameter(name));
		}
		return parameters;
	}
}
