/*
 * Holds the fields of an ad message in a plain object. Only fromid, sceneType, date, status and
 * read have setters; the remaining fields have only getters, so they are filled in by other means,
 * and content holds the items as a list of MessageDetal.
 */
package com.jh.contact.domain;

import java.util.Date;
import java.util.List;

/**
 * An ad message pushed to the signed-in user; only its first content item is shown and stored.
 */
public class AdvertiseMessageDto {
	private String msgid;
	private String loginUserId;
	private String fromid;
	private String userName;
	private String iconPath;
	private String userAppId;
	private String sceneType;
	private Date date;
	private int type;
	/**
	 * Status code stored for the message; the code here sets it but gives it no meaning.
	 */
	private int status;
	/**
	 * Defaults to false until setRead is called.
	 */
	private boolean read;
	/**
	 * Items of the message; the code here does not guard against null or an empty list.
	 */
	private List<MessageDetal> content;

	/**
	 * One content item: a link, an image and a text, exposed only through getters.
	 */
	public static class MessageDetal {
		private String url;
		private String img;
		private String text;

		public String getUrl() {
			return url;
		}

		public String getImg() {
			return img;
		}

		public String getText() {
			return text;
		}
	}

	public String getMsgid() {
		return msgid;
	}

	public String getLoginUserId() {
		return loginUserId;
	}

	public String getFromid() {
		return fromid;
	}

	public void setFromid(String fromid) {
		this.fromid = fromid;
	}

	public String getUserName() {
		return userName;
	}

	public String getIconPath() {
		return iconPath;
	}

	public String getUserAppId() {
		return userAppId;
	}

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public List<MessageDetal> getContent() {
		return content;
	}
}
