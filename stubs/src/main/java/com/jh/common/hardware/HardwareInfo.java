package com.jh.common.hardware;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/** Stand-in for the platform SDK's device facts. */
public class HardwareInfo {
	private final Context context;

	public HardwareInfo(Context context) {
		this.context = context.getApplicationContext();
	}

	public String getDeviceId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getMacAddress() {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifi == null ? "" : wifi.getConnectionInfo().getMacAddress();
	}
}
