/*
 * Lists the sessions of the customer-service scene named by the intent's scene_type, loaded by
 * GetCSMsgListTask with the current user's status code. Tapping a row marks it read and opens
 * ContactDetailActivity with a ContactDTO built from the session. Leaving with an empty list
 * raises an onChatChanged event.
 */
package com.jh.market.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.adapter.SessionAdapter;
import com.jh.contact.ccp.activity.BaseActivity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.framework.EventHandler;
import com.jh.contact.task.GetCSMsgListTask;
import com.jh.contact.task.ICallBack;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.market.R;

import java.util.List;

/**
 * The customer-service assistant: the sessions of the scene the user serves; a row opens that
 * chat.
 */
public class CSMessageActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private SessionAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cs_message_layout);
		ContactDTO assistant = (ContactDTO) getIntent().getSerializableExtra("ContactDTO");
		// Without a ContactDTO extra the title falls back to the generic assistant string.
		mActionBar.setTitle(assistant == null ? getString(R.string.str_cs_assistant) : assistant.getName());
		ListView sessions = (ListView) findViewById(R.id.lv_cs_messages);
		adapter = new SessionAdapter(this, getIntent().getStringExtra("scene_type"));
		sessions.setAdapter(adapter);
		sessions.setEmptyView(findViewById(R.id.tv_cs_empty));
		sessions.setOnItemClickListener(this);
		String userId = ContextDTO.getCurrentUserId();
		// The read flag is set before the list loads, so opening the screen clears the assistant's
		// unread state even if loading fails.
		AdvertiseSetting.getInstance().setCSIsRead(userId, true);
		excuteTask(new GetCSMsgListTask(this, AdvertiseSetting.getInstance().getUserStatusCode(userId),
				new ICallBack<List<NewlyContactsDto>>() {
					@Override
					public void success(List<NewlyContactsDto> list) {
						adapter.notifyData(list);
					}

					@Override
					public void fail(List<NewlyContactsDto> list) {
					}
				}));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the adapter's own list directly, which holds as long as the ListView
		// has no header views.
		NewlyContactsDto session = adapter.getAdapterListData().get(position);
		session.setRead(true);
		adapter.notifyDataSetChanged();
		ContactDTO contact = new ContactDTO();
		contact.setUserid(session.getOthersideuserid());
		contact.setName(session.getName());
		contact.setUrl(session.getHeadsculpture());
		contact.setUserAppId(session.getUserAppId());
		contact.setSceneType(session.getSceneType());
		Intent intent = new Intent(this, ContactDetailActivity.class);
		intent.putExtra("ContactDTO", contact);
		intent.putExtra("scene_type", session.getSceneType());
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		// Returns true for every item, so items other than home are consumed without any action.
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// An empty list, for example after a failed load, sends "no_cs_msg" with onChatChanged so
		// listeners learn the assistant has no sessions.
		if (adapter.getCount() == 0) {
			EventHandler.notifyEvent(EventHandler.Event.onChatChanged, "no_cs_msg");
		}
	}
}
