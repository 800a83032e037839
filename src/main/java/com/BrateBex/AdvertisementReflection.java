/*
 * Drives the advertisement component by reflection: each static method resolves a class,
 * constructor or method from a fully qualified name string through BrateBex.newInstance() and runs
 * it through execute. Targets take three forms: a Class object, a singleton, or an ad view passed
 * in as a RelativeLayout. Singleton managers such as AdvertiseOperateManager and AdvertiseSetting
 * are reached in two steps: getInstance is executed first, and the wanted method then runs on the
 * object it returns. The view helpers look up methods declared on AdvertisementView or
 * AdsViewForIndieApp, so they expect the RelativeLayout built by newInstanceAdsViewForIndieApp or
 * executeStartLoadAdvertiseAndSetAdvertiseShow. Some methods guard each lookup against null;
 * others hand the lookup result straight to execute.
 */
package com.BrateBex;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jh.component.Components;
import com.jh.brateBex.BrateBex;
import com.jh.paymentcomponentinterface.model.CusTomTable;
import com.jinhe.publicAdvertisementInterface.bean.AdsSubmitRequestDTO;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;
import com.jinhe.publicAdvertisementInterface.interfaces.AdvertiseClick;
import com.jinhe.publicAdvertisementInterface.interfaces.AdvertiseShow;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

/**
 * advertisement 主要用于 广告组件的 反射调用
 */
public class AdvertisementReflection {

    /**
     * Opens NormalWebActivity through its startNormalActivity(Context, CusTomTable), with the
     * Class object as the execute target. Nothing runs when the class lookup yields null.
     */
    public static void executeStartHtmlActivity1(Context context, CusTomTable cusTomTable) {
        Class<?> klass = BrateBex.newInstance().getClass("com.jh.normalwebcomponent.NormalWebActivity");
        if (klass != null) {
            Method method = BrateBex.newInstance().getMethod("com.jh.normalwebcomponent.NormalWebActivity", "startNormalActivity", Context.class, CusTomTable.class);
            BrateBex.newInstance().execute(klass, method, context, cusTomTable);
        }
    }

    /**
     * 浏览广告
     *
     * @param mContext
     * @param advertiseBean
     * @param adstype
     */
    public static void executeGetInstanceAndBrowseAdvertise(Context mContext, AdvertiseResponseDTO advertiseBean, int adstype) {
        Class<?> cls = BrateBex.newInstance().getClass("com.jh.advertisement.manager.AdvertiseOperateManager");
        if (cls != null) {
            Method method = BrateBex.newInstance().getMethod("com.jh.advertisement.manager.AdvertiseOperateManager", "getInstance");
            // getInstance takes no arguments and is executed against the Class object. The object
            // it returns becomes the receiver for browseAdvertise below.
            Object advertiseOperateManager = BrateBex.newInstance().execute(cls, method);

            Method method1 = BrateBex.newInstance().getMethod("com.jh.advertisement.manager.AdvertiseOperateManager", "browseAdvertise",Context.class,AdvertiseResponseDTO.class,int.class);
            // The caller's context, ad bean and ad type go through unchanged, matching the
            // (Context, AdvertiseResponseDTO, int) signature used in the lookup.
            BrateBex.newInstance().execute(advertiseOperateManager, method1, mContext,advertiseBean,adstype);
        }

    }

    /**
     * Registers the show callback with the given position on an existing ad view. The method is
     * declared on AdvertisementView, so mAdView is expected to be one.
     */
    public static void executeSetAdvertiseShow(RelativeLayout mAdView,AdvertiseShow advertiseShow, int position) {
        Method method1 = BrateBex.newInstance().getMethod("com.jh.advertisement.view.AdvertisementView", "setAdvertiseShow",AdvertiseShow.class,int.class);
        BrateBex.newInstance().execute(mAdView, method1, advertiseShow,position);
    }

