/*
 * Lets callers build share-layer views and drive them through methods resolved by name on
 * ShareView and ShareToOthersView. A caller first gets a view from reflectShareView or
 * newInstanceShareToOthersView, then passes that same view into the execute helpers, which invoke
 * the view's methods reflectively. Static lookups such as getShareContentForNews and getShareAppId
 * use the Class object as the target. When a constructor cannot be resolved, the factories return
 * the view that was passed in, so the caller keeps its fallback layout.
 */
package com.BrateBex;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.jh.brateBex.BrateBex;
import com.jh.publicshareinterface.callback.cancleButton;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 分享层界面的反射代码
 */
public class ShareReflection {

    /**
     *获取新闻分享内容
     * @param webUrl
     * @param title
     * @param content
     * @param message
     * @param actionName
     */
    public static HashMap<Integer, String> executeGetShareContentForNews(String webUrl, String title, String content, String message, String actionName){
        // Stays null when the controller class is not resolved.
        HashMap<Integer, String> getShareContentForNews = null ;
        Class<?> shareAppContentController = BrateBex.newInstance().getClass("com.jh.common.share.Control.ShareAppContentController") ;
        if (shareAppContentController != null){
            Method method = BrateBex.newInstance().getMethod("com.jh.common.share.Control.ShareAppContentController","getShareContentForNews", String.class, String.class,String.class,String.class, String.class) ;
            // The five strings are passed in the declared parameter order, and the result is cast
            // unchecked to HashMap<Integer, String>.
            getShareContentForNews = (HashMap<Integer, String>) BrateBex.newInstance().execute(shareAppContentController , method, webUrl, title, content, message, actionName) ;
        }
        return getShareContentForNews ;
    }

    /**
     * 获取AppId
     * @param context
     */
    public static void executeGetShareAppId(Context context){
        Class<?> shareAppIdServiceFromServer = BrateBex.newInstance().getClass("com.jh.common.share.webservice.ShareAppIdServiceFromServer") ;
        if (shareAppIdServiceFromServer != null){
            Method getShareAppId = BrateBex.newInstance().getMethod("com.jh.common.share.webservice.ShareAppIdServiceFromServer","getShareAppId", Context.class) ;
            // Whatever getShareAppId returns is discarded.
            BrateBex.newInstance().execute(shareAppIdServiceFromServer, getShareAppId, context) ;
        }

    }

    /**
     *通过反射创建ShareView对象，无法创建时返回传入的对象
     * @param mShareView
     * @param context
     * @return
     */
    public static RelativeLayout reflectShareView(RelativeLayout mShareView, Context context) {
        Constructor<?> constructor = BrateBex.newInstance().getConstructor("com.jh.common.share.ShareView",Context.class) ;
        if (constructor != null){
            // The caller's layout is replaced only when the constructor resolves; otherwise it is
            // returned as given, even if that is null.
            mShareView = (RelativeLayout) BrateBex.newInstance().getInstance(constructor,context) ;
        }
        return mShareView ;
    }

    /**
     *检查是否支持分享
     * @param mShareView
     * @return
     */
    public static boolean executeCheckSupportShare(RelativeLayout mShareView) {
        // The method is resolved against ShareView whatever the runtime class of mShareView is.
        Method checkSupportShare = BrateBex.newInstance().getMethod("com.jh.common.share.ShareView","checkSupportShare") ;
        // Gives false if the invocation yields null, for example when mShareView is not a
        // ShareView.
        Boolean is = (Boolean) BrateBex.newInstance().execute(mShareView, checkSupportShare);
        return is != null && is ;
    }

