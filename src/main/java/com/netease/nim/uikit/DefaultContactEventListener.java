/*
 * Implements ContactEventListener with avatar-click, item-click and long-click handlers that
 * ignore their context and account, so contact events routed here have no effect.
 */
package com.netease.nim.uikit;

import android.content.Context;

import com.netease.nim.uikit.contact.ContactEventListener;

public class DefaultContactEventListener implements ContactEventListener {

    @Override
    public void onAvatarClick(Context context, String account) {

    }

    @Override
    public void onItemClick(Context context, String account) {
    }

    @Override
    public void onItemLongClick(Context context, String account) {

    }
}
