/*
 * Decides from a business type code whether an action may go ahead, opening PhysicalAuthActivity
 * on the current activity in some cases. For the default type it caches a per-account flag in
 * AppPrefs; the first call asks WalletApi, returns false at once and reports later through
 * AuthCallback, while later calls answer from the cache.
 */
package com.jalrino.talk.utils;

import android.text.TextUtils;

import com.jalrino.common.baseapp.AppActivityStack;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.account.HttpApi;
import com.jalrino.talk.ui.member.activity.PhysicalAuthActivity;
import com.jalrino.talk.ui.wallet.api2.WalletApi;
import com.netease.nim.uikit.UserCache;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;

/**
 * 实名认证校验，未认证则进行認證
 */
public class PhysicalAuthChecker {

    private static PhysicalAuthChecker instance;

    public static PhysicalAuthChecker getInstance() {
        if (instance == null) {
            synchronized (PhysicalAuthChecker.class) {
                if (instance == null) {
                    instance = new PhysicalAuthChecker();
                }
            }
        }
        return instance;
    }

    public interface AuthCallback {
        void onAuthorized();
        void onUnauthorized();
        void onAuthRequired();
    }

    /**
     * 默认检查
     */
    public boolean checkAuth(AuthCallback callback) {
      // Uses the code "20026", the one branch that consults and caches the account's flag.
      return   checkAuth( "20026",callback);
    }
    public boolean checkAuth(String bizAuthType, AuthCallback callback) {
        // For "20025" the method always opens the activity and returns false, without calling the
        // callback.
        if (TextUtils.equals("20025", bizAuthType)) {
            openAuthActivity();
            return false;
        }
        if (TextUtils.equals("20026", bizAuthType)) {
            // The cache key joins "Auth" with the current account, so each account keeps its own
            // entry.
            String auth = AppPrefs.getExString("Auth" + UserCache.getAccount());
            if (TextUtils.isEmpty(auth)){
                // Shows a progress dialog on the current activity while the query runs.
                DialogMaker.showProgressDialog(AppActivityStack.getInstance().currentActivity(), "加载中...",false);
                WalletApi.queryAuthStatus(new HttpApi.ResultCallback<Boolean>()  {
                    @Override
                    public void onSuccess(Boolean data) {
                        // Stores "true" or "false", which later calls read back with
                        // Boolean.parseBoolean.
                        AppPrefs.setExString("Auth"+UserCache.getAccount(),data+"");
                        if ( data) {
                            openAuthActivity();
                        }
                        if (callback != null) {
                            if (data) {
                                callback.onAuthorized();
                            } else {
                                callback.onUnauthorized();
                            }
                        }
                    }
                    @Override
                    public void onFailed(String code, String msg) {
                        ToastUtils.show(msg);
                        if (callback != null) {
                            callback.onAuthRequired();
                        }
                    }
                });
                // Returns false at once; the real outcome reaches only the callback.
                return false;
            }else {
                boolean data = Boolean.parseBoolean(auth);
                if ( data) {
                    openAuthActivity();
                }
                // A cached "true" opens the activity and returns false; "false" or an unparsable
                // value returns true, and the callback is not called.
                return !data;
            }
        } else {
            // Any other code, including null, returns true.
            return true;
        }
    }

    private void openAuthActivity() {
        if (AppActivityStack.getInstance().currentActivity()!=null) {
            PhysicalAuthActivity.start(AppActivityStack.getInstance().currentActivity(),false);
        }
    }

}
