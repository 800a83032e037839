/*
 * Resolves the account manager activity class from its fully qualified name string through
 * BrateBex and returns it as a Class object.
 */
package com.BrateBex;

import com.jh.brateBex.BrateBex;

/**
 * 账户管理
 *
 */
public class AccountManagerReflection {

    /**
     * 获取AccountManagerActivity.class
     *
     * @return
     */
    public static Class<?> getAccountManagerActivityClass() {
        return BrateBex.newInstance().getClass("com.jh.accountmanager.AccountManagerActivity");
    }


}
