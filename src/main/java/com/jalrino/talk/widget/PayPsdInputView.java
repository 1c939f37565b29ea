/*
 * An EditText limited to six numeric password characters. It paints them itself as one bordered
 * strip split into six cells, with a dot per character. Each text change is reported to up to two
 * independent listeners, the compare listener first and then the dialog listener. Each listener
 * gets cleared or changed, then entered or complete once six are present. comparePassword is only
 * stored and returned here, and nothing in this class compares against it.
 */
package com.jalrino.talk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Six-digit payment password input: a row of boxes showing a dot per digit typed. Listeners hear
 * each change, the input being cleared and the complete password.
 */
public class PayPsdInputView extends AppCompatEditText {

    /** Listener of the pay dialog. */
    public interface InputListener {
        void onPasswordCleared();

        void onPasswordComplete(String password);

        void onPasswordChanged(String password);
    }

    /** Listener set with {@link #setComparePassword}. */
    public interface PasswordInputListener {
        void onPasswordEntered(String password);

        void onPasswordCleared();

        void onPasswordChanged(String content);
    }

    private static final int LENGTH = 6;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private InputListener inputListener;
    private PasswordInputListener passwordInputListener;
    /**
     * Never null, because setComparePassword maps null to "".
     */
    private String comparePassword = "";

    public PayPsdInputView(Context context) {
        this(context, null);
    }

    public PayPsdInputView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PayPsdInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dp(1));
        borderPaint.setColor(Color.parseColor("#DDDDDD"));
        dotPaint.setColor(Color.parseColor("#333333"));
        // Requests the numeric password keyboard. The length filter caps the text at six, so the
        // dot loop in onDraw stays within the six cells.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        // onDraw never calls super, so the stock text is not painted. These calls also remove the
        // cursor, text selection and the long-press menu.
        setCursorVisible(false);
        setLongClickable(false);
        setTextIsSelectable(false);
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setInputListener(InputListener listener) {
        this.inputListener = listener;
    }

    /**
     * Sets the listener that receives the entered password; compare is a password the input is
     * checked against by the caller ("" when there is none).
     */
    public void setComparePassword(String compare, PasswordInputListener listener) {
        this.comparePassword = compare == null ? "" : compare;
        this.passwordInputListener = listener;
    }

    public String getComparePassword() {
        return comparePassword;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        String value = text == null ? "" : text.toString();
        if (passwordInputListener != null) {
            // An empty value gives cleared instead of changed, never both. A six-character value
            // gives changed and then entered.
            if (value.isEmpty()) passwordInputListener.onPasswordCleared();
            else passwordInputListener.onPasswordChanged(value);
            // Fires on every edit that leaves exactly six characters, including a replacement made
            // at full length.
            if (value.length() == LENGTH) passwordInputListener.onPasswordEntered(value);
        }
        if (inputListener != null) {
            if (value.isEmpty()) inputListener.onPasswordCleared();
            else inputListener.onPasswordChanged(value);
            // The dialog listener gets the same sequence after the compare listener has been fully
            // notified.
            if (value.length() == LENGTH) inputListener.onPasswordComplete(value);
        }
        // Asks for a redraw so the dot count, which onDraw reads from getText, follows the new
        // text.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Cells are one sixth of the inner width, with no gaps between them. An inner width of 300
        // gives 50 px cells, dividers at 50 … 250 and dot centres at 25 … 275, each offset by the
        // left padding.
        float cell = width / LENGTH;
        box.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        canvas.drawRoundRect(box, dp(4), dp(4), borderPaint);
        // Starts at 1 so only the five inner dividers are drawn. The outer edges come from the
        // rounded rectangle.
        for (int i = 1; i < LENGTH; i++) {
            float x = getPaddingLeft() + cell * i;
            canvas.drawLine(x, box.top, x, box.bottom, borderPaint);
        }
        int length = getText() == null ? 0 : getText().length();
        for (int i = 0; i < length; i++) {
            canvas.drawCircle(getPaddingLeft() + cell * i + cell / 2, box.centerY(), dp(5), dotPaint);
        }
    }
}