    /**
     * Registers the click callback on the ad view through AdvertisementView.setAdvertiseClick.
     */
    public static void executeSetAdvertiseClick(RelativeLayout mAdView,AdvertiseClick advertiseClick) {
        Method method1 = BrateBex.newInstance().getMethod("com.jh.advertisement.view.AdvertisementView", "setAdvertiseClick",AdvertiseClick.class);
        BrateBex.newInstance().execute(mAdView, method1, advertiseClick);
    }


    /**
     * The list's element type is not checked here, because the lookup matches the raw List
     * parameter of FillDataByContentPage.
     */
    public static void executeFillDataByContentPage(RelativeLayout mAdView, List<?> mAdvertisementInfos) {
        Method method = BrateBex.newInstance().getMethod("com.jh.advertisement.view.AdvertisementView", "FillDataByContentPage",List.class);
        BrateBex.newInstance().execute(mAdView, method, mAdvertisementInfos);
    }

    /**
     * Starts listening for the ad being on screen for the given ad type. The method is looked up
     * on AdsViewForIndieApp, not on AdvertisementView.
     */
    public static void executeListenAdsInscreen(RelativeLayout mAdView,  int adstype) {
        Method method = BrateBex.newInstance().getMethod("com.jh.advertisement.view.AdsViewForIndieApp", "listenAdsInscreen",int.class);
        BrateBex.newInstance().execute(mAdView, method, adstype);
    }

    /**
     * utildClass is passed as the execute target, and getAdvertisementUtils returns the matching
     * class. The Object result is cast and unboxed to boolean.
     */
    public static boolean executeIsViewInScreen(Class<?> utildClass, View adPicView, int currAdType) {
        Method method = BrateBex.newInstance().getMethod("com.jh.advertisement.util.AdvertisementUtils", "isViewInScreen",View.class, int.class);
        return (boolean)BrateBex.newInstance().execute( utildClass, method, adPicView, currAdType);
    }

    /**
     * Overload that takes the utility class from the caller; the Object result is cast straight to
     * int.
     */
    public static int executeGetScreenWidth(Class<?> utildClass, Context context) {
        Method method = BrateBex.newInstance().getMethod("com.jh.advertisement.util.AdvertisementUtils", "getScreenWidth", Context.class);
        return (int)BrateBex.newInstance().execute( utildClass, method, context);
    }

    /**
     * Resolves AdvertisementUtils itself and returns 0 when that class lookup yields null, unlike
     * the overload above, which takes the class from the caller.
     */
    public static int executeGetScreenWidth(Context context) {
        int screenWidth=0;
        Class<?> clss = BrateBex.newInstance().getClass("com.jh.advertisement.util.AdvertisementUtils");
        if(clss!=null){
            Method method = BrateBex.newInstance().getMethod("com.jh.advertisement.util.AdvertisementUtils", "getScreenWidth", Context.class);
            // execute returns Object; the Integer cast then unboxes it into screenWidth.
            screenWidth = (Integer)BrateBex.newInstance().execute(clss,method,context);
        }
        return screenWidth;
    }

    /**
     * Returns 0 when the getScreenHeight lookup yields null; resolving the class is left to the
     * caller.
     */
    public static int executeGetScreenHeight(Class<?> utildClass, Context context) {
        int getScreenHeight=0;
        Method method = BrateBex.newInstance().getMethod("com.jh.advertisement.util.AdvertisementUtils", "getScreenHeight", Context.class);
        if(method!=null){
            getScreenHeight = (int)BrateBex.newInstance().execute( utildClass, method, context);
        }
        return getScreenHeight;
    }

    /**
     * View-level click: runs AdsViewForIndieApp.clickAdvertise with the response and ad type, and
     * is skipped when the method lookup yields null.
     */
    public static void executeClickAdvertise(RelativeLayout mAdView, AdvertiseResponseDTO responseDTO,int adstype) {
        Method method = BrateBex.newInstance().getMethod("com.jh.advertisement.view.AdsViewForIndieApp", "clickAdvertise",AdvertiseResponseDTO.class,int.class);
        if(method!=null){
            BrateBex.newInstance().execute(mAdView, method, responseDTO,adstype);
        }
    }


