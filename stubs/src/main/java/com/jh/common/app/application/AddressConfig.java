package com.jh.common.app.application;

/**
 * Stand-in for the platform SDK's address registry: every base address comes from the app's
 * settings file, keyed by name ("JQYXAddress", "SNSAddress", ...), each ending in "/".
 */
public class AddressConfig {
	private static final AddressConfig instance = new AddressConfig();

	public static AddressConfig getInstance() {
		return instance;
	}

	public String getAddress(String key) {
		return AppSystem.getInstance().getSetting(key);
	}

	public String getCBCAddress() {
		return getAddress("CBCAddress");
	}

	public String getGoldAddress() {
		return getAddress("GoldAddress");
	}
}
