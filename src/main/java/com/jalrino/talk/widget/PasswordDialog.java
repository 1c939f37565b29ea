/*
 * Wraps a Dialog holding a title, a crashNumber line, a password input, an error hint and a close
 * button, and exposes those views to callers. The constructor inflates the layout, sizes the
 * window and wires the close button. show opens the dialog and, 200 ms later, focuses the input
 * and asks for the soft keyboard. The listener setters forward to the Dialog, and clearPassword
 * empties the input on the main thread.
 */
package com.jalrino.talk.widget;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalrino.talk.R;
import com.jalrino.talk.app.AppApplication;
import com.jalrino.talk.utils.BaseUtil;

import i.p.a.ScreenInfo;

public class PasswordDialog {
    private Dialog       dialog;
    private View         dialogView;
    public TextView getTitleView() {
        return titleView;
    }

    TextView titleView;
    PayPsdInputView passwordInput;
    public TextView getCrashNumberView() {
        return crashNumberView;
    }

    TextView crashNumberView;
    TextView errorHintView;

    ImageButton closeButton;   // 关闭按钮

    public PayPsdInputView getPasswordInput() {
        return passwordInput;
    }


    public ImageButton getCloseButton() {
        return closeButton;
    }

    public PasswordDialog(final Context context, String title, String crashNumber) {
        dialog = new Dialog(context, R.style.bottomDialogStyle);
        dialogView = View.inflate(context, R.layout.layout_password_popupwindow, null);
        dialog.setContentView(dialogView);


        // These lookups rely on the ids existing in layout_password_popupwindow; the password
        // field must be a PayPsdInputView or the cast fails.
        closeButton = (ImageButton) dialogView.findViewById(R.id.imb_close);
        passwordInput = (PayPsdInputView) dialogView.findViewById(R.id.edt_password);
        titleView = (TextView)dialogView.findViewById(R.id.red_title);
        crashNumberView = (TextView)dialogView.findViewById(R.id.txt_crash_number);
        errorHintView = (TextView)dialogView.findViewById(R.id.txt_error_hint);


        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // Width is the value of ScreenInfo.of(context).getScreenWidth() minus 314dp converted to
        // pixels; the height follows the content.
        lp.width = (int) (ScreenInfo.of(context).getScreenWidth() - BaseUtil.dpToPx(314, context));  // 宽度
        lp.gravity = Gravity.CENTER;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  // 高度

        dialogWindow.setAttributes(lp);


        titleView.setText(title);
        crashNumberView.setText(crashNumber);

        // The close button calls dismiss, so a listener from setOnDismissListener runs but one
        // from setOnCancelListener does not.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Outside touches do not close the dialog; the close button and the back key still do.
        dialog.setCanceledOnTouchOutside(false);

    }

    /**
     * 关闭窗口
     */
    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 窗口是否显示中
     *
     * @return 已显示，true；未显示，false
     */
    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        } else {
            return false;
        }
    }

    /**
     * 显示窗口
     */
    public void show() {
        // A second call while the dialog is showing does nothing.
        if (!isShowing() && dialog != null) {
            dialog.show();
            //设置自动弹出输入框

            if (passwordInput != null){
                // Focus and the keyboard are requested 200 ms after show rather than at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //获取焦点
                        InputMethodManager manager = (InputMethodManager) passwordInput.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
                        // A view must be focusable in touch mode for requestFocus to take effect
                        // on a touch device; SHOW_IMPLICIT asks for the keyboard without forcing
                        // it.
                        passwordInput.setFocusable(true);
                        passwordInput.setFocusableInTouchMode(true);
                        passwordInput.requestFocus();
                        manager.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 200);
            }
        }
    }

    /**
     * Fires on the back key or cancel(), not on the close button.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener){
        if (dialog != null){
            dialog.setOnCancelListener(listener);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener){
    if (dialog != null){
        dialog.setOnDismissListener(listener);
        }
    }
    public void setOnShowListener(DialogInterface.OnShowListener listener){
        if (dialog != null){
            dialog.setOnShowListener(listener);
        }
    }

    /**
     * Replaces the hint text; an empty string clears it.
     */
    public void setErrorHint(String text){
        if (errorHintView != null){
            errorHintView.setText(text);
        }
    }

    public void clearPassword(){
        if (passwordInput != null)
            if (passwordInput != null) {
                // Views may only be changed on the main thread, so calls from other threads are
                // posted to the application's main looper.
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    passwordInput.setText("");
                } else {
                    Handler mHandler = new Handler(AppApplication.getInstance().getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            passwordInput.setText("");
                        }
                    });
                }
            }
    }
}
