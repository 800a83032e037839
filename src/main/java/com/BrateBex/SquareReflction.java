/*
 * Opens the square home page and checks for unread square messages. It instantiates named classes
 * through BrateBex and then calls them directly through the IGotoHome and IGetRedPoint interfaces.
 * When instantiation yields null, gotoHome does nothing and hasSquareMessage returns false.
 */
package com.BrateBex;

import android.content.Context;

import com.jh.brateBex.BrateBex;
import com.jh.squareinterface.entry.IGetRedPoint;
import com.jh.squareinterface.entry.IGotoHome;

/**
 *
 * 圈子模块反射代码
 */
public class SquareReflction {

    /**
     *圈子主界面
     * @param context
     * @param userid
     * @param username
     * @param headerIco
     * @param signature
     * @param appId
     */
    public static void gotoHome(Context context, String userid, String username, String headerIco, String signature, String appId) {
        // The cast requires the named class to implement IGotoHome. The six arguments are
        // forwarded to startHome unchanged.
        IGotoHome iGotoHome = (IGotoHome) BrateBex.newInstance().getInstance("com.jh.square.activity.PersonalShareActivity") ;
        if (iGotoHome != null){
            iGotoHome.startHome(context,userid,username,headerIco,signature,appId);
        }
    }

    /**
     *是否有圈子消息
     */
    public static boolean hasSquareMessage(Context context){
       // The cast requires the named class to implement IGetRedPoint, whose hasMessage supplies
       // the result.
       IGetRedPoint iGetRedPoint = (IGetRedPoint) BrateBex.newInstance().getInstance("com.jh.square.message.RedPointPreference") ;
        if (iGetRedPoint != null){
            return iGetRedPoint.hasMessage(context) ;
        }
        return false ;
    }
}
