/*
 * Shows one chat conversation, private or group, as rows of ChatMsgEntity held in the adapter's
 * own list, which colls aliases, so changes made through colls reach the screen on the next
 * adapter notify. New messages enter through sendMessCall. Own messages are stamped, shown and
 * saved at once. Received ones are date-labelled in a background task that posts the append back
 * to the handler. Voice recording is driven by CallinputAudioType posting codes to the handler.
 * Pulling the header loads older messages: from LoadMoreTask for private chats, or from the server
 * and then the local database for group chats, which a non-empty squareid intent extra selects.
 */
package com.jh.contact.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.dialog.ProgressDialog;
import com.jh.common.login.ILoginService;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.R;
import com.jh.contact.adapter.ChatMsgAdapter;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.InitializedData;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.domain.ReqHistoryChatDTO;
import com.jh.contact.framework.EventHandler;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.service.IRecording;
import com.jh.contact.task.GetSquareHistoryChatTask;
import com.jh.contact.task.ICallBack;
import com.jh.contact.task.LoadMoreTask;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.AudioTool;
import com.jh.contact.util.Constants;
import com.jh.contact.util.ContactDetailThread;
import com.jh.contact.util.DateUtil;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.util.NetUtils;
import com.jh.exception.JHException;
import com.jh.publicContactinterface.model.MessageBody;
import com.jh.util.GUID;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click listener for the copy and clear dialog items and the unread indicator, and
 * as the header-refresh listener of the pull view.
 */
public class ContactDetailView extends LinearLayout implements android.view.View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener{

	private Context context;
	private View  view;

	/**
	 * Used by the handler codes and by MessCall, which skip their list work while it is null.
	 */
	private volatile  ListView listView;
	public ChatMsgAdapter mAdapter;
	/**
	 * The same list object the adapter renders, set in initData; older pages are inserted at index
	 * 0 and new messages appended at the end.
	 */
	private List<ChatMsgEntity> colls;
	private FaceRelativeView faceRelativeView;
	private PullToRefreshView pullRefreshView;
	private ConcurrenceExcutor excutor;
	private InitializedData initializedData;
	private SoundRecordingView recordingView;
	private SoundRecordingView.CallMess callMess;
	private ProgressDialog progressDialog;
	private ClipboardManager cmb;
	private LayoutInflater inflater;
	
    private ContactDTO contactDto;
    private AdvertiseSetting setting=AdvertiseSetting.getInstance();
    private Dialog alertDialog;
    private TextView title,copyCharacter,deleteAll;
    private BaseToastV mToast;
    private MyChatLayoutView chatLayout;//聊天区域背景,全局绘制
    private TextView mTvToBottom;//底部提醒文字
    private int notReadCount=0;//底部提醒中的未读消息数
    
    /**
     * What-codes for the handler: REFRESHMAKE notifies and then scrolls to the end after 300 ms,
     * while refreshListView only notifies.
     */
    private int REFRESHMAKE=18;
    private int refreshListView=668;
    
	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	/**
	 * Recording code, handled with AUTOSTOPMAKE and AUTOCANCALMAKE; CallinputAudioType posts all
	 * three.
	 */
	private int AUTOSATRTMAKE=6;
	/**
	 * Page size for group history requests and local cache reads; private pages use 10.
	 */
	private int HISTORY_PAGE_SIZE = 20;
	
	/**
	 * Filled from the intent in initView; a non-empty squareId switches each branch below to
	 * group-chat behaviour.
	 */
	private String sceneType;
	private String squareId;
	private String squareName;
	private boolean isSpecialApp;//是否是APP相关广场
	private ICallBack<List<MessageBody>> callBack;
	private int AUTOSTOPMAKE=8;
	private int AUTOCANCALMAKE=12;
	
