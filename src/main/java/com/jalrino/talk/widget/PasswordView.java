/*
 * Acts as a six-digit code field without an EditText: the digits live in a StringBuilder. They
 * arrive either as key events from the keyboard through a BaseInputConnection, or in bulk through
 * setPasswordText. Each change to the digits goes through changed(), which redraws and then
 * notifies the listener. Tapping takes focus and opens the soft keyboard. onDraw highlights the
 * box for the next digit while the view, or a focusOverride set by a proxy field, is focused.
 */
package com.jalrino.talk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

/**
 * Verification-code boxes: six cells showing the digits typed so far. Digits come from the
 * keyboard while the view has focus, or from setPasswordText when another field does the typing.
 * The listener hears every change, the completed code and the enter key.
 */
public class PasswordView extends View {

    /**
     * Only passwordComplete has to be implemented. The change and enter callbacks default to
     * no-ops.
     */
    public interface PasswordListener {
        default void passwordChange(String password) {
        }

        void passwordComplete(String password);

        default void keyEnterPress(String password, boolean isComplete) {
        }
    }

    private static final int LENGTH = 6;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cell = new RectF();
    /**
     * Holds the digits typed so far. Both setPasswordText and onKeyDown keep it to at most six
     * characters, each 0–9.
     */
    private final StringBuilder password = new StringBuilder();
    private PasswordListener listener;
    /**
     * ORed with hasFocus in onDraw, so a field elsewhere can make the boxes look focused.
     */
    private boolean focusOverride;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(dp(1));
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, getResources().getDisplayMetrics()));
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setPasswordListener(PasswordListener listener) {
        this.listener = listener;
    }

    /** Shows the code typed elsewhere (at most six digits) and reports it like typed input. */
    public void setPasswordText(String text) {
        // Non-digits are stripped and the rest is cut to six, so "12-34 5678" becomes "123456".
        // null clears the code.
        String value = text == null ? "" : text.replaceAll("[^0-9]", "");
        if (value.length() > LENGTH) value = value.substring(0, LENGTH);
        // An identical value returns without a redraw or callbacks, so a proxy field echoing the
        // same text does not fire passwordComplete again.
        if (value.contentEquals(password)) return;
        password.setLength(0);
        password.append(value);
        changed();
    }

    /** Draws the boxes as focused while another view holding the input has focus. */
    public void setFocusOverride(boolean focused) {
        focusOverride = focused;
        invalidate();
    }

    public String getPassword() {
        return password.toString();
    }

    private void changed() {
        invalidate();
        if (listener == null) return;
        String value = password.toString();
        listener.passwordChange(value);
        // passwordChange fires on every change. passwordComplete follows it only when exactly six
        // digits are present.
        if (value.length() == LENGTH) listener.passwordComplete(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float gap = dp(8);
        // Box side is the smaller of the per-box share of the width and the height less 2 dp. At
        // density 2, width 360 and height 100 give min((360 - 80) / 6 ≈ 46.7, 96) = 46.7.
        float size = Math.min((getWidth() - gap * (LENGTH - 1)) / LENGTH, getHeight() - dp(2));
        float total = size * LENGTH + gap * (LENGTH - 1);
        // The row is centred horizontally and the boxes vertically in the space left over.
        float left = (getWidth() - total) / 2f;
        float top = (getHeight() - size) / 2f;
        boolean focused = focusOverride || hasFocus();
        for (int i = 0; i < LENGTH; i++) {
            float x = left + i * (size + gap);
            cell.set(x, top, x + size, top + size);
            // Highlights the next empty box. Once all six are filled, the last box stays
            // highlighted, because index 6 has no box.
            boolean current = focused && i == Math.min(password.length(), LENGTH - 1);
            boxPaint.setColor(current ? Color.parseColor("#00BCFB") : Color.parseColor("#DDDDDD"));
            canvas.drawRoundRect(cell, dp(6), dp(6), boxPaint);
            if (i < password.length()) {
                float y = cell.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
                canvas.drawText(String.valueOf(password.charAt(i)), cell.centerX(), y, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Focus is taken and the keyboard shown on finger-up. The method always returns true
        // without calling super, so click listeners on this view are not run.
        if (event.getAction() == MotionEvent.ACTION_UP && isFocusable()) {
            requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
        return true;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Reports itself to the input method as a text editor only while it is focusable.
        return isFocusable();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Asks for a numeric keyboard with a Done action. BaseInputConnection in non-editor mode
        // turns committed text into key events, which reach onKeyDown.
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        return new BaseInputConnection(this, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Digits past the sixth are still consumed, but trigger no change callback.
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            if (password.length() < LENGTH) {
                // Key codes 0–9 are consecutive, so the offset from KEYCODE_0 gives the digit:
                // KEYCODE_7 becomes '7'.
                password.append((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
                changed();
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            // Delete on an empty code is consumed without a callback.
            if (password.length() > 0) {
                password.setLength(password.length() - 1);
                changed();
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // Enter reports the current code and whether all six digits are present. It bypasses
            // changed(), so there is no redraw and no passwordChange.
            if (listener != null) listener.keyEnterPress(password.toString(), password.length() == LENGTH);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
