/*
 * Shows one row per ad sender for the current user and scene type, kept in the shared list that
 * backs the adapter. A background task loads rows from AdvertisiterDBOperator and hands them to
 * mHandler, which merges them, sorts with AdvertisiterComparator and builds the adapter;
 * MessageManager calls hasMessage for each new push, and a session passed on launch or through
 * onNewIntent is marked read and saved. Long clicks confirm deletion, and leaving with back
 * publishes the top row as the ad entry of the chat list.
 */
package com.jh.market.contact.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.ccp.activity.BaseActivity;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.framework.EventHandler;
import com.jh.contact.model.NewlyContactsTable;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.AdvertisiterComparator;
import com.jh.contact.util.Constants;
import com.jh.contact.util.ContactActivityManager;
import com.jh.contact.util.NotificationUtilAdviews;
import com.jh.contact.view.AlertView;
import com.jh.exception.JHException;
import com.jh.market.R;
import com.jh.market.adapter.AdViewsListAdapter;
import com.jh.market.callback.AdvertiseMessageHandler;
import com.jh.market.callback.MessageManager;
import com.jh.market.contact.view.VisitorMessageView;
import com.jh.market.db.AdvertisiterDBOperator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/***
 * 红包广告消息列表
 */
public class AdvertisiterListActivity extends BaseActivity implements
		AdvertiseMessageHandler, AdapterView.OnItemClickListener,
		View.OnClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Message codes for mHandler; this one carries the rows loaded from the database as its obj.
	 */
	public static final int GET_ADVIEWS_RESULT_OK = 0x111;
	private View noData;
	private AdViewsListAdapter mAdapter;
	private AdvertisiterComparator mComparator;
	private LayoutInflater mInflater;
	private ConcurrenceExcutor excutor;
	private ListView mListView;
	private View footView;
	private LinearLayout loadingLayout;
	private String sceneType;
	private AdvertiseSetting setting = AdvertiseSetting.getInstance();
	/**
	 * Captured once in initData; the load and the delete both use it, so they stay on the user who
	 * opened the screen.
	 */
	private String lastUserId;

	public static final int REFRESH_UI = 0x222;
	public static final int ADD_MORE_FINISH = 0x333;


	private AlertView mAlertView;
	/**
	 * Row picked by the last long click; the delete confirmation acts on it.
	 */
	private NewlyContactsDto newlyContactsDto;
	private List<NewlyContactsDto> list = new ArrayList<NewlyContactsDto>();
	/**
	 * The footer is removed on ADD_MORE_FINISH only when this is false.
	 */
	private boolean isFinish = true;
	/**
	 * FROMTYPE_NOTIFY makes leaving reopen HomePagerActivity with CLEAR_TOP, for a screen opened
	 * from a notification.
	 */
	private int fromType = Constants.FROMTYPE_OTHER;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertisiter_list);
		// Registered so that ContactActivityManager.finishAll, which a login broadcast triggers,
		// can close this screen; onBackPressed removes it again.
		ContactActivityManager.addActivity(this);

		mActionBar.setTitle("红包");
		mActionBar.setLogo(android.R.color.transparent);
		mActionBar.setIcon(android.R.color.transparent);

		if (getIntent() != null) {
			fromType = getIntent().getIntExtra("fromType", Constants.FROMTYPE_OTHER);
		}

		// initView must run first: initData uses the list view, loading layout and executor it
		// sets up.
		initView();
		initData();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}

	private void initView() {
		noData = findViewById(R.id.rl_reload);
		noData.setClickable(false);
		TextView tvHint = (TextView) (findViewById(R.id.tv_hint));
		tvHint.setText(getString(R.string.str_contact_nodata));
		mListView = (ListView) findViewById(R.id.lv_contacts);
		excutor = ConcurrenceExcutor.getInstance();
		mComparator = new AdvertisiterComparator();
		mInflater = LayoutInflater.from(this);
		footView = mInflater.inflate(R.layout.addmore_view, null);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
	}

	private void initData() {
		// Registering before the load is queued means pushes that arrive during the load already
		// sit in the list when the rows come back.
		MessageManager.getInstance().addHandler(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		sceneType = getIntent().getStringExtra("scene_type");
		loadingLayout.setVisibility(View.GONE);
		lastUserId = ContextDTO.getCurrentUserId();
		excutor.appendTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				List<NewlyContactsDto> advertisiters = AdvertisiterDBOperator
						.getInstance().getAdvertisiters(lastUserId, sceneType);
				// Handed to the main thread, where hasMessage and onNewIntent touch the list too.
				mHandler.obtainMessage(GET_ADVIEWS_RESULT_OK, advertisiters).sendToTarget();
			}
		});
		mAlertView = new AlertView(this);
		mAlertView.setTitle(R.string.str_delete);
		mAlertView.setContent("确认删除该聊天吗?");
		mAlertView.setCanceledOnTouchOutside(true);
		mAlertView.setOnConfirmListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final NewlyContactsDto newlyContact = newlyContactsDto;
				list.remove(newlyContact);
				// Deleting the last row leaves the screen through onBackPressed, which then sends
				// no_ad_msg for the chat list.
				if (list.size() == 0) {
					onBackPressed();
				} else {
					noData.setVisibility(View.GONE);
				}
				mAdapter.notifyDataSetChanged();
				// The database delete is called directly here, after the row has left the list,
				// keyed by the user, the sender id and the scene type.
				AdvertisiterDBOperator.getInstance()
						.deleteAdviewsListItemContent(lastUserId,
								newlyContact.getOthersideuserid(), sceneType);
			}
		});
	}

	@Override
	public void onClick(View view) {

	}

	private void exit() {
		if (fromType == Constants.FROMTYPE_NOTIFY) {
			Intent intent = new Intent(mContext, HomePagerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
		}
		finish();
	}

	/**
	 * Built with the activity on the main thread, so every case below runs on the main looper and
	 * may touch the views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_ADVIEWS_RESULT_OK:
				loadingLayout.setVisibility(View.GONE);
				if (msg.obj != null) {
					// Senders that came in before the load keep their newer row.
					for (NewlyContactsDto advertisiter : (List<NewlyContactsDto>) msg.obj) {
						if (!list.contains(advertisiter)) {
							list.add(advertisiter);
						}
					}
				}
				if (null != list && !list.isEmpty()) {
					Collections.sort(list, mComparator);
				}
				if (list.size() == 0) {
					noData.setVisibility(View.VISIBLE);
				} else {
					noData.setVisibility(View.GONE);
				}
				// A fresh adapter is made each time this message arrives, over the same list
				// object, so later changes only need notifyDataSetChanged.
				mAdapter = new AdViewsListAdapter(getApplicationContext(),
						list);
				mListView.setAdapter(mAdapter);
				// A session sent with the launch intent is applied after the load, so it replaces
				// the loaded row with the same identity or is appended, then saved as read through
				// updateListItemStatus.
				NewlyContactsDto session = (NewlyContactsDto) getIntent()
						.getSerializableExtra("session");
				if (null != session) {
					session.setRead(true);
					session.setLoginUserId(ContextDTO.getCurrentUserId());
					int index = list.indexOf(session);
					if (index == -1) {
						list.add(session);
					} else {
						list.set(index, session);
					}
					Collections.sort(list, mComparator);
					if (list.size() == 0) {
						noData.setVisibility(View.VISIBLE);
					} else {
						noData.setVisibility(View.GONE);
					}
					mAdapter.notifyDataSetChanged();
					updateListItemStatus(session);
				}
				break;
			case ADD_MORE_FINISH:
				footView.setVisibility(View.GONE);
				if (!isFinish)
					mListView.removeFooterView(footView);

				Collections.sort(list, mComparator);
				if (list.size() == 0) {
					noData.setVisibility(View.VISIBLE);
				} else {
					noData.setVisibility(View.GONE);
				}
				mAdapter.notifyDataSetChanged();
				break;
			// Before the first load there is no adapter yet, so only the sort happens; the load
			// later builds the adapter over the sorted list.
			case REFRESH_UI:
				Collections.sort(list, mComparator);
				if (list.size() == 0) {
					noData.setVisibility(View.VISIBLE);

				} else {
					noData.setVisibility(View.GONE);
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final NewlyContactsDto newlyContactsDto = list.get(position);
		Intent intent = new Intent();
		intent.setClass(this, AdvertisiterChatActivity.class);
		ContactDTO mContactDTO = new ContactDTO();
		mContactDTO.setName(newlyContactsDto.getName());
		mContactDTO.setUrl(newlyContactsDto.getHeadsculpture());
		mContactDTO.setUserid(newlyContactsDto.getOthersideuserid());
		mContactDTO.setMsgId(newlyContactsDto.getMsgId());
		// The row is marked read in memory at once so the list shows it as read; the database
		// update follows on the executor.
		newlyContactsDto.setRead(true);
		// 异步
		excutor.appendTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				NewlyContactsHelper.getInstance(AdvertisiterListActivity.this)
						.updateRead(newlyContactsDto);
			}
		});
		intent.putExtra("ContactDTO", mContactDTO);
		// The chat screen receives the sender as a ContactDTO plus the same scene type this list
		// was opened with.
		intent.putExtra("scene_type", sceneType);
		startActivity(intent);
	}

	@Override
	public boolean hasMessage(AdvertiseMessageDto dto) {
		if (dto != null) {
			NewlyContactsDto newlyContactsDto = advertiseToNewlyContacts(dto);
			int index = list.indexOf(newlyContactsDto);
			if (index == -1) {
				list.add(0, newlyContactsDto);
			} else {
				list.set(index, newlyContactsDto);
			}
			mHandler.sendEmptyMessage(REFRESH_UI);
			excutor.appendTask(new BaseTask() {
				@Override
				public void doTask() throws JHException {
					SceneDBHelper
							.getInstance(getApplicationContext())
							.updateRead(
									sceneType,
									true);
					setting.setSceneMsgHasRead(ContextDTO.getCurrentUserId(),
							Constants.SCENE_TYPE_AD, true);
				}
			});
		}
		return false;
	}

	/**
	 * 解析收到的广告格式
	 * 
	 * @param dto
	 *            广告对象
	 */
	private NewlyContactsDto advertiseToNewlyContacts(AdvertiseMessageDto dto) {
		NewlyContactsDto mContactsDto = new NewlyContactsDto();
		mContactsDto.setOthersideuserid(dto.getFromid());
		mContactsDto.setName(dto.getUserName());
		mContactsDto.setHeadsculpture(dto.getIconPath());
		mContactsDto.setRead(false);
		// Only the first content entry feeds the image, link and text of the row, so the content
		// list needs at least one entry.
		AdvertiseMessageDto.MessageDetal detal = dto
				.getContent().get(0);
		mContactsDto.setImg(detal.getImg());
		mContactsDto.setUrl(detal.getUrl());
		mContactsDto.setMsgContent(detal.getText());
		mContactsDto.setDate(dto.getDate());
		mContactsDto.setMsgId(dto.getMsgid());
		mContactsDto.setSceneType(dto.getSceneType());
		mContactsDto.setMsgType(dto.getType());
		return mContactsDto;

	}

	/**
	 * 更新此条广告为已读
	 * 
	 * @param advertiseMessageDto
	 */
	private void updateListItemStatus(final NewlyContactsDto advertiseMessageDto) {
		// Saves the row's state on the executor, keeping the database write off the main thread.
		excutor.appendTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				AdvertisiterDBOperator.getInstance().updateAdviewsListStatus(
						advertiseMessageDto);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// After super finishes the activity, the first row, which the comparator sorts to the top,
		// is copied into a summary named 红包 of type TYPE_AD with the current user and its read
		// flag, and published as onChatChanged; an empty list publishes no_ad_msg instead.
		super.onBackPressed();
		ContactActivityManager.removeActivity(this);
		if (list != null && list.size() > 0 && list.get(0) != null) {
			VisitorMessageView.AD_IS_READ = true;
			NewlyContactsDto newlyContactsDto = list.get(0);
			newlyContactsDto.getLoginUserId();
			newlyContactsDto.getMsgContent();
			NewlyContactsDto dto = new NewlyContactsDto();
			dto.setImg(newlyContactsDto.getImg());
			dto.setLoginUserId(ContextDTO.getCurrentUserId());
			dto.setUrl(newlyContactsDto.getUrl());
			dto.setMsgContent(newlyContactsDto.getMsgContent());
			dto.setDate(newlyContactsDto.getDate());
			dto.setHeadsculpture(newlyContactsDto.getHeadsculpture());
			dto.setMsgId(newlyContactsDto.getMsgId());
			dto.setName("红包");
			dto.setType(NewlyContactsTable.TYPE_AD);
			dto.setOthersideuserid(newlyContactsDto.getOthersideuserid());
			dto.setRead(newlyContactsDto.isRead());
			dto.setSceneType(Constants.SCENE_TYPE_AD);
			EventHandler.notifyEvent(EventHandler.Event.onChatChanged, dto);
		} else {
			EventHandler.notifyEvent(EventHandler.Event.onChatChanged,
					"no_ad_msg");
		}

		if (fromType == Constants.FROMTYPE_NOTIFY) {
			Intent intent = new Intent(mContext, HomePagerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the ad notification each time the list becomes visible, since the rows already
		// show the messages.
		NotificationUtilAdviews.getInstance().cancelNotification();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, the shared handler set in MessageManager would keep this finished activity
		// and keep feeding it messages.
		MessageManager.getInstance().removeHandler(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			NewlyContactsDto session = (NewlyContactsDto) intent
					.getSerializableExtra("session");
			if (null != session) {
				session.setRead(true);
				session.setLoginUserId(ContextDTO.getCurrentUserId());
				int index = list.indexOf(session);
				if (index == -1) {
					list.add(session);
				} else {
					// A session without a date takes the date of the row it replaces, so the
					// comparator keeps sorting it by its old time; the launch path in mHandler has
					// no such fallback.
					if (session.getDate() == null) {
						session.setDate(list.get(index).getDate());
					}
					list.set(index, session);
				}
				Collections.sort(list, mComparator);
				if (list.size() == 0) {
					noData.setVisibility(View.VISIBLE);
				} else {
					noData.setVisibility(View.GONE);
				}
				// The adapter comes with the first load, which shows the list as it is then.
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				updateListItemStatus(session);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		newlyContactsDto = list.get(position);
		mAlertView.show();
		// Returning true consumes the long click, so onItemClick does not also open the chat.
		return true;
	}
}
