/*
 * Shows a centered, non-cancelable confirmation dialog with an optional title, icon and
 * supplementary line, and one or two buttons. Setters only store values and return the dialog for
 * chaining. refreshViews copies those values onto the views in onCreate and again after every
 * show, so values changed while the dialog is visible appear on the next show. Clicks on the
 * buttons and on the supplementary line are forwarded to ButtonCallback and do not dismiss the
 * dialog, so the callback decides when to close it.
 */
package com.jalrino.talk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrino.talk.R;

public class ConfirmDialog extends Dialog {
    /**
     * Public and read at click time, so it can be replaced at any moment; when it is null, clicks
     * do nothing.
     */
    public ButtonCallback listener;

    private Button negativeBtn;  // 控件变量：取消按钮
    private Button positiveBtn;  // 控件变量：确定按钮
    private TextView titleTv;    // 控件变量：标题文本
    private TextView messageTv;  // 控件变量：内容文本
    private TextView privacyTv;  // 控件变量：补充说明文本
    private ImageView imageView;  // 图标控件
    private View divider;         // 按钮之间的分隔线，隐藏取消按钮时一并隐藏
    private String message;
    private String negativeText;
    private String title;
    private String positiveText;
    private String privacyText;
    /**
     * -1 marks no icon; any other value is passed to setImageResource.
     */
    private int iconRes = -1; // 默认不显示
    private boolean hideNegative = false;

    public ConfirmDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    /**
     * Requires bindViews to have run first, since it dereferences the bound views.
     */
    private void bindListeners() {
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPositiveClick();
            }
        });

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onNegativeClick();
            }
        });

        privacyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPrivacyClick();
            }
        });
    }

    private void bindViews() {
        negativeBtn = (Button) findViewById(R.id.negtive);
        positiveBtn = (Button) findViewById(R.id.positive);
        titleTv = (TextView) findViewById(R.id.title);
        messageTv = (TextView) findViewById(R.id.message); // 内容
        privacyTv = (TextView) findViewById(R.id.privacy); // 补充说明
        imageView = (ImageView) findViewById(R.id.image);
        divider = findViewById(R.id.column_line); // 按钮之间的分隔线
    }

    /**
     * Each optional part is shown or hidden on every call, so clearing a field before a later show
     * hides that part again.
     */
    private void refreshViews() {
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        } else {
            titleTv.setVisibility(View.GONE);
        }

        // An empty message leaves the text already in the layout, and the message view is never
        // hidden.
        if (!TextUtils.isEmpty(message)) {
            messageTv.setText(message);
        }
        // The supplementary line is hidden when it is empty, which also makes onPrivacyClick
        // unreachable.
        if (!TextUtils.isEmpty(privacyText)) {
            privacyTv.setVisibility(View.VISIBLE);
            privacyTv.setText(privacyText);
        } else {
            privacyTv.setVisibility(View.GONE);
        }

        // An empty or null label falls back to 确定 here and to 取消 for the negative button.
        if(!TextUtils.isEmpty(positiveText)){
            positiveBtn.setText(positiveText);
        }else{
            positiveBtn.setText("确定");
        }

        if(!TextUtils.isEmpty(negativeText)){
            negativeBtn.setText(negativeText);
        }else{
            negativeBtn.setText("取消");
        }

        // 处理图标显示
        if (iconRes != -1) {
            imageView.setImageResource(iconRes);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }

        // 处理取消按钮的隐藏逻辑
        if (hideNegative) {
            divider.setVisibility(View.GONE);
            negativeBtn.setVisibility(View.GONE);
        } else {
            negativeBtn.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
    }

    /***
     * 监听器
     */
    public ConfirmDialog setListener(ButtonCallback listener) {
        this.listener = listener;
        return this;
    }

    /***
     * 对话框内容
     */
    public String getMessage() {
        return message;
    }

    /****
     *确定 按钮文本
     */
    public ConfirmDialog setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    /***
     *补充说明文本
     */
    public ConfirmDialog setPrivacyText(String privacyText) {
        this.privacyText = privacyText;
        return this;
    }

    /***
     * 对话框标题
     */
    public ConfirmDialog setTitleText(String title) {
        this.title = title;
        return this;
    }
    /***
     * 对话框标题
     */
    public String getTitle() {
        return title;
    }

    public boolean isHideNegative() {
        return hideNegative;
    }

    /**
     * setContentView must precede bindViews, and bindViews must precede refreshViews and
     * bindListeners. The width comes from a dimension resource and the height wraps the content.
     * Neither a back press nor an outside touch can close it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog_layout); // 对话框 布局 文件
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.width = (int) getContext().getResources().getDimension(R.dimen.x857);// 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        this.setCanceledOnTouchOutside(false); // 点击其他地方不隐藏对话框
        this.setCancelable(false); // 不可取消
        bindViews();
        refreshViews();
        bindListeners();
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first call, so the views exist before refreshViews
        // reapplies the current fields.
        super.show();
        refreshViews();
    }

    /***
     * 对话框内容
     */
    public ConfirmDialog setMessage(String message) {
        this.message = message;
        return this;
    }


    /***
     * 取消按钮文本
     */

    public ConfirmDialog setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public  String getNegativeText(){
        return negativeText;
    }
    public String getPositiveText() {
        return positiveText;
    }

    public String getPrivacyText() {
        return privacyText;
    }

    /**
     * 弹窗顶部的图标资源ID
     */
    public int getIconRes() {
        return iconRes;
    }

    public ConfirmDialog setHideNegative(boolean hideNegative) {
        this.hideNegative = hideNegative;
        return this;
    }

    /**
     * 设置弹窗顶部的图标资源ID
     */
    public ConfirmDialog setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }


    /**
     * All three methods must be implemented, even when the supplementary line is never shown.
     */
    public interface ButtonCallback {
        public void onPositiveClick();

        public void onNegativeClick();

        public void onPrivacyClick();
    }
}
