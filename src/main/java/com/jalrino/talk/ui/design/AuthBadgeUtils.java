/*
 * Styles a TextView as a verification badge. A single boolean picks the text, text color and
 * background together, so verified and unverified badges always use matching resources.
 */
package com.jalrino.talk.ui.design;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrino.talk.R;

public final class AuthBadgeUtils {

    private AuthBadgeUtils() {
    }

    public static void applyAuthBadge(TextView badge, boolean authenticated) {
        // A null badge is ignored, so callers can pass a view that may be absent.
        if (badge == null) {
            return;
        }
        int textColor = ContextCompat.getColor(badge.getContext(),
                authenticated ? R.color.im_auth_verified_text
                        : R.color.im_text_secondary);
        badge.setText(authenticated
                ? R.string.im_auth_verified : R.string.im_auth_unverified);
        badge.setTextColor(textColor);
        badge.setBackgroundResource(authenticated
                ? R.drawable.im_auth_badge_verified : R.drawable.im_auth_badge_unverified);
        // Every styled call makes the badge visible, so a badge hidden earlier reappears.
        badge.setVisibility(View.VISIBLE);
    }
}
