/*
 * Registers a socket callback once, when the class loads, and runs a request for the online count
 * whose answer becomes a list of user ids for other users. getOnlineUserNum queues a background
 * request and arms a 15-second failure on the main looper. When the socket reports online users,
 * the callback cancels that failure and reads local contacts through getUserInfoExceptOnLine. It
 * then queues a GetUserInfoTask for the online ids not already in that list. Results from both
 * paths go to the static callBack, which each constructor call replaces.
 */
package com.jh.contact.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.OnLineDTO;
import com.jh.common.bean.OnLineUserDTO;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.messageHandler.InitHandlerInstance;
import com.jh.contact.messageHandler.messagecallback.IOnLineCallback;
import com.jh.contact.model.db.ContactDBHelper;
import com.jh.contact.model.db.QueryCallBack;
import com.jh.contact.util.Constants;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class GetOnlineUserInfoTask extends BaseTask {

	private static ConcurrenceExcutor excutor;
	static {
		// The registered callback only reads mHandler and excutor when an online answer arrives,
		// so registering it before they are assigned below relies on no answer arriving during
		// class initialisation.
		initSocketInfos();
		excutor = ConcurrenceExcutor.getInstance();
		mHandler = new Handler(Looper.getMainLooper());
	}

	private List<String> pUserIds;
	private static Handler mHandler;
	/** Delivers a failure when no online answer comes; the answer cancels it. */
	private static Runnable timeout;

	public GetOnlineUserInfoTask(List<String> pUserIds,
			ICallBack<List<ContactDTO>> callBack) {
		GetOnlineUserInfoTask.callBack = callBack;
		this.pUserIds = pUserIds;
	}

	/**
	 * Static and shared by every instance and by the socket callback, so the callback last
	 * assigned receives all results and failures.
	 */
	public static ICallBack<List<ContactDTO>> callBack;
	private String request;

	@Override
	public void doTask() throws JHException {
	}

	private static void initSocketInfos() {
		IOnLineCallback iOnLineCallback = new IOnLineCallback() {

			@Override
			public void hasAdvertisement(Context applicationContext,
					final OnLineDTO dto) {
				// Cancels the pending 15-second failure posted by getOnlineUserNum, so an answer
				// and a timeout do not both reach callBack.
				mHandler.removeCallbacks(timeout);

				final List<String> userIds = new ArrayList<String>();

				final String userId = ContextDTO.getCurrentUserId();
				final ContactDBHelper dbHelper = ContactDBHelper
						.getInstance(AppSystem.getInstance().getContext());
				dbHelper.getUserInfoExceptOnLine(userId,
						new QueryCallBack<List<ContactDTO>>() {

							@Override
							public void finish(Object newData) {
								List<ContactDTO> pDtos = getData();
								List<OnLineUserDTO> onLineUsers = dto
										.getUserids();
								for (OnLineUserDTO onLineUser : onLineUsers) {
									String fromid = onLineUser.getUserid();
									// Drops duplicates and the current user, e.g. online ids [A,
									// B, A, me] give [A, B].
									if (!userIds.contains(fromid) && !fromid.equals(userId)) {
										userIds.add(fromid);
									}
								}
								// Removes ids present in the local list, e.g. [A, B] with local
								// contact B leaves [A].
								for (ContactDTO pDto : pDtos) {
									userIds.remove(pDto.getUserid());
								}
								// callBack is read here when the query finishes, not when the
								// online answer arrived.
								GetUserInfoTask loadUserInfosTask = new GetUserInfoTask(
										userIds, callBack);
								excutor.appendTask(loadUserInfosTask);
							}
						});
			}

		};
		InitHandlerInstance.getInstance().setIOnLineCallbackAndTimeOutCallBack(
				iOnLineCallback, null);
	}

	public static void getOnlineUserNum(final Context context) {
		excutor.appendTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {

				try {
					 String userid = ContextDTO.getUserId();
					String appId = AppSystem.getInstance().getAppId();
					// Without a user id or app id no request is sent, and the failure is reported
					// on the main thread.
					if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(appId)) {
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								if (callBack != null) {
									callBack.fail(null);
								}
							}
						});
					} else {
						
						final SocketApi socketApi = SocketApi.getInstance(context);
						// The socket get time is lowered to 150 and restored to 3000 after 150 ms
						// by the runnable posted below.
						socketApi.setGetTime(150);
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								socketApi.setGetTime(3000);
							}
						}, 150);
						// Stored in the static field so hasAdvertisement can cancel it; if no
						// answer comes within 15000 ms, callBack.fail runs.
						mHandler.postDelayed(timeout = new Runnable() {
							
							@Override
							public void run() {
								if (callBack != null) {
									callBack.fail(null);
								}
							}
						}, 15000);
						socketApi.GetOnLineNumberOfPeople(userid,appId);
					}
				} catch (Exception e) {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if (callBack != null) {
								callBack.fail(null);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * The error message is not forwarded; the callback always receives null.
	 */
	public void fail(String errorMessage) {
		if (callBack != null) {
			callBack.fail(null);
		}
	}

	@SuppressWarnings("unchecked")
	public void success() {
		// Parses request as a JSON list of contacts and marks each one as a contact scene. Entries
		// with an empty name or not normal get a fixed display label. callBack receives the list
		// even when parsing returns null.
		if (request != null) {
			List<ContactDTO> contactDTOs = GsonUtil.parseList(request,
					ContactDTO.class);
			if (contactDTOs != null) {
				for (ContactDTO contactDTO : contactDTOs) {
					if (contactDTO != null) {
						contactDTO.getUserAccount();
						contactDTO
								.setSceneType(Constants.SCENE_TYPE_CONTACT);
						String name = contactDTO.getName();
						if (TextUtils.isEmpty(name) || !contactDTO.isNormal()) {
							contactDTO.getUserid();
							contactDTO.setName("手机网友");
						}
					}
				}
			}
			if (callBack != null) {
				callBack.success(contactDTOs);
			}
		}
	}
}
