/*
 * Carries one chat message through the message centre as a bean whose fields are named like its
 * JSON keys, each with a plain getter and setter; nothing is validated or derived. Sender fields
 * (fromid, userAppid, userName, iconPath) sit beside the content fields (message, url, imageUrl,
 * soundtime) and the square fields, so one class serves every message type. A field that is never
 * set keeps the Java default, null or 0.
 */
package com.jh.publicContactinterface.model;

/**
 * One chat message as it travels through the message centre, in JSON. type: 1 text, 2 voice,
 * 3 picture, 10 join/quit; date is in epoch milliseconds.
 */
public class MessageBody {
	private String msgId;
	/**
	 * Holds the codes from the class comment, but nothing here limits it to them, so an unknown
	 * type passes through unchanged.
	 */
	private int type;
	/**
	 * A long is needed because epoch milliseconds pass the int limit of about 2.1 billion after
	 * roughly 25 days.
	 */
	private long date;
	private String sceneType;
	private String fromid;
	private String userAppid;
	private String userName;
	private String iconPath;
	private String url;
	private String imageUrl;
	private String message;
	private int soundtime;
	private String squareId;
	private String squareAppid;
	private String squareName;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}

	public String getFromid() {
		return fromid;
	}

	public void setFromid(String fromid) {
		this.fromid = fromid;
	}

	public String getUserAppid() {
		return userAppid;
	}

	public void setUserAppid(String userAppid) {
		this.userAppid = userAppid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getSoundtime() {
		return soundtime;
	}

	public void setSoundtime(int soundtime) {
		this.soundtime = soundtime;
	}

	public String getSquareId() {
		return squareId;
	}

	public void setSquareId(String squareId) {
		this.squareId = squareId;
	}

	public String getSquareAppid() {
		return squareAppid;
	}

	public void setSquareAppid(String squareAppid) {
		this.squareAppid = squareAppid;
	}

	public String getSquareName() {
		return squareName;
	}

	public void setSquareName(String squareName) {
		this.squareName = squareName;
	}
}
