/*
 * Hosts a VisitorMessageView as the whole screen and is registered with MessageManager from
 * onCreate until onDestroy, so new ad messages reach the view while the activity exists. Each
 * resume calls the view's onNetRemind, and the options menu opens SquareListActivity.
 */
package com.jh.market.contact.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jh.contact.SquareListActivity;
import com.jh.contact.ccp.activity.BaseActivity;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.market.R;
import com.jh.market.callback.AdvertiseMessageHandler;
import com.jh.market.callback.MessageManager;
import com.jh.market.contact.view.VisitorMessageView;

/**
 * The message home: the user's sessions in a VisitorMessageView, which also shows new ads as they
 * arrive; the menu opens the square list.
 */
public class HomePagerActivity extends BaseActivity implements AdvertiseMessageHandler {
	private VisitorMessageView messageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setTitle(R.string.str_message_home);
		messageView = new VisitorMessageView(this);
		setContentView(messageView);
		// This registration must be paired with the removal in onDestroy; otherwise the manager
		// keeps a reference to a finished activity.
		MessageManager.getInstance().addHandler(this);
		// Notifications need a runtime permission only from API 33 (TIRAMISU) on; earlier versions
		// skip the request, and its result is not handled here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				&& checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		messageView.onNetRemind();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageManager.getInstance().removeHandler(this);
	}

	@Override
	public boolean hasMessage(AdvertiseMessageDto dto) {
		messageView.hasMessage(dto);
		// Returning true tells the manager that this handler showed the message.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_squares) {
			startActivity(new Intent(this, SquareListActivity.class));
		}
		return true;
	}
}
