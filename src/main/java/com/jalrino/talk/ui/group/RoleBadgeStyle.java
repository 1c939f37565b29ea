package com.jalrino.talk.ui.group;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrino.talk.R;

/**
 * Applies the shared group-role pill styling to a TextView: role 2 uses the
 * owner colors, any other role the admin colors.
 */
public final class RoleBadgeStyle {

    private RoleBadgeStyle() {
    }

    /**
     * @param roleTitle title shown in the pill; empty hides the view
     * @param role      2 = group owner, anything else uses the admin style
     */
    public static void apply(TextView tv, String roleTitle, Integer role) {
        // Styling is applied even when the view is hidden, so it is already correct if a later
        // call shows a title.
        tv.setText(roleTitle);
        tv.setVisibility(roleTitle == null || roleTitle.isEmpty() ? View.GONE : View.VISIBLE);
        boolean owner = role != null && role == 2;
        // Sizes are in dp and scaled by density. At density 3 this gives a 60 px minimum height,
        // 18 px horizontal padding, 6 px vertical padding and a 12 px corner radius.
        float d = tv.getResources().getDisplayMetrics().density;
        tv.setTextSize(11f);
        tv.setMinHeight(Math.round(20f * d));
        tv.setPadding(Math.round(6f * d), Math.round(2f * d), Math.round(6f * d), Math.round(2f * d));
        tv.setGravity(Gravity.CENTER);
        tv.setIncludeFontPadding(false);
        tv.setTextColor(ContextCompat.getColor(tv.getContext(),
                owner ? R.color.im_role_owner_text : R.color.im_role_admin_text));
        // A new drawable is created per call, so badges never share one mutable background.
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(4f * d);
        bg.setColor(ContextCompat.getColor(tv.getContext(),
                owner ? R.color.im_role_owner_bg : R.color.im_role_admin_bg));
        tv.setBackground(bg);
    }
}
