package com.jh.contact.domain;
/**
 * Request to add a square to, or remove it from, the user's address book.
 */
public class ReqSquareDTO {
	private String appId;
	private String cAppId;
	private String cId;
	private String cName;
	private String uId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getCAppId() {
		return cAppId;
	}

	public void setCAppId(String cAppId) {
		this.cAppId = cAppId;
	}

	public String getCId() {
		return cId;
	}

	public void setCId(String cId) {
		this.cId = cId;
	}

	public String getCName() {
		return cName;
	}

	public void setCName(String cName) {
		this.cName = cName;
	}

	public String getUId() {
		return uId;
	}

	public void setUId(String uId) {
		this.uId = uId;
	}
}
