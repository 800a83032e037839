/*
 * Shows a chat screen in one of two modes, picked by intent extras: a group chat when a non-empty
 * "squareid" extra is present, otherwise a one-to-one or system-message chat described by a
 * serialized ContactDTO. The static starters build those intents. onCreate reads the extras,
 * initView fills contactDTO, the title and the ContactDetailView, and initData registers this
 * activity as a MessageObserver with SquareMessageHandler (group) or MessageControler
 * (one-to-one), joining the group first if needed. Incoming messages reach onMessage, become
 * ChatMsgEntity objects and go to the view's SendMessCall, and onDestroy unregisters in the same
 * mode. The group join flow shares mHandler, the failJoin timeout and reloadView across
 * joinSquare, the join callback and onLoad.
 */
package com.jh.contact;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.ccp.activity.BaseActivity;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.ReqSquareDTO;
import com.jh.contact.domain.SquareDTO;
import com.jh.contact.model.db.QueryCallBack;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.model.db.SquareDBHelper;
import com.jh.contact.service.MessageControler;
import com.jh.contact.service.MessageObserver;
import com.jh.contact.task.AddToContactTask;
import com.jh.contact.task.ICallBack;
import com.jh.contact.task.JoinSquareTask;
import com.jh.contact.task.QuitSquareTask;
import com.jh.contact.task.RemoveFromContactTask;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.AudioTool;
import com.jh.contact.util.Constants;
import com.jh.contact.util.ContactActivityManager;
import com.jh.contact.util.NetUtils;
import com.jh.contact.util.NotificationUtilAdviews;
import com.jh.contact.util.PhotoSubmitManager;
import com.jh.contact.util.SquareMessageHandler;
import com.jh.contact.view.ContactDetailView;
import com.jh.contact.view.FaceRelativeView;
import com.jh.exception.JHException;
import com.jh.publicContactinterface.model.MessageBody;
import com.jh.util.GUID;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天界面
 */
public class ContactDetailActivity extends BaseActivity implements MessageObserver,View.OnClickListener
{
    /**
	 * 每次访问的数目
	 */
	public final static int PAGE_SIZE = 10;

	public static int RESULT_LOAD_IMAGE = 1000;

	public static int RESULT_LOAD_CAMERA = 2000;
	/**
	 * Built in initData and handed to PhotoSubmitManager in onActivityResult, so a chosen or
	 * captured picture becomes an outgoing picture message.
	 */
	private PhotoSubmitManager.PicCallBack picCallBack;
	private  ContactDetailView detailView;

	/**
	 * Taken from detailView in initView; every ChatMsgEntity this activity produces, incoming or
	 * outgoing, is passed to it.
	 */
	private FaceRelativeView.SendMessCall sendMessCall;

	/**
	 * In one-to-one mode this is the other user's id from the ContactDTO; onMessage accepts only
	 * messages whose trimmed from-id equals it, and it becomes MessageControler's session id. It
	 * stays empty in group mode.
	 */
	private String otherSideId = "";

	/**
	 * In group mode a ContactDTO built here, whose userid is the square id and whose name is the
	 * square name; otherwise the one from the "ContactDTO" extra, which is null if that extra is
	 * absent.
	 */
	private ContactDTO contactDTO;

	/**
	 * The last batch list built by onMessage; in one-to-one mode onDestroy clears it and drops it.
	 */
	private List<ChatMsgEntity> entities;
	
	private final AdvertiseSetting setting=AdvertiseSetting.getInstance();
	
	/**
	 * Set only in one-to-one mode, from the "scene_type" extra; onMessage filters incoming
	 * messages by it and onResume compares it to the user's stored scene type.
	 */
	private String sceneType;
	
	/**
	 * A non-empty value selects group mode, and almost every method branches on it. onCreate
	 * overwrites the default with the extra, which may be null; TextUtils.isEmpty treats null and
	 * "" alike.
	 */
	private String squareId="";
	
