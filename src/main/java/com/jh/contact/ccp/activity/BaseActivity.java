package com.jh.contact.ccp.activity;

import android.content.Context;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.jh.common.collect.BaseCollectActivity;

/**
 * The base of the component's screens: an action bar with home-as-up, and the screen's context.
 */
public class BaseActivity extends BaseCollectActivity {
	protected ActionBar mActionBar;
	protected Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
	}
}