    /**
     * 广告点击
     *
     * @param mContext
     * @param response
     */
    public static void executeClickAdvertise(Context mContext, AdvertiseResponseDTO response, int adstype) {
        // Same two-step singleton call as executeGetInstanceAndBrowseAdvertise, but it ends in
        // clickAdvertise on AdvertiseOperateManager.
        Class<?> cls = BrateBex.newInstance().getClass("com.jh.advertisement.manager.AdvertiseOperateManager");
        if (cls != null) {
            Method method = BrateBex.newInstance().getMethod("com.jh.advertisement.manager.AdvertiseOperateManager", "getInstance");
            // The singleton returned here is the receiver for the clickAdvertise call that
            // follows.
            Object advertiseOperateManager = BrateBex.newInstance().execute(cls, method);

            Method method1 = BrateBex.newInstance().getMethod("com.jh.advertisement.manager.AdvertiseOperateManager", "clickAdvertise",Context.class,AdvertiseResponseDTO.class,int.class);
            BrateBex.newInstance().execute(advertiseOperateManager, method1, mContext,response,adstype);
        }

    }

    /**
     * Clicks the ad view with the int argument of AdvertisementView.clickAdvertise(int) fixed at
     * 0.
     */
    public static void executeClickAdvertise(RelativeLayout mAdView) {
        Method method = BrateBex.newInstance().getMethod("com.jh.advertisement.view.AdvertisementView", "clickAdvertise",int.class);
        BrateBex.newInstance().execute(mAdView, method,0);
    }

    /**
     * Passes the author id string to the ad view's setAuthorId.
     */
    public static void executeSetAuthorId(RelativeLayout mAdView,  String autoId) {
        Method method = BrateBex.newInstance().getMethod("com.jh.advertisement.view.AdsViewForIndieApp", "setAuthorId",String.class);
        BrateBex.newInstance().execute(mAdView, method, autoId);
    }

    /**
     * Records a browse on the ad view, with the int argument of browseAdvertise fixed at 2.
     */
    public static void executeBrowseAdvertise(RelativeLayout mAdView) {
        Method method = BrateBex.newInstance().getMethod("com.jh.advertisement.view.AdsViewForIndieApp", "browseAdvertise",int.class);
        BrateBex.newInstance().execute(mAdView, method, 2);
    }

    public static RelativeLayout executeStartLoadAdvertiseAndSetAdvertiseShow(Context context,RelativeLayout mAdView,AdvertiseShow advertiseShow, View.OnClickListener onClickListener) {
        // Builds a new AdsViewForIndieApp from context and returns it. The mAdView argument is
        // returned as given only when the constructor lookup yields null.
        Constructor<?> constructor = BrateBex.newInstance().getConstructor("com.jh.advertisement.view.AdsViewForIndieApp",Context.class);
        if (constructor != null) {
            mAdView = (RelativeLayout) BrateBex.newInstance().getInstance(constructor, context);
            // A freshly built view has no layout params yet; it gets new ones.
            ViewGroup.LayoutParams layoutParams = mAdView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // Width and height are set to MATCH_PARENT even when existing params were reused, so
            // both branches end with the same size.
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mAdView.setLayoutParams(layoutParams);

            // startLoadAdvertise(0) runs before setAdvertiseShow(advertiseShow, 0), both with
            // index 0. The click listener is attached last, directly on the view rather than by
            // reflection.
            Method method = BrateBex.newInstance().getMethod("com.jh.advertisement.view.AdvertisementView", "startLoadAdvertise",int.class);
            BrateBex.newInstance().execute(mAdView, method,0);

            Method method1 = BrateBex.newInstance().getMethod("com.jh.advertisement.view.AdvertisementView", "setAdvertiseShow",AdvertiseShow.class,int.class);
            BrateBex.newInstance().execute(mAdView, method1, advertiseShow,0);

            mAdView.setOnClickListener(onClickListener);
        }
        return mAdView;
    }

