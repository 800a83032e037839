/*
 * Plain request holder with five string fields, each with a getter and setter. AddToContactTask
 * formats it to JSON with Gson, so the field names as written, such as cAppId and uId, become the
 * JSON keys.
 */
package com.jh.contact.domain;
/**
 * Request to add a square to, or remove it from, the user's address book.
 */
public class ReqSquareDTO {
	private String appId;
	/**
	 * The accessors keep the field's lower-case first letter, as in getcAppId.
	 */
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

	public String getcAppId() {
		return cAppId;
	}

	public void setcAppId(String cAppId) {
		this.cAppId = cAppId;
	}

	public String getcId() {
		return cId;
	}

	public void setcId(String cId) {
		this.cId = cId;
	}

	public String getcName() {
		return cName;
	}

	public void setcName(String cName) {
		this.cName = cName;
	}

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}
}
