package com.jh.news;

import android.app.Application;

import com.BrateBex.ContactReflection;
import com.jh.common.app.application.AppSystem;

/**
 * The app: sets the platform up, then starts the contact component's message centre.
 */
public class NewsApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AppSystem.getInstance().init(this);
		ContactReflection.initMessageCenter(this);
	}
}
