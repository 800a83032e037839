package com.jh.advertisement.manager;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad component's manager (the ad service is not rebuilt): its handler takes the
 * "ad page read" signal and does nothing with it.
 */
public class AdvertiseOperateManager {
	private static final AdvertiseOperateManager instance = new AdvertiseOperateManager();
	public Handler handler = new Handler(Looper.getMainLooper());

	public static AdvertiseOperateManager getInstance() {
		return instance;
	}
}
