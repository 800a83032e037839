/*
 * Shows the current user's recent conversations: private contacts, scene entries (ad, system,
 * service helper) and group squares, all held in one `contacts` list that backs the adapter. On
 * attach it loads cached rows on the executor and rebuilds the list on the main thread. It adds a
 * placeholder for the app-wide square if none is cached, then fetches topics from the network and
 * merges them in. It also subscribes to onChatChanged events that insert or replace a row, clear
 * the list, or drop the ad or service row. Every mutation is followed by notifyListView. The list
 * header takes position 0, so a row at list position p is `contacts.get(p - 1)`.
 */
package com.jh.market.contact.view;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.utils.DateUtils;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.domain.ReqTopicDTO;
import com.jh.contact.domain.ReturnTopicDTO;
import com.jh.contact.framework.EventHandler;
import com.jh.contact.model.NewlyContactsTable;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.service.ContactComponentService;
import com.jh.contact.task.DeleteNewlyContactsTask;
import com.jh.contact.task.GetAllFromTopicTask;
import com.jh.contact.task.GetLocalGroupCharTask;
import com.jh.contact.task.GetLocalVisitorMessageTask;
import com.jh.contact.task.ICallBack;
import com.jh.contact.task.JoinSquareTask;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.Constants;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.util.NetUtils;
import com.jh.exception.JHException;
import com.jh.market.R;
import com.jh.market.adapter.VisitorMessageAdapter;
import com.jh.market.contact.activity.AdvertisiterListActivity;
import com.jh.market.contact.activity.CSMessageActivity;
import com.jh.net.NetworkUtils;
import com.jh.publicContactinterface.model.MessageBody;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as its own item-click, long-click and dialog-button listener, so all three callbacks work
 * on the same contacts list and dialog views.
 */
public class VisitorMessageView extends FrameLayout implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {
	/**
	 * Root inflated in initView and added as this layout's only child.
	 */
	private View view;
	private ListView mMessages;
	private VisitorMessageAdapter adapter;
	/**
	 * The adapter receives this same list instance, and notifyListView passes it again, so every
	 * change here is what the ListView shows after the next notify.
	 */
	private List<NewlyContactsDto> contacts;
	private Context context;
	/**
	 * Returned as is by onMessage.
	 */
	private int totalCount;
	/**
	 * No-network notice inside the list header, toggled by onNetRemind.
	 */
	private View reminder;
	private View header;

	/**
	 * Built in onAttachedToWindow and handed back to EventHandler.removeEventHandler in
	 * onDetachedFromWindow, so the two must stay paired.
	 */
	private EventHandler.Event[] evts;
	private EventHandler handler;

	private RelativeLayout mNoMessage;
	// handler
	private Handler mHandler;

	// del Dialog
	private Dialog builder;
	/**
	 * The dialog title also carries the long-pressed row as its tag, which onClick reads back to
	 * know which row the buttons act on.
	 */
	private TextView title, mTop, mDel;
	/**
	 * Read once in initView from AdvertiseSetting for the owner; the value 2 switches on
	 * service-helper handling in refreshSessionList and onClick.
	 */
	private int userCode;
	/**
	 * User id captured at construction; some settings calls use it while others re-read
	 * ContextDTO.getCurrentUserId() at call time.
	 */
	private String ownerid;
	private AdvertiseSetting setting = AdvertiseSetting.getInstance();
	private ConcurrenceExcutor excutor;
	/**
	 * Read once when the class loads; it doubles as the square id of the app-wide square.
	 */
	private static final String APP_ID = AppSystem.getInstance().getAppId();
	/**
	 * Static, so shared by every instance; refreshSessionList writes AD_IS_READ into the settings
	 * and then resets it, while CS_IS_READ is only reset here.
	 */
	public static boolean AD_IS_READ = false;
	public static boolean CS_IS_READ = false;

	/**
	 * All three constructors delegate to initView so the view is built the same way whichever one
	 * the inflater calls.
	 */
	public VisitorMessageView(Context context) {
		super(context);
		initView(context);
	}

