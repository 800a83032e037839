package com.jh.common.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;

/**
 * Stand-in for the platform's sign-in service: keeps the user that signed in on LoginActivity.
 */
public class ILoginService {
	private static final ILoginService instance = new ILoginService();

	public static ILoginService getIntance() {
		return instance;
	}

	private SharedPreferences preferences() {
		return AppSystem.getInstance().getContext().getSharedPreferences("login_service", Context.MODE_PRIVATE);
	}

	public boolean isUserLogin() {
		return !TextUtils.isEmpty(getLoginUserId());
	}

	public String getLoginUserId() {
		return preferences().getString("user_id", "");
	}

	public String getLoginUserName() {
		return preferences().getString("user_name", "");
	}

	public void login(String userId, String userName) {
		preferences().edit().putString("user_id", userId).putString("user_name", userName).commit();
	}
}
