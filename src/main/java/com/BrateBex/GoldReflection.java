/*
 * Gives the app entry points into gold-centre classes that it names only as strings: each class,
 * constructor or method is resolved through BrateBex and then invoked by reflection. Most methods
 * first look up the class or constructor and skip the call, or return a default, when that lookup
 * gives null. The NewEarnGoldMethodMessageManager helpers all follow the same two-step order: they
 * call getManager(Context) on the Class object to get a manager, then invoke one method on that
 * returned object. No state is kept between calls, and each step calls BrateBex.newInstance()
 * again rather than holding a reference.
 */
package com.BrateBex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.jh.app.util.BaseTask;
import com.jh.component.Components;
import com.jh.brateBex.BrateBex;
import com.jinhe.goldappInterface.interfaces.IClickHeyDialogCallBack;
import com.jinhe.goldappInterface.interfaces.IGetADLotteryCallback;
import com.jinhe.goldappInterface.interfaces.IGetNoUserEarnCallBack;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class GoldReflection {

    /**
     * 判断是否引入了金币中心
     */
    public static boolean hasGold() {
        // Delegates entirely to Components; none of the reflective helpers below call it, so each
        // one relies on its own null check of the lookup result instead.
        return Components.hasGold() ;
    }

    /**
     * 注册广播
     * 清除金币通知
     */
    public static void getBroadcastReceiver(LocalBroadcastManager localBroadcastManager, IntentFilter intentFilter) {
        // The receiver is created from its class name; when that yields null, registration is
        // skipped, so the filter is simply left without a receiver.
        BroadcastReceiver broadcastReceiver = (BroadcastReceiver) BrateBex.newInstance().getInstance("com.jinher.gold.receive.ClearGoldNotifcationReceiver") ;
        if (broadcastReceiver != null){
            localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    /**
     * 获取充值界面类
     */
    public static Class<?> getRechargeActivityNewClass(){
        // Can return null when the class is not resolved, so callers must check before using the
        // result, for example to build an Intent.
        return BrateBex.newInstance().getClass("com.jinher.gold.RechargeActivityNew") ;
    }

    /**
     *金币中心主界面
     */
    public static void executeStartGoldApp(Context context){
        // The class lookup is only a presence guard; the method itself is resolved separately by
        // class name and method name.
        Class<?> rechargeActivity = BrateBex.newInstance().getClass("com.jinher.gold.GoldMainActivity") ;
        if (rechargeActivity != null){
            Method method = BrateBex.newInstance().getMethod("com.jinher.gold.GoldMainActivity","startGoldApp", Context.class) ;
            // The Class object is passed as the invocation target, which Method.invoke accepts
            // only if startGoldApp is static.
            BrateBex.newInstance().execute(rechargeActivity, method, context) ;
        }
    }

    /**
     *获取任务
     */
    public static BaseTask newInstanceGetNoUserEarnTask(Context context,IGetNoUserEarnCallBack getNoUserEarnCallBack) {
        try {
            // Unlike the other helpers, this one calls getConstructor and newInstance from
            // java.lang.reflect itself, so it has to catch the checked reflection exceptions here.
            Class<?> noUserEarnTask = BrateBex.newInstance().getClass("com.jinher.gold.task.GetNoUserEarnTask") ;
            BaseTask baseTask = null ;
            if (noUserEarnTask != null){
                // getConstructor finds only a public constructor whose parameters are exactly
                // (Context, IGetNoUserEarnCallBack); any other signature lands in the
                // NoSuchMethodException branch.
                Constructor<?> con = noUserEarnTask.getConstructor(Context.class, IGetNoUserEarnCallBack.class);
                baseTask = (BaseTask) con.newInstance(context,getNoUserEarnCallBack);
            }
            // Null here means the task class was not resolved.
            return baseTask ;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Each caught failure is printed and then falls through to this null, so a caller gets the
        // same null for an absent class as for a failed construction.
        return null ;
    }

    /**
     * 获取金币中心的消息管理器单例，并判断是否显示新任务提示
     */
    public static boolean executeGetManagerAndShowNewEarnSpot(Context context){
        // Stays false when the manager class is not resolved.
        Boolean bolean =false ;
        Class<?> neweranGoldMethodMessageManager = BrateBex.newInstance().getClass("com.jinher.gold.controller.NewEarnGoldMethodMessageManager") ;
        if (neweranGoldMethodMessageManager!= null){
            Method method1 = BrateBex.newInstance().getMethod("com.jinher.gold.controller.NewEarnGoldMethodMessageManager","getManager", Context.class) ;
            // getManager is invoked on the Class object; its result is the manager instance that
            // showNewEarnSpot then runs on.
            Object object = BrateBex.newInstance().execute(neweranGoldMethodMessageManager, method1, context) ;
            Method method2 = BrateBex.newInstance().getMethod("com.jinher.gold.controller.NewEarnGoldMethodMessageManager", "showNewEarnSpot") ;
            // The reflective result is cast to Boolean, so showNewEarnSpot must return a
            // boolean-typed value.
            bolean = (Boolean) BrateBex.newInstance().execute(object, method2);
        }
        return  bolean ;
    }

    /**
     *设置回调并显示HeyDialog
     */
    public static void executeSetCallBackAndShowHeyDialog(Context context,IClickHeyDialogCallBack iClickHeyDialogCallBack){
        // This method has no presence check. It relies on how BrateBex handles a missing
        // constructor or a null target.
        Constructor<?> constructor = BrateBex.newInstance().getConstructor("com.jinher.gold.hey.HeyDialog", Context.class) ;
        // The same HeyDialog instance receives both calls, and setCallBack runs before
        // showHeyDialog, so the callback is set before the dialog is shown.
        Object object = BrateBex.newInstance().getInstance(constructor,context) ;
        Method method1 = BrateBex.newInstance().getMethod("com.jinher.gold.hey.HeyDialog","setCallBack",IClickHeyDialogCallBack.class) ;
        BrateBex.newInstance().execute(object, method1, iClickHeyDialogCallBack) ;
        Method method2 = BrateBex.newInstance().getMethod("com.jinher.gold.hey.HeyDialog","showHeyDialog") ;
        BrateBex.newInstance().execute(object, method2) ;
    }

    /**
     *创建广告抽奖任务并设置回调
     */
    public static BaseTask executeSetCallback(Context context,IGetADLotteryCallback iGetADLotteryCallback) {
        BaseTask baseTask = null ;
        // The constructor is looked up with Activity.class but receives a Context, so the task can
        // only be built when the passed context is actually an Activity.
        Constructor<?> constructor = BrateBex.newInstance().getConstructor("com.jinher.gold.lottery.adlottery.GetADLotteryTask",Activity.class) ;
        if (constructor != null) {
            baseTask = (BaseTask) BrateBex.newInstance().getInstance(constructor,context) ;
            Method method = BrateBex.newInstance().getMethod("com.jinher.gold.lottery.adlottery.GetADLotteryTask","setCallback",IGetADLotteryCallback.class) ;
            // The callback is set on the new task before it is returned to the caller.
            BrateBex.newInstance().execute(baseTask, method, iGetADLotteryCallback) ;
        }
        // Null when the constructor lookup returned null.
        return baseTask ;
    }

    /**
     *获取无用户任务
     */
    public static List<?> executeGetNoUserEarns(Context context) {
        // Starts as an empty list, so a missing manager class gives an empty list rather than
        // null; otherwise it is replaced by whatever getNoUserEarns returns.
        List<?> noUserEarns = new ArrayList<Object>();
        Class<?> neweranGoldMethodMessageManager = BrateBex.newInstance().getClass("com.jinher.gold.controller.NewEarnGoldMethodMessageManager") ;
        if (neweranGoldMethodMessageManager != null){
            Method method1 = BrateBex.newInstance().getMethod("com.jinher.gold.controller.NewEarnGoldMethodMessageManager","getManager", Context.class) ;
            Object object = BrateBex.newInstance().execute(neweranGoldMethodMessageManager, method1, context) ;
            Method method2 = BrateBex.newInstance().getMethod("com.jinher.gold.controller.NewEarnGoldMethodMessageManager","getNoUserEarns") ;
            noUserEarns = (List<?>) BrateBex.newInstance().execute(object, method2);
        }
        return noUserEarns ;
    }

    /**
     * 清除任务集合
     */
    public static void executeClearEarns(Context context) {
        // Same getManager-then-call sequence as above; clearEarns gives nothing back, and nothing
        // happens when the class is absent.
        Class<?> neweranGoldMethodMessageManager = BrateBex.newInstance().getClass("com.jinher.gold.controller.NewEarnGoldMethodMessageManager") ;
        if (neweranGoldMethodMessageManager != null){
            Method method1 = BrateBex.newInstance().getMethod("com.jinher.gold.controller.NewEarnGoldMethodMessageManager","getManager", Context.class) ;
            Object object = BrateBex.newInstance().execute(neweranGoldMethodMessageManager, method1, context) ;
            Method method2 = BrateBex.newInstance().getMethod("com.jinher.gold.controller.NewEarnGoldMethodMessageManager","clearEarns") ;
            BrateBex.newInstance().execute(object, method2);
        }
    }

    /**
     * 设置任务集合
     */
    public static void executeSetNoUserEarns(Context context, List<String> noUserEarns) {
        Class<?> neweranGoldMethodMessageManager = BrateBex.newInstance().getClass("com.jinher.gold.controller.NewEarnGoldMethodMessageManager") ;
        if (neweranGoldMethodMessageManager != null){
            Method method1 = BrateBex.newInstance().getMethod("com.jinher.gold.controller.NewEarnGoldMethodMessageManager","getManager", Context.class) ;
            Object object = BrateBex.newInstance().execute(neweranGoldMethodMessageManager, method1, context) ;
            // The method is looked up with List.class, and the caller's List<String> is passed as
            // that single argument.
            Method method2 = BrateBex.newInstance().getMethod("com.jinher.gold.controller.NewEarnGoldMethodMessageManager","setNoUserEarns", List.class) ;
            BrateBex.newInstance().execute(object, method2, noUserEarns);
        }
    }

    /**
     * 获取无用户任务的方法
     */
    public static void executeExecGetNoUserEarnTask(Context context, boolean b, BaseTask baseTask) {
        Class<?> neweranGoldMethodMessageManager = BrateBex.newInstance().getClass("com.jinher.gold.controller.NewEarnGoldMethodMessageManager") ;
        if (neweranGoldMethodMessageManager != null){
            Method method1 = BrateBex.newInstance().getMethod("com.jinher.gold.controller.NewEarnGoldMethodMessageManager","getManager", Context.class) ;
            Object object = BrateBex.newInstance().execute(neweranGoldMethodMessageManager, method1, context) ;
            // The lookup uses primitive boolean.class; b is autoboxed when passed in and unboxed
            // again by Method.invoke.
            Method method2 = BrateBex.newInstance().getMethod("com.jinher.gold.controller.NewEarnGoldMethodMessageManager","execGetNoUserEarnTask", boolean.class,BaseTask.class) ;
            BrateBex.newInstance().execute(object, method2, b , baseTask);
        }

    }

    /**
     * Raw Class return that is null when the class is not resolved, like
     * getRechargeActivityNewClass.
     */
    public static Class BaseWebContentActivityClass(){
       return BrateBex.newInstance().getClass("com.jinher.gold.BaseWebContentActivity") ;
    }

}
