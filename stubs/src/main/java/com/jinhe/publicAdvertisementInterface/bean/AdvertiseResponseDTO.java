package com.jinhe.publicAdvertisementInterface.bean;

/** Stand-in for the ad component's ad, as its server gives it: the ad's id and address. */
public class AdvertiseResponseDTO {
	private String ADId;
	private String URL;

	public String getADId() {
		return ADId;
	}

	public String getURL() {
		return URL;
	}
}