	private String squareName;
	
	/**
	 * The current user id captured in onCreate; used for the local square list add/delete and for
	 * the quit task sent on back.
	 */
	private String userId ="";
	
	/**
	 * Static, so one value is shared by all instances and each onCreate overwrites it. It sets
	 * cAppId in the add/remove requests and squareAppId on outgoing pictures.
	 */
	private static boolean isSpecialApp ;
	
	/**
	 * Read once, when the class is initialized.
	 */
	private static final String appId = AppSystem.getInstance().getAppId();
	
	private Context mContext;
	
	/**
	 * Created on the thread that builds the activity, so runnables posted here update views on
	 * that thread; it also schedules the failJoin timeout.
	 */
	private  Handler mHandler=new Handler();

	private BaseToastV mToast;
	
	private ConcurrenceExcutor excutor;
	
	private SquareMessageHandler squareMessageHandler;
	
	/**
	 * Set by the database query in onCreateOptionsMenu and flipped by successful add/remove
	 * requests; it decides which request the add/remove menu item sends.
	 */
	private boolean hasAddToSquareList;
	
	private Dialog exitDialog;
	private TextView confirmBt;
	private TextView cancelBt;

	/**
	 * Assigned only when squareId is non-empty; the join-related code shows it in place of the
	 * chat view when joining fails.
	 */
	private View reloadView;

	public String getSquareId() {
		return squareId;
	}

	public void setSquareId(String squareId) {
		this.squareId = squareId;
	}
	
	/**
	 * 启动群聊界面
	 * @param context
	 * @param squareid
	 * @param squareName
	 */
	public static void startActivity(Context context, String squareid,String squareName) {
		// Delegates with isSpecialApp false; an empty square id starts nothing.
		if (!TextUtils.isEmpty(squareid) ) {
			startActivity(context, squareid,squareName,false);
		}
	}


