package com.jh.news;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.jh.Env;

/**
 * The app as Robolectric starts it in tests (it takes Test + the manifest's application class):
 * the app's singletons are made again for the new application before the app starts, and the
 * host allows notifications.
 */
public class TestNewsApplication extends NewsApplication {
	@Override
	public void onCreate() {
		Env.reset(this);
		shadowOf(this).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		super.onCreate();
		Env.inFront(true);
	}
}
