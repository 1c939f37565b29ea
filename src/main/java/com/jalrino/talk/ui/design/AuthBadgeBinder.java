/*
 * Styles a text badge as verified or unverified by switching its text, text color and background
 * drawable together, then makes it visible; a null badge is ignored.
 */
package com.jalrino.talk.ui.design;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrino.talk.R;

public final class AuthBadgeBinder {
    private AuthBadgeBinder() {
    }

    public static void bindAuthBadge(TextView badge, boolean authed) {
        if (badge == null) return;
        int foreground = ContextCompat.getColor(badge.getContext(), authed ? R.color.im_auth_verified_text : R.color.im_text_secondary);
        badge.setText(authed ? R.string.im_auth_verified : R.string.im_auth_unverified);
        badge.setTextColor(foreground);
        badge.setBackgroundResource(authed ? R.drawable.im_auth_badge_verified : R.drawable.im_auth_badge_unverified);
        // Visibility is forced on by every call, so a caller that wants the badge hidden must hide
        // it after binding.
        badge.setVisibility(View.VISIBLE);
    }
}
