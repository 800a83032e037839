/*
 * Resolves the market activity class by name and invokes its startJHMarket(Context) method
 * reflectively; callers get the class from getJHMarketActivityClass and pass it into
 * executeStartJHMarket.
 */
package com.BrateBex;

import android.content.Context;

import com.jh.brateBex.BrateBex;

import java.lang.reflect.Method;

public class JHMarketReflection {


    /**
     *返回JHMarketActivity类
     */
    public static Class<?> getJHMarketActivityClass(){
       return  BrateBex.newInstance().getClass("com.jh.jhmarketcomponent.activity.JHMarketActivity") ;
    }

    /**
     *启动JHMarketActivity
     */
    public static void executeStartJHMarket(Class<?> clazz , Context context){
        // The Method is resolved by name independently of clazz, which serves only as the
        // invocation target and is not null-checked here.
        Method method = BrateBex.newInstance().getMethod("com.jh.jhmarketcomponent.activity.JHMarketActivity","startJHMarket", Context.class) ;
        BrateBex.newInstance().execute(clazz, method, context) ;
    }



}
