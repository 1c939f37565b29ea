/*
 * Shows or hides the soft keyboard for an EditText through the input method service.
 */
package com.jalrino.talk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    @SuppressLint("WrongConstant")
    public static void hideKeyboard(EditText editText, Context context) {
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE; the window token ties the
        // request to the field's window.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @SuppressLint("WrongConstant")
    public static void showKeyboard(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager)  context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks for a forced show for the field, then also toggles the input method with the same
        // forced flag.
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