	/**
	 * Modes for setMessageDate: REFRESH for rows placed before the list head, LOAD for rows
	 * appended after its tail.
	 */
	private static final int REFRESH=1;
	private static final int LOAD=2;
	/**
	 * Dispatches recording and refresh codes; returning false lets the Handler's own handleMessage
	 * run too, which this anonymous Handler leaves empty.
	 */
	Handler handler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what==AUTOSATRTMAKE){
				recordingView.startAudio();
			}else if(msg.what==AUTOSTOPMAKE){
				recordingView.stopAudio();
				long millionSeconds=recordingView.getMillionSeconds();//s
				// millionSeconds is the length in whole seconds; anything below 1 s is discarded
				// with a "too short" toast rather than sent.
				if(millionSeconds>=1){
					ChatMsgEntity chatMsgEntity=new ChatMsgEntity();
					chatMsgEntity.setOurSelf(true);
					chatMsgEntity.setMessage(recordingView.getAudioPath());
					int soundTime=(int)millionSeconds;
					chatMsgEntity.setSoundTime(Math.max(soundTime,1));
					chatMsgEntity.setType(ChatMsgEntity.CHAT_MSG_TYPE_AUDIO);
					chatMsgEntity.setRead(true);
					chatMsgEntity.setComMeg(0);
					// The recording goes through the same path as typed messages, so it is
					// stamped, shown and saved as an own message.
					sendMessCall.MessCall(chatMsgEntity);
				}else{
					BaseToastV.getInstance(context).showToastShort("说话时间太短");
				}
			}else if(AUTOCANCALMAKE==msg.what){
				recordingView.stopAudio();
			}else if(REFRESHMAKE==msg.what){
				if(listView!=null){
					mAdapter.notifyChatDataSetChanged();
					// The delay lets the list lay out the new rows first; selecting getCount(),
					// one past the end, lands on the last row.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							listView.setSelection(mAdapter.getCount());
						}
					}, 300);
				}
			}else if(refreshListView==msg.what){
				if(listView!=null){
					mAdapter.notifyChatDataSetChanged();
				}
			}
			return false;
		}
	});
	/**
	 * Single entry point for new messages; both overloads are synchronized on this callback
	 * object, so a single message and a batch do not interleave.
	 */
	private FaceRelativeView.SendMessCall sendMessCall=new FaceRelativeView.SendMessCall() {
		

		@Override
		public synchronized void MessCall(ChatMsgEntity charMsgEntity) {
			// Group fields are stamped on own and received messages alike; the app id is only
			// filled for app-related squares.
			charMsgEntity.setSceneType(sceneType);//设置来自
			if(!TextUtils.isEmpty(squareId)){
				charMsgEntity.setSquareAppId(isSpecialApp?AppSystem.getInstance().getAppId():"");
				charMsgEntity.setSquareId(squareId);
				charMsgEntity.setSquareName(squareName);
			}
			// With no list view nothing is shown or saved, but the recent-contacts session below
			// is still updated.
			if(listView!=null){
			   Date date=new Date();
			    // An existing date is kept, so a received message keeps its send time; otherwise
			    // the current time is used.
			    if (charMsgEntity.getDate()!=null) {
			    	date=charMsgEntity.getDate();
				}
			   // Own messages get a fresh GUID, the current user id and comMeg 0, marking them as
			   // local rather than server-sourced.
			   if(charMsgEntity.isOurSelf()){
				   charMsgEntity.setDate(date);
				   charMsgEntity.setRead(true);
				   
				   if (charMsgEntity.getContactDTO()==null) {
					   charMsgEntity.setContactDTO(contactDto);
				   }
				   charMsgEntity.setUserid(ContextDTO.getUserId());
				   charMsgEntity.setMsgid(GUID.getGUID());
				   charMsgEntity.setComMeg(0);
			   }
			   if(charMsgEntity.isOurSelf()){
				   if(mAdapter!=null){
					   // The date label compares against the adapter's last row; with an empty
					   // adapter it is computed against null.
					   if (mAdapter.getCount()>0) {
						   charMsgEntity.setDateChar(DateUtil.getChatMsgDate(mAdapter.getItemChat(mAdapter.getCount()-1).getDate(), date));
					   }else {
							   charMsgEntity.setDateChar(DateUtil.getChatMsgDate(null, date));
					   }
					   String message=charMsgEntity.getMessage();
		   				// Text holding both brackets is run through emoji conversion first; the
		   				// entity is added to the adapter either way.
		   				if (message.contains("[")&&message.contains("]")) {
							charMsgEntity.setSpannableString(FaceConversionUtil.getInstace().getExpressionString(context, message));//将表情文字转换成表情图片
							mAdapter.addItem(charMsgEntity,listView);
						}else {
							mAdapter.addItem(charMsgEntity,listView);
						}
				   }
				   // Own messages are added to the adapter at once and saved by
				   // ContactDetailThread on the shared executor.
				   excutor.appendTask(new ContactDetailThread(charMsgEntity,AppSystem.getInstance().getContext()));//用数据库线程去存储对象信息
			   }else{
				   
				   // Received audio and picture messages start their download into the sound
				   // folder, then are appended through sendChatMsgEntity.
				   if (charMsgEntity.getType()==ChatMsgEntity.CHAT_MSG_TYPE_AUDIO||charMsgEntity.getType()==ChatMsgEntity.CHAT_MSG_TYPE_PIC) {
					   mAdapter.downloadSound(charMsgEntity,0,SoundRecordingView.getSoundPath(getContext()));
				   }
				   sendChatMsgEntity(charMsgEntity,null);
			   }
			}
			//updateDB
			final NewlyContactsDto session = getSession(charMsgEntity);
			// The recent-contacts row is marked read off the UI thread, then listeners hear that
			// the chat changed; getSession needs the entity's ContactDTO to be set.
			excutor.appendTask(new BaseTask() {
				
				@Override
				public void doTask() throws JHException {
					NewlyContactsHelper.getInstance(context).updateRead(session);
				}
			});
			EventHandler.notifyEvent(EventHandler.Event.onChatChanged, session);
		}
		
		@Override
		public synchronized void MessCall(List<ChatMsgEntity> charMsgEntitys) {
			if(charMsgEntitys!=null){
				for (ChatMsgEntity chatMsgEntity : charMsgEntitys) {
					
					if (chatMsgEntity.getType()==ChatMsgEntity.CHAT_MSG_TYPE_AUDIO) {
						mAdapter.downloadSound(chatMsgEntity,0,SoundRecordingView.getSoundPath(getContext()));
					}
				}
				sendChatMsgEntity(null,charMsgEntitys);
			}
		}
	};
	
    AdapterView.OnItemLongClickListener longClickListener=new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// colls is indexed by list position, matching the adapter since both share the list;
			// the welcome entry of type 50 opens no menu.
			ChatMsgEntity chatMsgEntity=colls.get(position);
			if (chatMsgEntity.getType()!=50) {
				longSelectedItem(position);				
			}
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	};
	
	/**
	 * This constructor needs the context to be a ContactDetailActivity; both constructors need an
	 * Activity, because initView reads its intent.
	 */
	public ContactDetailView(Context context) {
		super(context);
		this.context=(ContactDetailActivity)context;
		// initView must run first: initData uses mAdapter, mTvToBottom and listView, which
		// initView sets up.
		initView();
		initData();
	}
	
	public ContactDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView();
		initData();
	}



	public String getSceneType() {
		return sceneType;
	}

	/**
	 * Also forwards the scene to the adapter created in initView, so it stays in step with the
	 * queries here that read sceneType.
	 */
	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
		mAdapter.setSceneType(sceneType);
	}

	/**
	 * getFristPage, getMoreData and deleteUserData read this when their tasks run, and private
	 * chats dereference it there.
	 */
	public void setContactDto(ContactDTO contactDto) {
		this.contactDto=contactDto;
	}

	/**
	 * Builds the recent-contacts record from one message. A null entity yields an empty record;
	 * otherwise the entity must carry a ContactDTO. Type 1 fills the text, 2 the sound and 3 the
	 * image; other types fill none. As a side effect, an empty squareName is replaced by a default
	 * group label, which later calls then keep.
	 */
	public NewlyContactsDto getSession(ChatMsgEntity entity){
		NewlyContactsDto newlyDto=new NewlyContactsDto();
		if(entity!=null){
			ContactDTO contactDTO=entity.getContactDTO();
			newlyDto.setDate(entity.getDate());
			newlyDto.setRead(true);
			newlyDto.setName(contactDTO.getName());
			newlyDto.setHeadsculpture(contactDTO.getUrl());
			newlyDto.setOthersideuserid(contactDTO.getUserid());
			int type=entity.getType();
			newlyDto.setMsgType(type);
			newlyDto.setLoginUserId(ContextDTO.getCurrentUserId());
			newlyDto.setSceneType(sceneType);
			if(!TextUtils.isEmpty(squareId)){
				if(TextUtils.isEmpty(squareName)){
					squareName="群聊";
				}
				newlyDto.setSquareId(squareId);
				newlyDto.setSquareAppId(entity.getSquareAppId());
				newlyDto.setSquareName(squareName);
			}
			String content=entity.getMessage();
			if(type==1){
				newlyDto.setMsgContent(content);
			}else if(type==2){
				newlyDto.setSound(content);
			}else if(type==3){
				newlyDto.setImg(content);
			}
            newlyDto.setUserAppId(entity.getContactDTO().getUserAppId());
		}
		return newlyDto;
	}

	/**
	 * Reads the square extras, inflates the layout and shows the loading dialog, which
	 * getFristPage's task dismisses, then wires the input panel, recording view and list.
	 */
	private void initView(){
		
		Intent intent=((Activity)context).getIntent();
		squareId=intent.getStringExtra("squareid");
		squareName=intent.getStringExtra("squareName");
		// Defaults to true when the extra is absent, so group messages then carry the app id.
		isSpecialApp=intent.getBooleanExtra("isSpecialAppSquare", true);
		
		progressDialog=new ProgressDialog(getContext(),true);
		inflater=(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view=inflater.inflate(R.layout.contactdetailview, this);
		progressDialog.setMessage(getContext().getString(R.string.loading));
		progressDialog.show();
		listView=(ListView)view.findViewById(R.id.contactlistview);
		recordingView=(SoundRecordingView)view.findViewById(R.id.recordingview);
		faceRelativeView=(FaceRelativeView)view.findViewById(R.id.facerelative);
		pullRefreshView=(PullToRefreshView) view.findViewById(R.id.pull_refresh_view);
		mTvToBottom=(TextView) view.findViewById(R.id.bt_to_bottom);//返回底部提示
		chatLayout=(MyChatLayoutView) view.findViewById(R.id.rl_chat_layout);
		
		faceRelativeView.setSendMessCall(sendMessCall);
		faceRelativeView.setContactDetailView(this);
		recordingView.setContactDetailView(this);
		// The recording view's own callback; CallMess forwards to it.
		callMess=recordingView.getCallMess();
		listView.setOnItemLongClickListener(longClickListener);
		pullRefreshView.setOnHeaderRefreshListener(this);
		pullRefreshView.setNoAddMore(true);
		chatLayout.setFaceRelativeView(faceRelativeView);
		// For a group chat opened without login, the audio, face and send buttons are taken over
		// to prompt for login. The touch listener returns true for each action, so recording does
		// not start.
		if(!TextUtils.isEmpty(squareId)&&!ILoginService.getIntance().isUserLogin()){//群聊,需要根据是否登陆来跳转
			OnClickListener o = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Checked again at click time, so a user who has logged in since construction
					// gets no prompt.
					if(!ILoginService.getIntance().isUserLogin()){
						 showLoginDialog();
					}
				}
			};
			faceRelativeView.getSendAudio().setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						showLoginDialog();
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						break;
					}
					return true;
				}
			});
			faceRelativeView.getRelativeFaceeImage().setOnClickListener(o);
			faceRelativeView.getRelativeSend().setOnClickListener(o);
		}
		initializedData=(InitializedData) intent.getSerializableExtra("initialized_data");
		pullRefreshView.setFootViewVisible(false);
		// The adapter owns the message list; initData aliases it as colls.
		mAdapter=new ChatMsgAdapter(getContext(),squareId);
		listView.setAdapter(mAdapter);
		// Starting a new recording stops any voice animation playing in the list.
		faceRelativeView.setRecordCallBack(new IRecording() {

			@Override
			public void startRecording() {
				mAdapter.stopAnim();
			}
			
		});
	}

	/**
	 * The confirm button opens the login activity whose class name AdvertiseSetting holds; an
	 * empty name or a class that cannot be found starts nothing.
	 */
	private void showLoginDialog() {

    	AlertView alertView = new AlertView(getContext());
    	alertView.setTitle("提示");
    	alertView.setContent("请登录后发布信息");
		alertView.setCanceledOnTouchOutside(true);
		alertView.setOkText("登录");
		alertView.setOnConfirmListener(new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
		
		        String loginActivity =  setting.getLoginActivity();
		        if(!TextUtils.isEmpty(loginActivity)){
		        	try {
		        		Class<?> cls=Class.forName(loginActivity);
						Intent intent = new Intent(context,cls);
						context.startActivity(intent);
		        	} catch (ClassNotFoundException e) {
		        	}
		        }
			}
		});
		alertView.show();
    
	
	}

	private void initData(){
		excutor=ConcurrenceExcutor.getInstance();
		colls=mAdapter.getList();//引用不变,只要删除,增加内容就行了
		if(!TextUtils.isEmpty(squareId)){//群聊时需要增加一些默然数据
			ChatMsgEntity entity=new ChatMsgEntity();
			entity.setType(50);
			// The welcome text comes from the stored group description, falling back to the topic
			// welcome from AdvertiseSetting; the entry is dated at time zero.
			String des=NewlyContactsHelper.getInstance(getContext()).getGroupChatWelDes(ContextDTO.getCurrentUserId(), squareId);
			if(TextUtils.isEmpty(des)){
				des = setting.getTopicWel(ContextDTO.getCurrentUserId(), squareId);
			}
			entity.setMessage(des);
			entity.setDate(new Date(0));
			colls.add(entity);
			
			
		}
		mToast=BaseToastV.getInstance(getContext());
		//显示未读提示
    	mTvToBottom.setOnClickListener(this);
		// Tracks whether the last row is visible: reaching it hides the indicator and resets the
		// unread count; away from it the indicator shows only while the count is above zero.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				//当滚动到最底部时
				if ((visibleItemCount + firstVisibleItem) == totalItemCount) {
				    mTvToBottom.setVisibility(View.GONE);
				    notReadCount = 0;
				} else {
					if(notReadCount>0){
				    mTvToBottom.setVisibility(View.VISIBLE);
					}else{
					mTvToBottom.setVisibility(View.GONE);	
					}
				}
			}
		});
		
		// Only private chats load a local first page here; group rows come from
		// getHistorySquareChat, which pull-to-refresh calls.
		if (TextUtils.isEmpty(squareId)) {
			getFristPage();
		}
		
	}


	/**
	 * Loads up to 10 stored messages with no date bound on the executor, from the private
	 * conversation or the square depending on squareId. A query exception is printed and leaves
	 * entitiess null, so nothing is added.
	 */
	public void getFristPage() {
		BaseTask baseTask=new BaseTask() {
			List<ChatMsgEntity> entitiess;
			
			@Override
			public void prepareTask(Void... params) {
				
				super.prepareTask(params);
				
			}
			@Override
			public void doTask() throws JHException {
				try {
					if(TextUtils.isEmpty(squareId)){
						entitiess=ContactDetailHelper.getInstance(context).queryAdviewsChatMsg(ContextDTO.getCurrentUserId(),contactDto.getUserAppId(),contactDto.getUserid(),sceneType==null?"":sceneType, null, 10);
					}else{
						entitiess=ContactDetailHelper.getInstance(context).querySquareChatMsg(ContextDTO.getCurrentUserId(), squareId,  null, 10);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(entitiess!=null&&entitiess.size()>0){
					// Private rows get the current contact attached, since getSession and the
					// adapter read it; for a group the square topic is marked read instead.
					if(TextUtils.isEmpty(squareId)){
						for (ChatMsgEntity chatMsgEntity : entitiess) {
							chatMsgEntity.setContactDTO(contactDto);
						}
					}else{
						//置已读
						setting.setSquareTopicIsRead(ContextDTO.getCurrentUserId(), squareId, true);
					}
					FaceConversionUtil.preLoadEmoji(context,entitiess);
					// The session is built from the last loaded row and marked read in the
					// database before the rows are shown.
					NewlyContactsDto session=getSession(entitiess.get(entitiess.size()-1));
					NewlyContactsHelper.getInstance(context).updateRead(session);
					EventHandler.notifyEvent(EventHandler.Event.onChatChanged, session);
					// 1 is REFRESH: rows are labelled in sequence and the current head of colls,
					// such as a group welcome entry, is relabelled against the last loaded row.
					setMessageDate(entitiess,1);
				}
			}
			@Override
			public void success() {
				super.success();
				progressDialog.dismiss();
				if (entitiess!=null) {
					// Rows are appended at the end of colls; the loading dialog is dismissed on
					// success and on both failure paths.
					colls.addAll(entitiess);
					mAdapter.notifyChatDataSetChanged();
				}
				
			}
			@Override
			public void fail(JHException e) {
				super.fail(e);
				progressDialog.dismiss();
			}
			@Override
			public void fail(String errorMessage) {
				progressDialog.dismiss();
				super.fail(errorMessage);
			}
		};
		excutor.appendTask(baseTask);
	}
	/**
	 * 识别日期格式
	 * 
	 * @param t
	 * @param refreshOrLoad
	 */
	private void setMessageDate(List<ChatMsgEntity> t,int refreshOrLoad){
		// 将数据通过设置之前的数据来进行时间形式来显示
		ChatMsgEntity preEntity=null;
		// Each row's label compares its date with the row before it, and rows missing a contact
		// get contactDto. In LOAD mode the chain starts from colls' last row, so with colls [A, B]
		// and t [C, D], C is labelled against B and D against C.
		if(refreshOrLoad==LOAD&&colls.size()>0){
			preEntity = colls.get(colls.size()-1);
		}
		for (ChatMsgEntity entity : t) {
			if(entity.getContactDTO()==null){
				entity.setContactDTO(contactDto);
			}
			if(preEntity!=null){
				entity.setDateChar(DateUtil.getChatMsgDate(preEntity.getDate(),entity.getDate()));
			}else{
				entity.setDateChar(DateUtil.getChatMsgDate(null,entity.getDate()));
			}
			preEntity=entity;
		}
		// In REFRESH mode the chain starts from null, then the old head is relabelled against the
		// last new row: colls [X] and t [P, Q] give P against null, Q against P and X against Q.
		if(refreshOrLoad==REFRESH&&colls.size()>0){
			colls.get(0).setDateChar(DateUtil.getChatMsgDate(preEntity.getDate(),colls.get(0).getDate()));
		}
	}
	
	public FaceRelativeView.SendMessCall getSendMessCall() {
		return sendMessCall;
	}
	/**
	 * Maps recording-panel events to handler codes: 1 shows the view and starts, 2 hides it and
	 * stops and sends, 3 does the same and calls callTimeOut on the face view, and any other value
	 * cancels without sending.
	 */
	public void CallinputAudioType(int type) {

		if(type==1){
			recordingView.setVisibility(View.VISIBLE);
			handler.sendEmptyMessage(AUTOSATRTMAKE);
		}else if(type==2){
			recordingView.setVisibility(View.GONE);
			handler.sendEmptyMessage(AUTOSTOPMAKE);
		}else if(type==3){
			recordingView.setVisibility(View.GONE);
			handler.sendEmptyMessage(AUTOSTOPMAKE);
			faceRelativeView.callTimeOut();;
		}else{
			handler.sendEmptyMessage(AUTOCANCALMAKE);
			recordingView.setVisibility(View.GONE);
		}
	}
	public void CallMess(int type) {
		callMess.Call(type);
	}
	
	/**
	 * 做删除的相关操作
	 * @param position
	 */
	private void longSelectedItem(int position){
		// The dialog is built once and reused; only the position tag on the copy item changes
		// between long presses, and onClick reads it back.
		if (alertDialog==null) {
			alertDialog=new Dialog(context,R.style.process_dialog);
			View alert=View.inflate(context,R.layout.dialog_del_top_layout,null);
			title=(TextView)alert.findViewById(R.id.tv_title);
			copyCharacter=(TextView)alert.findViewById(R.id.tv_top);
			copyCharacter.setOnClickListener(this);
			deleteAll=(TextView)alert.findViewById(R.id.tv_delete);
			deleteAll.setOnClickListener(this);
			alertDialog.setContentView(alert);
			alertDialog.setCanceledOnTouchOutside(true);
			title.setText("信息选项");
			copyCharacter.setText("复制");
			deleteAll.setText("清空消息");
		}
		copyCharacter.setTag(position);
		alertDialog.show();
	}

	@Override
	public void onClick(View v) {
		// Only text messages go to the clipboard; the clipboard service is fetched on first use
		// and kept.
		if (copyCharacter==v) {//复制
			alertDialog.dismiss();
			int position=(Integer) v.getTag();
			ChatMsgEntity chatMsgEntity=mAdapter.getItemChat(position);
			if (chatMsgEntity.getType()==ChatMsgEntity.CHAT_MSG_TYPE_TEXT) {
				if (cmb == null) {
	            	cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		       }
				cmb.setText(chatMsgEntity.getMessage());
				BaseToastV.getInstance(context).showToastShort("复制成功");
			}else {
				BaseToastV.getInstance(context).showToastShort("图片和语音不提供复制");
			}
		
		}else if (deleteAll==v) {//删除
			alertDialog.dismiss();
			showdeletedialog();
		}else if(mTvToBottom==v){
			if(mAdapter.getCount()>0){
				listView.setSelection(mAdapter.getCount());
			}
		}
	}

	/**
	 * 删除用户数据
	 * @param session 
	 */
	private void deleteUserData(final NewlyContactsDto session){
		// Runs on the executor: updates the recent-contacts entry from the session, then deletes
		// the stored private conversation, matched by app id, contact and scene, or all of the
		// square's rows. Errors are printed, not reported.
		excutor.appendTask(new BaseTask() {
			
			@Override
			public void doTask() throws JHException {
				try {
					NewlyContactsHelper.getInstance(context).updateAdviewsList(session);
					String squareId = session.getSquareId();
					if(TextUtils.isEmpty(squareId)){
						ContactDetailHelper.getInstance(AppSystem.getInstance().getContext()).deleteother(ContextDTO.getUserId(),contactDto.getUserAppId(),contactDto.getUserid(),sceneType==null?"":sceneType);
					}else{
						ContactDetailHelper.getInstance(AppSystem.getInstance().getContext()).deleteSquareData(ContextDTO.getCurrentUserId(), squareId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		
	}
	private void showdeletedialog() {
		AlertView alertView=new AlertView(getContext());
		alertView.setTitle(R.string.str_delete);
		alertView.setContent("确定删除全部对话?");
		alertView.setCanceledOnTouchOutside(true);
		alertView.setOnConfirmListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The last message, not the welcome entry of type 50, which has no contact. Its
				// message is blanked so the recent-contacts row shows an empty last message after
				// the clear.
				ChatMsgEntity chatMsgEntity=colls.get(colls.size()-1);
				if(chatMsgEntity.getType()==50){
					chatMsgEntity=colls.get(colls.size()-2);
				}
				chatMsgEntity.setMessage("");
				chatMsgEntity.setSquareName(squareName);
				NewlyContactsDto session=getSession(chatMsgEntity);
				// Listeners hear of the blanked session first. The database delete is queued on
				// the executor, while the list is cleared on screen right away.
				EventHandler.notifyEvent(EventHandler.Event.onChatChanged, session);
				deleteUserData(session);
				mAdapter.stopAnim();
				AudioTool.getInstance().StopPlayRecord();
				// Clearing colls also removes a group's welcome entry, and it is not added back
				// here.
				colls.clear();
				mAdapter.notifyChatDataSetChanged();
				
			}
		});
		alertView.show();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Private chats page back through LoadMoreTask; group chats ask the server for history.
		if(TextUtils.isEmpty(squareId)){
			getMoreData();
		}else{
			getHistorySquareChat();
		}
	}

	/**
	 * Server paging cursor for group history; empty means no cursor, and each successful response
	 * moves it to the first non-empty message id that response contains.
	 */
	private String historyMsgId = "";
	/**
	 * 获取历史聊天数据(群聊)
	 */
	public void getHistorySquareChat() {
		
		
		// On the first pull the cursor is seeded from the first server-sourced row (comMeg 1) in
		// list order, if one exists.
		if(TextUtils.isEmpty(historyMsgId)){
			for(ChatMsgEntity entity:colls){
				if(entity.getComMeg()==1){//标识为服务端数据，找到则取消遍历，跳出循环
					historyMsgId = entity.getMsgid();
					break;
				}
			}
		}
		ReqHistoryChatDTO reqDTO = new ReqHistoryChatDTO();
		if(TextUtils.isEmpty(historyMsgId)){
			historyMsgId = "";
		}
		reqDTO.setMsgId(historyMsgId);
		reqDTO.setPageCount(HISTORY_PAGE_SIZE);
		reqDTO.setSquareId(squareId);
		// Built once and reused; it reads fields such as historyMsgId and colls at the time each
		// response arrives.
		if(callBack==null){
			callBack =new ICallBack<List<MessageBody>>() {
				
				@Override
				public void success(List<MessageBody> t) {
					pullRefreshView.onHeaderRefreshComplete();
					
					List<ChatMsgEntity> temps = new ArrayList<ChatMsgEntity>();
					if(t!=null){
						
						// Only the first non-empty id in the response becomes the next cursor.
						for (MessageBody body:t) {
							String msgId = body.getMsgId();
							if(!TextUtils.isEmpty(msgId)){
								historyMsgId = msgId;
								break;
							}
						}
						
						
						for (MessageBody body:t) {
							
							// Join and quit notices are left out of the list.
							if(body.getType()==ChatMsgEntity.CHAT_MSG_TYPE_JOIN_QUIT){
								continue;
							}
							ChatMsgEntity entity = initChatMsgEntity(body);
							entity.setRead(true);
							entity.setSquareId(squareId);
							String userId = ContextDTO.getCurrentUserId();
							// Messages the current user sent are shown as own, though they arrive
							// from the server.
							if(userId!=null&&userId.equals(body.getFromid())){
								entity.setOurSelf(true);
							}
							
							// Rows already in colls, as judged by ChatMsgEntity's equals, are
							// skipped.
							if(!colls.contains(entity)){
								temps.add(entity);
							}
						}
						if(temps.size()>0){
							setMessageDate(temps,REFRESH);
							// When colls holds a single row, such as the welcome entry alone, the
							// last fetched row also becomes the recent-contacts entry and a change
							// event is fired.
							if (colls.size()==1) {
								ChatMsgEntity chatMsgEntity=temps.get(temps.size()-1);
								chatMsgEntity.setSquareName(squareName);
								chatMsgEntity.setSquareAppId(isSpecialApp?AppSystem.getInstance().getAppId():"");
								try {
									NewlyContactsHelper.getInstance(context).insert(chatMsgEntity);
								} catch (Exception e) {
									e.printStackTrace();
								}
								NewlyContactsDto session=getSession(chatMsgEntity);
								EventHandler.notifyEvent(EventHandler.Event.onChatChanged, session);
							}
							//将已存在的去掉
							if(colls.size()>0){
								temps.removeAll(colls);
							}
							// History goes in at index 0, ahead of every shown row, and is saved
							// to the local database, where getHistorySquareCache reads from.
							colls.addAll(0, temps);
							mAdapter.notifyChatDataSetChanged();
							//插入数据库
							ContactDetailHelper.getInstance(context).insert(temps);
							
						}
					
					}
				}
				
				@Override
				public void fail(List<MessageBody> t) {
					// A failed request falls back to the local cache, as does a missing network
					// below.
					pullRefreshView.onHeaderRefreshComplete();
					//从本地取数据
					getHistorySquareCache();
				}
			};
		}
		
		if(NetUtils.isNetworkConnected(context)){
			excutor.appendTask(new GetSquareHistoryChatTask(reqDTO, callBack));
		}else{
			mToast.showToastShort("请检查网络");
			pullRefreshView.onHeaderRefreshComplete();
			//从本地取数据
			getHistorySquareCache();
		}
	}

	private void getHistorySquareCache(){
		// Local fallback for group history: the date of the first server-sourced row other than
		// the welcome entry bounds the query (null when there is none), up to HISTORY_PAGE_SIZE
		// stored rows are read, and those not already shown are prepended.
		Date date = null;
		for(ChatMsgEntity entity:colls){
			if(entity.getType() != 50&&entity.getComMeg()==1){//标识为服务端数据，找到则取消遍历，跳出循环
				date = entity.getDate();
				break;
			}
		}
		List<ChatMsgEntity> temps = new ArrayList<ChatMsgEntity>();
		List<ChatMsgEntity> temps1  = ContactDetailHelper.getInstance(context).querySquareChatMsg(ContextDTO.getCurrentUserId(), squareId,  date,HISTORY_PAGE_SIZE);
		for (ChatMsgEntity entity:temps1) {
			//过滤已显示的消息
			if(!colls.contains(entity)){
				temps.add(entity);
			}
		}
		
		if(temps.size()>0){
			// Date labels are set on the entries inserted. In REFRESH mode the old head is
			// relabelled against the last of them.
			setMessageDate(temps,REFRESH);
			if(colls.size()>0){
				temps.removeAll(colls);
			}
			colls.addAll(0, temps);
			mAdapter.notifyChatDataSetChanged();
		}

	}

	/**
	 * Turns a server message into a list row: the sender becomes its ContactDTO, the timestamp is
	 * read as epoch milliseconds, comMeg 1 marks it as server-sourced, and only audio starts
	 * unread, though getHistorySquareChat then marks each row read. userid holds the current user,
	 * not the sender; callers set ourSelf afterwards.
	 */
	private ChatMsgEntity initChatMsgEntity(MessageBody body){
		
		ContactDTO contactDTO = new ContactDTO();
		contactDTO.setUserid(body.getFromid());
		contactDTO.setName(body.getUserName());
		contactDTO.setUrl(body.getIconPath());

		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setDate(new Date(body.getDate()));
		entity.setMessage(body.getMessage());
		entity.setUserid(ContextDTO.getCurrentUserId());
		entity.setType(body.getType());
		entity.setOurSelf(false);
		entity.setComMeg(1);
		entity.setRead(body.getType()!=ChatMsgEntity.CHAT_MSG_TYPE_AUDIO);//语音未读
		entity.setContactDTO(contactDTO);
		entity.setMsgid(body.getMsgId());
		entity.setSoundTime(body.getSoundtime());//语音长度
		return entity;
	}
	
	/**
	 * 获取之前的信息
	 */
	private void getMoreData() {
		// Pages back from the date of colls' first row, or with no bound for an empty list, 10
		// rows at a time; system-scene chats query under a fixed other-user id.
		Date date=null;
		if(colls.size()>0){
			date=colls.get(0).getDate();
		}
		String otherUserId=contactDto.getUserid();
		//后台配置系统消息
		if(Constants.SCENE_TYPE_SYS.equals(sceneType)){
			otherUserId="system_msg";
		}
		((ContactDetailActivity)getContext()).excuteTask(new LoadMoreTask(contactDto.getUserAppId(),otherUserId,sceneType==null?"":sceneType, date, 10, new ICallBack<List<ChatMsgEntity>>() {
			
			@Override
			public void success(List<ChatMsgEntity> t) {
				pullRefreshView.onHeaderRefreshComplete();
				// Older rows are labelled in REFRESH mode and prepended, and the notify is posted
				// through the handler rather than called here; an empty page shows a no-more-data
				// toast.
				if(t!=null&&t.size()>0){
					setMessageDate(t,REFRESH);
					colls.addAll(0,t);
					handler.sendEmptyMessage(refreshListView);
				}else{
					mToast.showToastShort(getContext().getString(R.string.str_no_more_data));
				}
			}
			
			@Override
			public void fail(List<ChatMsgEntity> t) {
				pullRefreshView.onHeaderRefreshComplete();
			}
		}));
	}
	/**
	 * Appends received messages: the list, or else the single entity, is copied into a new list,
	 * labelled on the executor against colls' last row, and then appended and notified through a
	 * runnable posted to the handler. An exception is printed and drops the batch.
	 */
	private void sendChatMsgEntity(final ChatMsgEntity entity,final List<ChatMsgEntity> entitiesa){
		excutor.appendTask(new BaseTask() {
		
			@Override
			public void doTask() throws JHException {
				try {
					final List<ChatMsgEntity> entities = new ArrayList<ChatMsgEntity>();
					if(entitiesa!=null){
						entities.addAll(entitiesa);
					}else{
						entities.add(entity);
					}
					if(entities.size()>0){
						setMessageDate(entities,LOAD);
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								colls.addAll(entities);
								// Visible positions are read before the notify. With 10 rows and
								// rows 5 to 9 showing, 5 + 5 = 10, and after one new row
								// getCount() - 1 is also 10, so the list scrolls; two new rows
								// give 11, so the unread count rises instead.
								int firstVisibleItem = listView.getFirstVisiblePosition();
				                int VisibleItemCount = listView.getChildCount();
								mAdapter.notifyChatDataSetChanged();
								if((firstVisibleItem+VisibleItemCount)==mAdapter.getCount()-1){//滚动到底部
									handler.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											listView.setSelection(mAdapter.getCount());
										}
									}, 300);																			
								}else{
									// Each batch, not each message, adds one to the unread count;
									// above 99 the label stays at 99.
									notReadCount++;
									mTvToBottom.setVisibility(View.VISIBLE);
									if(notReadCount > 99){
										mTvToBottom.setText("99");
									}else{
										mTvToBottom.setText(notReadCount+"");
									}
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	
	}

}
