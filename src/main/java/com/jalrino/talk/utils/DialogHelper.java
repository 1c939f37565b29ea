/*
 * Static helpers that build and show AlertDialogs for list choices, confirmations, custom views
 * and a single-button notice. The confirm, view and cancelable helpers share one path: build the
 * dialog, restrict dismissal, show it only when the context is an Activity that is not finishing,
 * and return early if it is not showing. Once shown, they use reflection to recolor the message
 * text and then recolor the buttons. The reflection runs only after show, because the views are
 * created then.
 */
package com.jalrino.talk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrino.talk.R;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;

import java.lang.reflect.Field;

public class DialogHelper {

    /**
     * 列表选择对话框
     */
    public static void showChoiceDialog(Context context, String[] items, DialogInterface.OnClickListener clickLinstener) {
        // Always uses the fixed title "选择" and passes the items and listener through.
        showListDialog(context, "选择", items, clickLinstener);
    }

    /**
     * 列表选择对话框
     */
    public static void showListDialog(Context context, String tile, String[] items, DialogInterface.OnClickListener clickLinstener) {
        // An empty or null title leaves the dialog without a title bar.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(tile)) {
            builder.setTitle(tile);
        }
        builder.setItems(items, clickLinstener);
        builder.show();
    }

    /**
     * 对话框
     */
    public static void showMessageDialog(Context context, String title, String msg, String stekLable, String btnYesLable, DialogInterface.OnClickListener clickYes) {
        // Passes a do-nothing negative listener, so that button only closes the dialog.
        showConfirmDialog(context, title, msg, stekLable, btnYesLable, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, clickYes);
    }

    /**
     * 确认对话框
     */
    public static void showConfirmDialog(Context context,
                                         String title, String msg,
                                         String stekLable, String btnYesLable,
                                         DialogInterface.OnClickListener clickStek,
                                         DialogInterface.OnClickListener clickYes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg);


        // A button is added only when its label is non-empty, so an empty label gives a dialog
        // without that button.
        if (!TextUtils.isEmpty(stekLable)) {
            builder.setNegativeButton(stekLable, clickStek);
        }
        if (!TextUtils.isEmpty(btnYesLable)) {
            builder.setPositiveButton(btnYesLable, clickYes);
        }
        AlertDialog dialog = builder.create();
        if (null != dialog) {
            // Neither the back key nor a touch outside closes this dialog; only its buttons do.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            // A non-Activity context, or an Activity that is finishing, skips show, and the method
            // then returns early below.
            if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                dialog.show();
            }
        }
        // 未显示时按钮和内容视图尚未创建
        if (!dialog.isShowing()) {
            return;
        }

        try {
            // Reads the private mAlert field and then its mMessageView; if either is missing, the
            // exception is printed and the buttons are still recolored.
            Field field = AlertDialog.class.getDeclaredField("mAlert");
            field.setAccessible(true);
            Object alert = field.get(dialog);
            field = alert.getClass().getDeclaredField("mMessageView");
            field.setAccessible(true);
            TextView tv_message = (TextView) field.get(alert);
            tv_message.setTextColor(ContextCompat.getColor(context, R.color.im_text_secondary));// 修改提示内容的字体颜色
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorPrimary));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.im_text_secondary));
    }

    /**
     * 带view的对话框
     */
    public static void showViewDialog(Context context, String title, View view, String stekLable,
                                      String btnYesLable, DialogInterface.OnClickListener clickYes) {
        // Empty labels fall back to "取消" and "确定", so both buttons are always present; the
        // negative one only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(view)
                .setNegativeButton(TextUtils.isEmpty(stekLable) ? "取消" : stekLable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton(TextUtils.isEmpty(btnYesLable) ? "确定" : btnYesLable, clickYes);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        AlertDialog dialog = builder.create();
        if (null != dialog) {
            // Unlike showConfirmDialog, setCancelable is not called, so the back key can still
            // close this dialog.
            dialog.setCanceledOnTouchOutside(false);
            if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                dialog.show();
            }
        }
        // 未显示时按钮和内容视图尚未创建
        if (!dialog.isShowing()) {
            return;
        }
        try {
            // Same reflective recolor of the message view as in showConfirmDialog.
            Field field = AlertDialog.class.getDeclaredField("mAlert");
            field.setAccessible(true);
            Object alert = field.get(dialog);
            field = alert.getClass().getDeclaredField("mMessageView");
            field.setAccessible(true);
            TextView tv_message = (TextView) field.get(alert);
            tv_message.setTextColor(ContextCompat.getColor(context, R.color.im_text_secondary));// 修改提示内容的字体颜色
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorPrimary));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.im_text_secondary));
    }


    public static void showCancelableDialog(Context context, String title, String msg,
                                            String btnYesLable,
                                            DialogInterface.OnClickListener clickYes) {
        // The only button is the negative one, and it carries clickYes; its label defaults to "取消"
        // when btnYesLable is empty.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(TextUtils.isEmpty(btnYesLable)?"取消":btnYesLable, clickYes);

        AlertDialog dialog = builder.create();
        if (null != dialog) {
            dialog.setCanceledOnTouchOutside(false);
            if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                dialog.show();
            }
        }
        // 未显示时按钮和内容视图尚未创建
        if (!dialog.isShowing()) {
            return;
        }

        try {
            Field field = AlertDialog.class.getDeclaredField("mAlert");
            field.setAccessible(true);
            Object alert = field.get(dialog);
            field = alert.getClass().getDeclaredField("mMessageView");
            field.setAccessible(true);
            TextView tv_message = (TextView) field.get(alert);
            tv_message.setTextColor(ContextCompat.getColor(context, R.color.im_text_secondary));// 修改提示内容的字体颜色
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // Only the negative button is recolored, since it is the only button this dialog has.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Item dialog: one row per item, no title; tapping a row closes the dialog and runs that
     * item's listener.
     */
    public static void showDialog(Context context, DialogOptions options) {
        final java.util.List<DialogOptions.DialogItem> items = options.items;
        String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).title;
        }
        showListDialog(context, null, titles, (dialog, which) -> {
            CustomAlertDialog.onSeparateItemClickListener listener = items.get(which).listener;
            if (listener != null) {
                listener.onClick();
            }
        });
    }

    /**
     * The rows of an item dialog, in the order added.
     */
    public static class DialogOptions {
        final java.util.List<DialogItem> items = new java.util.ArrayList<>();

        public void addItem(DialogItem item) {
            items.add(item);
        }

        public static class DialogItem {
            final String title;
            final CustomAlertDialog.onSeparateItemClickListener listener;

            public DialogItem(String title, CustomAlertDialog.onSeparateItemClickListener listener) {
                this.title = title;
                this.listener = listener;
            }
        }
    }

}
