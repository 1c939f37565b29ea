/*
 * Opens an invite for a phone contact: an SMS composer addressed to the formatted number, falling
 * back to a plain-text share chooser when no app handles SMS.
 */
package com.netease.nim.uikit.contact;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.jalrino.talk.utils.PhoneNumberFormatter;

public final class PhoneContactInvite {
    private PhoneContactInvite() {
    }

    public static boolean open(Activity activity, String phone, String name) {
        String normalized = PhoneNumberFormatter.format(phone);
        // A number the formatter rejects (null), or a finishing or destroyed activity, returns
        // false before any intent is built.
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || normalized == null) {
            return false;
        }
        String body = PhoneContactPresentation.invitation(name);
        Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", normalized, null));
        sms.putExtra("sms_body", body);
        try {
            activity.startActivity(sms);
            // True only means an activity opened, not that anything was sent.
            return true;
        } catch (ActivityNotFoundException ignored) {
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, body);
        try {
            activity.startActivity(Intent.createChooser(share, "邀请加入 Chatter"));
            return true;
        } catch (ActivityNotFoundException ignored) {
            return false;
        }
    }
}
