package com.jh.contact.domain;
/**
 * Request for the squares (topics) of an app.
 */
public class ReqTopicDTO {
	private String appId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
