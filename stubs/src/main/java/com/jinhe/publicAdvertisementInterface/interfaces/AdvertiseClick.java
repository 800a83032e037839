package com.jinhe.publicAdvertisementInterface.interfaces;

/** Stand-in for a listener type of the ad component (absent here). */
public interface AdvertiseClick {
}
