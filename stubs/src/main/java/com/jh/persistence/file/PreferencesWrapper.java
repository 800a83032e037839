package com.jh.persistence.file;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the platform SDK's preferences wrapper, handing on to SharedPreferences. */
public class PreferencesWrapper {
	private final SharedPreferences preferences;

	public PreferencesWrapper(String fileName, Context context) {
		preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void saveBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void saveString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}

	public void saveLong(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void saveInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}
}
