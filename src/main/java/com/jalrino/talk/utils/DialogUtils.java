/*
 * Shows framework AlertDialogs for item lists, confirmations, custom views and single-button
 * notices. The button dialogs are shown only when the context is an Activity that is not
 * finishing. Once a dialog is shown, its message text is recolored by reading the dialog's private
 * mAlert controller and its mMessageView field through reflection, and its buttons get app colors.
 * A missing field or an access failure is printed, and the message keeps its default color.
 */
package com.jalrino.talk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrino.talk.R;

import java.lang.reflect.Field;

public class DialogUtils {

    /**
     * Same as the titled version, with a fixed default title.
     */
    public static void showChoiceDialog(Context ctx, String[] array, DialogInterface.OnClickListener listener) {
        showTitledChoiceDialog(ctx, "选择", array, listener);
    }

    /**
     * An empty or null title omits the title bar. The listener's which argument is the index of
     * the tapped item in array.
     */
    public static void showTitledChoiceDialog(Context ctx, String title, String[] array, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
        if (!TextUtils.isEmpty(title)) {
            alert.setTitle(title);
        }
        alert.setItems(array, listener);
        alert.show();
    }

    /**
     * The negative button gets a listener that does nothing, so tapping it only closes the dialog,
     * since AlertDialog buttons dismiss the dialog after their listener runs.
     */
    public static void showConfirmDialog(Context context, String title, String msg, String negativeS,
                                         String positiveS, final DialogInterface.OnClickListener positiveListener) {
        showDualButtonDialog(context, title, msg, negativeS, positiveS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, positiveListener);
    }

    public static void showDualButtonDialog(Context context, String title, String msg, String negativeS, String positiveS,
                                            DialogInterface.OnClickListener negativeListener,
                                            DialogInterface.OnClickListener positiveListener) {
        AlertDialog alertDialog = null;
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context).setTitle(title).setMessage(msg);
        // A button whose label is null or empty is not added at all.
        if (!TextUtils.isEmpty(negativeS)) {
            builder.setNegativeButton(negativeS, negativeListener);
        }
        if (!TextUtils.isEmpty(positiveS)) {
            builder.setPositiveButton(positiveS, positiveListener);
        }
        alertDialog = builder.create();
        if (alertDialog != null) {
            alertDialog.setCanceledOnTouchOutside(false);
            // Neither outside touches nor the back key dismiss this dialog, so the added buttons
            // are the way to close it.
            alertDialog.setCancelable(false);

            // Dialogs from a non-Activity context or a finishing Activity are built but never
            // shown, and the method then returns before any styling.
            if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                alertDialog.show();
            }
        }
        // The views below only exist once the dialog has been shown
        if (!alertDialog.isShowing()) {
            return;
        }

        // Change the style of messages
        try {
            // Reads the private controller and its message view by field name, so this styling
            // depends on the platform keeping those names. Failures fall to the catches below.
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(alertDialog);
            Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView) mMessage.get(mAlertController);
            // Uses the secondary text color, matching the negative button.
            mMessageView.setTextColor(ContextCompat.getColor(context, R.color.im_text_secondary));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // getButton returns null for a button that was not added, so such a button is skipped.
        Button bt1 = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (bt1 != null) {
            bt1.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }
        Button bt2 = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (bt2 != null) {
            bt2.setTextColor(context.getResources().getColor(R.color.im_text_secondary));
        }
    }

    /**
     * Wraps view with fixed fallback labels when negativeS or positiveS is empty, so both buttons
     * always exist and are recolored without null checks. The back key can still cancel this
     * dialog, because only outside touches are blocked.
     */
    public static void showCustomViewDialog(Context context, String title, View view, String negativeS, String positiveS, DialogInterface.OnClickListener positiveListener) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context).setView(view).setNegativeButton(TextUtils.isEmpty(negativeS) ? "取消" : negativeS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setPositiveButton(TextUtils.isEmpty(positiveS) ? "确定" : positiveS, positiveListener);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        AlertDialog alertDialog = builder.create();
        if (alertDialog != null) {
            alertDialog.setCanceledOnTouchOutside(false);

            if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                alertDialog.show();
            }
        }
        // The views below only exist once the dialog has been shown
        if (!alertDialog.isShowing()) {
            return;
        }

        // Change the style of messages
        try {
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(alertDialog);
            Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView) mMessage.get(mAlertController);
            mMessageView.setTextColor(ContextCompat.getColor(context, R.color.im_text_secondary));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        Button bt1 = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        bt1.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        Button bt2 = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        bt2.setTextColor(context.getResources().getColor(R.color.im_text_secondary));
    }

    /**
     * Builds a notice with only a negative button, labelled negativeS or a fixed fallback. Outside
     * touches do not close it, but the back key does.
     */
    public static void showCancelableDialog(Context context, String title, String msg, String negativeS,
                                            DialogInterface.OnClickListener negativeListener) {
        AlertDialog alertDialog = null;
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setNegativeButton(TextUtils.isEmpty(negativeS) ? "取消" : negativeS, negativeListener);
        alertDialog = builder.create();
        if (alertDialog != null) {
            alertDialog.setCanceledOnTouchOutside(false);
            if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                alertDialog.show();
            }
        }
        // The views below only exist once the dialog has been shown
        if (!alertDialog.isShowing()) {
            return;
        }

        // Change the style of messages
        try {
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(alertDialog);
            Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView) mMessage.get(mAlertController);
            mMessageView.setTextColor(ContextCompat.getColor(context, R.color.im_text_secondary));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // The only button is the negative one, so it takes the primary color that the other
        // dialogs give their positive button.
        Button bt1 = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        bt1.setTextColor(context.getResources().getColor(R.color.colorPrimary));
    }
}