    /**
     *设置所分享内容
     * @param mShareView
     * @param webUrl
     * @param title
     * @param shareContentMap
     * @param imgUrl
     * @param message
     * @param actionName
     * @param sourceType
     */
    public static void executeSetShareContentMap(RelativeLayout mShareView, String webUrl, String title, HashMap<Integer, String> shareContentMap, String imgUrl, String message, String actionName, int sourceType) {
        // The parameter types must match the declaration exactly, with the map as HashMap and
        // sourceType as primitive int.
        Method setShareContentMap = BrateBex.newInstance().getMethod("com.jh.common.share.ShareView","setShareContentMap",String.class,String.class,HashMap.class,String.class,String.class,String.class,int.class) ;
        if (setShareContentMap != null){
            BrateBex.newInstance().execute(mShareView,setShareContentMap,webUrl,title,shareContentMap,imgUrl,message,actionName,sourceType);
        }

    }

    /**
     *设置分享网格和取消按钮
     */
    public static void executeSetGridViewAndSetCancleButton(RelativeLayout mShareView,cancleButton cancleButton) {
        Method setGridView = BrateBex.newInstance().getMethod("com.jh.common.share.ShareView","setGridView",int.class,int.class) ;
        if (setGridView != null){
            // The fixed arguments 3 and 10 are passed. Each setter has its own guard, so a missing
            // setGridView does not stop setCancleButton.
            BrateBex.newInstance().execute(mShareView,setGridView,3,10);
        }
        Method setCancleButton = BrateBex.newInstance().getMethod("com.jh.common.share.ShareView","setCancleButton",com.jh.publicshareinterface.callback.cancleButton.class) ;
        if (setCancleButton != null){
            BrateBex.newInstance().execute(mShareView,setCancleButton,cancleButton);
        }

    }

    /**
     *
     * @param mShareView
     */
    public static void executeSetOnClickListener(RelativeLayout mShareView) {
        Method setOnClickListener = BrateBex.newInstance().getMethod("com.jh.common.share.ShareView","setOnClickListener", View.OnClickListener.class) ;
        BrateBex.newInstance().execute(mShareView,setOnClickListener, null);
    }

    /**
     *
     * @param shareToOthersView
     */
    public static RelativeLayout newInstanceShareToOthersView(RelativeLayout shareToOthersView,Context context) {
        Constructor<?> constructor = BrateBex.newInstance().getConstructor("com.jh.common.about.view.ShareToOthersView",Context.class) ;
        if (constructor != null){
            // Same fallback as reflectShareView: the argument is returned unchanged when the
            // constructor is not found.
            shareToOthersView = (RelativeLayout) BrateBex.newInstance().getInstance(constructor,context) ;
        }
        return shareToOthersView ;
    }

    /**
     *
     * @param shareToOthersView
     */
    public static void executeSetTitlesAndSetTextSizeAndSetTextColor(Object shareToOthersView,String ShareToOtherTxt,int dimension,int color) {
        // Only null is rejected; the object's class is not checked before the three methods are
        // invoked on it.
        if (shareToOthersView != null){
            Method setTitles = BrateBex.newInstance().getMethod("com.jh.common.about.view.ShareToOthersView", "setTitles", String.class) ;
            Method setTextSize = BrateBex.newInstance().getMethod("com.jh.common.about.view.ShareToOthersView", "setTextSize", float.class) ;
            Method setTextColor = BrateBex.newInstance().getMethod("com.jh.common.about.view.ShareToOthersView","setTextColor", int.class) ;
            BrateBex.newInstance().execute(shareToOthersView,setTitles,ShareToOtherTxt);
            // setTextSize was looked up with float.class, and Method.invoke widens the boxed int,
            // so a dimension of 14 arrives as 14.0f.
            BrateBex.newInstance().execute(shareToOthersView, setTextSize, dimension);
            BrateBex.newInstance().execute(shareToOthersView, setTextColor, color);
        }
    }

    /**
     * 读取ShareToOthersView中的onClickListenerComeFromSetting字段
     */
    public static android.view.View.OnClickListener getOnClickListenerComeFromSetting(RelativeLayout shareToOthersView){
        // Reads the field by name through getFileValue and casts the result to
        // View.OnClickListener.
        return (View.OnClickListener) BrateBex.newInstance().getFileValue(shareToOthersView,"onClickListenerComeFromSetting") ;
    }

}
