package com.jh.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;

/** Stand-in for the platform SDK's web settings: the page to open and the payment's origin. */
public class WebSpUtil {
	private static final WebSpUtil instance = new WebSpUtil();

	public static WebSpUtil getInstance() {
		return instance;
	}

	private SharedPreferences preferences() {
		return AppSystem.getInstance().getContext().getSharedPreferences("web_sp", Context.MODE_PRIVATE);
	}

	public String getCustom_url() {
		return preferences().getString("custom_url", "");
	}

	public void setCustom_url(String url) {
		preferences().edit().putString("custom_url", url).commit();
	}

	public void setCustom_name(String name) {
		preferences().edit().putString("custom_name", name).commit();
	}

	public void setCustom_appId(String appId) {
		preferences().edit().putString("custom_appId", appId).commit();
	}

	public void clearCustom() {
		preferences().edit().remove("custom_url").remove("custom_name").remove("custom_appId").commit();
	}

	public void setPayFromName(String name) {
		preferences().edit().putString("pay_from_name", name).commit();
	}

	public void setPayFromType(String type) {
		preferences().edit().putString("pay_from_type", type).commit();
	}

	public void clearPayFromStatus() {
		preferences().edit().remove("pay_from_name").remove("pay_from_type").commit();
	}
}
