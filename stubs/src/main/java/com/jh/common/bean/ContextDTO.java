package com.jh.common.bean;

import android.net.Uri;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.net.JHHttpClient;

/**
 * Stand-in for the platform SDK's session context: the signed-in user (kept by ILoginService) and
 * the HTTP clients for the web services.
 */
public class ContextDTO {

	public static class UnInitiateException extends Exception {
		public UnInitiateException(String message) {
			super(message);
		}
	}

	public static String getCurrentUserId() {
		return ILoginService.getIntance().getLoginUserId();
	}

	public static String getUserId() {
		return getCurrentUserId();
	}

	public static String getUserName() {
		return ILoginService.getIntance().getLoginUserName();
	}

	/** The session that the "ApplicationContext" header carries to the web services. */
	public static String getEncodedString() {
		return Uri.encode("{\"UserId\":\"" + getCurrentUserId() + "\",\"AppId\":\""
				+ AppSystem.getInstance().getAppId() + "\"}");
	}

	/** A client for the services that need a signed-in user. */
	public static JHHttpClient getWebClient() throws UnInitiateException {
		if (!ILoginService.getIntance().isUserLogin()) {
			throw new UnInitiateException("no user signed in");
		}
		return new JHHttpClient();
	}

	/** A client for the services that answer without a signed-in user. */
	public static JHHttpClient getNoValidateClient() {
		return new JHHttpClient();
	}
}
