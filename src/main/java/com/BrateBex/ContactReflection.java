/*
 * Reaches the contact and message components by reflection through BrateBex, using name strings
 * for classes in com.jh.contact and com.jh.market. Most methods resolve a class, execute its
 * getInstance to get a singleton, and then call a setter or query on that object. ContactInitTool
 * calls and the ContactDetailActivity helpers are instead executed with the Class object as
 * target. callBack and getContactDetailIntent rethrow any Exception as a JHException, startActvity
 * only prints it, and the remaining methods have no try block.
 */
package com.BrateBex;

import android.content.Context;
import android.content.Intent;

import com.jh.common.bean.ContextDTO;
import com.jh.common.login.LoginActivity;
import com.jh.component.Components;
import com.jh.brateBex.BrateBex;
import com.jh.exception.JHException;
import com.jh.news.R;
import com.jh.news.start.activity.InitAcitivity;
import com.jh.publicContactinterface.CCStartChatInterface;
import com.jh.publicContactinterface.callback.ContactCallBack;
import com.jh.publicContactinterface.callback.IContactRemindCallback;
import com.jh.util.GsonUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class ContactReflection {

	/**
	 * Only the call on the ContactInitTool class is made; no singleton is fetched first. The name
	 * string destoryContactHandler must match the declared method exactly.
	 */
	public static void executeGetInstanceAndClearAllObserver(Context context) {
		Class<?> klass = BrateBex.newInstance().getClass("com.jh.market.util.ContactInitTool");
		if (klass != null) {
			Method method = BrateBex.newInstance().getMethod("com.jh.market.util.ContactInitTool",
					"destoryContactHandler", Context.class);
			BrateBex.newInstance().execute(klass, method, context);
		}
	}

	/**
	 * 开始聊天接口对应的实现类实例
	 * 
	 * @return
	 */
	public static CCStartChatInterface getCCStartChatInterfaceInstance() {
		// Stays null when StartActivityUtils is not found. Otherwise the getInstance result is
		// cast to CCStartChatInterface, so that object must implement the interface or the cast
		// throws.
		CCStartChatInterface ccStartChatInterface = null;
		Class<?> c = BrateBex.newInstance().getClass("com.jh.contact.util.StartActivityUtils");
		if (c != null) {
			Method getinstance = BrateBex.newInstance().getMethod("com.jh.contact.util.StartActivityUtils",
					"getInstance");
			ccStartChatInterface = (CCStartChatInterface) BrateBex.newInstance().execute(c, getinstance);
		}
		return ccStartChatInterface;
	}

	public static void initMessageCenter(Context context) {
		Class<?> klass = BrateBex.newInstance().getClass("com.jh.market.util.ContactInitTool");
		if (klass != null) {
			Method method = BrateBex.newInstance().getMethod("com.jh.market.util.ContactInitTool",
					"initInApplicationOnCreate", Context.class, Class.class, Class.class, int.class);
			// Arguments follow the looked-up (Context, Class, Class, int) signature: InitAcitivity
			// and LoginActivity go in as Class objects, and R.drawable.icon as the int resource
			// id.
			BrateBex.newInstance().execute(klass, method, context, InitAcitivity.class, LoginActivity.class,
					R.drawable.icon);
		}
	}

	public static void executeSetNotificationSoundAndSetNotificationVibrate(boolean voiceandshocksetting) {
		Class<?> c = BrateBex.newInstance().getClass("com.jh.contact.util.NotificationUtilAdviews");
		if (c != null) {
			Method method1 = BrateBex.newInstance().getMethod("com.jh.contact.util.NotificationUtilAdviews",
					"getInstance");
			// The NotificationUtilAdviews singleton is the receiver for all three setters below.
			Object mNotificationUtil = BrateBex.newInstance().execute(c, method1);

			Method method2 = BrateBex.newInstance().getMethod("com.jh.contact.util.NotificationUtilAdviews",
					"setNotificationSound", boolean.class);
			Method method3 = BrateBex.newInstance().getMethod("com.jh.contact.util.NotificationUtilAdviews",
					"setNotificationVibrate", boolean.class);
			Method method4 = BrateBex.newInstance().getMethod("com.jh.contact.util.NotificationUtilAdviews",
					"setIsNotifyShow", boolean.class);
			// One flag drives all three settings. Passing false turns off sound, vibration and
			// notification display together, and true turns them all on.
			BrateBex.newInstance().execute(mNotificationUtil, method2, voiceandshocksetting);
			BrateBex.newInstance().execute(mNotificationUtil, method3, voiceandshocksetting);
			BrateBex.newInstance().execute(mNotificationUtil, method4, voiceandshocksetting);
		}
	}

	/**
	 * Uses the same AdvertiseSetting singleton path as AdvertisementReflection.setRootActivity,
	 * but with a caller-supplied string and no null checks on the method lookups.
	 */
	public static void executeSetHomePaper(String localImage) {
		Class<?> c = BrateBex.newInstance().getClass("com.jh.contact.util.AdvertiseSetting");
		if (c != null) {
			Method method1 = BrateBex.newInstance().getMethod("com.jh.contact.util.AdvertiseSetting",
					"getInstance");
			Object advertiseSetting = BrateBex.newInstance().execute(c, method1);

			Method method = BrateBex.newInstance().getMethod("com.jh.contact.util.AdvertiseSetting",
					"setHomePaper", String.class);
			BrateBex.newInstance().execute(advertiseSetting, method, localImage);
		}
	}
	public static Class<?> getMarketMainActivityClass(){
		// Returns whatever the lookup gives for MarketMainActivity.
		return BrateBex.newInstance().getClass("com.jh.market.activity.MarketMainActivity");
	}

	public static void callBack(ArrayList list, String type, String sendtime) {
		try {
			// The callback comes from the MessageHandlerUtil singleton through getContactCallBack.
			// Only list is serialized and sent.
			Class<?> MessageHandlerUtilClass = BrateBex.newInstance()
					.getClass("com.jh.contact.util.MessageHandlerUtil");
			if (null != MessageHandlerUtilClass) {
				Method getInstanceMethod = BrateBex.newInstance().getMethod("com.jh.contact.util.MessageHandlerUtil",
						"getInstance");
				if (null != getInstanceMethod) {
					Object handlerInstance = BrateBex.newInstance().execute(MessageHandlerUtilClass,
							getInstanceMethod);
					Method GetCallBackMethod = BrateBex.newInstance().getMethod("com.jh.contact.util.MessageHandlerUtil",
							"getContactCallBack");
					if (null != GetCallBackMethod) {
						ContactCallBack callback = (ContactCallBack) BrateBex.newInstance()
								.execute(handlerInstance, GetCallBackMethod);
						// The first argument is fixed at 0L, and the list goes across as the
						// string GsonUtil.format produces.
						callback.call(0L, GsonUtil.format(list));
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any Exception in the block, including one from a null callback, is printed and then
			// surfaces as a JHException.
			throw new JHException("MessageHandlerUtil reflect error  method callBack");
		}
	}

	/**
	 * Returns the Intent from ContactDetailActivity.getStartIntent(Context), or null when the
	 * class or method lookup yields null.
	 */
	public static Intent getContactDetailIntent(Context mContext) {

		try {
			Class<?> ContactDetailActivityClass = BrateBex.newInstance()
					.getClass("com.jh.contact.ContactDetailActivity");
			if (null != ContactDetailActivityClass) {
				Method getStartIntentMethod = BrateBex.newInstance().getMethod("com.jh.contact.ContactDetailActivity",
						"getStartIntent", Context.class);
				if (null != getStartIntentMethod) {
					Intent intent = (Intent) BrateBex.newInstance().execute(ContactDetailActivityClass,
							getStartIntentMethod, mContext);
					return intent;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Failures in the lookup, the call or the Intent cast are rethrown as JHException
			// instead of returning null.
			throw new JHException("contactreflect method getContactDetailIntent error ");
		}
		return null;
	}

	/**
	 * Starts the contact detail screen through its static-style startActivity(Context, String,
	 * String, boolean). Any Exception is printed and not rethrown, so callers see no error.
	 */
	public static void startActvity(Context mContext, String myUserID, String url, boolean showAd) {

		try {
			Class<?> ContactDetailActivityClass = BrateBex.newInstance()
					.getClass("com.jh.contact.ContactDetailActivity");
			if (null != ContactDetailActivityClass) {
				Method startActivityMethod = BrateBex.newInstance().getMethod("com.jh.contact.ContactDetailActivity",
						"startActivity", Context.class, String.class, String.class, boolean.class);
				if (null != startActivityMethod) {
					BrateBex.newInstance().execute(ContactDetailActivityClass, startActivityMethod, mContext,
							myUserID, url, showAd);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void setIContactRemindCallback(IContactRemindCallback icallback) {

		// Both method lookups happen up front, and the callback is installed only when getInstance
		// and setCallback both resolve.
		Class<?> MessageHandlerUtilClass = BrateBex.newInstance()
				.getClass("com.jh.market.callback.ContactRemindHandler");
		if (null != MessageHandlerUtilClass) {
			Method getInstanceMethod = BrateBex.newInstance().getMethod("com.jh.market.callback.ContactRemindHandler",
					"getInstance");
			Method setCallbackMethod = BrateBex.newInstance().getMethod("com.jh.market.callback.ContactRemindHandler",
					"setCallback",IContactRemindCallback.class);

			if (null != getInstanceMethod) {
				Object ContactRemindHandlerClassObj = BrateBex.newInstance().execute(MessageHandlerUtilClass,
						getInstanceMethod);
				if (null != setCallbackMethod) {
					// icallback is handed to the ContactRemindHandler singleton, not to a
					// class-level method.
					BrateBex.newInstance().execute(ContactRemindHandlerClassObj,
							setCallbackMethod, icallback);
				}
			}
		}

	}

	public static boolean hasNewMessageInNews() {
		// Defaults to false when AdvertiseSetting or either method lookup yields null.
		boolean hasNewMessage = false;
		Class<?> advertiseSettingClass = BrateBex.newInstance().getClass("com.jh.contact.util.AdvertiseSetting");
		if (null != advertiseSettingClass) {
			Method getInstanceMethod = BrateBex.newInstance().getMethod("com.jh.contact.util.AdvertiseSetting",
					"getInstance");
			Method getContactBackgroundCodeMethod = BrateBex.newInstance().getMethod("com.jh.contact.util.AdvertiseSetting",
					"hasNewMessage", String.class);
			if (null != getInstanceMethod) {
				Object object = BrateBex.newInstance().execute(advertiseSettingClass, getInstanceMethod);
				if (null != getContactBackgroundCodeMethod) {
					// Queries hasNewMessage for the current user id from ContextDTO; the Object
					// result is cast and unboxed to boolean.
					hasNewMessage = (boolean) BrateBex.newInstance().execute(object, getContactBackgroundCodeMethod,
							ContextDTO.getCurrentUserId());
				}
			}
		}
		
		return hasNewMessage;
	}

	public static boolean hasContact() {
		// Delegates to Components, like AdvertisementReflection.hasAdvertisement.
		return Components.hasContact();
	}

}
