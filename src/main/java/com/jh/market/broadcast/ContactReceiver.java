/*
 * Handles two broadcast actions in one shared receiver: the contact action only reads its
 * start_media extra, and a login broadcast may refresh contact data and then finish every activity
 * tracked by ContactActivityManager.
 */
package com.jh.market.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jh.app.util.ConcurrenceExcutor;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.task.GetUserStatusTask;
import com.jh.contact.util.ContactActivityManager;
import com.jh.market.util.ContactInitTool;

/***
 * 联系人广播接收器
 */
public class ContactReceiver extends BroadcastReceiver {
	private static ContactReceiver instance = new ContactReceiver();

	private ContactReceiver() {
	}

	public static ContactReceiver getInstance() {
		return instance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.jh.CONTACT_BROADCAST_ACTION".equals(action)) {
			intent.getIntExtra("start_media", -1);
		} else if ("com.jh.login.broadcast".equals(action)) {
			// 登录广播
			int loginType = intent.getIntExtra("login_content", -1);
			switch (loginType) {
			case 1:
				ConcurrenceExcutor.getInstance().appendTask(
						new GetUserStatusTask());
				ContactInitTool.getTopicFromNetWork(context);
				ContactDetailHelper.getInstance(context).updateAllState();
				break;
			case 2:
			case 3:
			case 4:
				break;
			// A missing or unknown login_content (the -1 default included) returns here, so no
			// activities are closed; values 2 to 4 skip the refresh but still close them.
			default:
				return;
			}
			// 结束掉所有Activity
			ContactActivityManager.finishAll();
		}
	}
}
