/*
 * Routes the launch: a signed-in user goes straight to HomePagerActivity; otherwise LoginActivity
 * is started for a result, and the launcher always finishes once it has routed.
 */
package com.jh.news.start.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.market.contact.activity.HomePagerActivity;

/**
 * The launcher: asks for sign-in when nobody is signed in, then opens the home page.
 */
public class InitAcitivity extends Activity {
	private static final int REQUEST_LOGIN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ILoginService.getIntance().isUserLogin()) {
			openHome();
		} else {
			startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The login state is checked again instead of resultCode, so any return from login that
		// left a user signed in opens home; otherwise the launcher just closes.
		if (ILoginService.getIntance().isUserLogin()) {
			openHome();
		} else {
			finish();
		}
	}

	private void openHome() {
		startActivity(new Intent(this, HomePagerActivity.class));
		finish();
	}
}
