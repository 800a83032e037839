package com.jh.news;

import com.jh.Env;

/**
 * The app as Robolectric starts it in tests (it takes Test + the manifest's application class):
 * the app's singletons are made again for the new application before the app starts.
 */
public class TestNewsApplication extends NewsApplication {
	@Override
	public void onCreate() {
		Env.reset(this);
		super.onCreate();
		Env.inFront(true);
	}
}
