package com.jalrino.talk.widget;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/** Plain tip and confirm dialogs. */
public final class CommonDialogHelper {

    private static final CommonDialogHelper INSTANCE = new CommonDialogHelper();

    private CommonDialogHelper() {
    }

    public static CommonDialogHelper getInstance() {
        return INSTANCE;
    }

    /** A message with a single button that just closes the dialog. */
    public void showTipDialog(Activity activity, String title, String message, String button) {
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null)
                .show();
    }

    /** A message with a negative and a positive button and their listeners (either may be null). */
    public void showConfirmDialog(Activity activity, String title, String message,
                                  String negativeText, DialogInterface.OnClickListener negative,
                                  String positiveText, DialogInterface.OnClickListener positive) {
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeText, negative)
                .setPositiveButton(positiveText, positive)
                .show();
    }
}
