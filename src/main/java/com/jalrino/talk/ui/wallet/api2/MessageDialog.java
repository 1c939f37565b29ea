package com.jalrino.talk.ui.wallet.api2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows a pay error the user has to acknowledge (e.g. code 4040, a pay limit reached): the server
 * message in a dialog with one button.
 */
public class MessageDialog {

    public static void showMessage(Context context, String code, String message) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(TextUtils.isEmpty(message) ? code : message)
                .setPositiveButton("确定", null)
                .show();
    }
}
