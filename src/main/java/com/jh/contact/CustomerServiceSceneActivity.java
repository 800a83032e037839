/*
 * Lists customer-service scenes and opens CustomerServiceListActivity for the scene that is
 * tapped. When the starting intent carries an app_id, the scenes come serialized in the intent
 * under scene_list and a refresh menu item is added. Otherwise every stored scene is read from
 * SceneDBHelper and handed to the adapter on the UI thread. The scenes field is replaced with the
 * list that updateListView returns, and item clicks index that list. Pressing back calls exit,
 * which can open a configured home activity when this task has no other activity left.
 */
package com.jh.contact;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jh.contact.ccp.activity.BaseActivity;
import com.jh.contact.ccp.adapter.CustomerNPCSceneAdapter;
import com.jh.contact.domain.SceneDTO;
import com.jh.contact.model.db.QueryCallBack;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.ContactActivityManager;
import com.jh.contact.util.NotificationUtilAdviews;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服场景列表
 */
public class CustomerServiceSceneActivity extends BaseActivity implements
		View.OnClickListener {

	private AdvertiseSetting setting = AdvertiseSetting.getInstance();
	private SceneDBHelper sceneDBHelper;
	private List<SceneDTO> sceneList;
	private CustomerNPCSceneAdapter adapter;
	private ListView mLvSceneList;
	/**
	 * The list the adapter shows and that item clicks index. sceneList only holds the raw list
	 * taken from the intent.
	 */
	private List<SceneDTO> scenes;
	private Context mContext;
	private String sceneAppId;
	private MenuItem refreshItem;

	private Handler mHandler = new Handler() {
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_service_scene_layout);
		ContactActivityManager.addActivity(this);
		mContext = this;
		// initView builds the adapter that initData fills, so the order of these two calls
		// matters.
		initView();
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is created after onCreate, so sceneAppId has already been read from the intent
		// by initData.
		if (!TextUtils.isEmpty(sceneAppId)) {
			getSupportMenuInflater().inflate(R.menu.menu_refresh, menu);
			refreshItem = menu.findItem(R.id.menu_refresh);
			refreshItem.setVisible(true);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (android.R.id.home == itemId) {
			onBackPressed();
		}
		return true;
	}

	private void initView() {
		mActionBar.setTitle("客服");
		mActionBar.setLogo(android.R.color.transparent);
		mActionBar.setIcon(android.R.color.transparent);
		mLvSceneList = (ListView) findViewById(R.id.lv_scene_list);
		scenes = new ArrayList<SceneDTO>();
		adapter = new CustomerNPCSceneAdapter(this, scenes);
		mLvSceneList.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		Intent intent = getIntent();
		sceneAppId = intent.getStringExtra("app_id");
		if (!TextUtils.isEmpty(sceneAppId)) {// 直接读取传递的数据
			sceneList = (List<SceneDTO>) intent.getSerializableExtra("scene_list");
			scenes = adapter.updateListView(sceneList);
		} else {// 数据库读取
			sceneDBHelper = SceneDBHelper.getInstance(this);
			sceneDBHelper.getAllScenes(new QueryCallBack<ArrayList<SceneDTO>>() {
				@Override
				public void finish(Object obj) {
					final ArrayList<SceneDTO> allScene = this
							.getData();
					// A null or empty query result leaves the adapter on its empty starting list.
					if (allScene != null && allScene.size() > 0) {
						CustomerServiceSceneActivity.this
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										scenes = adapter
												.updateListView(allScene);
									}
								});
					}
				}
			});
		}
		mLvSceneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is read from scenes, which the same updateListView call replaced,
				// so it matches the row that was shown.
				SceneDTO scene = scenes.get(position);
				adapter.notifyDataSetChanged();
				Intent intent = new Intent();
				intent.setClass(mContext, CustomerServiceListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// scene_type, scene_name and app_id are the extras that
				// CustomerServiceListActivity.initView reads back.
				intent.putExtra("scene_type", scene.getSceneType());
				intent.putExtra("scene_name", scene.getSceneName());
				intent.putExtra("app_id", scene.getAppId());
				intent.putExtra("scene_has_get_head", scene.isHasGetUserHead());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	private void exit() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(2);
		// When this task holds at most one activity, the home class named in the settings is
		// started with CLEAR_TOP before this screen finishes; a class name that cannot be found is
		// ignored.
		if (rti == null || rti.get(0).numActivities <= 1) {
			String homePaper = setting.getHomePaper();
			if (!TextUtils.isEmpty(homePaper)) {
				try {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(this, Class.forName(homePaper));
					startActivity(intent);
				} catch (ClassNotFoundException e) {
				}
			}
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time this screen comes to the front, the notification from NotificationUtilAdviews
		// is cancelled.
		NotificationUtilAdviews.getInstance().cancelNotification();
	}

}