	public VisitorMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public VisitorMessageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		mHandler = new Handler(Looper.getMainLooper());
		this.context = context;
		excutor = ConcurrenceExcutor.getInstance();
		// The emoji file is parsed only while the shared emoji list is still empty, so later
		// instances reuse it.
		if (FaceConversionUtil.getInstace().emojiLists.isEmpty()) {
			FaceConversionUtil.getInstace().getFileText(context);
		}
		view = View.inflate(context,
				R.layout.view_message_layout, null);
		mMessages = (ListView) view.findViewById(R.id.lv_news);
		mNoMessage = (RelativeLayout) view.findViewById(R.id.rl_no_message);
		// Hidden until notifyListView decides between the empty view and the list.
		mNoMessage.setVisibility(View.GONE);
		header = View.inflate(context,
				R.layout.message_head_remind_view, null);
		reminder = header.findViewById(R.id.tv_remind);
		mMessages.setDividerHeight(0);
		// The header is added before setAdapter, which older Android versions require; it stays at
		// position 0 for both click handlers.
		mMessages.addHeaderView(header);

		contacts = new ArrayList<NewlyContactsDto>();
		adapter = new VisitorMessageAdapter(context, contacts);
		mMessages.setAdapter(adapter);
		mMessages.setOnItemClickListener(this);
		mMessages.setOnItemLongClickListener(this);
		ownerid = ContextDTO.getCurrentUserId();
		// userCode is fixed for the life of this view; a later change of user status is not picked
		// up.
		userCode = setting.getUserStatusCode(ownerid);
		initAlert();
		addView(view);
	}

	/**
	 * With no network it only shows a toast. Otherwise it requests all topics for APP_ID; each
	 * returned topic becomes a square row, and squares the user receives but has not joined are
	 * joined in the background.
	 */
	private void getTopicFromNetWork(){
		if(!NetUtils.isNetworkConnected(context)){
			showToast(R.string.str_no_network);
		}else {
			final String userId = ContextDTO.getCurrentUserId();
			// An empty current user id skips the request silently.
			if(!TextUtils.isEmpty(userId)){
				final ReqTopicDTO reqDTO = new ReqTopicDTO();
				reqDTO.setAppId(APP_ID);
				excutor.appendTask(new GetAllFromTopicTask(reqDTO, new ICallBack<List<ReturnTopicDTO>>() {

					@Override
					public void success(List<ReturnTopicDTO> t) {
						// A null or empty result changes nothing: no rows, no join attempts, no
						// refresh.
						if (t != null && t.size() > 0) {
							for (ReturnTopicDTO topic : t) {
								NewlyContactsDto topicContact = new NewlyContactsDto();
								topicContact.setSquareAppId(topic.getAppId());
								String squareId = topic.getId();
								topicContact.setSquareId(squareId);
								topicContact.setSquareName(topic.getName());
								topicContact.setDate(new Date());
								topicContact.setLoginUserId(ContextDTO.getCurrentUserId());
								topicContact.setHeadsculpture(topic.getIcon());
								// Read flag and pin time come from settings keyed by user and
								// square; a stored time above 0 means pinned, so 0 leaves the row
								// unpinned with no top time.
								topicContact.setRead(setting.squareTopicIsRead(ContextDTO.getCurrentUserId(), squareId));
								long topTime = setting.getSquareTopTime(ContextDTO.getCurrentUserId(), squareId);
								if(topTime >0){
									topicContact.setTop(true);
									topicContact.setTopTime(new Date(topTime));
								}
								// Caches the icon and welcome text per square for other screens to
								// read.
								setting.setSquareHead(squareId, topic.getIcon());
								setting.setTopicWel(ContextDTO.getCurrentUserId(), squareId, topic.getWel());

								// A row already in the list for this square gets the new name and
								// icon in place, so renamed groups update without a duplicate.
								for (NewlyContactsDto dto : contacts) {//如果群名称有修改，改后再次加载
									if (squareId.equals(dto.getSquareId())) {
										dto.setSquareName(topic.getName());
										dto.setHeadsculpture(topic.getIcon());
										break;
									}
								}

								// Duplicate detection depends on NewlyContactsDto.equals; a topic
								// already present is not added twice.
								if (!contacts.contains(topicContact)) {
									contacts.add(topicContact);
								}

								// Skips the app-wide square and empty ids here; that square gets
								// one join check after the loop.
								if(!APP_ID.equals(squareId)&& !TextUtils.isEmpty(squareId)) {
									boolean hasJoined = false;
									hasJoined =setting.isJoinedSquare(userId, squareId);
									if (setting.isReceiveSquareMsg(userId, squareId)&&!hasJoined) {
										// The join task gets a null callback, so its result is not
										// reflected in this list.
										ConcurrenceExcutor.getInstance().appendTask(
												new JoinSquareTask(userId, squareId, null));
									}
								}
							}
							// One join check for the app-wide square per successful fetch, e.g. if
							// receiving is on and isJoinedSquare is false a JoinSquareTask is
							// queued.
							String squareId = APP_ID;
							boolean hasJoined = false;//执行一次加群
							hasJoined =setting.isJoinedSquare(userId, squareId);
							if (setting.isReceiveSquareMsg(userId, squareId)&&!hasJoined) {
								ConcurrenceExcutor.getInstance().appendTask(
										new JoinSquareTask(userId, squareId, null));
							}
							notifyListView();
						}
					}

					@Override
					public void fail(List<ReturnTopicDTO> t) {

					}
				}));
			}
		}
	}

	/**
	 * Loads the cached rows for userCode on the executor, then on the main thread replaces the
	 * whole list with them. The network fetch starts only after that, so network topics are merged
	 * into the cached rows and not overwritten by them.
	 */
	private void showCache() {
		excutor.appendTask(new GetLocalVisitorMessageTask(context,
				new ICallBack<List<NewlyContactsDto>>() {

					@Override
					public void success(final List<NewlyContactsDto> t) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								contacts.clear();
								// Set when any cached row is the app-wide square; decides whether
								// the placeholder row is added.
								boolean isPublicTogether = false;
								if (t != null && t.size() > 0) {
									//加载表情
									FaceConversionUtil.preLoadEmoji(context,t);
									for (NewlyContactsDto newlyDTO : t) {
										// Group rows take their read flag from the settings,
										// overriding the cached value.
										if(!TextUtils.isEmpty(newlyDTO.getSquareId())){//群组
											newlyDTO.setRead(setting.
													squareTopicIsRead(ContextDTO.getCurrentUserId(),newlyDTO.getSquareId()));
										}
										// A row whose squareId equals APP_ID is the app-wide
										// square, so no placeholder is added for it.
										if(APP_ID.equals(newlyDTO.getSquareId())){
											isPublicTogether = true;
										}
									}
									contacts.addAll(t);
								}
								// The placeholder is also added when the cache is empty or null.
								if(!isPublicTogether){
									setOnlineSquareView();
								}
								notifyListView();
								getTopicFromNetWork();
							}
						});
					}

					@Override
					public void fail(List<NewlyContactsDto> t) {
					}
				}, userCode));
	}

	//getTopicFromDB to view
	private void getTopicFromDB(){
		// Appends locally stored group rows that the list does not already contain, on the main
		// thread; unlike showCache it never clears the list first.
		excutor.appendTask(new GetLocalGroupCharTask(context, new ICallBack<List<NewlyContactsDto>>() {

			@Override
			public void success(final List<NewlyContactsDto> t) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (t != null && t.size() > 0) {
							for (NewlyContactsDto newlyDTO : t) {
								if (!contacts.contains(newlyDTO)) {
									contacts.add(newlyDTO);
								}
							}
						}
						notifyListView();
					}
				});
			}

			@Override
			public void fail(List<NewlyContactsDto> t) {
			}
		}));
	}

	/**
	 * Public so the host can call it on connectivity changes; shows the header reminder only while
	 * no network is available.
	 */
	public void onNetRemind() {
		boolean isOn = NetworkUtils.isNetworkAvailable(context);
		reminder.setVisibility(isOn ? View.GONE : View.VISIBLE);
	}

	private void initAlert() {
		// One dialog is built once and reused for every long press; only its title, tag and pin
		// label change per row.
		builder = new Dialog(context, R.style.process_dialog);
		View bodyLayout = View.inflate(context, R.layout.dialog_del_top_layout,
				null);
		title = (TextView) bodyLayout.findViewById(R.id.tv_title);
		mTop = (TextView) bodyLayout.findViewById(R.id.tv_top);
		mTop.setOnClickListener(this);
		mDel = (TextView) bodyLayout.findViewById(R.id.tv_delete);
		mDel.setOnClickListener(this);
		builder.setContentView(bodyLayout);
		builder.setCanceledOnTouchOutside(true);
	}

	// Refresh topic of chatSessionList
	private void refreshSessionList(final NewlyContactsDto session) {
		// A null session is ignored. Otherwise the login user id is stamped, and the matching and
		// replacing run in a runnable posted to the main-looper handler, because contacts and the
		// adapter are touched there.
		if (session == null) {
			return;
		}
		session.setLoginUserId(ContextDTO.getCurrentUserId());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// index stays -1 when no existing row matches; newCSDto is set only on the
				// service-helper path.
				int index = -1;
				NewlyContactsDto newCSDto = null;
				String squareId = session.getSquareId();

				// Rows without a square id are matched by scene type, plus sender fields for
				// contacts; square rows are matched by squareId alone in the else branch.
				if(TextUtils.isEmpty(squareId)) {
					//get position
					if (Constants.SCENE_TYPE_AD.equals(session.getSceneType())) {//AD
						// Stores the current static AD_IS_READ in the settings and resets it, then
						// matches the first ad row.
						setting.setSceneMsgHasRead(ownerid,
								Constants.SCENE_TYPE_AD, AD_IS_READ);
						AD_IS_READ = false;
						for (int i = 0; i < contacts.size(); i++) {
							if (Constants.SCENE_TYPE_AD.equals(contacts.get(i)
									.getSceneType())) {
								index = i;
								break;
							}
						}
					} else if (Constants.SCENE_TYPE_SYS.equals(session
							.getSceneType())) {//SYS
						for (int i = 0; i < contacts.size(); i++) {
							if (Constants.SCENE_TYPE_SYS.equals(contacts.get(i)
									.getSceneType())) {
								index = i;
								break;
							}
						}
					} else if (Constants.SCENE_TYPE_CONTACT.equals(session
							.getSceneType())) {//Friend
						// Contact rows match on app id, sender and scene type together; an empty
						// app id defaults to APP_ID, and an empty sender drops the session.
						String fromId = session.getOthersideuserid();
						String userAppId = session.getUserAppId();
						if(TextUtils.isEmpty(userAppId)) userAppId = APP_ID;
						if (TextUtils.isEmpty(fromId)) {
							return;
						}
						for (int i = 0; i < contacts.size(); i++) {
							NewlyContactsDto dto = contacts.get(i);
							if (userAppId.equals(dto.getUserAppId()) && fromId.equals(dto.getOthersideuserid()) && Constants.SCENE_TYPE_CONTACT.equals(dto.getSceneType())) {
								index = i;
								break;
							}
						}
					} else if (userCode == 2) {// servicer msg
						// When the session's scene type equals the user's stored scene type, it is
						// cloned into a service-helper row with a fixed name and empty head, which
						// replaces the existing helper row or is added as new. Other scene types
						// match by TextUtils.equals, which accepts nulls.
						String userSceneType = null;
						userSceneType = setting.getUserSceneType(ContextDTO.getCurrentUserId());
						if (userSceneType.equals(session.getSceneType())) {
							CS_IS_READ = false;
							for (int i = 0; i < contacts.size(); i++) {
								if (Constants.SCENE_TYPE_SERVICE_ZHUSHOU.equals(contacts.get(i).getSceneType())) {
									index = i;
									try {
										newCSDto = session.clone();
										newCSDto.setName("客服助手");
										newCSDto.setSceneType(Constants.SCENE_TYPE_SERVICE_ZHUSHOU);
										newCSDto.setHeadsculpture("");
									} catch (CloneNotSupportedException e) {
										e.printStackTrace();
									}
									break;
								}
							}
							// No helper row exists yet, so the clone is still built and later
							// appended as a new row.
							if (index == -1) {
								try {
									newCSDto = session.clone();
								} catch (CloneNotSupportedException e) {
									e.printStackTrace();
								}
								newCSDto.setName("客服助手");
								newCSDto.setSceneType(Constants.SCENE_TYPE_SERVICE_ZHUSHOU);
								newCSDto.setHeadsculpture("");
							}
						} else {
							for (int i = 0; i < contacts.size(); i++) {
								if (TextUtils.equals(session.getSceneType(),
										contacts.get(i).getSceneType())) {
									index = i;
									break;
								}
							}
						}
					} else {
						// Other scene types need a sender id. A null scene type is compared as "",
						// e.g. it matches a row whose scene type is "" but not one whose scene
						// type is null.
						if (TextUtils.isEmpty(session.getOthersideuserid())) {
							return;
						}
						for (int i = 0; i < contacts.size(); i++) {
							String fromId = session.getOthersideuserid();
							String sceneType = session.getSceneType();
							if (sceneType == null) {
								sceneType = "";
							}
							if (fromId.equals(contacts.get(i)
									.getOthersideuserid()) && sceneType.equals(contacts.get(i).getSceneType())) {
								index = i;
								break;
							}
						}
					}
				}else{
					for (int i = 0; i < contacts.size(); i++) {
						if (squareId.equals(contacts.get(i)
								.getSquareId())) {
							index = i;
							break;
						}
					}
				}
				
				// The service-helper clone, when present, is stored instead of the raw session.
				NewlyContactsDto replaced = session;
				if(newCSDto != null){
					replaced = newCSDto ;
				}
				//add or replace 
				if (index == -1) {
					// A new row with no date is stamped with the current time and appended at the
					// end.
					if(replaced.getDate() == null){//时间为空，当做现在
						replaced.setDate(new Date());
					}
					if (!contacts.contains(replaced)) {
						contacts.add(replaced);
					}
				} else {
					// Pin state and pin time always come from the old row, so an incoming message
					// never changes pinning; the row keeps its list index.
					if(replaced.getDate() == null){//时间为空，沿用原来的时间
						replaced.setDate(contacts.get(index).getDate());
					}
					replaced.setTop(contacts.get(index).isTop());
					replaced.setTopTime(contacts.get(index).getTopTime());

					contacts.set(index, replaced);
				}
				notifyListView();
			}
		});
	}

	/**
	 * Converts each MessageBody into a row marked unread and sends it through the single-session
	 * overload. Each message posts its own runnable, so for two messages from the same sender the
	 * later one ends up in the row. Type 1 sets text, 2 sound, 3 image; other types only set
	 * msgType.
	 */
	public void refreshSessionList(final List<MessageBody> messages) {
		for(MessageBody message:messages){
			NewlyContactsDto contact = new NewlyContactsDto();
			contact.setOthersideuserid(message.getFromid());
			contact.setHeadsculpture(message.getIconPath());
			contact.setName(message.getUserName());
			// The message date is taken as epoch milliseconds.
			contact.setDate(new Date(message.getDate()));
			int contentType = message.getType();
			String content = message.getMessage();
			if(contentType == 1){
				contact.setMsgContent(content);
			}else if(contentType == 2){
				contact.setSound(content);
			}else if(contentType == 3){
				contact.setImg(content);
			}
			contact.setMsgType(contentType);
			contact.setLoginUserId(ContextDTO.getCurrentUserId());
			contact.setSceneType(message.getSceneType());

			contact.setSquareId(message.getSquareId());
			contact.setSquareAppId(message.getSquareAppid());
			contact.setSquareName(message.getSquareName());

			contact.setUserAppId(message.getUserAppid());
			contact.setRead(false);
			refreshSessionList(contact);
		}
	}

	/**
	 * chatid is ignored; only the stored count is returned.
	 */
	public int onMessage(String chatid) {
		return totalCount;
	}

	// open the clicked session
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Position 0 is the network-reminder header and opens the system settings; rows are at
		// position - 1.
		if (position == 0) {
			startNetSetting();
		} else {
			NewlyContactsDto contact = contacts.get(position - 1);
			// The row is marked read in memory and redrawn before the next screen opens.
			contact.setRead(true);
			adapter.notifyDataSetChanged();
			ContactDTO contactDTO = new ContactDTO();
			contactDTO.setName(contact.getName());
			contactDTO.setUrl(contact.getHeadsculpture());
			contactDTO.setUserid(contact.getOthersideuserid());
			contactDTO.setSceneType(contact.getSceneType());
			contactDTO.setUserAppId(contact.getUserAppId());
			if(contactDTO != null){
				String squareId = contact.getSquareId();
				// Rows without a square id are dispatched by scene type. Ad rows mark the ad scene
				// read in settings, system rows get a fixed user id and name, and contact and
				// other rows persist the read flag after starting the chat. The service-helper row
				// updates no stored read flag.
				if(TextUtils.isEmpty(squareId)){
					if (Constants.SCENE_TYPE_AD.equals(contactDTO.getSceneType())) {//广告
						setting.setSceneMsgHasRead(ContextDTO.getCurrentUserId(), Constants.SCENE_TYPE_AD, true);
						Intent intent = new Intent();
						String sceneType = contactDTO.getSceneType();
						intent.setClass(context, AdvertisiterListActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("scene_type",sceneType);
						intent.putExtra("scene_name", contactDTO.getName());
						context.startActivity(intent);
					} else if (Constants.SCENE_TYPE_SYS.equals(contactDTO
							.getSceneType())) {
						Intent intent = new Intent();
						String sceneType = contactDTO.getSceneType();
						if (Constants.SCENE_TYPE_SYS.equals(sceneType)) {
							contactDTO.setUserid("system_msg");
							contactDTO.setName("系统消息");
							intent.putExtra("ContactDTO", contactDTO);
						}
						intent.setClass(context, ContactDetailActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("scene_type", sceneType);
						context.startActivity(intent);
						updateMessageRead(contact);
					} else if (Constants.SCENE_TYPE_CONTACT.equals(contactDTO.getSceneType())) {//原生朋友
						Intent intent = new Intent(context, ContactDetailActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("ContactDTO", contactDTO);
						intent.putExtra("scene_type", contact.getSceneType());
						context.startActivity(intent);
						updateMessageRead(contact);
					} else if (Constants.SCENE_TYPE_SERVICE_ZHUSHOU.equals(contactDTO.getSceneType())) {//客服
						Intent intent = new Intent(context, CSMessageActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("ContactDTO", contactDTO);
						intent.putExtra("scene_type", contact.getSceneType());
						context.startActivity(intent);
					} else {// others
						Intent intent = new Intent(context, ContactDetailActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("ContactDTO", contactDTO);
						intent.putExtra("scene_type", contact.getSceneType());
						context.startActivity(intent);
						updateMessageRead(contact);
					}
				}	else{// enter group
					String squareName = contact.getSquareName();
					// Treated as a network square whenever a square app id is set; network topics
					// and the placeholder row both set one.
					boolean isNetSquare = !TextUtils.isEmpty(contact.getSquareAppId());
					ContactDetailActivity.startActivity(context,squareId,squareName,isNetSquare);
					// Square read state lives only in the settings, keyed by user and square.
					setSquareTopicHasRead(squareId);
				}
			}
		}

	}

	private void setSquareTopicHasRead(final String squareId) {
		setting.setSquareTopicIsRead(ContextDTO.getCurrentUserId(), squareId, true);
	}

	private void updateMessageRead(NewlyContactsDto dto) {
		// Persists the read flag through the shared NewlyContactsHelper so a reload from cache
		// keeps it.
		NewlyContactsHelper.getInstance(context).updateRead(dto);
	}
	
	private void startNetSetting() {
		// SDK_INT above 10 (API 11 and up) uses the standard settings action; older versions name
		// the settings component explicitly.
		if (Build.VERSION.SDK_INT > 10) {
			Intent intent = new Intent(
					android.provider.Settings.ACTION_SETTINGS);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent();
			ComponentName component = new ComponentName(
					"com.android.settings",
					"com.android.settings.Settings");
			intent.setComponent(component);
			intent.setAction("android.intent.action.VIEW");
			context.startActivity(intent);
		}
		
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v,
			int position, long id) {

		// A long press on the header does nothing and returns false, leaving the event unconsumed.
		if (position == 0) {
		} else {
			NewlyContactsDto dto = contacts.get(position - 1);
			// The pin label follows the row's current state, and the title falls back to a fixed
			// group name for squares without one.
			mTop.setText(dto.isTop() ? R.string.str_cancel_top
					: R.string.str_to_top);
			if(TextUtils.isEmpty(dto.getSquareId())){
				title.setText(dto.getName());
			}else{
				String squareName = dto.getSquareName();
				if(TextUtils.isEmpty(squareName)){
					squareName = "群聊";
				}
				title.setText(squareName);
			}
			// The tag is how onClick learns which row the dialog was opened for.
			title.setTag(dto);
			builder.show();
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Both dialog buttons act on the row stored by the last long press.
		NewlyContactsDto dto = (NewlyContactsDto) title.getTag();
		if(mTop == v){//handle top
			// isTop is the state before the toggle; the top time is set to now either way. Squares
			// store now when pinning and 0 when unpinning, e.g. unpinning a pinned square writes
			// 0, which the loaders read back as unpinned.
			boolean isTop = dto.isTop();
			dto.setTopTime(new Date());
			dto.setTop(!isTop);
			if(!TextUtils.isEmpty(dto.getSquareId())){
				long topTime = System.currentTimeMillis();
				if(isTop){
					topTime = 0;
				}
				setting.setSquareTopTime(ContextDTO.getCurrentUserId(), dto.getSquareId(),topTime);
			}
			notifyListView();
			// Service-helper rows (only when userCode is 2) and ad rows also keep pin state and
			// time as a string in the settings; hasMessage reads the ad values back.
			if(userCode==2 && Constants.SCENE_TYPE_SERVICE_ZHUSHOU.equals(dto.getSceneType())){//客服
				setting.setCSIsTop(ownerid,dto.isTop());
				setting.setCSTopTime(ownerid,DateUtils.dealDate2String(dto.getTopTime(), null));
			}
			if(Constants.SCENE_TYPE_AD.equals(dto.getSceneType())){//广告
				setting.setADIsTop(ownerid,dto.isTop());
				setting.setADTopTime(ownerid, DateUtils.dealDate2String(dto.getTopTime(), null));
			}
			// The stored row is updated for every kind of row, besides any settings written above.
			NewlyContactsHelper.getInstance(context).updateIsTop(dto);
			// The toast text is chosen from the state before the toggle.
			int resId = isTop ? R.string.str_has_cancel_top
					: R.string.str_has_top;
			builder.dismiss();
			showToast(resId);
		} else if (mDel == v) {
			// Ad rows clear stored ad data in both helpers and hide the ad entry; service-helper
			// rows reset their pin and run a delete task; square rows reset the pin time and
			// delete stored square data. Every kind is then removed from the list and from the
			// contact store.
			if(Constants.SCENE_TYPE_AD.equals(dto.getSceneType())){//广告
				try {
					NewlyContactsHelper.getInstance(context).deleteAllAdData(ownerid);
					ContactDetailHelper.getInstance(context).deleteAllAdData(ownerid);
				} catch (Exception e) {
					e.printStackTrace();
				}
				setting.setDisplayAdviewsItem(ContextDTO.getCurrentUserId(),false);
			}else if(Constants.SCENE_TYPE_SERVICE_ZHUSHOU.equals(dto.getSceneType())){//客服
				setting.setCSIsTop(ownerid,false);
				deleteCSHelperData(ownerid,userCode);
			}else if (!TextUtils.isEmpty(dto.getSquareId())) {
				setting.setSquareTopTime(ContextDTO.getCurrentUserId(), dto.getSquareId(),0);
				deleteSquareData( ownerid, dto.getSquareId());
			}
			// Removal goes by NewlyContactsDto.equals on the tagged row.
			contacts.remove(dto);
			notifyListView();
			updateDataBase( dto);
			builder.dismiss();
			showToast(R.string.str_has_delete);
		}
	}

	private void deleteSquareData(String ownerId,String squareId) {
		NewlyContactsHelper.getInstance(context).deleteSquareData(ownerId, squareId);
		ContactDetailHelper.getInstance(context).deleteSquareData(ownerId, squareId);
	}

	private void deleteCSHelperData(String ownerid,int userCode){
		// The view's context must be a BaseCollectActivity, because the task is run through it.
		DeleteNewlyContactsTask task = new DeleteNewlyContactsTask(context,ownerid,userCode);
		((BaseCollectActivity) context).excuteTask(task);
	}

	private void updateDataBase(NewlyContactsDto dto) {
		// delete data base
		String fromid = dto.getOthersideuserid();
		// The contact record is deleted by user, app id, sender and scene type; any exception is
		// printed and swallowed, so the list removal above stands either way.
		try {
			ContactComponentService.getInstance().deleteContact(ContextDTO.getCurrentUserId(), dto.getUserAppId(), fromid, dto.getSceneType());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hasMessage(AdvertiseMessageDto dto) {
		// A null dto is ignored. Otherwise the ad is turned into a row with a fixed name, marked
		// unread in settings, and given the pin state stored for ads. It replaces the first ad
		// row, or is inserted at the head when none exists, unlike refreshSessionList, which
		// appends.
		if(dto != null) {
			NewlyContactsDto newlyContactsDto = advertiseToNewlyContacts(dto);
			newlyContactsDto.setName("红包");
			if(contacts != null) {
				int index = -1;
				setting.setSceneMsgHasRead(ContextDTO.getCurrentUserId(), Constants.SCENE_TYPE_AD, false);
				AD_IS_READ = false;
				newlyContactsDto.setTop(setting.getADIsTop(ownerid));
				newlyContactsDto.setTopTime(DateUtils.dealString2Date(setting.getADTopTime(ownerid),null));
				for (int i = 0; i < contacts.size(); i++) {
					if (Constants.SCENE_TYPE_AD.equals(contacts.get(i).getSceneType())) {
						index = i;
						break;
					}
				}
				if (index == -1) {
					contacts.add(0, newlyContactsDto);
				} else {
					contacts.set(index, newlyContactsDto);
				}
			}
			notifyListView();
			// After the list is refreshed, a background task marks the ad scene read in
			// SceneDBHelper.
			excutor.appendTask(new BaseTask() {
				@Override
				public void doTask() throws JHException {
					SceneDBHelper.getInstance(context).updateRead(Constants.SCENE_TYPE_AD,true);
				}
			});
		}
	}

	private NewlyContactsDto advertiseToNewlyContacts(AdvertiseMessageDto dto){
		NewlyContactsDto mContactsDto = new NewlyContactsDto();
		mContactsDto.setOthersideuserid(dto.getFromid());
		mContactsDto.setName(dto.getUserName());
		mContactsDto.setHeadsculpture(dto.getIconPath());
		mContactsDto.setRead(false);
		// Only the first content entry is used for image, link and text, so the content list must
		// hold at least one entry.
		AdvertiseMessageDto.MessageDetal detal = dto.getContent().get(0);
		mContactsDto.setImg(detal.getImg());
		mContactsDto.setUrl(detal.getUrl());
		mContactsDto.setMsgContent(detal.getText());
		mContactsDto.setDate(dto.getDate());
		mContactsDto.setMsgId(dto.getMsgid());
		mContactsDto.setSceneType(dto.getSceneType());
		mContactsDto.setType(NewlyContactsTable.TYPE_AD);
		mContactsDto.setMsgType(dto.getType());
		return  mContactsDto;
	}
	
	private void showToast(int resId) {
		// The resource id is resolved to a string before the short toast is shown.
		BaseToastV.getInstance(context).showToastShort(context.getResources().getString(resId));
	}

	public void notifyListView() {
		// The same list is handed to the adapter again. When it is empty the whole ListView is
		// hidden, header and network reminder included, and the empty view is shown.
		adapter.notifyData(contacts);
		if(contacts.size() == 0){
			mNoMessage.setVisibility(View.VISIBLE);
			mMessages.setVisibility(View.GONE);
		}else{
			mNoMessage.setVisibility(View.GONE);
			mMessages.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unregisters the handler built in the latest onAttachedToWindow.
		EventHandler.removeEventHandler(evts, handler);
	}

	@Override
	protected void onAttachedToWindow() {
		// Each attach reloads the cache and registers a new handler. A NewlyContactsDto event
		// merges one row, "clear_db" empties the list, and "no_ad_msg" or "no_cs_msg" drops the
		// first ad or service-helper row. List changes are posted to the main-looper handler.
		super.onAttachedToWindow();
		showCache();
		try {
			evts = new EventHandler.Event[] { EventHandler.Event.onChatChanged };
			handler = new EventHandler() {
				@Override
				public void onChatChanged(Object... args) {
					if (args != null && args.length > 0) {
						if (args[0] instanceof NewlyContactsDto) {
							NewlyContactsDto session = (NewlyContactsDto) args[0];
							refreshSessionList(session);
						}
						if (args[0] instanceof String && "clear_db".equals(args[0])) {
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									contacts.clear();
									notifyListView();
								}
							});
						}
						if (args[0] instanceof String && "no_ad_msg".equals(args[0])) {
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									for (int i = 0; i < contacts.size(); i++) {
										if (Constants.SCENE_TYPE_AD.equals(contacts.get(i).getSceneType())) {
											// Breaking right after the removal avoids stepping
											// over shifted indices; only the first matching row is
											// removed.
											contacts.remove(contacts.get(i));
											break;
										}
									}
									notifyListView();
								}
							});
						}
						if (args[0] instanceof String && "no_cs_msg".equals(args[0])) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									for (int i = 0; i < contacts.size(); i++) {
										if (Constants.SCENE_TYPE_SERVICE_ZHUSHOU.equals(contacts.get(i).getSceneType())) {
											contacts.remove(contacts.get(i));
											break;
										}
									}
									notifyListView();
								}
							});
						}
					}
				}
			};
			EventHandler.addEventHandler(evts, handler);
			// Shows the current list at once, which is the empty view until the cache task posts
			// its rows.
			notifyListView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setOnlineSquareView(){
		// Placeholder for the app-wide square, with squareAppId set so a click opens it as a
		// network square. Pin state and read flag come from the settings, and it is added only if
		// the list does not already contain an equal row.
		NewlyContactsDto onlineSquare = new NewlyContactsDto();
		onlineSquare.setSquareAppId(APP_ID);
		onlineSquare.setSquareId(APP_ID);
		onlineSquare.setSquareName("群聊");
		onlineSquare.setLoginUserId(ContextDTO.getCurrentUserId());
		onlineSquare.setDate(new Date());
		long topTime = setting.getSquareTopTime(ContextDTO.getCurrentUserId(),APP_ID);
		if(topTime >0){
			onlineSquare.setTop(true);
			onlineSquare.setTopTime(new Date(topTime));
		}
		onlineSquare.setWelcomeDes("欢迎加入群聊天");
		onlineSquare.setRead(setting.squareTopicIsRead(ContextDTO.getCurrentUserId(),APP_ID));

		if(!contacts.contains(onlineSquare)){
			contacts.add(onlineSquare);
		}
		notifyListView();
	}

}
