/*
 * Paints an EditText as a fixed row of cells instead of its normal text, one cell per allowed
 * character, and reports edits to an optional listener. maxLength drives both the LengthFilter
 * that caps the typed text and the number of cells onDraw lays out, so setMaxLength updates both.
 * The style setters only store a value and invalidate, so the next onDraw picks it up.
 */
package com.jalrino.talk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Input drawn as a row of cells, one character per cell (e.g. the missing characters of a
 * name or an id number). Style: pwdStyle 0 shows dots, 1 asterisks, 2 the characters themselves;
 * borderStyle 0 draws a rounded box per cell, 1 an underline. The listener hears every change and
 * the moment all cells are filled.
 */
public class PasswordInputView extends AppCompatEditText {

    public interface PasswordInputListener {
        void onInputComplete(String content);

        void onInputChanged();
    }

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cell = new RectF();
    /**
     * Cell count and input cap. It starts at 6, and setMaxLength clamps it to at least 1.
     */
    private int maxLength = 6;
    /**
     * 0 draws a dot, 1 an asterisk, and any other value the typed character itself.
     */
    private int pwdStyle;
    /**
     * 1 draws an underline, and any other value a rounded box.
     */
    private int borderStyle;
    /**
     * Corner radius and gap between cells, used in pixels exactly as passed, with no dp
     * conversion.
     */
    private float radius;
    private float spacing;
    private PasswordInputListener inputListener;

    public PasswordInputView(Context context) {
        this(context, null);
    }

    public PasswordInputView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PasswordInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dp(1));
        borderPaint.setColor(Color.parseColor("#DDDDDD"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextSize(getTextSize());
        // onDraw never calls super, so the stock text and cursor are not painted anyway. These
        // calls also turn off the cursor and the long-press text menu.
        setCursorVisible(false);
        setLongClickable(false);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setMaxLength(int maxLength) {
        // Clamped to 1 so the cell width division in onDraw never divides by zero; setMaxLength(0)
        // yields one cell. setFilters replaces the whole array, so any other filter set earlier is
        // dropped.
        this.maxLength = Math.max(1, maxLength);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxLength)});
        invalidate();
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setPwdStyle(int pwdStyle) {
        this.pwdStyle = pwdStyle;
        invalidate();
    }

    public void setBorderStyle(int borderStyle) {
        this.borderStyle = borderStyle;
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
        invalidate();
    }

    public void setInputListener(PasswordInputListener listener) {
        this.inputListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (inputListener == null) return;
        inputListener.onInputChanged();
        // onInputChanged always comes first. Complete then fires on every change that leaves the
        // text at exactly maxLength, so a replacement at full length fires it again.
        if (text != null && text.length() == maxLength) {
            inputListener.onInputComplete(text.toString());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Cell width after the gaps are taken out. Width 300, spacing 12 and maxLength 6 give (300
        // - 60) / 6 = 40 px, with cells starting at left + 0, 52, 104, and so on.
        float cellWidth = (width - spacing * (maxLength - 1)) / maxLength;
        CharSequence text = getText();
        int length = text == null ? 0 : text.length();
        // Read again each frame, so setTextColor and setTextSize show up without extra setters.
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextSize(getTextSize());
        for (int i = 0; i < maxLength; i++) {
            float x = left + i * (cellWidth + spacing);
            cell.set(x, top, x + cellWidth, top + height);
            if (borderStyle == 1) {
                canvas.drawLine(cell.left, cell.bottom, cell.right, cell.bottom, borderPaint);
            } else {
                canvas.drawRoundRect(cell, radius, radius, borderPaint);
            }
            // Only the first length cells get content. The rest keep just their border.
            if (i < length) {
                if (pwdStyle == 0) {
                    canvas.drawCircle(cell.centerX(), cell.centerY(), dp(4), textPaint);
                } else {
                    String c = pwdStyle == 1 ? "*" : String.valueOf(text.charAt(i));
                    // Shifts the baseline by half of ascent plus descent, so the glyph is centred
                    // vertically in the cell.
                    float y = cell.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
                    canvas.drawText(c, cell.centerX(), y, textPaint);
                }
            }
        }
    }
}
