package com.jh.component;

/**
 * Stand-in for the platform's component registry: a component is there when its entry class is
 * packaged with the app.
 */
public class Components {
	private static boolean has(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	public static boolean hasContact() {
		return has("com.jh.contact.util.StartActivityUtils");
	}

	public static boolean hasAdvertisement() {
		return has("com.jh.advertisement.view.AdvertisementView");
	}

	public static boolean hasGold() {
		return has("com.jinher.gold.GoldMainActivity");
	}
}
