/*
 * Opens the face-verification screen through its parent's intent builder, with its own class as
 * the target.
 */
package com.jalrino.talk.ui.member.activity;

import android.app.Activity;

import com.jalrino.talk.ui.personal.activity.CxAuthenticationStateActivity;

/**
 * 实名认证（刷脸）页，由实名校验（PhysicalAuthChecker）在业务要求认证时打开；流程与
 * 实名认证状态页相同，认证完成后关闭。
 */
public class PhysicalAuthActivity extends CxAuthenticationStateActivity {

    public static void start(Activity activity, boolean authed) {
        // A null activity is ignored, so callers need no null check.
        if (activity == null) {
            return;
        }
        // The last two arguments are always false and null here; only authed comes from the
        // caller.
        activity.startActivity(newIntent(activity, PhysicalAuthActivity.class, authed, false, null));
    }
}
