/*
 * Wraps system checks: network availability through NetStatus and the lock state through
 * KeyguardManager.
 */
package com.jh.contact.util;

import android.app.KeyguardManager;
import android.content.Context;

import com.jh.net.NetStatus;

/**
 * Network and screen-lock checks.
 */
public class NetUtils {
	public static boolean isNetworkConnected(Context context) {
		return NetStatus.isNetworkAvailable(context);
	}

	/** True while the screen is locked. */
	public static boolean isKeyguard(Context context) {
		KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// A missing keyguard service counts as unlocked.
		return keyguard != null && keyguard.isKeyguardLocked();
	}
}
