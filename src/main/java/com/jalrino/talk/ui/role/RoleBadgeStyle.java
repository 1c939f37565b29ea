/*
 * Styles a TextView as a small rounded role badge. It hides the badge when the text is null or
 * empty, and picks owner or admin colour resources depending on whether the role equals 2.
 */
package com.jalrino.talk.ui.role;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrino.talk.R;

public final class RoleBadgeStyle {
    private RoleBadgeStyle() {}

    public static void styleRoleBadge(TextView badge, String text, Integer role) {
        badge.setText(text);
        badge.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        // Only role 2 picks the owner colours. Null and every other value fall back to the admin
        // colours.
        boolean owner = role != null && role == 2;
        // Sizes are given in dp and multiplied by screen density. For example, at density 3 the
        // minimum height becomes 60 px, the horizontal padding 18 px and the corner radius 12 px.
        float density = badge.getResources().getDisplayMetrics().density;
        badge.setTextSize(11f);
        badge.setMinHeight(Math.round(20f * density));
        badge.setPadding(Math.round(6f * density), Math.round(2f * density), Math.round(6f * density), Math.round(2f * density));
        badge.setGravity(Gravity.CENTER);
        badge.setIncludeFontPadding(false);
        badge.setTextColor(ContextCompat.getColor(badge.getContext(), owner ? R.color.im_role_owner_text : R.color.im_role_admin_text));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(4f * density);
        background.setColor(ContextCompat.getColor(badge.getContext(), owner ? R.color.im_role_owner_bg : R.color.im_role_admin_bg));
        badge.setBackground(background);
    }
}
