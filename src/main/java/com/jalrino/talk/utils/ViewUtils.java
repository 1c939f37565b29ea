package com.jalrino.talk.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

/**
 * The view helpers of {@link ViewHelper} (password toggle, keyboard, button styles) under the
 * names the login and password screens use.
 */
public class ViewUtils extends ViewHelper {

    /** Enables or disables the button and paints it in the matching rounded style. */
    public static void setButtonEnabled(Button button, boolean enabled) {
        applyEnabledStyle(button, enabled);
    }

    /** Enables or disables the button and gives it the matching background drawable. */
    public static void setButtonEnabled(Context context, Button button, boolean enabled) {
        applyButtonBackgroundState(context, button, enabled);
    }

    public static void updateButtonState(Context context, Button button, boolean enabled) {
        applyButtonBackgroundState(context, button, enabled);
    }

    public static void hideSoftInput(Activity activity) {
        hideKeyboard(activity);
    }
}
