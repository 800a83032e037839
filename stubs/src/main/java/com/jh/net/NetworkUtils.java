package com.jh.net;

import android.content.Context;

/** Stand-in for the platform SDK's second network check; the same test as NetStatus. */
public class NetworkUtils {
	public static boolean isNetworkAvailable(Context context) {
		return NetStatus.isNetworkAvailable(context);
	}
}
