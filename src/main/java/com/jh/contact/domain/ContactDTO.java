/*
 * Plain holder of one contact's fields, with a getter and a setter for each. ChatMsgAdapter reads
 * name for square sender names, url for the head image and userid as the target of one-to-one
 * sends. Being Serializable with a fixed serialVersionUID of 1, it can go into an Intent extra,
 * and Java serialization matches stored forms by that id.
 */
package com.jh.contact.domain;
import java.io.Serializable;

/**
 * A user that can be chatted with: passed between screens as the "ContactDTO" extra and stored in
 * the contacts table.
 */
public class ContactDTO implements Serializable {
	/**
	 * Shown as the sender name in square chats.
	 */
	private String name;
	/**
	 * Head image address; a null value leaves the placeholder head.
	 */
	private String url;
	/**
	 * Target id for one-to-one sends.
	 */
	private String userid;
	private String sceneType;
	private String userAppId;
	private String displayName;
	private String position;
	private String sceneName;
	private String msgId;
	private String userAccount;
	private String location;
	/**
	 * Defaults to false.
	 */
	private boolean normal;
	/**
	 * Latitude and longitude default to 0, so an unset position cannot be told apart from 0, 0.
	 */
	private float latitude;
	private float longitude;
	private String sex;
	/**
	 * Defaults to 0; the unit is not set by any code here.
	 */
	private int distance;
	/**
	 * Fixed at 1, so serialized forms keep matching as long as this value is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}

	public String getUserAppId() {
		return userAppId;
	}

	public void setUserAppId(String userAppId) {
		this.userAppId = userAppId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public boolean isNormal() {
		return normal;
	}

	public void setNormal(boolean normal) {
		this.normal = normal;
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}
}
