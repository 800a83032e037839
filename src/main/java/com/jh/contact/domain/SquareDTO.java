/*
 * Plain holder of one square's fields, each with a getter and a setter. SquareListAdapter reads
 * headUrl and squareName to draw a row, and nothing here checks any field for null.
 */
package com.jh.contact.domain;
/**
 * A square (group chat) kept in the user's address book.
 */
public class SquareDTO {
	/**
	 * Id of the square that chat sends and history requests use.
	 */
	private String squareId;
	/**
	 * Shown as the row text in the square list.
	 */
	private String squareName;
	private String squareAppId;
	/**
	 * Loaded as the row image, with ic_chat_square as the fallback.
	 */
	private String headUrl;
	private String welcome;
	private String description;
	private String userId;

	public String getSquareId() {
		return squareId;
	}

	public void setSquareId(String squareId) {
		this.squareId = squareId;
	}

	public String getSquareName() {
		return squareName;
	}

	public void setSquareName(String squareName) {
		this.squareName = squareName;
	}

	public String getSquareAppId() {
		return squareAppId;
	}

	public void setSquareAppId(String squareAppId) {
		this.squareAppId = squareAppId;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getWelcome() {
		return welcome;
	}

	public void setWelcome(String welcome) {
		this.welcome = welcome;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
