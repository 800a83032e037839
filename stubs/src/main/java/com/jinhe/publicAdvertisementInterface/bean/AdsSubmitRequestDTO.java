package com.jinhe.publicAdvertisementInterface.bean;

/** Stand-in for the ad component's report of what a user did with an ad. */
public class AdsSubmitRequestDTO {
	private final String deviceId;
	private final String adId;
	private final String appId;
	private final int adActionType;
	private final String userId;
	private final boolean anonymous;
	private final String authorId;
	private final int count;

	public AdsSubmitRequestDTO(String deviceId, String adId, String appId, int adActionType, String userId,
			boolean anonymous, String authorId, int count) {
		this.deviceId = deviceId;
		this.adId = adId;
		this.appId = appId;
		this.adActionType = adActionType;
		this.userId = userId;
		this.anonymous = anonymous;
		this.authorId = authorId;
		this.count = count;
	}
}
