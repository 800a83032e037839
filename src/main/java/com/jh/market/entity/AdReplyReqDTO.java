package com.jh.market.entity;

/**
 * A reply to an ad, as the web service takes it ({"dto": {...}}); its answer, parsed into the same
 * class, carries Result.
 */
public class AdReplyReqDTO {
	private AdReplyDTO dto;
	private String Result;

	public class AdReplyDTO {
		private String Content;
		private String MsgId;
		/** 1 text, 2 picture. */
		private int MsgType;
		private String UserId;
		private String Pic;

		public void setContent(String content) {
			Content = content;
		}

		public void setMsgId(String msgId) {
			MsgId = msgId;
		}

		public void setMsgType(int msgType) {
			MsgType = msgType;
		}

		public void setUserId(String userId) {
			UserId = userId;
		}

		public void setPic(String pic) {
			Pic = pic;
		}
	}

	public AdReplyDTO getDto() {
		return dto;
	}

	public void setDto(AdReplyDTO dto) {
		this.dto = dto;
	}

	public String getResult() {
		return Result;
	}
}
