package com.jh.common.app.application;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the platform SDK's AppSystem: holds the application context, and reads the app id
 * and the server addresses from the settings file the app ships (assets/settings.properties).
 */
public class AppSystem {
	private static final AppSystem instance = new AppSystem();
	private Context context;
	private Properties settings;

	public static AppSystem getInstance() {
		return instance;
	}

	public synchronized void init(Context context) {
		this.context = context.getApplicationContext();
		settings = null;
	}

	public Context getContext() {
		return context;
	}

	public String getAppId() {
		return getSetting("appId");
	}

	public String getAppDirPath() {
		return context.getFilesDir().getAbsolutePath() + File.separator;
	}

	public String getExternalPath() {
		File dir = context.getExternalFilesDir(null);
		return (dir != null ? dir : context.getFilesDir()).getAbsolutePath() + File.separator;
	}

	public synchronized String getSetting(String key) {
		if (settings == null) {
			settings = new Properties();
			try (InputStream in = context.getAssets().open("settings.properties")) {
				settings.load(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return settings.getProperty(key);
	}
}
