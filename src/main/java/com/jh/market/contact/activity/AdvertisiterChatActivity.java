/*
 * Shows a chat with one advertiser: on start it loads the newest 10 stored messages from the local
 * database. Pulling the list header pages in older messages through LoadMoreTask, and hasMessage
 * appends live messages that MessageManager pushes. Outgoing text and picture messages are built
 * in sendMessageCallBack, saved through ContactDetailThread, then passed through sendData and
 * sendDataTask, which uploads a picture first and then calls sendMessage to post the reply with
 * ReplyAdTask. Incoming unread messages trigger goldSubLedger, whose reward amounts wait in golds
 * until the handler shows them as GoldToast. messageList is the adapter's own list, so each change
 * is followed by a handler message that refreshes the view.
 */
package com.jh.market.contact.activity;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.dialog.ProgressDialog;
import com.jh.common.image.ImageLoader;
import com.jh.common.login.ILoginService;
import com.jh.common.upload.UpLoadService;
import com.jh.common.upload.UploadListener;
import com.jh.contact.ccp.activity.BaseActivity;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.framework.EventHandler;
import com.jh.contact.model.NewlyContactsTable;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.task.ICallBack;
import com.jh.contact.task.LoadMoreTask;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.Constants;
import com.jh.contact.util.ContactActivityManager;
import com.jh.contact.util.ContactDetailThread;
import com.jh.contact.util.DateUtil;
import com.jh.contact.util.NotificationUtilAdviews;
import com.jh.contact.util.PhotoSubmitManager;
import com.jh.contact.view.AlertView;
import com.jh.contact.view.FaceRelativeView;
import com.jh.exception.JHException;
import com.jh.market.R;
import com.jh.market.adapter.AdChatAdapter;
import com.jh.market.callback.AdvertiseMessageHandler;
import com.jh.market.callback.MessageManager;
import com.jh.market.db.AdvertisiterDBOperator;
import com.jh.market.entity.AdReplyReqDTO;
import com.jh.market.entity.GoldSubLedgerReqDTO;
import com.jh.market.task.GoldSubLedgerTask;
import com.jh.market.task.ReplyAdTask;
import com.jh.net.NetStatus;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/***************************************************************************
 * <br>
 * 类描述: 应用界面----对话具体实现类
 ****************************************************************************/
