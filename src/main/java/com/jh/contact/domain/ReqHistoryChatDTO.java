package com.jh.contact.domain;
/**
 * Request for a page of a square's chat history, older than the message msgId.
 */
public class ReqHistoryChatDTO {
	private String squareId;
	private String msgId;
	private int pageCount;

	public String getSquareId() {
		return squareId;
	}

	public void setSquareId(String squareId) {
		this.squareId = squareId;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
