package com.jalrino.tablayout.utils;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.jalrino.tablayout.widget.MsgView;

/**
 * Shows a count or a dot on a {@link MsgView}.
 */
public class MsgViewUtil {

    private MsgViewUtil() {
    }

    /**
     * num &lt;= 0 shows a 5dp dot without text; 1 to 9 an 18dp circle with the number; 10 to 99 an
     * 18dp high pill with the number; more than 99 the pill with "99+".
     */
    public static void show(MsgView msgView, int num) {
        if (msgView == null) {
            return;
        }
        ViewGroup.LayoutParams lp = msgView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        DisplayMetrics dm = msgView.getResources().getDisplayMetrics();
        msgView.setVisibility(View.VISIBLE);
        if (num <= 0) {
            msgView.setStrokeWidth(0);
            msgView.setText("");
            msgView.setPadding(0, 0, 0, 0);
            lp.width = (int) (5 * dm.density);
            lp.height = (int) (5 * dm.density);
        } else {
            lp.height = (int) (18 * dm.density);
            if (num < 10) {
                lp.width = (int) (18 * dm.density);
                msgView.setPadding(0, 0, 0, 0);
                msgView.setText(String.valueOf(num));
            } else {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                msgView.setPadding((int) (6 * dm.density), 0, (int) (6 * dm.density), 0);
                msgView.setText(num < 100 ? String.valueOf(num) : "99+");
            }
        }
        msgView.setLayoutParams(lp);
    }
}
