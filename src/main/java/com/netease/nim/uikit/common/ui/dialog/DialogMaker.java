package com.netease.nim.uikit.common.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows and hides the one shared progress dialog. A new show on another context replaces the
 * old dialog. Contexts that cannot host a window (the application, a finishing activity) get
 * no dialog, and both calls may come from any thread.
 */
public class DialogMaker {

    private static EasyProgressDialog progressDialog;
    /** The context the current dialog was made for (Dialog.getContext() wraps it). */
    private static Context dialogContext;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static EasyProgressDialog showProgressDialog(Context context, String message) {
        return showProgressDialog(context, null, message, true, null);
    }

    public static EasyProgressDialog showProgressDialog(Context context, String message, boolean cancelable) {
        return showProgressDialog(context, null, message, cancelable, null);
    }

    public static EasyProgressDialog showProgressDialog(final Context context, String title, final String message,
                                                        final boolean cancelable,
                                                        final DialogInterface.OnCancelListener listener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(() -> showProgressDialog(context, title, message, cancelable, listener));
            return progressDialog;
        }
        Activity activity = findActivity(context);
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return progressDialog;
        }
        if (progressDialog == null) {
            progressDialog = new EasyProgressDialog(context, message);
            dialogContext = context;
        } else if (dialogContext != context) {
            // The old dialog may belong to an activity that is gone; it is replaced.
            dismissProgressDialog();
            progressDialog = new EasyProgressDialog(context, message);
            dialogContext = context;
        } else {
            progressDialog.setMessage(message);
        }
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(listener);
        try {
            progressDialog.show();
        } catch (RuntimeException e) {
            progressDialog = null;
            dialogContext = null;
        }
        return progressDialog;
    }

    public static void dismissProgressDialog() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(DialogMaker::dismissProgressDialog);
            return;
        }
        EasyProgressDialog dialog = progressDialog;
        progressDialog = null;
        dialogContext = null;
        if (dialog == null) {
            return;
        }
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (RuntimeException ignored) {
            // the window may already be gone with its activity
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
