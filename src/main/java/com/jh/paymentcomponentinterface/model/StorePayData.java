package com.jh.paymentcomponentinterface.model;

/**
 * What a store page hands the app before a gold payment, in JSON: the store's app id.
 */
public class StorePayData {
	private String appId;

	public String getAppId() {
		return appId;
	}
}