	/**
	 * One-to-one starter: an empty sceneId falls back to the contact scene and an empty name to a
	 * default display name. The scene goes both into the DTO and into the "scene_type" extra, and
	 * initView reads the extra. NEW_TASK allows a non-activity context, and CLEAR_TOP removes
	 * screens above an existing instance.
	 */
	public static void startActivity(Context context, String userId, String userAppId,
			String userName, String headUrl,String sceneId) {
		if (!TextUtils.isEmpty(userId)) {
			if(TextUtils.isEmpty(sceneId)){
				sceneId = Constants.SCENE_TYPE_CONTACT;
			}
			if(TextUtils.isEmpty(userName)){
				userName="手机网友";
			}
			ContactDTO contactDTO = new ContactDTO();
			contactDTO.setName(userName);
			contactDTO.setUrl(headUrl);
			contactDTO.setUserid(userId);
			contactDTO.setSceneType(sceneId);
			contactDTO.setUserAppId(userAppId);
			Intent intent = new Intent(context, ContactDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("ContactDTO", contactDTO);
			intent.putExtra("scene_type", sceneId);
			context.startActivity(intent);
		}
	}

	/**
     * @param userId
     * @param userAppId
     * @param userName
     * @param headUrl
     */
    public static void startActivity(Context context, String userId, String userAppId,
            String userName, String headUrl) {
		// Same as the six-argument starter with the contact scene.
		startActivity(context, userId, userAppId, userName, headUrl, Constants.SCENE_TYPE_CONTACT);
	}
    
    /**
     * 启动系统消息
     * @param context
     */
    public static void startSysmsgActivity(Context context) {
		// Starts the system-message chat built by getStartIntent.
		Intent intent = getStartIntent(context);
    	context.startActivity(intent);
    }
    
    /**
     * Builds a system-message conversation under the fixed user id "system_msg" and the current
     * app id, and returns the intent so callers can launch it or wrap it themselves.
     */
    public static Intent getStartIntent(Context context) {
    	Intent intent = new Intent();
    	ContactDTO contactDTO1 = new ContactDTO();
		contactDTO1.setUserid("system_msg");
		contactDTO1.setName("系统消息");
		contactDTO1.setSceneType(Constants.SCENE_TYPE_SYS);
		contactDTO1.setUserAppId(AppSystem.getInstance().getAppId());
		
		intent.setClass(context, ContactDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A notification fromType makes onBackPressed open the home page class by name after closing
		// this screen.
		intent.putExtra("fromType", Constants.FROMTYPE_NOTIFY);
		intent.putExtra("ContactDTO", contactDTO1);
		intent.putExtra("scene_type", Constants.SCENE_TYPE_SYS);
		intent.putExtra("scene_name", "系统消息");
		intent.putExtra("scene_has_get_head", false);
		return intent;
    }
	
	/**
	 * Set from the "fromType" extra in onCreate; only FROMTYPE_NOTIFY changes what onBackPressed
	 * does.
	 */
	private int fromType=Constants.FROMTYPE_OTHER;
	/**
	 * Group starter: a null name becomes "" so the "squareName" extra is always a string, and the
	 * isSpecialApp flag travels as "isSpecialAppSquare".
	 */
	public static void startActivity(Context context, String squareid,String squareName ,boolean isSpecialApp) {
		if (!TextUtils.isEmpty(squareid) ) {
			Intent intent = new Intent(context, ContactDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("squareid", squareid);
			intent.putExtra("isSpecialAppSquare",isSpecialApp);
			if(squareName==null){
				squareName="";
			}
			intent.putExtra("squareName", squareName);
			context.startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ContactActivityManager.addActivity(this);
		// Clears the title and hides logo and icon with a transparent color; initView sets the
		// real title afterwards.
		mActionBar.setTitle("");
		mActionBar.setLogo(android.R.color.transparent);
		mActionBar.setIcon(android.R.color.transparent);
		// Must be read before initView and initData, which use it for the group database and join
		// logic.
		ContactDetailActivity.this.userId=ContextDTO.getCurrentUserId();
		Intent intent=this.getIntent();
		this.squareId=intent.getStringExtra("squareid");
		fromType = intent.getIntExtra("fromType", Constants.FROMTYPE_OTHER);
		if(!TextUtils.isEmpty(this.squareId)){
			this.squareName=intent.getStringExtra("squareName");
		}
		// Defaults to true when the extra is missing, as in one-to-one and system-message
		// launches.
		ContactDetailActivity.isSpecialApp=intent.getBooleanExtra("isSpecialAppSquare", true);
		this.setContentView(R.layout.contactdetail);
		
		// initView must run before initData: the callbacks built in initData use detailView,
		// sendMessCall, reloadView and otherSideId, which initView assigns.
		initView(intent);
		initData();
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu1){
		// Only group mode gets a menu; a one-to-one chat shows none.
		if(!TextUtils.isEmpty(squareId)){
			getSupportMenuInflater().inflate(R.menu.menu_contact_details, menu1);
			SquareDTO squareDTO=new SquareDTO();
			squareDTO.setSquareId(squareId);
			// The membership check is asynchronous; its callback stores the result from getData()
			// and sets the add/remove title once it is known.
			SquareDBHelper.getInstance(mContext).contains(squareDTO, new QueryCallBack<Boolean>(){
				@Override
				public void finish(Object obj) {
					hasAddToSquareList=getData();
					MenuItem item1= menu1.findItem(R.id.menu_add_del);
					if(hasAddToSquareList){
						setMenuItemText(item1,"从通讯录移除");
					}else{
						setMenuItemText(item1,"添加到通讯录");
					}
				}
			});

			// The add/remove item is hidden when the square id equals this app's own id.
			boolean show = true;
			if(appId != null && appId.equals(squareId)) {
				show = false;
			}
			menu1.findItem(R.id.menu_add_del).setVisible(show);
		}
		return true;
	}
	

	private void initData() 
	{
		
		// The bitmap is wrapped in a SoftReference before it is placed in the outgoing entity.
		picCallBack= new PhotoSubmitManager.PicCallBack() {

			@Override
			public void callBack(String filePath, Bitmap bitmap) {
				ChatMsgEntity entity = getChatMsgEntityonType(filePath,new SoftReference<Bitmap>(bitmap));
				sendMessCall.MessCall(entity);
			}
			
		};

			if (!TextUtils.isEmpty(squareId)) {
				// Registers this screen so ContactActivityManager.finishRemindAndDetail, called in
				// onBackPressed, can close it together with related screens.
				ContactActivityManager.addToRemindAndDetail(this);
				SquareDTO squareDTO=new SquareDTO();
				squareDTO.setSquareId(squareId);
				squareMessageHandler= SquareMessageHandler.getInstance();
				// obj[0] is the square id and obj[1] the result, with "1" as success. joinCount
				// allows two retries, so with repeated failures there are three join attempts in
				// all before the reload view appears.
				squareMessageHandler.setJoinCallBack(new SquareMessageHandler.CallBack() {
					private int joinCount = 2;

					@Override
					public void callBack(Object... obj) {
						// SquareMessageHandler is a shared instance, so join results for other
						// squares are ignored.
						if (squareId.equalsIgnoreCase((String) obj[0])) {
							// A reply arrived, so the 10-second failJoin timeout posted by
							// joinSquare is cancelled.
							mHandler.removeCallbacks(failJoin);
							if ("1".equals(obj[1])) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										reloadView.setVisibility(View.GONE);
										detailView.setVisibility(View.VISIBLE);
									}
								});
								// The first page is requested 300 ms after the chat view is made
								// visible again.
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										detailView.getFristPage();
									}
								}, 300);
							} else {
								if(joinCount > 0) {
									joinCount -= 1;
									String userId = ContextDTO.getCurrentUserId();
									// Each retry goes through joinSquare, which posts a fresh
									// 10-second timeout.
									joinSquare(userId,squareId);
								} else {
									detailView.getProgressDialog().dismiss();
									detailView.setVisibility(View.GONE);
									reloadView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				});
				String userId=ContextDTO.getCurrentUserId();
				// With no current user id, no join and no page load happen here; onLoad can still
				// retry later.
				if(!TextUtils.isEmpty(userId)){
					// A square already recorded as joined in AdvertiseSetting skips the network
					// join and only loads the first page.
					if(!setting.isJoinedSquare(userId, squareId)){
						joinSquare(userId,squareId);
					}else{
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								detailView.getFristPage();
							}
						}, 300);
					}
				}

