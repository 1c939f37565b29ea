/*
 * Subclasses SessionCustomization for one-to-one chat; its only override passes onActivityResult
 * unchanged to the superclass, so behaviour matches the base class.
 */
package com.netease.nim.uikit;

import android.app.Activity;
import android.content.Intent;

import com.netease.nim.uikit.session.SessionCustomization;

/**
 * 点对点聊天界面定制化示例
 */

public class DefaultP2PSessionCustomization extends SessionCustomization {

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
    }
}