    /**
     * Fills the first-page ad view from one response bean plus the location string through
     * AdsViewForIndieApp.FillDataByFirstPage.
     */
    public static void executeFillDataByFirstPage(RelativeLayout mAdView,AdvertiseResponseDTO advertisebean,String location) {
        Method method = BrateBex.newInstance().getMethod("com.jh.advertisement.view.AdsViewForIndieApp", "FillDataByFirstPage",AdvertiseResponseDTO.class,String.class);
        BrateBex.newInstance().execute(mAdView, method, advertisebean,location);
    }

    /**
     * 自定义网页
     *
     * @return
     */
    public static Class<?> getCustomHtmlUrlActivityClass() {
        // Returns whatever the lookup gives for CustomHtmlUrlActivity, which callers can use as an
        // activity class.
        return BrateBex.newInstance().getClass("com.jh.advertisement.activity.CustomHtmlUrlActivity");
    }


    public static Class<?> getAdvertisementUtils() {
        // Supplies the Class object that executeIsViewInScreen, executeGetScreenWidth and
        // executeGetScreenHeight expect as their utildClass target.
        return BrateBex.newInstance().getClass("com.jh.advertisement.util.AdvertisementUtils");
    }


    /**
     * Returns a new AdsViewForIndieApp when its Context constructor resolves, and otherwise falls
     * back to the caller's mAdView.
     */
    public static RelativeLayout newInstanceAdsViewForIndieApp(RelativeLayout mAdView,Context mContext) {
        RelativeLayout adsView = null;
        Constructor<?> constructor = BrateBex.newInstance().getConstructor("com.jh.advertisement.view.AdsViewForIndieApp", Context.class);
        if (constructor != null) {
            adsView = (RelativeLayout) BrateBex.newInstance().getInstance(constructor, mContext);
        } else {
            adsView = mAdView;
        }
        return adsView;
    }

    public static void setRootActivity(Activity activity) {
        // Each lookup is null-checked, so a missing class or method leaves this call without
        // effect.
        Class<?> c = BrateBex.newInstance().getClass("com.jh.contact.util.AdvertiseSetting");
        if (c != null) {
            Method method1 = BrateBex.newInstance().getMethod("com.jh.contact.util.AdvertiseSetting", "getInstance");
            Method method = BrateBex.newInstance().getMethod("com.jh.contact.util.AdvertiseSetting", "setHomePaper", String.class);
            if (method1 != null) {
                // getInstance runs on the class, and the returned AdvertiseSetting object is the
                // receiver for setHomePaper. For an activity of class a.b.MainActivity, the string
                // passed is "a.b.MainActivity".
                Object object = BrateBex.newInstance().execute(c, method1);
                if (method != null) {
                    // The home paper is the root activity's class name.
                    BrateBex.newInstance().execute(object, method, activity.getClass().getName());
                }
            }
        }
    }

    /**
     * 提交广告数据
     *
     * @param context
     * @param adsSubmitDateInfos
     */
    public static void submitAdvertise(Context context, List<AdsSubmitRequestDTO> adsSubmitDateInfos) {
        Class<?> c = BrateBex.newInstance().getClass("com.jh.advertisement.manager.AdvertiseLoadManager");
        if (c != null) {
            // The method name string must equal the name declared on AdvertiseLoadManager for the
            // lookup to resolve. Execution targets the class object and passes the context and
            // list through.
            Method method1 = BrateBex.newInstance().getMethod("com.jh.advertisement.manager.AdvertiseLoadManager", "sumbitAdvertise", Context.class, List.class);
            if (method1 != null) {
                BrateBex.newInstance().execute(c, method1, context, adsSubmitDateInfos);
            }
        }
    }

    public static boolean hasAdvertisement() {
        // Delegates to Components instead of probing for a class by reflection.
        return Components.hasAdvertisement();
    }

}
