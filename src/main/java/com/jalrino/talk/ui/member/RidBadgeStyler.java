/*
 * Styles a TextView as a small coloured badge, using the same tone names that RidStatus.toneOf
 * returns. Each call sets background, colours, padding and text again, so one view can be reused
 * as the status changes.
 */
package com.jalrino.talk.ui.member;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrino.talk.R;

/**
 * 按 tone 给 TextView 设置圆角背景与文字颜色，作为状态标签显示；文本为空时隐藏。
 */
public final class RidBadgeStyler {
    private RidBadgeStyler() {
    }

    public static void applyBadge(TextView view, String text, String tone) {
        // Null or empty text only hides the view and leaves its earlier styling untouched.
        if (text == null || text.isEmpty()) {
            view.setVisibility(View.GONE);
            return;
        }
        // Neutral colours are the default, so a null or unknown tone gets them.
        int textColorRes = R.color.rid_badge_neutral_text;
        int bgColorRes = R.color.rid_badge_neutral_surface;
        if ("success".equals(tone)) {
            textColorRes = R.color.rid_badge_success_text;
            bgColorRes = R.color.rid_badge_success_surface;
        } else if ("warning".equals(tone)) {
            textColorRes = R.color.rid_badge_warning_text;
            bgColorRes = R.color.rid_badge_warning_surface;
        } else if ("info".equals(tone)) {
            textColorRes = R.color.rid_badge_info_text;
            bgColorRes = R.color.rid_badge_info_surface;
        } else if ("error".equals(tone)) {
            textColorRes = R.color.rid_badge_error_text;
            bgColorRes = R.color.rid_badge_error_surface;
        }
        // Sizes are given in dp and scaled by screen density: at density 2.0 the corner radius is
        // 12px and the padding is 16px by 8px. setTextSize(float) is in sp.
        float dp = view.getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(ContextCompat.getColor(view.getContext(), bgColorRes));
        bg.setCornerRadius(6f * dp);
        view.setBackground(bg);
        view.setTextColor(ContextCompat.getColor(view.getContext(), textColorRes));
        int hPadding = Math.round(8f * dp);
        int vPadding = Math.round(4f * dp);
        view.setPadding(hPadding, vPadding, hPadding, vPadding);
        view.setTextSize(12f);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setText(text);
        view.setContentDescription(text);
        view.setVisibility(View.VISIBLE);
    }
}
