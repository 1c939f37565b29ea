/*
 * Builds the first-launch consent dialog's content and look. The message text gets its agreement
 * and privacy titles turned into clickable spans, and each span opens WebViewActivity with a page
 * title and address. The scroll view's height is capped relative to the screen, and an
 * AlertDialog's window and buttons are styled. createMessageView uses buildMessage for the text
 * and installs the movement method that makes the spans respond to taps. styleDialog works
 * separately and only touches parts of the dialog that already exist.
 */
package com.jalrino.talk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrino.talk.R;
import com.jalrino.talk.ui.WebViewActivity;
import com.jalrino.talk.widget.MaxHeightScrollView;

public final class PrivacyConsent {
    public static final String TITLE = "服务协议与隐私政策";
    private static final String EULA_TITLE = "《Mina用户服务协议》";
    private static final String USER_AGREEMENT_TITLE = "《用户协议》";
    private static final String PRIVACY_POLICY_TITLE = "《隐私政策》";
    private static final String MESSAGE = "在使用“Mina”之前，请务必确保您已仔细阅读并充分理解" + EULA_TITLE + "和"
            + PRIVACY_POLICY_TITLE + "中的各个条款。如您在阅读后同意，则请点击“同意”按钮接受我们的服务。";

    /**
     * Only static helpers live here, so no instance is ever created.
     */
    private PrivacyConsent() { }

    /**
     * Call this after the dialog is shown, because getButton returns null before the buttons
     * exist; the null checks then skip the button styling. Width is the smaller of 420dp and the
     * screen minus 40dp: at density 2 on a 720px screen, min(840, 640) gives 640px.
     */
    public static void styleDialog(AlertDialog dialog) {
        Context context = dialog.getContext();
        final float density = context.getResources().getDisplayMetrics().density;
        Window window = dialog.getWindow();
        if (window != null) {
            final GradientDrawable background = new GradientDrawable();
            background.setColor(ContextCompat.getColor(context, R.color.im_surface));
            background.setCornerRadius(24 * density);
            window.setBackgroundDrawable(background);
            int dialogWidth = (int) (420 * density);
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            window.setLayout(Math.min(dialogWidth, screenWidth - (int) (40 * density)),
                    WindowManager.LayoutParams.WRAP_CONTENT);
            window.setDimAmount(0.45f);
        }
        Button accept = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button quit = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (accept != null) {
            accept.setTextColor(ContextCompat.getColor(context, R.color.im_on_primary));
            accept.setBackgroundResource(R.drawable.bg_login_cta);
            accept.setMinHeight((int) (48 * density));
            int horizontal = (int) (20 * density);
            accept.setPadding(horizontal, 0, horizontal, 0);
            accept.setTextSize(14);
            accept.setAllCaps(false);
        }
        if (quit != null) {
            quit.setTextColor(ContextCompat.getColor(context, R.color.im_text_secondary));
            quit.setMinHeight((int) (48 * density));
            quit.setTextSize(14);
            quit.setAllCaps(false);
        }
    }

    /**
     * Links become tappable only when the TextView uses LinkMovementMethod, as createMessageView
     * sets. Each label is linked at its first occurrence in MESSAGE.
     */
    public static CharSequence buildMessage(Activity activity) {
        SpannableStringBuilder text = new SpannableStringBuilder(MESSAGE);
        addClickableLink(activity, text, EULA_TITLE, "Mina用户服务协议",
                "https://docs.example/EULA.html");
        addClickableLink(activity, text, PRIVACY_POLICY_TITLE, "隐私政策",
                "https://docs.example/privacy.html");
        return text;
    }

    public static View createMessageView(Activity activity) {
        View view = activity.getLayoutInflater()
                .inflate(R.layout.dialog_first_launch_consent, null);
        // The inflated root is cast to MaxHeightScrollView further down, so the layout's root must
        // be that type or a ClassCastException follows.
        TextView message = view.findViewById(R.id.consent_message);
        message.setText(buildMessage(activity));
        message.setMovementMethod(LinkMovementMethod.getInstance());
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        // Allows 80% of the screen height minus 112dp, but never less than 80dp. A 1600px screen
        // at density 2 gives 1280 - 224 = 1056px, while a very short screen falls back to 160px.
        int searchMaxHeight = (int) (display.heightPixels * 0.8f - 112 * display.density);
        int readableMaxHeight = (int) (80 * display.density);
        ((MaxHeightScrollView) view).setMaxHeight(
                Math.max(readableMaxHeight, searchMaxHeight));
        return view;
    }

    /**
     * Links the same way as buildMessage, but over the string resource and looking for the shorter
     * agreement label. A label missing from the resource text is left unlinked without error.
     */
    public static CharSequence buildPrivacyPolicyMessage(Activity activity) {
        SpannableStringBuilder text = new SpannableStringBuilder(
                activity.getString(R.string.privacy_policy));
        addClickableLink(activity, text, USER_AGREEMENT_TITLE, "Mina用户服务协议",
                "https://docs.example/EULA.html");
        addClickableLink(activity, text, PRIVACY_POLICY_TITLE, "隐私政策",
                "https://docs.example/privacy.html");
        return text;
    }

    private static void addClickableLink(Activity activity, SpannableStringBuilder text,
            String label, String pageTitle, String pageUrl) {
        // Searches the plain text, so only the first occurrence is linked.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
        int start = text.toString().indexOf(label);
        if (start < 0) {
            return;
        }
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                // The title extra comes from pageTitle, not the matched label, so the agreement
                // link in the policy message still carries the full agreement name.
                intent.putExtra("title", pageTitle);
                intent.putExtra("url", pageUrl);
                activity.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint drawState) {
                super.updateDrawState(drawState);
                drawState.setColor(activity.getResources().getColor(R.color.im_primary));
                // Clears the highlight background so only the color and underline mark the link.
                drawState.bgColor = Color.TRANSPARENT;
                drawState.setUnderlineText(true);
            }
        }, start, start + label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
