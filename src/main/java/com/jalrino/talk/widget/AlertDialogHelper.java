/*
 * Shows a two-button AppCompat alert through one shared instance. The dialog is not cancelable, so
 * only its buttons close it, and each button runs the listener passed for it.
 */
package com.jalrino.talk.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

/**
 * Two-button alert. As in BaseActivity's dialogs, an empty button label falls back to the
 * default "确定" / "取消" text; an empty title shows none.
 */
public final class AlertDialogHelper {

    private static final AlertDialogHelper INSTANCE = new AlertDialogHelper();

    private AlertDialogHelper() {
    }

    public static AlertDialogHelper getInstance() {
        return INSTANCE;
    }

    public void showDialog(Activity activity, String title, String message,
                           String positiveText, DialogInterface.OnClickListener positive,
                           String negativeText, DialogInterface.OnClickListener negative) {
        // A null or finishing activity returns silently: no dialog appears and neither listener is
        // ever called.
        if (activity == null || activity.isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(TextUtils.isEmpty(positiveText) ? "确定" : positiveText, positive)
                .setNegativeButton(TextUtils.isEmpty(negativeText) ? "取消" : negativeText, negative);
        // The title is only set when non-empty, so the dialog shows the message alone.
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        builder.show();
    }
}
