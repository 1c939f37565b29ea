package com.jalrino.talk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;

/**
 * Bottom action sheet shown on a long press in the media preview: scan QR code, save, forward,
 * edit and cancel. A tap hands the action to whichever listener the caller set
 * (extChooseListener, actions or actionListener); the listeners dismiss the sheet themselves,
 * cancel dismisses it here.
 */
public class BottomImgExtDialog extends Dialog {

    /** Actions of the sheet as the preview screen and its long-press handlers implement them. */
    public interface BottomDialogActions {
        default void onScanQrCode() {
        }

        /** Same action as onScanQrCode; the sheet calls this one. */
        default void onScanQrcode() {
            onScanQrCode();
        }

        void onSave();

        default void onShare() {
        }

        /** Forwarding the media is sharing it to a chat; the sheet calls this one. */
        default void onForward() {
            onShare();
        }

        void edit();
    }

    public interface OnExtChooseListener {
        void onScanQrcode();

        void onSave();

        void onForward();

        void edit();
    }

    public BottomDialogActions actions;
    public BottomDialogActions actionListener;
    public OnExtChooseListener extChooseListener;

    /** The message whose media the sheet acts on. */
    private final QueryMessageBean message;

    public BottomImgExtDialog(Context context, int themeResId, QueryMessageBean message) {
        super(context, themeResId);
        this.message = message;
    }

    public QueryMessageBean getMessage() {
        return message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(item("扫描二维码", v -> scan()));
        root.addView(item("保存", v -> save()));
        root.addView(item("转发", v -> forward()));
        root.addView(item("编辑", v -> edit()));
        View gap = new View(getContext());
        gap.setBackgroundColor(0xFFF2F2F2);
        root.addView(gap, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(8)));
        root.addView(item("取消", v -> dismiss()));
        setContentView(root);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    private TextView item(String text, View.OnClickListener click) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(0xFF333333);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52)));
        tv.setOnClickListener(click);
        return tv;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    private BottomDialogActions dialogActions() {
        return actions != null ? actions : actionListener;
    }

    private void scan() {
        if (extChooseListener != null) extChooseListener.onScanQrcode();
        else if (dialogActions() != null) dialogActions().onScanQrcode();
    }

    private void save() {
        if (extChooseListener != null) extChooseListener.onSave();
        else if (dialogActions() != null) dialogActions().onSave();
    }

    private void forward() {
        if (extChooseListener != null) extChooseListener.onForward();
        else if (dialogActions() != null) dialogActions().onForward();
    }

    private void edit() {
        if (extChooseListener != null) extChooseListener.edit();
        else if (dialogActions() != null) dialogActions().edit();
    }
}
