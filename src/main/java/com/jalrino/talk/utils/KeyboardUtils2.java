package com.jalrino.talk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils2 {
  @SuppressLint("WrongConstant")
  public static void hideKeyboard(EditText editText, Context context) {
    // "input_method" is the value of Context.INPUT_METHOD_SERVICE; the lint suppression covers
    // passing it as a literal.
    InputMethodManager imm = (InputMethodManager) context.getSystemService("input_method");
    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
  }

  @SuppressLint("WrongConstant")
  public static void showKeyboard(EditText editText, Context context) {
    InputMethodManager imm = (InputMethodManager) context.getSystemService("input_method");
    // 2 is SHOW_FORCED. The toggle passes SHOW_FORCED and HIDE_IMPLICIT_ONLY.
    imm.showSoftInput(editText, 2);
    imm.toggleSoftInput(2, 1);
  }
}
