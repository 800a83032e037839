/*
 * Shows the customer-service contacts for one scene in a single list, filled first from the local
 * database cache and then from a network task. initData starts the cache query, but only for an
 * empty scene app id or one equal to this app's id, and then calls loadCS. Both callbacks post
 * their work to the UI thread, so the serverListed flag is read and written on one thread. Both
 * paths drop the first row whose user id is the current user's. Each of the three view helpers
 * shows one of the list, loading and reload views and hides the other two.
 */
package com.jh.contact;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.ccp.activity.BaseActivity;
import com.jh.contact.ccp.adapter.CustomerNPCAdapter;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.GetUserInfosReq;
import com.jh.contact.model.db.ContactDBHelper;
import com.jh.contact.model.db.QueryCallBack;
import com.jh.contact.task.GetSceneUserTask;
import com.jh.contact.task.ICallBack;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.ContactActivityManager;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.net.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服列表
 */
public class CustomerServiceListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private List<ContactDTO> contactList;
	private CustomerNPCAdapter adapter;
	private AdvertiseSetting setting = AdvertiseSetting.getInstance();
	/**
	 * Read once when the activity is built; it decides whether the cache is read and whether
	 * server rows are written back to it.
	 */
	private String APP_ID = AppSystem.getInstance().getAppId();
	private ListView mListView;
	private View loadingView, reloadView;
	BaseToastV mToast = null;
	private ConcurrenceExcutor excutor;
	private String userId;
	private ContactDBHelper contactDBHelper;
	/** Set once the server's rows are shown; the cache then comes too late. */
	private boolean serverListed;
	private String sceneType;
	private String sceneAppId;
	private String sceneName;
	/**
	 * Stays -1 when the intent has no scene_index extra, which keeps the scene_type string extra.
	 */
	private int sceneIndex;
	private MenuItem refreshItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_service_list_layout);
		ContactActivityManager.addActivity(this);
		excutor = ConcurrenceExcutor.getInstance();
		mToast = BaseToastV.getInstance(mContext);
		// initView must run before initData, because it reads sceneType and sceneAppId from the
		// intent and finds the views that loadCS toggles.
		initActionBar();
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setLogo(android.R.color.transparent);
		mActionBar.setIcon(android.R.color.transparent);
		if (mActionBar != null) {
			mActionBar.setDisplayShowHomeEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setDisplayUseLogoEnabled(true);
			mActionBar.setTitle(getString(R.string.app_name));
		}
	}

	private void initView() {
		initReloadView();
		if (FaceConversionUtil.getInstace().emojiLists.isEmpty()) {
			FaceConversionUtil.getInstace().getFileText(
					getApplicationContext());
		}
		Intent intent = getIntent();
		if (intent != null) {
			sceneType = intent.getStringExtra("scene_type");
			sceneAppId = intent.getStringExtra("app_id");
			sceneIndex = intent.getIntExtra("scene_index", -1);
			// A scene_index of 0 or more replaces any scene_type extra with the type that
			// setting.getSceneTypeByIndex returns for that index.
			if (sceneIndex >= 0) {// 按索引取场景类型
				sceneType = setting.getSceneTypeByIndex(sceneIndex);
			}
			sceneName = intent.getStringExtra("scene_name");
		}
		// This replaces the app name that initActionBar set as the title.
		mActionBar.setTitle("客服列表");
		mListView = (ListView) findViewById(R.id.customer_service_list);
		contactList = new ArrayList<ContactDTO>();
		adapter = new CustomerNPCAdapter(this, contactList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_refresh, menu);
		// Kept so setActionBarLoadingVisible can hide it while loading; it stays null until the
		// menu is created, hence the null check there.
		refreshItem = menu.findItem(R.id.menu_refresh);
		refreshItem.setVisible(true);
		return true;
	}

	private void initData() {
		userId = ContextDTO.getCurrentUserId();
		contactDBHelper = ContactDBHelper.getInstance(this);
		if (TextUtils.isEmpty(sceneAppId)
				|| APP_ID.equals(sceneAppId)) {// 应用内查询数据库
			// 先显示localcache里的
			contactDBHelper.getListInfo(userId, sceneType, 0, 1000,
					new QueryCallBack<ArrayList<ContactDTO>>() {
						@SuppressWarnings("unchecked")
						@Override
						public void finish(Object obj) {
							// The rows come from the callback's getData, not from the obj
							// parameter.
							final List<ContactDTO> customerServices = (List<ContactDTO>) this
									.getData();
							CustomerServiceListActivity.this
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (serverListed) {
												return;// 网络数据已显示
											}
											if (customerServices.size() != 0) {
												contactList.clear();
												// Removing an element breaks a for-each iteration,
												// so the loop stops right after the first match.
												// Only one row for the current user is dropped; with
												// 3 cached rows and one of them the user's own, 2
												// are shown.
												for (ContactDTO dto : customerServices) {
													if (userId.equals(dto
															.getUserid())) {
														customerServices
																.remove(dto);
														break;
													}
												}
												if (customerServices.size() > 0) {
													// contactList is replaced by the list that
													// updateListView returns, and onItemClick and the
													// title count then read it.
													contactList = adapter
															.updateListView(customerServices);
													setListViewVisible();
												} else {
													setReloadViewVisible();
												}
											} else {
												setReloadViewVisible();
											}
											mActionBar.setTitle("客服列表("
													+ contactList.size() + ")");
										}
									});
						}
					});
		}
		// Runs for every scene, including scenes of other apps that have no cache.
		loadCS();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (android.R.id.home == itemId) {
			onBackPressed();
		} else if (itemId == R.id.menu_refresh) {
			// The action bar spinner shows and the refresh item hides until the success or fail
			// callback clears them.
			setActionBarLoadingVisible(true);
			loadCS();
		}
		return true;
	}

	private void loadCS() {
		if (NetworkUtils.isNetworkAvailable(mContext)) {
			setLoadingViewVisible();
			final GetUserInfosReq getInfosReq = new GetUserInfosReq();

			// With no scene app id, the request uses this app's own id, and that id later allows
			// the cache to be rewritten.
			if (TextUtils.isEmpty(sceneAppId)) {
				getInfosReq.setAppId(APP_ID);
			} else {
				getInfosReq.setAppId(sceneAppId);
			}
			getInfosReq.setSceneType(sceneType);

			excutor.appendTask(new GetSceneUserTask(getInfosReq, sceneName,
					new ICallBack<List<ContactDTO>>() {
						@Override
						public void success(final List<ContactDTO> t) {
							CustomerServiceListActivity.this
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Set even for an empty result, so a cache callback
											// that comes later cannot overwrite the server's
											// answer.
											serverListed = true;
											if (t.size() != 0) {
												// contactList is changed in place and only
												// notifyDataSetChanged is called, so the new rows
												// appear only if contactList is the list the adapter
												// draws from.
												contactList.clear();
												for (ContactDTO dto : t) {
													if (userId.equals(dto
															.getUserid())) {
														t.remove(dto);
														break;
													}
												}
												// The cache is kept only for requests made with this
												// app's id. The user's rows for this scene are
												// cleared and then replaced by the server list,
												// without the user's own row.
												if (APP_ID.equals(getInfosReq
														.getAppId())) {
													contactDBHelper.cleardb(
															userId, sceneType);// 清缓存数据
													contactDBHelper.insertAll(
															userId, t);// 保存到本地
												}
												if (t.size() > 0) {
													contactList.addAll(t);
													adapter.notifyDataSetChanged();
													setListViewVisible();
												} else {
													setReloadViewVisible();
												}
											} else {
												setReloadViewVisible();
												// An empty server answer also clears the cache, so
												// the next visit shows the reload view and not old
												// rows.
												if (APP_ID.equals(getInfosReq
														.getAppId())) {
													contactDBHelper.cleardb(
															userId, sceneType);// 清缓存数据
												}
											}
											setActionBarLoadingVisible(false);
											// The count is taken after the user's own row was
											// removed; 5 rows that include the user's own give a
											// title count of 4.
											mActionBar.setTitle("客服列表("
													+ t.size() + ")");
										}
									});

						}

						@Override
						public void fail(List<ContactDTO> t) {
							// A failure shows an already listed list again; the reload view
							// appears only when nothing is listed.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (contactList.size() == 0) {
										setReloadViewVisible();
									} else {
										setListViewVisible();
									}
									setActionBarLoadingVisible(false);
								}
							});
						}
					}));

		} else {
			// Without a network any rows already listed stay shown, and the reload view appears
			// only when the list is empty.
			mToast.showToastShort("请检查网络");
			if (contactList.size() == 0) {
				setReloadViewVisible();
			}
			setActionBarLoadingVisible(false);
		}
	}

	private void exit() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Entry 0 is this task. When it holds at most one activity, going back would leave the
		// app, so the configured home class is opened by name with CLEAR_TOP. A class name that
		// cannot be found is ignored.
		List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(2);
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
	public void onClick(View v) {
		int id = v.getId();
		// The reload view is the retry button shown when no rows are listed.
		if (id == R.id.rl_reload) {// 重新加载数据
			loadCS();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes contactList, which has to hold the same rows, in the same order, as
		// the adapter.
		ContactDTO contactDTO = contactList.get(position);
		Intent intent = new Intent(this, ContactDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Every extra of the intent that started this screen is passed on. The contact and the
		// resolved scene type are then put over any extras with the same keys.
		intent.putExtras(getIntent());
		intent.putExtra("ContactDTO", contactDTO);
		intent.putExtra("scene_type", sceneType);// 场景type
		startActivity(intent);
	}

	private void initReloadView() {
		loadingView = findViewById(R.id.loading_layout);
		reloadView = findViewById(R.id.rl_reload);
		// Both helper views start hidden; loadCS or the cache callback decides which one appears.
		loadingView.setVisibility(View.GONE);
		reloadView.setVisibility(View.GONE);
		reloadView.setOnClickListener(this);
		TextView tvHint = (TextView) findViewById(R.id.tv_hint);
		tvHint.setText(mContext.getString(R.string.str_contact_nodata_reload));
		setSupportProgressBarIndeterminateVisibility(false);
	}

	/**
	 * 显示数据
	 */
	public void setListViewVisible() {
		mListView.setVisibility(View.VISIBLE);
		reloadView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
	}

	public void setLoadingViewVisible() {
		loadingView.setVisibility(View.VISIBLE);
		reloadView.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
	}

	/**
	 * 显示重新加载的界面
	 */
	public void setReloadViewVisible() {
		reloadView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
	}

	public void setActionBarLoadingVisible(boolean isShow) {
		// true shows the spinner and hides the refresh item; false reverses both.
		setSupportProgressBarIndeterminateVisibility(isShow);
		if (refreshItem != null) {
			refreshItem.setVisible(!isShow);
		}
	}
}
