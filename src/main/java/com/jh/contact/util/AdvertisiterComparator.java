package com.jh.contact.util;

/**
 * Orders the advertiser list as sessions are ordered.
 */
public class AdvertisiterComparator extends SessionsComparator {
}
