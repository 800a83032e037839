package com.jh.app.util;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/** Stand-in for the platform SDK's base activity, on ActionBarSherlock. */
public class BaseActivity extends SherlockFragmentActivity {
}
