package com.netease.nim.uikit.session;

import android.app.Activity;
import android.content.Intent;

/**
 * Per-conversation customisation of the chat screen. The base handles no activity result.
 */
public class SessionCustomization {

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
