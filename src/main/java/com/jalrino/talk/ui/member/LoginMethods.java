/*
 * Builds the bottom sheet for choosing an account type and launches the login screens with the
 * chosen identity in intent extras. The RID option stays hidden until an availability check
 * reports it enabled. Launches fall back to phone whenever RID is disabled. All launches share one
 * request code, which callers match with isLoginResult.
 */
package com.jalrino.talk.ui.member;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.member.activity.LoginActivity;
import com.jalrino.talk.ui.member.activity.LoginRegisterActivity;
import com.jalrino.talk.ui.member.activity.RidLoginActivity;

public final class LoginMethods {
    /**
     * Used for every launch from this class; isLoginResult compares it against the incoming
     * request code.
     */
    public static final int REQUEST_CODE = 21065;

    public static final String EXTRA_METHOD_AGREED = "login_method_agreed";

    public static final String EXTRA_IDENTITY_TYPE = "login_identity_type";

    public static final String EXTRA_IDENTITY_VALUE = "login_identity_value";

    /**
     * Marks activities started by startLoginIntent, so a login started from one of them forwards
     * its result instead of waiting for one.
     */
    private static final String EXTRA_ALTERNATIVE_FLOW = "login_alternative_flow";

    public enum Method {
        PHONE_CODE,
        PHONE_PASSWORD,
        RID_CODE,
        RID_PASSWORD
    }

    public interface MethodSelectListener {
        void onIdentitySelected(LoginIdentity.Type type);
    }

    private LoginMethods() {
    }

