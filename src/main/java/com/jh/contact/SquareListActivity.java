/*
 * Shows the current user's chat groups in a list and opens a chat detail screen for the tapped
 * group. onCreate builds the list view and its empty backing list once. Each onResume clears that
 * list and reloads the groups from the local database through an asynchronous callback. The
 * callback then moves to the UI thread, puts a default group keyed by the app id first, and fills
 * in each group's head image from settings. Pressing back finishes the screen, and when the task
 * holds at most one activity it also starts a home screen named in settings.
 */
package com.jh.contact;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.adapter.SquareListAdapter;
import com.jh.contact.ccp.activity.BaseActivity;
import com.jh.contact.domain.SquareDTO;
import com.jh.contact.model.db.QueryCallBack;
import com.jh.contact.model.db.SquareDBHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.ContactActivityManager;

import java.util.ArrayList;
import java.util.List;

public class SquareListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ListView mSquareList;
	private SquareListAdapter adapter;
	private ArrayList<SquareDTO> squareList;
	/**
	 * Written by the database callback and then read inside the UI-thread runnable it posts.
	 */
	ArrayList<SquareDTO> allSquare;
	private AdvertiseSetting setting=AdvertiseSetting.getInstance();
	private String userId;
	private SquareDBHelper squareDBHelper;
	private String appId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.square_list_layout);
		ContactActivityManager.addActivity(this);
		userId = ContextDTO.getCurrentUserId();
		initView();
	}
	
	/**
	 * The list is cleared first because this runs on every resume; without it each return to the
	 * screen would append the groups again.
	 */
	private void initData() {
		squareList.clear();
		adapter.notifyDataSetChanged();
		squareDBHelper=SquareDBHelper.getInstance(this);
		squareDBHelper.getAllSquare(userId,new QueryCallBack<ArrayList<SquareDTO>>(){

			@Override
			public void finish(Object obj) {
				// The query result is read through getData() rather than the obj argument.
				allSquare =getData();
				// The list and the adapter back the ListView, so they are changed and refreshed
				// only on the UI thread.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(allSquare!=null && allSquare.size()>0){
							squareList.addAll(allSquare);
						}
						// The default group is always inserted at index 0, so it is the first row
						// even when the database returns nothing; its squareId is the app id.
						SquareDTO onlineSquare=new SquareDTO();//添加默认的群组
						onlineSquare.setUserId(ContextDTO.getCurrentUserId());
						onlineSquare.setSquareAppId(AppSystem.getInstance().getAppId());
						onlineSquare.setSquareId(AppSystem.getInstance().getAppId());
						onlineSquare.setSquareName("群聊");
						squareList.add(0, onlineSquare);
						// Head URLs are looked up by squareId for every row, the default group
						// included.
						for(SquareDTO dto :squareList){
							String squareHead=setting.getSquareHead(dto.getSquareId());
							dto.setHeadUrl(squareHead);
						}
						adapter.notifyDataSetChanged();
					}
				});
			}
			
		});
	}

	/**
	 * Creates squareList and adapter, which initData uses, so it must run before the first
	 * onResume.
	 */
	private void initView() {
		mActionBar.setTitle("群组");
		mActionBar.setLogo(android.R.color.transparent);
		mActionBar.setIcon(android.R.color.transparent);
		mSquareList=(ListView)findViewById(R.id.grouplist);
		squareList=new ArrayList<SquareDTO>();
		adapter=new SquareListAdapter(this, squareList);
		mSquareList.setAdapter(adapter);
		mSquareList.setOnItemClickListener(this);
		
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {//点击跳转到详情界面进行聊天
		Intent intent=new Intent();
		intent.setClass(this, ContactDetailActivity.class);
		// position is used directly as an index into squareList, the list handed to the adapter.
		intent.putExtra("squareid", squareList.get(position).getSquareId());
		intent.putExtra("squareName", squareList.get(position).getSquareName());
		startActivity(intent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Every item returns true, so no menu item is passed on to the superclass.
		if (android.R.id.home == id) {
			onBackPressed();
		}
		return true;
	}
	
	private void exit() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(2); // 最多返回2个任务
		// getRunningTasks(2) puts the current task first; one or fewer activities means this
		// screen was the bottom of its stack.
		if (tasks == null || tasks.get(0).numActivities <= 1) {
			// 当前activity已经退到栈底，下面创建首页面activity对像并且以新建注册任务的方式启动
			// 从配置文件里去取首页面的名字
			String pName = setting.getHomePaper();
			if (!TextUtils.isEmpty(pName)) {
				try {
					Intent intent = new Intent();// 创建Intent对象
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The home screen class is loaded by its configured name; a
					// ClassNotFoundException is ignored so the screen still finishes.
					intent.setClass(this, Class.forName(pName));
					startActivity(intent);
				} catch (ClassNotFoundException e) {
				}
			}
		} 
		// Runs in both branches, so the screen closes whether or not a home screen was started.
		finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}
}