public class AdvertisiterChatActivity extends BaseActivity implements
		AdvertiseMessageHandler, View.OnClickListener {

	/**
	 * Message codes for mHandler: refresh the list, refresh and scroll to the last row, and flush
	 * the queued gold toasts.
	 */
	private static final int NOTIFY_DATA_CHANGED = 100;
	private static final int TO_BOTTOM = 101;
	private static final int SHOW_GOLD_NUM = 102;
	/**
	 * Dialog ids passed to showDialog and dismissDialog and built in onCreateDialog.
	 */
	private static final int ITEM_DIALOG = 600;
	private static final int CONFIRM_DIALOG = 601;
	private static final int LOADING = 603;

	/**
	 * Input bar whose send action calls sendMessageCallBack; its sound and face buttons only show
	 * a "not supported" toast in onClick.
	 */
	private FaceRelativeView mSendWidget;

	private PullToRefreshView mRefreshView;

	private ListView mListViewAdChat;

	/**
	 * Receives a picked or captured photo from PhotoSubmitManager in onActivityResult and turns it
	 * into an outgoing picture message.
	 */
	private PhotoSubmitManager.PicCallBack picCallBack;

	private AdvertiseSetting setting = AdvertiseSetting.getInstance();

	/**
	 * The same list object the adapter renders, taken from adapter.getMessageList(), ordered
	 * oldest first so the last entry is the newest.
	 */
	private List<ChatMsgEntity> messageList;

	private AdChatAdapter adapter;

	private BaseToastV mToast;

	private Context mContext;

	/**
	 * Separate executor created with a size of 1, used for cache loading, paging, read marking and
	 * sending; mExcutor is the shared instance used for the database write of new messages.
	 */
	private ConcurrenceExcutor excutor;

	private ContactDTO contactDTO;

	private LayoutInflater mInflater;

	private ImageView mSendSound;

	private ImageView mSendExpression;

	/**
	 * Scene type from the "scene_type" intent extra, used for database queries, paging and the
	 * session sent back to the list screen.
	 */
	private String sceneType;

	/**
	 * Conversation summary filled in onBackPressed and handed to the list screen as the "session"
	 * extra.
	 */
	private NewlyContactsDto newlyDTO;

	/**
	 * Badge that shows how many incoming messages arrived while the list was not scrolled to the
	 * bottom.
	 */
	private TextView mTvToBottom;

	// 区分是从首页进入，还是从已关注列表进入
	private int fromType = Constants.FROMTYPE_OTHER;

	private Dialog itemDialog;

	private TextView title;

	private TextView copyCharacter;

	private TextView deleteItem;

	private Dialog confirmDialog;

	private TextView confirmBt;

	private TextView cancleBt;

	/**
	 * Id of the advertiser this chat is with; hasMessage ignores pushed messages from any other
	 * sender.
	 */
	private String otherSideId = "";

	/**
	 * Id of the advertiser message being answered; outgoing messages reuse it as their msgid, and
	 * each accepted incoming message replaces it.
	 */
	private String messageId;
	private ProgressDialog progressDialog;
	/**
	 * Incoming messages not yet seen; the badge caps the text at "99", and the scroll listener
	 * resets it when the bottom row is visible.
	 */
	private int notReadCount = 0;
	private ConcurrenceExcutor mExcutor;
	/**
	 * Message chosen by long press; both copy and delete act on this entry.
	 */
	private ChatMsgEntity deleteChatMsgEntity;

	/**
	 * Used to hold back gold toasts while the lock screen is up; onResume flushes them later.
	 */
	private KeyguardManager mKeyguardManager;
	/**
	 * Gold amounts waiting to be shown, filled by gold request callbacks and drained from index 0,
	 * so the first amount added is the first shown.
	 */
	private ArrayList<Integer> golds = new ArrayList<Integer>();
	/**
	 * Brings list updates onto the main thread, since sending, paging and gold callbacks may
	 * finish on worker threads.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 更新数据
			if (msg.what == NOTIFY_DATA_CHANGED) {
				adapter.notifyDataSetChanged();
				// listview滑动到底部
			} else if (msg.what == TO_BOTTOM) {
				// Posted as a separate step so the scroll runs after the handler has finished the
				// current message.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
						// With 12 messages this selects index 11, the newest row.
						mListViewAdChat.setSelection(messageList.size() - 1);
					}
				});

			} else if (msg.what == SHOW_GOLD_NUM) {
				// remove(0) shrinks the queue each pass, so each amount gets exactly one toast.
				while (golds.size() > 0) {
					GoldToast.getInstance(mContext)
							.setGoldNum(golds.remove(0)).show();
				}

			}

		}
	};

	/**
	 * Long press stores the tapped message and opens the copy/delete dialog; returning true
	 * consumes the event so no click follows.
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			deleteChatMsgEntity = messageList.get(position);
			showDialog(ITEM_DIALOG);
			return true;
		}
	};

	public static void startActivity(Context context, String userId) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home button goes through onBackPressed, so the same home or list
		// navigation runs.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		// Every menu selection is reported as handled, including items other than home.
		return true;
	}

	/**
	 * Called by MessageManager for each pushed advertiser message; every path returns false,
	 * whether the message was shown or skipped.
	 */
	@Override
	public boolean hasMessage(AdvertiseMessageDto dto) {

		// 判断是否属于当前的广告主
		if (otherSideId == null
				|| !otherSideId.equalsIgnoreCase(dto.getFromid())) {
			return false;
		}

		// The entity is built before the duplicate check, using the current contactDTO and the
		// newest list date for its date label.
		ChatMsgEntity chatMsgEntity = adMessage2ChatMsgEntity(dto);
		// 如果是重复的消息，直接不显示
		dto = removeRepeat(dto);
		if (dto == null) {
			return false;
		}

		messageId = dto.getMsgid();
		// Gold amounts already queued are shown now, before this message's own gold request is
		// made.
		while (golds.size() > 0) {
			GoldToast.getInstance(mContext).setGoldNum(golds.remove(0)).show();
		}

		// Keeps the reply target in step with the newest advertiser message, so later replies
		// carry its id.
		contactDTO.setMsgId(messageId);
		// Asks for the reward only when the pushed message is unread.
		goldSubLedger(chatMsgEntity);
		messageList.add(chatMsgEntity);

		// 获取ListView可见item的起始位置和数量
		int showFirstPosition = mListViewAdChat.getFirstVisiblePosition();
		int showChildCount = mListViewAdChat.getChildCount();
		mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
		final NewlyContactsDto session = getSession(chatMsgEntity);
		// Writes the read flag for this conversation on the background executor instead of the
		// main thread.
		excutor.appendTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				NewlyContactsHelper.getInstance(AdvertisiterChatActivity.this)
						.updateRead(session);
			}
		});

		// True when the old last row was visible: e.g. 11 rows with rows 5 to 10 shown (first 5, 6
		// children) and 12 after adding gives 5 + 6 == 11; then it scrolls down after 300 ms,
		// otherwise it raises the badge.
		if (showFirstPosition + showChildCount == adapter.getCount() - 1) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mListViewAdChat.setSelection(messageList.size() - 1);
				}
			}, 300);
		} else {
			notReadCount++;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mTvToBottom.setVisibility(View.VISIBLE);
					// For example, 120 unseen messages display as "99".
					if (notReadCount > 99) {
						mTvToBottom.setText("99");
					} else {
						mTvToBottom.setText(notReadCount + "");
					}
				}
			});

		}
		return false;
	}

	/**
	 * 去重
	 * 
	 * @func
	 * @param dto
	 * @return
	 */
	public AdvertiseMessageDto removeRepeat(final AdvertiseMessageDto dto) {
		// Scans from the newest entry; returns null on any msgid match, and entries without a
		// msgid never match.
		for (int i = messageList.size() - 1; i >= 0; i--) {
			if (messageList.get(i).getMsgid() != null
					&& messageList.get(i).getMsgid()
							.equals(dto.getMsgid())) {
				return null;
			}
		}
		return dto;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, since initData sets listeners on the views found
		// there.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_adv_chat);
		mActionBar.setTitle("红包");
		mActionBar.setLogo(android.R.color.transparent);
		mActionBar.setIcon(android.R.color.transparent);

		mContext = this;
		if (getIntent() != null) {
			fromType = getIntent().getIntExtra("fromType", Constants.FROMTYPE_OTHER);
		}
		ContactActivityManager.addActivity(this);
		// Registers for pushed messages; onDestroy removes the registration again.
		MessageManager.getInstance().addHandler(this);
		initView();
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The callback is set before the result is handed over, so a picked image reaches
		// picCallBack along with FaceRelativeView.tempImage.
		PhotoSubmitManager.getInstance(this).setPicCallBack(picCallBack,
				FaceRelativeView.tempImage);
		PhotoSubmitManager.getInstance(this).resultWithCode(requestCode,
				resultCode, data);
	}

	private void initView() {
		this.mRefreshView = (PullToRefreshView) this
				.findViewById(R.id.pull_refresh_view);
		this.mListViewAdChat = (ListView) this.findViewById(R.id.lv_ad_chat);
		this.mSendWidget = (FaceRelativeView) this
				.findViewById(R.id.custom_send_chat_widget);
		this.mTvToBottom = (TextView) this.findViewById(R.id.bt_to_bottom);
		// Faces are turned off for this chat.
		mSendWidget.setFaceEnable(false);
		mSendSound = mSendWidget.getRelativeType();
		mSendExpression = mSendWidget.getRelativeFaceeFacee();

	}

	private void initData() {
		this.mInflater = LayoutInflater.from(mContext);
		this.mSendSound.setOnClickListener(this);
		this.mSendExpression.setOnClickListener(this);
		this.mTvToBottom.setOnClickListener(this);
		mSendWidget.setSendMessCall(sendMessageCallBack);
		sceneType = getIntent().getStringExtra("scene_type");
		mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// Only the header pull is used; it loads older messages through getMoreData.
		mRefreshView.setNoAddMore(true);
		mRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						getMoreData();
					}
				});

		picCallBack = new PhotoSubmitManager.PicCallBack() {
			@Override
			public void callBack(String localPath, Bitmap b) {
				// The soft reference lets the bitmap be reclaimed under memory pressure while the
				// local path stays available for upload.
				ChatMsgEntity charMsgEntity = getChatMsgEntityonType(
						localPath, new SoftReference<Bitmap>(b));

				sendMessageCallBack.MessCall(charMsgEntity);
			}
		};

		newlyDTO = new NewlyContactsDto();
		contactDTO = (ContactDTO) this.getIntent().getSerializableExtra(
				"ContactDTO");
		// The intent must carry a "ContactDTO" extra: getName below is called on it without a null
		// check.
		if (contactDTO != null) {
			setting.setDisplayAdviewsItem(
					ContextDTO.getCurrentUserId(), true);
			clearNotification();
		}
		if (contactDTO != null) {
			otherSideId = contactDTO.getUserid();
			// The incoming message id becomes the reply target for outgoing messages.
			messageId = contactDTO.getMsgId();
		}

		this.adapter = new AdChatAdapter(this, sceneType);
		// Taking the adapter's own list means edits to messageList show after
		// notifyDataSetChanged.
		messageList = this.adapter.getMessageList();
		this.mListViewAdChat.setAdapter(adapter);
		mListViewAdChat.setOnItemLongClickListener(itemLongClickListener);
		String name = contactDTO.getName();
		if (!TextUtils.isEmpty(name)) {
			mActionBar.setTitle(name);
		}
		this.mToast = BaseToastV.getInstance(this);
		this.excutor = new ConcurrenceExcutor(1);
		this.mExcutor = ConcurrenceExcutor.getInstance();
		mListViewAdChat.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// At the bottom, e.g. first 7 plus 5 visible equals 12 total, the badge hides and
				// the count resets; elsewhere it shows only while the count is above 0.
				if (visibleItemCount + firstVisibleItem == totalItemCount) {
					mTvToBottom.setVisibility(View.GONE);
					notReadCount = 0;
				} else {
					if (notReadCount > 0) {
						mTvToBottom.setVisibility(View.VISIBLE);
					} else {
						mTvToBottom.setVisibility(View.GONE);
					}

				}

			}

		});

		// Runs last, after the adapter, list and executors exist, since the loading task uses all
		// of them.
		showCache();

	}

	/**
	 * Builds a read session summary for the conversation list from one message; a null message
	 * yields an empty session, and a non-null message needs its ContactDTO set.
	 */
	public NewlyContactsDto getSession(ChatMsgEntity chatMsgItem) {
		NewlyContactsDto session = new NewlyContactsDto();
		if (chatMsgItem != null) {
			ContactDTO contactDTO = chatMsgItem.getContactDTO();
			session.setDate(chatMsgItem.getDate());
			session.setRead(true);
			session.setName(contactDTO.getName());
			session.setHeadsculpture(contactDTO.getUrl());
			session.setOthersideuserid(contactDTO.getUserid());
			int type = chatMsgItem.getType();
			session.setMsgType(type);
			session.setLoginUserId(ContextDTO.getCurrentUserId());
			session.setSceneType(sceneType);
			session.setSquareId(chatMsgItem.getSquareId());
			session.setSquareAppId(chatMsgItem.getSquareAppId());
			session.setSquareName(chatMsgItem.getSquareName());
			String content = chatMsgItem.getMessage();
			// 1: 文字, 2: 语音, 3: 图片
			if (type == 1) {
				session.setMsgContent(content);
			} else if (type == 2) {
				session.setSound(content);
			} else if (type == 3) {
				session.setImg(content);
			}
			session.setUserAppId(chatMsgItem.getContactDTO().getUserAppId());
		}
		return session;
	}

	/**
	 * 
	 * [提交图片消息]
	 * 
	 * @param picturePath
	 */
	private ChatMsgEntity getChatMsgEntityonType(String localPhto,
			SoftReference<Bitmap> picturePath) {
		// comMeg 0 and ourSelf true mark the message as outgoing; MessCall then sets its date,
		// contact and status.
		final ChatMsgEntity charMsgEntity = new ChatMsgEntity();
		charMsgEntity.setComMeg(0);
		charMsgEntity.setOurSelf(true);
		charMsgEntity.setRead(true);
		charMsgEntity
				.setType(ChatMsgEntity.CHAT_MSG_TYPE_PIC);
		charMsgEntity.setLocalPath(localPhto);
		charMsgEntity.setMessageImage(picturePath);

		return charMsgEntity;
	}

	/**
	 * 首次进入展示本地数据
	 * 
	 * @func
	 */
	private void showCache() {
		// prepareTask shows the loading dialog, doTask reads the database off the main thread, and
		// success or either fail callback closes it.
		BaseTask task = new BaseTask() {

			List<ChatMsgEntity> adviewsChatMsg;

			@Override
			public void prepareTask(Void... objs) {
				super.prepareTask(objs);
				showDialog(LOADING);
			}

			@Override
			public void doTask() throws JHException {
				// 查看数据库是否有广告主聊天记录
				// 查本地最近的10条数据
				adviewsChatMsg = AdvertisiterDBOperator
						.getInstance()
						.getAdviewsChatMsg(ContextDTO.getCurrentUserId(),
								otherSideId,
								sceneType, null, 10);

				// 预先加载图片

				if (adviewsChatMsg != null && adviewsChatMsg.size() > 0) {
					for (ChatMsgEntity role : adviewsChatMsg) {
						// Own pictures preload at width 100 and incoming ones at -1; incoming
						// messages also get a gold request.
						int maxWidth = 100;
						if (!role.isOurSelf()) {
							maxWidth = -1;
							goldSubLedger(role);
						}
						if (!TextUtils.isEmpty(role.getImg())) {
							ImageLoader.getInstance(AdvertisiterChatActivity.this).preLoadImage(
									role.getImg(), maxWidth, -1);
						} else if (!TextUtils.isEmpty(role.getLocalPath())) {
							ImageLoader.getInstance(AdvertisiterChatActivity.this).preLoadImage(
									role.getLocalPath(), maxWidth, -1);
						}
					}

					// 将最近一条设置已读状态
					setting.setSceneMsgHasRead(ContextDTO.getCurrentUserId(),
							Constants.SCENE_TYPE_AD, true);

					NewlyContactsDto session = getSession(adviewsChatMsg
							.get(adviewsChatMsg.size() - 1));
					NewlyContactsHelper.getInstance(mContext).updateRead(
							session);
				}

				// Attaches contacts and date labels on the worker thread, before success adds the
				// messages to the list.
				setMessageDate(adviewsChatMsg);
			}

			@Override
			public void success() {
				super.success();
				dismissDialog(LOADING);
				messageList.addAll(adviewsChatMsg);
				mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
				// Opens the screen at the newest message.
				mListViewAdChat.setSelection(messageList.size() - 1);

			}

			@Override
			public void fail(JHException e) {
				super.fail(e);
				dismissDialog(LOADING);

			}

			@Override
			public void fail(String msg) {
				// Both failure paths close the loading dialog opened in prepareTask.
				dismissDialog(LOADING);
				super.fail(msg);
			}

		};
		excutor.appendTask(task);
	}

	/**
	 * 看即抢
	 */
	private void goldSubLedger(ChatMsgEntity entity) {
		// Only incoming unread messages earn gold; the request is anonymous when no user is logged
		// in.
		if (!entity.isOurSelf() && !entity.isRead()) {
			GoldSubLedgerReqDTO goldSubLedgerReqDTO = new GoldSubLedgerReqDTO();
			GoldSubLedgerReqDTO.GoldSubLedgerDTO goldSubLedgerDTO = goldSubLedgerReqDTO.new GoldSubLedgerDTO();
			goldSubLedgerReqDTO.setDto(goldSubLedgerDTO);
			goldSubLedgerDTO.setAnonymous(!ILoginService.getIntance()
					.isUserLogin());
			goldSubLedgerDTO.setMsgId(entity.getMsgid());
			goldSubLedgerDTO.setUserId(ContextDTO.getCurrentUserId());
			ConcurrenceExcutor.getInstance().addTask(
					new GoldSubLedgerTask(goldSubLedgerReqDTO,
							new ICallBack<Integer>() {

								@Override
								public void success(Integer result) {
									// Only positive amounts are queued; if the screen is locked
									// the toast waits for the SHOW_GOLD_NUM that onResume sends.
									if (result > 0) {
										golds.add(result);
										if (!mKeyguardManager
												.inKeyguardRestrictedInputMode()) {
											mHandler.sendEmptyMessage(SHOW_GOLD_NUM);
										}
									}
								}

								@Override
								public void fail(Integer result) {

								}
							}, entity));
		}

	}

	/**
	 * 加载更多数据
	 */
	private void getMoreData() {
		// The oldest shown message's date is the paging cursor; with an empty list it stays null.
		Date lastDate = null;
		if (messageList.size() > 0) {
			lastDate = messageList.get(0).getDate();
		}
		String userAppId = AppSystem.getInstance().getAppId();
		excutor.appendTask(new LoadMoreTask(userAppId, otherSideId,
				sceneType, lastDate, 10,
				new ICallBack<List<ChatMsgEntity>>() {

					@Override
					public void success(List<ChatMsgEntity> t) {
						// The header spinner is stopped on success and on failure.
						mRefreshView.onHeaderRefreshComplete();
						if (t != null && t.size() > 0) {
							setMessageDate(t);
							// Inserted at index 0 because older pages go above what is already
							// shown.
							messageList.addAll(0, t);
							mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
						} else {
							// An empty or null page only shows a "no more data" toast.
							mToast.showToastShort(getString(R.string.str_no_more_data));
						}
					}

					@Override
					public void fail(List<ChatMsgEntity> t) {
						mRefreshView.onHeaderRefreshComplete();
					}
				}));

	}

	/**
	 * Own messages get a new visitor ContactDTO, while incoming ones share this.contactDTO; each
	 * date label compares a message with the one before it in the batch, and the first uses null.
	 */
	private void setMessageDate(List<ChatMsgEntity> t) {
		ChatMsgEntity lastDateEntity = null;
		for (ChatMsgEntity entity : t) {
			if (entity.isOurSelf()) {
				ContactDTO contactDTO = new ContactDTO();
				contactDTO.setMsgId(this.contactDTO.getMsgId());
				String visitorName = setting
						.getVisitorName(ContextDTO.getCurrentUserId());
				if (ILoginService.getIntance().isUserLogin()
						&& !TextUtils.isEmpty(visitorName)) {
					// The saved visitor name is used only when the user is logged in and the name
					// is not empty.
					contactDTO.setName(visitorName);
				} else {
					String userId = ContextDTO.getCurrentUserId();
					if (TextUtils.isEmpty(userId)) {
						contactDTO.setName("手机网友");
					} else {
						contactDTO.setName("手机网友");
					}
				}

				contactDTO.setUrl(setting.getVisitorHead(ContextDTO
						.getCurrentUserId()));
				contactDTO.setUserid(otherSideId);
				entity.setContactDTO(contactDTO);

			} else {
				entity.setContactDTO(this.contactDTO);
			}

			if (lastDateEntity != null) {
				String fulldate = DateUtil.getChatMsgDate(
						lastDateEntity.getDate(), entity.getDate());
				entity.setDateChar(fulldate);
			} else {
				String fulldate = DateUtil.getChatMsgDate(null, entity.getDate());
				entity.setDateChar(fulldate);
			}
			lastDateEntity = entity;
		}
		// Runs before the batch is prepended, so index 0 is the old head: e.g. a batch ending at
		// 10:05 relabels a head at 10:07 against 10:05 so labels stay consistent across the join.
		if (messageList.size() > 0) {
			String fulldate = DateUtil.getChatMsgDate(lastDateEntity.getDate(),
					messageList.get(0).getDate());
			messageList.get(0).setDateChar(fulldate);
		}

	}

	/**
	 * Publishes an onChatChanged summary for the "红包" conversation, then posts the reply when a
	 * network is available; otherwise the message is marked failed and saved.
	 */
	public void sendMessage(ChatMsgEntity chatMsgEntity,
			AdReplyReqDTO contentDto) {

		NewlyContactsDto session = new NewlyContactsDto();
		Date append = chatMsgEntity.getDate();
		// A remote image URL wins over the local path for the summary image.
		if (!TextUtils.isEmpty(chatMsgEntity.getImg())) {
			session.setImg(chatMsgEntity.getImg());
		} else if (!TextUtils.isEmpty(chatMsgEntity.getLocalPath())) {
			session.setImg(chatMsgEntity.getLocalPath());
		}
		session.setLoginUserId(ContextDTO.getCurrentUserId());
		session.setUrl(chatMsgEntity.getUrl());
		session.setMsgContent(chatMsgEntity.getMessage());
		session.setDate(append);
		session.setHeadsculpture(contactDTO.getUrl());
		session.setMsgId(contactDTO.getMsgId());
		session.setName("红包");
		session.setType(NewlyContactsTable.TYPE_AD);
		session.setOthersideuserid(contactDTO.getUserid());
		session.setRead(true);
		session.setSceneType(Constants.SCENE_TYPE_AD);
		EventHandler.notifyEvent(EventHandler.Event.onChatChanged, session);
		if (NetStatus.hasNet(mContext)) {
			excutor.appendTask(new ReplyAdTask(contentDto, chatMsgEntity,
					new ICallBack<String>() {
						@Override
						public void success(String result) {
							// The list refreshes on success and on failure so the message status
							// shown stays current.
							mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
						}

						@Override
						public void fail(String errMsg) {
							mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
							mToast.showToastShort(getString(R.string.send_fail));
						}
					}));

		} else {
			// 发送失败
			chatMsgEntity.setComMeg(2);
			chatMsgEntity.setStatus(ChatMsgEntity.FAIL);
			AdvertisiterDBOperator.getInstance().updateChatMsgItemStatus(
					chatMsgEntity);
			mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
			mToast.showToastShort(getString(R.string.nonet));
		}
	}

	/**
	 * 通过广告主消息，构建广告主聊天记录对象
	 * 
	 * @func
	 * @param dto
	 */
	private void messageBodyToContactDTO(AdvertiseMessageDto dto) {
		// Replaces the current contact with one built from the advertiser message and points
		// otherSideId at its sender.
		contactDTO = new ContactDTO();

		contactDTO.setName(dto.getUserName());
		contactDTO.setUserid(dto.getFromid());
		contactDTO.setUrl(dto.getIconPath());
		contactDTO.setMsgId(dto.getMsgid());
		contactDTO.setNormal(true);
		if (contactDTO != null) {
			otherSideId = contactDTO.getUserid();
		}
	}

	private ChatMsgEntity adMessage2ChatMsgEntity(AdvertiseMessageDto dto) {
		ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
		// Only the first content detail is used, so the message must carry at least one.
		AdvertiseMessageDto.MessageDetal detail = dto.getContent().get(0);
		chatMsgEntity.setComMeg(2);
		chatMsgEntity.setContactDTO(contactDTO);
		// A missing date falls back to the time of arrival.
		if (dto.getDate() == null) {
			chatMsgEntity.setDate(new Date());
		} else {
			chatMsgEntity.setDate(dto.getDate());
		}

		chatMsgEntity.setImg(detail.getImg());
		chatMsgEntity.setMessage(detail.getText());
		chatMsgEntity.setMessageType(ChatMsgEntity.TYPE_AD);

		chatMsgEntity.setMsgid(dto.getMsgid());
		chatMsgEntity.setOurSelf(false);
		chatMsgEntity.setRead(dto.isRead());
		chatMsgEntity.setComMeg(1);
		chatMsgEntity.setStatus(ChatMsgEntity.SUCCESS);
		chatMsgEntity.setUrl(detail.getUrl());
		chatMsgEntity.setUserid(ContextDTO.getCurrentUserId());
		chatMsgEntity.setSceneType(dto.getSceneType());
		chatMsgEntity.setType(dto.getType());

		String fulldate = "";
		// The date label is computed from the message date set above.
		Date appendDate = chatMsgEntity.getDate();
		// The label compares with the newest list entry, since this message will be appended after
		// it.
		if (adapter.getCount() > 0) {
			fulldate = DateUtil.getChatMsgDate(messageList.get(
					messageList.size() - 1).getDate(), appendDate);
		} else {
			fulldate = DateUtil.getChatMsgDate(null, appendDate);
		}
		chatMsgEntity.setDateChar(fulldate);
		return chatMsgEntity;

	}

	private void clearNotification() {
	}

	/**
	 * Builds the dialog for each id; the delete confirmation removes the row and rewrites the
	 * conversation summary.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case ITEM_DIALOG:
			itemDialog = new Dialog(mContext, R.style.process_dialog);
			View alert = View.inflate(mContext, R.layout.dialog_del_top_layout,
					null);
			title = (TextView) alert.findViewById(R.id.tv_title);
			copyCharacter = (TextView) alert.findViewById(R.id.tv_top);
			copyCharacter.setOnClickListener(this);
			deleteItem = (TextView) alert.findViewById(R.id.tv_delete);
			deleteItem.setOnClickListener(this);
			itemDialog.setContentView(alert);
			itemDialog.setCanceledOnTouchOutside(true);
			title.setText("信息选项");
			copyCharacter.setText("复制");
			deleteItem.setText("删除");
			itemDialog.show();
			dialog = itemDialog;
			break;
		case CONFIRM_DIALOG:
			AlertView alertView = new AlertView(mContext);
			alertView.setTitle(R.string.str_delete);
			alertView.setContent("确定删除此条聊天记录?");
			alertView.setCanceledOnTouchOutside(true);
			alertView
					.setOnConfirmListener(new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The stored row is found by the current user, the message date and
							// the scene type.
							ContactDetailHelper.getInstance(
									AdvertisiterChatActivity.this)
									.deleteItem(
											ContextDTO.getCurrentUserId(),
											deleteChatMsgEntity
													.getDate(),
											sceneType);
							messageList.remove(deleteChatMsgEntity);

							// With messages left, the newest becomes the summary; with none, the
							// deleted entity is reused as an empty text message.
							ChatMsgEntity chatMsgEntity = deleteChatMsgEntity;
							if (messageList.size() > 0) {
								chatMsgEntity = messageList.get(messageList
										.size() - 1);
							} else {
								chatMsgEntity.setMessage("");
								chatMsgEntity
										.setType(ChatMsgEntity.CHAT_MSG_TYPE_TEXT);
							}
							ContactDTO dto = new ContactDTO();
							dto.setName(contactDTO.getName());
							dto.setUrl(contactDTO.getUrl());
							dto.setUserid(otherSideId);
							dto.setUserAppId(AppSystem.getInstance()
									.getAppId());
							chatMsgEntity.setContactDTO(dto);
							chatMsgEntity.setUserid(ContextDTO
									.getCurrentUserId());
							chatMsgEntity.setRead(true);
							// Insert failures are only printed, and the list is refreshed either
							// way.
							try {
								NewlyContactsHelper.getInstance(mContext)
										.insert(chatMsgEntity);
							} catch (Exception e) {
								e.printStackTrace();
							}

							mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
						}
					});
			alertView.show();
			dialog = confirmDialog;
			break;
		case LOADING:
			progressDialog = new ProgressDialog(mContext, "正在加载");
			dialog = progressDialog;
			break;
		default:
			break;
		}
		return dialog;
	}

	@SuppressWarnings("deprecation")
	public static void copy(String content, Context context) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content.trim());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops this screen from receiving pushed messages.
		MessageManager.getInstance().removeHandler(this);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Also removed from ContactActivityManager, which onCreate added it to.
		ContactActivityManager.removeActivity(this);
		// Opened from a notification it returns to the home screen, clearing activities above it;
		// otherwise it opens the advertiser list with this chat's newest message.
		if (fromType == Constants.FROMTYPE_NOTIFY) {
			// 跳回首页
			Intent intent = new Intent(mContext, HomePagerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
		} else {
			Intent intent = new Intent(this, AdvertisiterListActivity.class);
			// With an empty list the session date stays null and no content is set.
			Date date = null;
			if (messageList.size() > 0) {
				ChatMsgEntity chatMsgEntity = messageList
						.get(messageList.size() - 1);
				date = chatMsgEntity.getDate();
				if (!TextUtils.isEmpty(chatMsgEntity.getImg())) {
					newlyDTO.setImg(chatMsgEntity.getImg());
				} else if (!TextUtils.isEmpty(chatMsgEntity.getLocalPath())) {
					newlyDTO.setImg(chatMsgEntity.getLocalPath());
				}
				newlyDTO.setUrl(chatMsgEntity.getUrl());
				newlyDTO.setMsgContent(chatMsgEntity.getMessage());
			}
			newlyDTO.setDate(date);
			newlyDTO.setHeadsculpture(contactDTO.getUrl());
			newlyDTO.setMsgId(contactDTO.getMsgId());
			newlyDTO.setName(contactDTO.getName());
			newlyDTO.setType(NewlyContactsTable.TYPE_AD);
			newlyDTO.setOthersideuserid(contactDTO.getUserid());
			newlyDTO.setSceneType(sceneType);
			intent.putExtra("session", newlyDTO);
			intent.putExtra("scene_type", sceneType);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mSendSound || v == mSendExpression) {
			mToast.showToastShort(getString(R.string.str_not_support));
		} else if (v == copyCharacter) {
			// Pictures and empty text cannot be copied; the dialog closes in both cases.
			if (!TextUtils.isEmpty(deleteChatMsgEntity.getMessage())
					&& deleteChatMsgEntity.getType() != ChatMsgEntity.CHAT_MSG_TYPE_PIC) {
				copy(deleteChatMsgEntity.getMessage(), mContext);

				mToast.showToastShort("复制成功");
			} else {
				mToast.showToastShort("图片不能复制");
			}
			dismissDialog(ITEM_DIALOG);
		} else if (v == deleteItem) {
			// The confirmation opens before the item dialog closes, and both act on
			// deleteChatMsgEntity.
			showDialog(CONFIRM_DIALOG);
			dismissDialog(ITEM_DIALOG);
		} else if (v == cancleBt) {
			dismissDialog(CONFIRM_DIALOG);
		} else if (mTvToBottom == v && messageList.size() > 0) {
			// Jumps to the end of the list; the scroll listener then hides the badge and clears
			// the count.
			mListViewAdChat.setSelection(messageList.size());
		}

	}

	/**
	 * Stamps a new outgoing message, adds it to the list, saves it on the shared executor and
	 * queues sending on the local executor.
	 */
	private FaceRelativeView.SendMessCall sendMessageCallBack = new FaceRelativeView.SendMessCall() {
		@Override
		public void MessCall(final ChatMsgEntity charMsgEntity) {
			if (messageList != null) {

				Date messDate = new Date();

				charMsgEntity.setDate(messDate);
				charMsgEntity.setSceneType(Constants.SCENE_TYPE_AD);
				ContactDTO contact = new ContactDTO();
				contact.setMsgId(contactDTO.getMsgId());
				// The name chosen here is replaced by the advertiser name set right after.
				if (ILoginService.getIntance().isUserLogin()) {
					contact.setName(ContextDTO.getUserName());
				} else {
					contact.setName("手机网友");
				}
				contact.setName(contactDTO.getName());
				contact.setUrl(contactDTO.getUrl());
				contact.setUserid(otherSideId);
				contact.setUserAppId(AppSystem.getInstance().getAppId());
				charMsgEntity.setContactDTO(contact);
				charMsgEntity.setUserid(ContextDTO.getUserId());
				charMsgEntity.setComMeg(0);
				charMsgEntity.setStatus(ChatMsgEntity.UPLOADING);
				// Without a reply target, e.g. a chat opened with no message id, a random UUID is
				// used as the msgid.
				charMsgEntity.setMsgid(TextUtils.isEmpty(messageId) ? UUID
						.randomUUID().toString() : messageId);
				charMsgEntity.setMessageType(ChatMsgEntity.TYPE_AD);

				String fulldate = "";
				if (adapter.getCount() > 0) {
					fulldate = DateUtil.getChatMsgDate(messageList.get(
							messageList.size() - 1).getDate(), messDate);
				} else {
					fulldate = DateUtil.getChatMsgDate(null, messDate);
				}
				charMsgEntity.setDateChar(fulldate);
				// 图片上传的补救措施
				charMsgEntity.setUploadGuid(UUID.randomUUID().toString());

				final AdReplyReqDTO adReplyReqDTO = new AdReplyReqDTO();
				final AdReplyReqDTO.AdReplyDTO adReplyDTO = adReplyReqDTO.new AdReplyDTO();
				adReplyReqDTO.setDto(adReplyDTO);
				adReplyDTO.setContent(charMsgEntity.getMessage());
				adReplyDTO.setMsgId(charMsgEntity.getMsgid());
				// Every request starts as text; sendDataTask switches it to PIC after a successful
				// upload.
				adReplyDTO.setMsgType(ReplyAdTask.TEXT);
				adReplyDTO.setUserId(ContextDTO.getCurrentUserId());

				messageList.add(charMsgEntity);
				mHandler.sendEmptyMessage(TO_BOTTOM);
				// 先存储在数据库
				mExcutor.appendTask(new ContactDetailThread(charMsgEntity,
						mContext));
				excutor.executeTaskIfNotExist(new BaseTask() {
					@Override
					public void doTask() throws JHException {
						sendData(charMsgEntity, adReplyReqDTO);
					}
				});

			}

		}

		@Override
		public void MessCall(List<ChatMsgEntity> charMsgEntitys) {

		}
	};

	/**
	 * 发送数据
	 * 
	 * @func
	 * @param mCharMsgEntity
	 * @param adReplyReqDTO
	 */
	public void sendData(final ChatMsgEntity mCharMsgEntity,
			final AdReplyReqDTO adReplyReqDTO) {
		// Wraps sendDataTask in a task on the same local executor.
		excutor.executeTaskIfNotExist(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				sendDataTask(mCharMsgEntity, adReplyReqDTO);
			}

		});
	}

	/**
	 * 发送数据
	 * 
	 * @func
	 * @param charMsgEntity
	 * @param adReplyReqDTO
	 */
	private void sendDataTask(final ChatMsgEntity charMsgEntity,
			final AdReplyReqDTO adReplyReqDTO) {
		// Saves the message's current status before any upload or reply starts.
		AdvertisiterDBOperator.getInstance().updateChatMsgItemStatus(
				charMsgEntity);
		final String localPath = charMsgEntity.getLocalPath();
		String fileId = "";
		if (!TextUtils.isEmpty(localPath)) {
			// "/sdcard/dir/b.jpg" gives "b.jpg"; a path with no slash is used whole, since
			// lastIndexOf returns -1.
			fileId = localPath.substring(localPath.lastIndexOf("/") + 1);
		}
		if (charMsgEntity.getType() == ChatMsgEntity.CHAT_MSG_TYPE_PIC
				&& charMsgEntity.isOurSelf()) {
			// Own picture messages send no text; the picture URL goes in the request instead.
			charMsgEntity.setMessage("");
			adReplyReqDTO.getDto().setContent("");
			charMsgEntity.setImg(charMsgEntity.getImg());
			mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
			// A picture already marked SUCCESS skips the upload and is only replied.
			if (charMsgEntity.getStatus() != ChatMsgEntity.SUCCESS) {
				// 本地图片，上传
				UpLoadService.getInstance().syncRetryUploadTask(localPath,
						fileId, charMsgEntity.getUploadGuid(), new UploadListener() {
					@Override
					public void success(String filePath, String uploadSrc) {
						// The remote URL replaces the local image, and the reply is sent only
						// after the upload succeeds.
						charMsgEntity.setImg(uploadSrc);
						charMsgEntity
								.setStatus(ChatMsgEntity.SUCCESS);
						AdvertisiterDBOperator.getInstance()
								.updateChatMsgItemStatus(charMsgEntity);
						mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
						adReplyReqDTO.getDto().setMsgType(ReplyAdTask.PIC);
						adReplyReqDTO.getDto().setPic(uploadSrc);
						sendMessage(charMsgEntity, adReplyReqDTO);

					}

					@Override
					public void setUploadedSize(float uploadedSize) {

					}

					@Override
					public void setUpAllSize(float allSize) {

					}

					@Override
					public void failed(String filePath, Exception e) {
						charMsgEntity
								.setComMeg(2);
						// On failure the local path is put back so the picture still shows from
						// the device.
						charMsgEntity.setImg(localPath);
						charMsgEntity.setStatus(ChatMsgEntity.FAIL);
						mToast.showToastShort(getString(R.string.send_fail));
						AdvertisiterDBOperator.getInstance()
								.updateChatMsgItemStatus(charMsgEntity);
						mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
					}
				});
			} else {
				sendMessage(charMsgEntity, adReplyReqDTO);
			}

		} else {
			sendMessage(charMsgEntity, adReplyReqDTO);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Switches to the new advertiser from the intent; the extra must carry a ContactDTO, as
		// getName is called on it.
		contactDTO = (ContactDTO) intent
				.getSerializableExtra("ContactDTO");
		if (contactDTO != null) {
			otherSideId = contactDTO.getUserid();
			messageId = contactDTO.getMsgId();
		}
		String name = contactDTO.getName();
		if (!TextUtils.isEmpty(name)) {
			mActionBar.setTitle(name);
		}
		if (messageList != null) {
			// The old advertiser's messages are cleared before the new cache loads.
			messageList.clear();
		}
		showDialog(LOADING);
		showCache();
	}

	/**
	 * Toast with a custom layout that shows a gold amount as "+n".
	 */
	static class GoldToast extends Toast {

		private TextView goldnumTV;
		private LayoutInflater inflater;
		private static GoldToast goldToast;

		public GoldToast(Context context) {
			super(context);
			inflater = LayoutInflater.from(context);
			initView();
		}

		/**
		 * Each call builds a new toast and stores it in the static field that setGoldNum returns.
		 */
		public static GoldToast getInstance(Context context) {
			goldToast = new GoldToast(context);
			return goldToast;
		}

		private void initView() {
			View layout = inflater
					.inflate(R.layout.contact_ads_gold_toast, null);
			this.setView(layout);
			// Duration 0 is Toast.LENGTH_SHORT.
			this.setDuration(0);
			goldnumTV = (TextView) layout.findViewById(R.id.goldnum_tv);
		}

		public GoldToast setGoldNum(int num) {
			// A value of 0 or less leaves the text from the layout unchanged.
			if (num > 0) {
				goldnumTV.setText("+" + num);
			}
			return goldToast;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		NotificationUtilAdviews.getInstance().cancelNotification();
		// Shows gold amounts that were held back while the lock screen was up.
		mHandler.sendEmptyMessage(SHOW_GOLD_NUM);
	}

}
