package com.jh.market.entity;

/**
 * A claim of the gold an ad pays for being read, as the web service takes it ({"dto": {...}}).
 */
public class GoldSubLedgerReqDTO {
	private GoldSubLedgerDTO dto;

	public class GoldSubLedgerDTO {
		private boolean Anonymous;
		private String MsgId;
		private String UserId;

		public void setAnonymous(boolean anonymous) {
			Anonymous = anonymous;
		}

		public void setMsgId(String msgId) {
			MsgId = msgId;
		}

		public void setUserId(String userId) {
			UserId = userId;
		}
	}

	public void setDto(GoldSubLedgerDTO dto) {
		this.dto = dto;
	}
}
