/*
 * Drives share-related views and services through BrateBex reflection, looking up classes,
 * constructors, methods and one field by fully qualified name, so this code holds no direct
 * references to them. Most helpers skip the call when a lookup comes back null, and then return
 * the caller's fallback or null instead. The views built by reflectShareView and
 * newInstanceShareToOthersView are the targets that the other helpers invoke methods on.
 */
package com.jh.normalwebcomponent;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.jh.brateBex.BrateBex;
import com.jh.publicshareinterface.callback.cancleButton;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

public class ShareReflectionNormal {

	/**
	 * Looks up the app-id service class and, if it is found, runs its getShareAppId with the
	 * context, passing the class itself as the call target; nothing is returned.
	 */
	public static void executeGetShareAppId(Context context) {
		Class<?> catagory = BrateBex.newInstance().getClass("com.jh.common.share.webservice.ShareAppIdServiceFromServer");
		if(catagory!=null){
			Method method = BrateBex.newInstance().getMethod("com.jh.common.share.webservice.ShareAppIdServiceFromServer", "getShareAppId", Context.class);
			BrateBex.newInstance().execute(catagory, method,context);
		}
	}

	/**
	 * Creates a ShareView through its Context constructor; when the constructor lookup yields
	 * null, the shareView passed in is returned unchanged, so callers keep whatever view they
	 * already held, possibly null.
	 */
	public static RelativeLayout reflectShareView(RelativeLayout shareView,
			Context context) {
		Constructor<?> constructor = BrateBex.newInstance().getConstructor("com.jh.common.share.ShareView", Context.class);
		if(constructor!=null){
			return	(RelativeLayout)BrateBex.newInstance().getInstance(constructor,context);
		}
		return shareView;
	}
	
	public static boolean executeCheckSupportShare(RelativeLayout shareView){
		Method method = BrateBex.newInstance().getMethod("com.jh.common.share.ShareView", "checkSupportShare");
		// Gives false if execute returns null, as when the share component is absent.
		Boolean b = (Boolean)BrateBex.newInstance().execute(shareView, method);
		return b != null && b;
	}
	
	/**
	 * Asks the content controller for an Integer-keyed map of share texts built from the five news
	 * fields, passing the class as target; returns null when the controller class cannot be found
	 * or the call yields nothing.
	 */
	public static HashMap<Integer, String> executeGetShareContentForNews(String url,
            String firstTitle, String typeName, String firstDecr, String htmlData){
		HashMap<Integer, String> list = null;
		Class<?> catagory = BrateBex.newInstance().getClass("com.jh.common.share.Control.ShareAppContentController");
		if(catagory!=null){
			Method method = BrateBex.newInstance().getMethod("com.jh.common.share.Control.ShareAppContentController", "getShareContentForNews",String.class,String.class, String.class, String.class, String.class);
			list = (HashMap<Integer, String>)BrateBex.newInstance().execute(catagory, method,url,firstTitle,typeName,firstDecr,htmlData);
		}
		return list;
	}

	/**
	 * Hands the content, title, map, image URL, id, type and view style to the share view in a
	 * single setShareContentMap call, which is skipped when that method cannot be found.
	 */
	public static void executeSetShareContentMap(RelativeLayout shareView,
			String shareContent, String share_view_title_content,
			HashMap<Integer, String> list, String imgUrl, String id,
			String type, int shareViewStyle) {
		Method method = BrateBex.newInstance().getMethod("com.jh.common.share.ShareView", "setShareContentMap",String.class,String.class,HashMap.class,String.class, String.class, String.class, int.class);
		if(method!=null){
			BrateBex.newInstance().execute(shareView,method,shareContent, share_view_title_content, list, imgUrl, id, type, shareViewStyle);
		}
	}
	
	/**
	 * Each lookup is guarded on its own, so a missing setGridView does not stop the cancel button
	 * from being attached; the grid is always configured with the arguments 3 and 10.
	 */
	public static void executeSetGridViewAndSetCancleButton(RelativeLayout shareView, cancleButton mCancleButton){
		Method method = BrateBex.newInstance().getMethod("com.jh.common.share.ShareView", "setGridView",int.class, int.class);
		if(method!=null){
			BrateBex.newInstance().execute(shareView,method,3, 10);
		}
		Method method2 = BrateBex.newInstance().getMethod("com.jh.common.share.ShareView", "setCancleButton",cancleButton.class);
		if(method2!=null){
			BrateBex.newInstance().execute(shareView,method2, mCancleButton);
		}
	}
	
	public static void executeSetOnClickListener(RelativeLayout shareView){
		Method method = BrateBex.newInstance().getMethod("com.jh.common.share.ShareView", "setOnClickListener",View.OnClickListener.class);
		// Clears the view's click listener; the cast gives the null the listener type that the
		// looked-up method declares.
		BrateBex.newInstance().execute(shareView,method,(View.OnClickListener)null);
	}
	
	public static RelativeLayout newInstanceShareToOthersView (RelativeLayout sharetoOtherView,Context context){
		Constructor<?> constructor = BrateBex.newInstance().getConstructor("com.jh.common.about.view.ShareToOthersView", Context.class);
		if(constructor!=null){
			return	(RelativeLayout)BrateBex.newInstance().getInstance(constructor,context);
		}
		return sharetoOtherView;
	}

	/**
	 * Reads the view's field named onClickListenerComeFromSetting and returns it as a listener; a
	 * null field value comes back as null.
	 */
	public static View.OnClickListener getOnClickListenerComeFromSetting(RelativeLayout sharetoOtherView) {
		 return (View.OnClickListener) BrateBex.newInstance().getFileValue(sharetoOtherView, "onClickListenerComeFromSetting");
	}
	
	/**
	 * Sets the square share URL on the share view, only when that method can be found.
	 */
	public static void setSquareShareUrl(RelativeLayout shareView, String Url) {
		
		Method method = BrateBex.newInstance().getMethod("com.jh.common.share.ShareView", "setSquareShareUrl",
				String.class);
		if(method!=null){
			BrateBex.newInstance().execute(shareView,method,Url);
		}
		
	}
	/**
	 * Applies title, text size and colour to a ShareToOthersView held as a plain Object; a null
	 * view skips all three calls. The int size is passed to a setTextSize that was looked up with
	 * a float parameter.
	 */
	public static void executeSetTitlesAndSetTextSizeAndSetTextColor(Object shareToOtherView,String fromSquare,int size,int color){
		if(shareToOtherView!=null){
			Method method = BrateBex.newInstance().getMethod("com.jh.common.about.view.ShareToOthersView", "setTitles",String.class);
			Method method2 = BrateBex.newInstance().getMethod("com.jh.common.about.view.ShareToOthersView", "setTextSize",float.class);
			Method method3 = BrateBex.newInstance().getMethod("com.jh.common.about.view.ShareToOthersView", "setTextColor",int.class);
			BrateBex.newInstance().execute(shareToOtherView, method, fromSquare);
			BrateBex.newInstance().execute(shareToOtherView, method2, size);
			BrateBex.newInstance().execute(shareToOtherView, method3, color);
		}
		
	}
}
