package com.jh.paymentcomponentinterface.model;

/**
 * A request for an Alipay guarantee payment of gold: the app and where the payment result is
 * reported.
 */
public class AlipayGuaranteeDTO {
	private String appId;
	private String notifyUrl;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}
}