				squareMessageHandler.addObserver(this);
			} else {
				MessageControler.getInstance().addObserver(this);
				// otherSideId is already set because initView ran first.
				MessageControler.getInstance().setSessionId(otherSideId);
			}
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
	protected void onResume() {
		super.onResume();
		//清除消息提示栏信息
		NotificationUtilAdviews.getInstance().cancelNotification();
		// Marks the customer-service chat as read when the user's stored scene type equals this
		// chat's scene. In group mode sceneType is null, so this never matches.
		String osceneType = setting.getUserSceneType(ContextDTO.getCurrentUserId());
		if(!TextUtils.isEmpty(osceneType) && osceneType.equals(sceneType)){
			setting.setCSIsRead(ContextDTO.getCurrentUserId(), true);
		}
	}

	private void initView(Intent intent) 
	{
		// Other methods such as onCreateOptionsMenu and onLoad use mContext, so it is set first
		// here.
		mContext = ContactDetailActivity.this;
		excutor = ConcurrenceExcutor.getInstance();
        mToast = BaseToastV.getInstance(mContext);
		if(!TextUtils.isEmpty(squareId)){
			contactDTO = new ContactDTO();
			contactDTO.setUserid(squareId);
			contactDTO.setName(squareName);	
		}else{
			// May be null if the extra is missing; the later steps check for null.
			contactDTO = (ContactDTO) intent.getSerializableExtra("ContactDTO");
			sceneType = intent.getStringExtra("scene_type");
			if (null != contactDTO) {
				otherSideId = contactDTO.getUserid();
				String name = contactDTO.getName();
				if(TextUtils.isEmpty(name)){
					name = "手机网友";
				}
				contactDTO.setName(name);
			}
		}

        detailView=(ContactDetailView) findViewById(R.id.contactdetail);
		detailView.setVisibility(View.VISIBLE);
		detailView.setContactDto(contactDTO);
		
		if(!TextUtils.isEmpty(squareId)){
            reloadView = findViewById(R.id.rl_reload);
            TextView tvHint = (TextView) findViewById(R.id.tv_hint);

            // Hint shown on the reload view, with the square name or nothing after the line break.
            tvHint.setText("点击重新进入\n" + (squareName == null ? "" : squareName));
            
        }else{
			detailView.setSceneType(sceneType); 			
		}
		// Title is the square name, or "群聊" when it is empty, in group mode; otherwise the
		// contact's name, or "" when the DTO or its name is missing.
		String title = "";
		if(!TextUtils.isEmpty(squareId)){
			if (!TextUtils.isEmpty(squareName)) {
				title=squareName;
			} else {
				title="群聊";
			}
		}else {
			if(contactDTO!=null){
				title = contactDTO.getName();
				if(TextUtils.isEmpty(title)){
					title = "";
				}
			}
		}

		mActionBar.setTitle(title);
		sendMessCall = detailView.getSendMessCall();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		int itemId = item.getItemId();
		// The home button behaves exactly like back.
		if (android.R.id.home == itemId) {
			onBackPressed();
		}else if(R.id.menu_add_del==itemId){
			// Removes when the square is already in the local list, otherwise adds it.
			if(hasAddToSquareList){
				ReqSquareDTO reqSquareDTO=new ReqSquareDTO();
				reqSquareDTO.setAppId(appId);
				// cAppId carries the app id only for special-app squares and is "" otherwise.
				if(isSpecialApp){
					reqSquareDTO.setcAppId(appId);
				}else{
					reqSquareDTO.setcAppId("");
				}
				reqSquareDTO.setcId(squareId);
				reqSquareDTO.setuId(ContextDTO.getCurrentUserId());
				RemoveFromContactTask getSquareListTask=new RemoveFromContactTask(reqSquareDTO,new ICallBack<Integer>() {
					@Override
					public void success(Integer t) {
						// A result of 0 means success; only then is the local list updated and the
						// item's title and flag flipped.
						if(t==0){
							SquareDBHelper.getInstance(ContactDetailActivity.this).del(userId, squareId);
							mToast.showToastShort("移除成功");
							hasAddToSquareList=false;
							setMenuItemText(item, "添加到通讯录");
						}else{
							mToast.showToastShort("移除失败");
						}
					}
					@Override
					public void fail(Integer t) {
						mToast.showToastShort("failed");
					}
				});
				ConcurrenceExcutor.getInstance().appendTask(getSquareListTask);
			}else{
				// Adding needs a square name; without one a failure toast is shown and no request
				// is sent.
				if(TextUtils.isEmpty(squareName)){
					mToast.showToastShort("添加失败");
				}else{
					ReqSquareDTO reqSquareDTO=new ReqSquareDTO();
					reqSquareDTO.setAppId(appId);
					if(isSpecialApp){
						reqSquareDTO.setcAppId(appId);
					}else{
						reqSquareDTO.setcAppId("");
					}
					reqSquareDTO.setcId(squareId);
					reqSquareDTO.setcName(squareName);
					reqSquareDTO.setuId(ContextDTO.getCurrentUserId());
					AddToContactTask getSquareListTask=new AddToContactTask(reqSquareDTO,new ICallBack<Integer>() {
						@Override
						public void success(Integer t) {
							if(t==0){
								SquareDTO dto=new SquareDTO();
								dto.setSquareId(squareId);
								dto.setSquareName(squareName);
								dto.setSquareAppId(appId);
								SquareDBHelper.getInstance(ContactDetailActivity.this).add(userId, dto);
								mToast.showToastShort("添加成功");
								hasAddToSquareList=true;
								setMenuItemText(item, "从通讯录移除");
							}else{
								mToast.showToastShort("添加失败");
							}
						}
						@Override
						public void fail(Integer t) {
							mToast.showToastShort("添加失败");
						}
					});
					ConcurrenceExcutor.getInstance().appendTask(getSquareListTask);
				}
			}
		}else if(R.id.menu_remind==itemId){
			// Opens the remind settings for this square.
			Intent intent=new Intent(this,RemindSettingActivity.class);
			intent.putExtra("squareId", squareId);
			this.startActivity(intent);
		}
		return true;
	}
	
	private void setMenuItemText(MenuItem item, String text) {
		item.setTitle(text);	
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// When the user has chosen not to receive this square's messages, a quit task is queued on
		// leaving, with no callback.
		if(!TextUtils.isEmpty(squareId)){
			if(!setting.isReceiveSquareMsg(userId, squareId)){
				ConcurrenceExcutor.getInstance().appendTask(new QuitSquareTask(userId, squareId,null));
			}
		}
		
		// For chats opened from a notification, the home page class is loaded by name; if that
		// fails, the exception is printed and the screen still closes.
		if(fromType == Constants.FROMTYPE_NOTIFY) {
			try {
				String className = "com.jh.market.contact.activity.HomePagerActivity";
				Class classObj;
				classObj = Class.forName(className);
				
				Intent intent = new Intent(mContext, classObj);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
		
		ContactDetailActivity.this.finish();
		// Closes the screens registered by addToRemindAndDetail in initData.
		ContactActivityManager.finishRemindAndDetail();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from whichever source initData registered with; in group mode the pending
		// failJoin is also removed so it cannot touch views after destroy.
		if(TextUtils.isEmpty(squareId)){
			MessageControler.getInstance().setSessionId("");
			MessageControler.getInstance().removeObserver(this);
			if (entities != null) {
				entities.clear();
				entities = null;
			}			
		}else{
			squareMessageHandler.removeObserver(ContactDetailActivity.this);
			mHandler.removeCallbacks(failJoin);

		}
	}

	@Override
	protected void onPause() {
		// Any voice message that is playing stops before the screen pauses.
		AudioTool.getInstance().StopPlayRecord();
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 判断是否是当前应用程序当前显示的Activity 显示前台返回true 否则返回false
	 */
	@SuppressWarnings("deprecation")
	private boolean isRunningForeground(Context con) {
		// Checks up to 2000 running tasks; the first task whose top activity is in this package
		// decides, and the result is true only when that activity is this class. getRunningTasks
		// is deprecated and limited on newer Android versions.
		ActivityManager am = (ActivityManager) con
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningTaskInfo taskInfo : am.getRunningTasks(2000)) {
			if (taskInfo.topActivity.getPackageName().equals(
					con.getPackageName())) {
				return taskInfo.topActivity.getClassName().equals(
						ContactDetailActivity.class.getName());
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The callback and FaceRelativeView.tempImage are set again before each result, since
		// PhotoSubmitManager is a shared instance.
		PhotoSubmitManager.getInstance(mContext).setPicCallBack(picCallBack, FaceRelativeView.tempImage);
		PhotoSubmitManager.getInstance(mContext).resultWithCode(requestCode, resultCode, data);
	}

	@Override
	public boolean onMessage(final List<MessageBody> news) {
		if(news!=null){
			// The first message's scene type stands for the whole batch.
			final String msgSceneType=news.get(0).getSceneType();
			// One-to-one match: the scene types are equal, or the message has no scene and this
			// chat is in the contact scene. Matching batches return false; otherwise the method
			// returns true, except when a group message for another square is met.
			if((!TextUtils.isEmpty(sceneType)&& sceneType.equals(msgSceneType))||(TextUtils.isEmpty(msgSceneType)&&Constants.SCENE_TYPE_CONTACT.equals(sceneType))){
				// A batch of several messages is filtered and delivered as one list; a single
				// message is delivered alone and also marks the scene as read.
				if (news.size()>1) {
					entities = new ArrayList<ChatMsgEntity>();
					for (MessageBody item : news) {
						String userAppid=item.getUserAppid();
						// An empty user app id counts as this app's id.
						if(TextUtils.isEmpty(userAppid)){
							userAppid=appId;
						}
						// A message is kept only if both its app id and its sender match this
						// conversation.
						if ((userAppid.equals(contactDTO.getUserAppId())) && item.getFromid().trim().equals(otherSideId)) {
							entities.add(messageBodyToChatMsgEntity(item));
						}
					}
					sendMessCall.MessCall(entities);
				}else{
					for (MessageBody item : news) {
						String userAppid=item.getUserAppid();
						if(TextUtils.isEmpty(userAppid)){
							userAppid=appId;
						}
						if ((userAppid.equals(contactDTO.getUserAppId())) && item.getFromid().trim().equals(otherSideId)) {
							sendMessCall.MessCall(messageBodyToChatMsgEntity(item));
							String osceneType = setting.getUserSceneType(ContextDTO.getCurrentUserId());
							if(!TextUtils.isEmpty(osceneType) && osceneType.equals(item.getSceneType())){
								setting.setCSIsRead(ContextDTO.getCurrentUserId(), true);
							}
							// The scene's read flag is updated in the database through the
							// executor instead of inline.
							ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
								
								@Override
								public void doTask() throws JHException {
									SceneDBHelper.getInstance(mContext).updateRead(msgSceneType, true);
								}
							});
						}
					}
				}
				return false;
			}else if(!TextUtils.isEmpty(squareId)){
				// Each message must belong to this square; the first foreign one stops the loop
				// and returns false, and earlier ones have already been delivered.
				for (MessageBody item : news) {
					if(squareId.equalsIgnoreCase(item.getSquareId())){
						sendMessCall.MessCall(messageBodyToChatMsgEntity(item));
					}else{
						return false;
					}
				}
			}		
		}
		return true;
	}

	/**
	 * Builds an outgoing picture message marked as our own and read, with a new upload GUID.
	 * comMeg is 2 here and 1 for received messages.
	 */
	private ChatMsgEntity getChatMsgEntityonType(String path,SoftReference<Bitmap> picturePath) {
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setContactDTO(contactDTO);
		entity.setComMeg(2);
		entity.setOurSelf(true);
		entity.setRead(true);
		entity.setUploadGuid(GUID.getGUID());
		entity.setType(ChatMsgEntity.CHAT_MSG_TYPE_PIC);
		entity.setMessage(path);
		entity.setMessageImage(picturePath);
		if(isSpecialApp){
			entity.setSquareAppId(squareId);
		}
		entity.setSquareId(squareId);
		return entity;
	}


	/**
	 * Turns an incoming MessageBody into a received entity; a date of 0 or less becomes the
	 * current time.
	 */
	private ChatMsgEntity messageBodyToChatMsgEntity(MessageBody item) {
		ChatMsgEntity ce = new ChatMsgEntity();
		long datel =item.getDate();
        Date date;
        if(datel>0){
            date = new Date(datel);
        }else{
            date = new Date();
        }
		ce.setDate(date);
		ce.setMessage(item.getMessage());
		ce.setType(item.getType());
		ce.setOurSelf(false);
		ce.setMsgid(item.getMsgId());
		ce.setComMeg(1);
		ce.setUserid(ContextDTO.getUserId());
		// Audio messages start unread and every other type starts read.
		ce.setRead(item.getType()==ChatMsgEntity.CHAT_MSG_TYPE_AUDIO?false:true);
		ce.setUrl(item.getUrl());
		ce.setImg(item.getImageUrl());
		// One-to-one messages share this chat's contactDTO; group messages get a per-sender DTO
		// built from the message's name, icon and from-id.
		if(TextUtils.isEmpty(squareId)){
			ce.setContactDTO(contactDTO);
		}else{
			ContactDTO tempDto=new ContactDTO();
			tempDto.setMsgId(item.getMsgId());
			tempDto.setName(item.getUserName());
			tempDto.setUrl(item.getIconPath());
			tempDto.setUserid(item.getFromid());
			ce.setContactDTO(tempDto);
		}
		ce.setSoundTime(item.getSoundtime());
		return ce;
	}
	
	 /**
	  * Retry entry for group mode: checks the network, shows progress and the chat view, then
	  * joins. With no current user id yet, it first calls ContextDTO.getWebClient in the
	  * background and reads the id again in success.
	  */
	 public void onLoad(View view){
		 	if(!NetUtils.isNetworkConnected(mContext)){
		 		mToast.showToastShort("请检查网络");
		 		return;
		 	}
		 
            detailView.getProgressDialog().show();
            detailView.setVisibility(View.VISIBLE);
            reloadView.setVisibility(View.GONE);
            final String userId=ContextDTO.getCurrentUserId();
            if(TextUtils.isEmpty(userId)) {
                ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {

                    
                    @Override
                    public void doTask() throws JHException {
                        try {
                            ContextDTO.getWebClient();
                        } catch (Exception e) {
                            // The exception is only printed, so doTask does not throw it and the
                            // join in success is still attempted.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void success() {
                        super.success();
                        String userId = ContextDTO.getCurrentUserId();
                        joinSquare(userId, squareId);
                    }
                });
            } else {
                joinSquare(userId, squareId);
            }
    }
	 
    /**
     * 加入群聊
     * @param userId
     * @param squareid
     */
    private void joinSquare(String userId, final String squareid) {
        // Missing ids end the attempt at once and show the reload view.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(squareid)) {
        	detailView.getProgressDialog().dismiss();
        	detailView.setVisibility(View.GONE);
        	reloadView.setVisibility(View.VISIBLE);
            return;
        }

        if (NetUtils.isNetworkConnected(mContext)) {
        	// If no join reply arrives within 10 * 1000 ms, failJoin shows the reload view; the
        	// join callback, the fail callback and onDestroy cancel it.
        	mHandler.postDelayed(failJoin, 10 * 1000);
        	detailView.setVisibility(View.VISIBLE);
            reloadView.setVisibility(View.GONE);
            excutor.appendTask(new JoinSquareTask(userId, squareid, new ICallBack() {
				@Override
				public void success(Object t) {
				}

				@Override
				public void fail(Object t) {
					// Cancels the timeout and switches to the reload view on the handler's thread.
					mHandler.removeCallbacks(failJoin);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							detailView.getProgressDialog().dismiss();
							detailView.setVisibility(View.GONE);
							reloadView.setVisibility(View.VISIBLE);
						}
					});
				}
			}));
        } else {
            mToast.showToastShort("请检查网络");
            detailView.getProgressDialog().dismiss();
            detailView.setVisibility(View.GONE);
            reloadView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Timeout action: hides the progress dialog and the chat view and shows the reload view.
     */
    private Runnable failJoin = new Runnable() {
        @Override
        public void run() {
            detailView.getProgressDialog().dismiss();
            detailView.setVisibility(View.GONE);
            reloadView.setVisibility(View.VISIBLE);
        }
    };

	@Override
	public void onClick(View v) {
		// Cancel only closes exitDialog; confirm closes it and finishes the screen.
		if (v == cancelBt) {
			exitDialog.dismiss();
		} else if (v == confirmBt) {
			exitDialog.dismiss();
			ContactDetailActivity.this.finish();
		}
	}
}
