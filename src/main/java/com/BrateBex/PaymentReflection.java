/*
 * Creates payment-component objects by class name through BrateBex and works on them reflectively:
 * it registers a login broadcast through an instance returned by getInstance(Context), and it
 * builds the has-password and set-password tasks. Each task factory returns null when its
 * constructor lookup gives null; otherwise it returns a BaseTask whose callback has already been
 * set.
 */
package com.BrateBex;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.brateBex.BrateBex;
import com.jh.paymentcomponentinterface.callback.IHasPwdCallBack;
import com.jh.paymentcomponentinterface.callback.ISetPwdCallBack;
import com.jh.paymentcomponentinterface.model.SetPwdDTO;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class PaymentReflection {

    /**
     * 注册登录广播
     */
    public static void executeRegistLoginBroadCast(Context context) {
        Class<?> loginBroadCast = BrateBex.newInstance().getClass("com.jh.paymentcomponent.manager.LoginBroadCastHandler") ;
        if (loginBroadCast != null){
            // getInstance is invoked on the Class object with the context; its result is the
            // object that registLoginBroadCast runs on.
            Method method1 = BrateBex.newInstance().getMethod("com.jh.paymentcomponent.manager.LoginBroadCastHandler","getInstance",Context.class) ;
            Object object = BrateBex.newInstance().execute(loginBroadCast, method1, context) ;
            Method method2 = BrateBex.newInstance().getMethod("com.jh.paymentcomponent.manager.LoginBroadCastHandler","registLoginBroadCast") ;
            BrateBex.newInstance().execute(object,method2);
        }
    }

    /**
     * 创建检查是否设置密码的任务并设置回调
     */
    public static BaseTask executeSetCallBack(String httpUrl, Context context,IHasPwdCallBack iHasPwdCallBack) {
        BaseTask baseTask = null ;
        Constructor<?> constructor = BrateBex.newInstance().getConstructor("com.jh.paymentcomponent.task.HasPwdTask",String.class,Context.class) ;
        if (constructor != null){
            // Arguments follow the order of the looked-up constructor, URL first and then context.
            baseTask = (BaseTask) BrateBex.newInstance().getInstance(constructor,httpUrl,context) ;
            Method method = BrateBex.newInstance().getMethod("com.jh.paymentcomponent.task.HasPwdTask","setCallBack", IHasPwdCallBack.class) ;
            BrateBex.newInstance().execute(baseTask, method, iHasPwdCallBack) ;
        }
        return baseTask ;
    }

    /**
     * Overload of the has-password factory, selected by parameter types; it builds the
     * set-password task instead.
     */
    public static BaseTask executeSetCallBack(SetPwdDTO setPwdDTO, ISetPwdCallBack iSetPwdCallBack) {
        BaseTask mSetPwdTask = null ;
        Constructor<?> constructor = BrateBex.newInstance().getConstructor("com.jh.paymentcomponent.task.SetPwdTask",SetPwdDTO.class,String.class) ;
        if (constructor != null){
            // The service URL is the gold address with a fixed path appended and no separator
            // inserted, so a gold address of "X/" gives
            // "X/Jinher.AMP.FSP.SV.GoldAccountSV.svc/ChangePassword".
            mSetPwdTask = (BaseTask) BrateBex.newInstance().getInstance(constructor,setPwdDTO,AddressConfig.getInstance().getGoldAddress() + "Jinher.AMP.FSP.SV.GoldAccountSV.svc/ChangePassword");
            Method method = BrateBex.newInstance().getMethod("com.jh.paymentcomponent.task.SetPwdTask","setCallBack", ISetPwdCallBack.class) ;
            // The callback is attached before the task is returned.
            BrateBex.newInstance().execute(mSetPwdTask, method, iSetPwdCallBack) ;
        }
        return mSetPwdTask ;
    }
}
