/*
 * Edits four notification settings in AdvertiseSetting, all keyed by the current user id and the
 * square id from the intent. setToggleButton loads the stored values, and each toggle change is
 * written back at once. The new-message toggle controls the vibrate and tone toggles: it sets both
 * to its own state and makes them clickable only while it is on. On back, if receiving messages
 * after logout is off, a QuitSquareTask is queued and the remind and detail screens are finished
 * together.
 */
package com.jh.contact;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.MenuItem;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.ccp.activity.BaseActivity;
import com.jh.contact.task.QuitSquareTask;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.ContactActivityManager;
import com.jh.contact.util.NetUtils;

public class RemindSettingActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	private ToggleButton mNewMsgToggle;
	private ToggleButton mVibratToggle;
	private ToggleButton mMsgToneToggle;
	private ToggleButton mReceiveMsgToggle;
	private boolean isNewMsg;
	private boolean isVibrat;
	private boolean isMsgTone;
	private boolean isReceiveMsgOnLogout;
	private String mUserId;
	private String squareId;
	private AdvertiseSetting setting = AdvertiseSetting.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_setting_layout);
		ContactActivityManager.addActivity(this);
		initView();
	}

	private void initView() {
		mUserId = ContextDTO.getCurrentUserId();
		// Used, together with the user id, as the key for every setting on this screen.
		squareId = getIntent().getStringExtra("squareId");
		mActionBar.setTitle("提醒设置");
		mActionBar.setLogo(android.R.color.transparent);
		mActionBar.setIcon(android.R.color.transparent);
		mNewMsgToggle = (ToggleButton) findViewById(R.id.new_message_toggle);
		mVibratToggle = (ToggleButton) findViewById(R.id.vibrat_toggle);
		mMsgToneToggle = (ToggleButton) findViewById(R.id.message_tone_toggle);
		mReceiveMsgToggle = (ToggleButton) findViewById(R.id.receive_message_toggle);
		// The stored values are loaded before the listeners are attached, so loading them writes
		// nothing back.
		setToggleButton();
		mNewMsgToggle.setOnCheckedChangeListener(this);
		mVibratToggle.setOnCheckedChangeListener(this);
		mMsgToneToggle.setOnCheckedChangeListener(this);
		mReceiveMsgToggle.setOnCheckedChangeListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (android.R.id.home == itemId) {
			onBackPressed();
		}
		return true;
	}

	private void setToggleButton() {
		isNewMsg = setting.isSquareNotifyShow(mUserId,squareId);
		isVibrat = setting.isSquareNotifyVibrate(mUserId,squareId);
		isMsgTone = setting.isSquareNotifySound(mUserId,squareId);
		isReceiveMsgOnLogout = setting.isReceiveSquareMsg(mUserId,squareId);
		mNewMsgToggle.setChecked(isNewMsg);
		mVibratToggle.setChecked(isVibrat);
		mMsgToneToggle.setChecked(isMsgTone);
		mReceiveMsgToggle.setChecked(isReceiveMsgOnLogout);
		// Vibrate and tone can only be changed while new-message notification is on.
		mVibratToggle.setClickable(isNewMsg);
		mMsgToneToggle.setClickable(isNewMsg);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == mNewMsgToggle) {
			if (isChecked) {
				isNewMsg = true;
				isVibrat = true;
				isMsgTone = true;
				// The listener is already attached, so setChecked on the vibrate and tone toggles
				// also calls onCheckedChanged for them whenever their state changes. Turning
				// new-message off can therefore store vibrate and tone as false twice: once in
				// those calls and once below.
				mVibratToggle.setChecked(true);
				mMsgToneToggle.setChecked(true);
				mVibratToggle.setClickable(true);
				mMsgToneToggle.setClickable(true);
			} else {
				isNewMsg = false;
				isVibrat = false;
				isMsgTone = false;
				mVibratToggle.setChecked(false);
				mMsgToneToggle.setChecked(false);
				mVibratToggle.setClickable(false);
				mMsgToneToggle.setClickable(false);
			}
			setting.setIsSquareNotifyShow(mUserId,squareId, isNewMsg);
			setting.setIsSquareNotifyVibrate(mUserId,squareId, isVibrat);
			setting.setIsSquareNotifySound(mUserId,squareId, isMsgTone);

		} else if (buttonView == mVibratToggle) {
			if (isChecked) {
				isVibrat = true;
			} else {
				isVibrat = false;
			}
			setting.setIsSquareNotifyVibrate(mUserId,squareId, isVibrat);
		} else if (buttonView == mMsgToneToggle) {
			if (isChecked) {
				isMsgTone = true;
			} else {
				isMsgTone = false;
			}
			setting.setIsSquareNotifySound(mUserId,squareId, isMsgTone);
		} else if (buttonView == mReceiveMsgToggle) {
			if (isChecked) {
				isReceiveMsgOnLogout = true;
			} else {
				isReceiveMsgOnLogout = false;
			}
			setting.setReceiveSquareMsg(mUserId,squareId, isReceiveMsgOnLogout);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// When receiving after logout stays on, the square is not left and only this screen
		// closes.
		if (isReceiveMsgOnLogout) {
			finish();
		} else {
			quitSquare();
			ContactActivityManager.addToRemindAndDetail(this);
			ContactActivityManager.finishRemindAndDetail();
		}
	}

	public void quitSquare() {
		if (NetUtils.isNetworkConnected(mContext)) {
			String userid = ContextDTO.getCurrentUserId();
			// A null user id is sent as an empty string. Without a network connection no quit task
			// is queued, but the screens still close.
			if (userid == null) {
				userid = "";
			}
			ConcurrenceExcutor.getInstance().appendTask(
					new QuitSquareTask(userid, squareId, null));
		}
	}
}