    /**
     * With includeMina the sheet lists phone, Mina and RID; otherwise it lists phone and RID. The
     * methods, titles and descriptions arrays are read by the same index, so they must keep the
     * same order and length.
     */
    public static void showMethodPicker(Activity activity,
                                        LoginIdentity.Type current, boolean includeMina,
                                        MethodSelectListener listener) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        ScrollView scrollView = new ScrollView(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dpToPx(activity, 24), dpToPx(activity, 12),
                dpToPx(activity, 24), dpToPx(activity, 24));
        content.setBackgroundResource(R.drawable.bg_login_method_sheet);
        scrollView.addView(content);
        View handle = new View(activity);
        handle.setBackgroundResource(R.drawable.bg_login_sheet_handle);
        LinearLayout.LayoutParams handleParams = new LinearLayout.LayoutParams(
                dpToPx(activity, 32), dpToPx(activity, 4));
        handleParams.gravity = Gravity.CENTER_HORIZONTAL;
        handleParams.bottomMargin = dpToPx(activity, 20);
        content.addView(handle, handleParams);
        TextView title = createLabel(activity, "选择账号类型", 20, R.color.im_text_primary);
        title.setTypeface(null, Typeface.BOLD);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            title.setAccessibilityHeading(true);
        }
        content.addView(title);
        TextView subtitle = createLabel(activity, includeMina
                ? "使用对应账号和Mina密码登录" : "验证码将发送至账号绑定手机",
                14, R.color.im_text_secondary);
        subtitle.setPadding(0, dpToPx(activity, 8), 0, dpToPx(activity, 16));
        content.addView(subtitle);
        LoginIdentity.Type[] methods = includeMina
                ? new LoginIdentity.Type[]{LoginIdentity.Type.PHONE,
                LoginIdentity.Type.MINA, LoginIdentity.Type.RID}
                : new LoginIdentity.Type[]{LoginIdentity.Type.PHONE, LoginIdentity.Type.RID};
        String[] titles = includeMina
                ? new String[]{"手机号", "Mina号", "数字域名(RID)"}
                : new String[]{"手机号", "数字域名(RID)"};
        String[] descriptions = includeMina
                ? new String[]{"使用手机号和Mina密码", "使用Mina号和Mina密码",
                "使用数字域名(RID)和Mina密码"}
                : new String[]{"使用手机接收验证码", "验证码发送至数字域名(RID)绑定手机"};
        // The RID row starts hidden and is kept so that LoginSheetController can show it once
        // availability is known.
        LinearLayout ridItem = null;
        for (int index = 0; index < methods.length; index++) {
            final LoginIdentity.Type method = methods[index];
            // Tapping the already selected row only closes the sheet; the listener fires only for
            // a different type.
            final boolean selected = method == current;
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dpToPx(activity, 12), dpToPx(activity, 14),
                    dpToPx(activity, 12), dpToPx(activity, 14));
            row.setMinimumHeight(dpToPx(activity, 76));
            row.setBackgroundResource(selected
                    ? R.drawable.bg_login_method_selected
                    : R.drawable.bg_login_method_row);
            LinearLayout text = new LinearLayout(activity);
            text.setOrientation(LinearLayout.VERTICAL);
            TextView methodTitle = createLabel(activity, titles[index], 16,
                    selected ? R.color.im_primary : R.color.im_text_primary);
            methodTitle.setSingleLine(true);
            methodTitle.setEllipsize(TextUtils.TruncateAt.END);
            if (selected) {
                methodTitle.setTypeface(null, Typeface.BOLD);
            }
            text.addView(methodTitle);
            TextView description = createLabel(activity, descriptions[index], 13,
                    R.color.im_text_secondary);
            description.setPadding(0, dpToPx(activity, 6), 0, 0);
            text.addView(description);
            row.addView(text, new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (selected) {
                ImageView check = new ImageView(activity);
                check.setImageResource(R.drawable.ic_im_check);
                check.setColorFilter(androidx.core.content.ContextCompat.getColor(
                        activity, R.color.im_primary));
                // The check icon is hidden from accessibility services because the row's content
                // description already states the selection.
                check.setImportantForAccessibility(
                        View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                row.addView(check, new LinearLayout.LayoutParams(
                        dpToPx(activity, 24), dpToPx(activity, 24)));
            }
            if (method == LoginIdentity.Type.RID) {
                row.setVisibility(View.GONE);
                ridItem = row;
            }
            row.setFocusable(true);
            row.setClickable(true);
            row.setSelected(selected);
            row.setContentDescription(titles[index]
                    + (selected ? "，当前账号类型" : ""));
            row.setOnClickListener(v -> {
                dialog.dismiss();
                if (!selected) listener.onIdentitySelected(method);
            });
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rowParams.bottomMargin = dpToPx(activity, 4);
            content.addView(row, rowParams);
        }
        TextView cancel = createLabel(activity, "取消", 16, R.color.im_text_secondary);
        cancel.setGravity(Gravity.CENTER);
        cancel.setMinimumHeight(dpToPx(activity, 52));
        cancel.setFocusable(true);
        cancel.setOnClickListener(v -> dialog.dismiss());
        content.addView(cancel);
        dialog.setContentView(scrollView);
        // The sheet container's own background is made transparent so that the content's drawable
        // is what shows, and the sheet opens fully expanded.
        dialog.setOnShowListener(d -> {
            View sheet = dialog.findViewById(R.id.design_bottom_sheet);
            if (sheet == null) return;
            sheet.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            BottomSheetBehavior.from(sheet).setState(
                    BottomSheetBehavior.STATE_EXPANDED);
        });
        dialog.show();
        // The check runs after show(), and the controller ignores a result that arrives once the
        // dialog has closed or the activity is finishing.
        RidApi.checkEnabled(new LoginSheetController(activity, dialog, ridItem));
    }

    /**
     * Both RID methods map to the RID type and all others map to PHONE; the identity value starts
     * empty.
     */
    public static void launchLogin(Activity activity, Method method, boolean agreed) {
        LoginIdentity.Type type = method == Method.RID_CODE || method == Method.RID_PASSWORD
                ? LoginIdentity.Type.RID : LoginIdentity.Type.PHONE;
        launchWithIdentity(activity, method, agreed, type, "");
    }

    public static void launchWithIdentity(Activity activity, Method method,
                                          boolean agreed,
                                          LoginIdentity.Type type, String value) {
        // When RID is disabled, the request becomes a phone login and any entered RID is dropped.
        if (type == LoginIdentity.Type.RID && !RidApi.isEnabled()) {
            type = LoginIdentity.Type.PHONE;
            value = "";
        }
        // Password methods open LoginActivity and keep the type as given. Code methods open
        // LoginRegisterActivity, where MINA becomes PHONE and a MINA value is blanked. Example:
        // MINA with PHONE_CODE and "abc" sends type PHONE with value "".
        boolean password = method == Method.PHONE_PASSWORD
                || method == Method.RID_PASSWORD;
        Intent intent = new Intent(activity, password
                ? LoginActivity.class : LoginRegisterActivity.class);
        LoginIdentity.Type extraType = password
                ? type : LoginIdentity.normalize(type);
        intent.putExtra(EXTRA_IDENTITY_TYPE, extraType.name());
        intent.putExtra(EXTRA_IDENTITY_VALUE, type == LoginIdentity.Type.MINA && !password
                ? "" : value);
        startLoginIntent(activity, intent, agreed);
    }

    /**
     * Returns an empty value when the extra names RID but RID is disabled. A missing type parses
     * as PHONE and returns the value extra as is.
     */
    public static String readIdentityValue(Intent intent) {
        return !RidApi.isEnabled() && LoginIdentity.parse(intent.getStringExtra(EXTRA_IDENTITY_TYPE))
                == LoginIdentity.Type.RID
                ? "" : intent.getStringExtra(EXTRA_IDENTITY_VALUE);
    }

    public static void launchRidLogin(Activity activity, boolean agreed,
                                      String rid, String challenge, long retryAt) {
        // Does nothing when RID is disabled.
        if (!RidApi.isEnabled()) return;
        Intent intent = new Intent(activity, RidLoginActivity.class);
        intent.putExtra(EXTRA_IDENTITY_VALUE, rid);
        intent.putExtra("challenge", challenge);
        intent.putExtra("retryAt", retryAt);
        intent.putExtra(EXTRA_METHOD_AGREED, agreed);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * If the current activity was itself started through this path, the new screen forwards its
     * result to the original caller and the current one finishes, so stacked login screens do not
     * each wait for a result. Otherwise the login is started for a result with REQUEST_CODE.
     */
    private static void startLoginIntent(Activity activity, Intent intent, boolean agreed) {
        intent.putExtra(EXTRA_METHOD_AGREED, agreed);
        intent.putExtra(EXTRA_ALTERNATIVE_FLOW, true);
        intent.putExtra("FOR_REUSLT", true);
        intent.putExtra("SKIP_MAIN", false);
        if (activity.getIntent().getBooleanExtra(EXTRA_ALTERNATIVE_FLOW, false)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            activity.startActivity(intent);
            activity.finish();
            return;
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private static TextView createLabel(Activity activity, String text, int textSizeSp, int colorRes) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextSize(textSizeSp);
        textView.setTextColor(androidx.core.content.ContextCompat.getColor(activity, colorRes));
        return textView;
    }

    /**
     * Rounds to the nearest pixel; for example 24 dp at density 2.75 gives 66 px.
     */
    private static int dpToPx(Activity activity, int dp) {
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    /**
     * True only for this class's request code together with RESULT_OK or RESULT_LOGIN_SUCCESS.
     */
    public static boolean isLoginResult(int requestCode, int resultCode) {
        return requestCode == REQUEST_CODE
                && (resultCode == Activity.RESULT_OK || resultCode == LoginActivity.RESULT_LOGIN_SUCCESS);
    }
}
