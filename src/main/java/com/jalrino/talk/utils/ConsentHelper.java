/*
 * Builds the first-launch consent content and styles the AlertDialog that shows it. In the message
 * text, the agreement and privacy titles become tappable links that open WebViewActivity, and the
 * text sits in a scroll view capped to the screen height. Each link title must appear literally in
 * its text, because addLinkSpan marks only the first match and skips a title it cannot find.
 */
package com.jalrino.talk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.jalrino.talk.R;
import com.jalrino.talk.ui.WebViewActivity;
import com.jalrino.talk.widget.MaxHeightScrollView;

public final class ConsentHelper {

    public static final String SERVICE_AGREEMENT_TITLE = "服务协议与隐私政策";

    private static final String EULA_TITLE = "《Lumo用户服务协议》";
    private static final String USER_AGREEMENT_TITLE = "《用户协议》";
    private static final String PRIVACY_POLICY_TITLE = "《隐私政策》";
    private static final String CONSENT_MESSAGE = "在使用“Lumo”之前，请务必确保您已仔细阅读并充分理解《Lumo用户服务协议》和《隐私政策》中的各个条款。如您在阅读后同意，则请点击“同意”按钮接受我们的服务。";

    private ConsentHelper() {
    }

    /**
     * Call this after the dialog is shown. The buttons are only looked up here, and each is styled
     * only if getButton returns it, so an earlier call leaves them unstyled.
     */
    public static void styleConsentDialog(AlertDialog dialog) {
        Context context = dialog.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        Window window = dialog.getWindow();
        if (window != null) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(ContextCompat.getColor(context, R.color.im_surface));
            background.setCornerRadius(24f * density);
            window.setBackgroundDrawable(background);
            int maxWidth = (int) (420f * density);
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // Width is 420dp, capped at the screen width less 40dp. At density 2 on a 720px
            // screen, min(840, 720 - 80) gives 640px.
            window.setLayout(Math.min(maxWidth, screenWidth - (int) (40f * density)),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setDimAmount(0.45f);
        }

        Button agree = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button disagree = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (agree != null) {
            agree.setTextColor(ContextCompat.getColor(context, R.color.im_on_primary));
            agree.setBackgroundResource(R.drawable.bg_login_cta);
            agree.setMinHeight((int) (48f * density));
            int horizontalPadding = (int) (20f * density);
            agree.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            agree.setTextSize(14);
            agree.setAllCaps(false);
        }
        if (disagree != null) {
            disagree.setTextColor(ContextCompat.getColor(context, R.color.im_text_secondary));
            disagree.setMinHeight((int) (48f * density));
            disagree.setTextSize(14);
            disagree.setAllCaps(false);
        }
    }

    /**
     * Marks both titles in the fixed consent message as links. The page titles passed along drop
     * the brackets that surround the titles in the message.
     */
    public static CharSequence buildConsentText(Activity activity) {
        SpannableStringBuilder builder = new SpannableStringBuilder(CONSENT_MESSAGE);
        addLinkSpan(activity, builder, EULA_TITLE, "Lumo用户服务协议", "https://lumo.example/EULA.html");
        addLinkSpan(activity, builder, PRIVACY_POLICY_TITLE, "隐私政策", "https://lumo.example/privacy.html");
        return builder;
    }

    public static View createConsentView(Activity activity) {
        View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_first_launch_consent, null);
        TextView messageView = contentView.findViewById(R.id.consent_message);
        messageView.setText(buildConsentText(activity));
        // LinkMovementMethod is what lets taps reach the ClickableSpans; without it the links are
        // drawn but do nothing.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float density = metrics.density;
        // Caps the scroll area at 80% of the screen height less 112dp, but never below 80dp. At
        // density 3 and 2400px height that is 1920 - 336 = 1584px, with a floor of 240px. The
        // layout's root view must be a MaxHeightScrollView for the cast that follows.
        int maxScrollHeight = Math.max((int) (80f * density),
                (int) (metrics.heightPixels * 0.8f - 112f * density));
        ((MaxHeightScrollView) contentView).setMaxHeight(maxScrollHeight);
        return contentView;
    }

    /**
     * Adds the same two links as the consent text, but over the privacy_policy string resource,
     * where the agreement link is found by its shorter title. A title absent from the resource
     * simply gets no link.
     */
    public static CharSequence buildPrivacyPolicyText(Activity activity) {
        SpannableStringBuilder builder = new SpannableStringBuilder(activity.getString(R.string.privacy_policy));
        addLinkSpan(activity, builder, USER_AGREEMENT_TITLE, "Lumo用户服务协议", "https://lumo.example/EULA.html");
        addLinkSpan(activity, builder, PRIVACY_POLICY_TITLE, "隐私政策", "https://lumo.example/privacy.html");
        return builder;
    }

    private static void addLinkSpan(final Activity activity, SpannableStringBuilder builder,
                                    String text, final String title, final String url) {
        // Only the first occurrence is linked, and a text that is not found leaves the builder
        // unchanged.
        int start = builder.toString().indexOf(text);
        if (start < 0) {
            return;
        }
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Passes the page title and url to WebViewActivity as extras named title and url.
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
                activity.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(activity.getResources().getColor(R.color.im_primary));
                // A transparent background removes any highlight fill from the paint, leaving the
                // link in the primary color and underlined.
                ds.bgColor = 0x00000000;
                ds.setUnderlineText(true);
            }
        }, start, start + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
