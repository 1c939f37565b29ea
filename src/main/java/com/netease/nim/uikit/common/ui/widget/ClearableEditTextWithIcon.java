/*
 * init registers a text watcher and a focus listener, and both call updateDeleteIcon. That method
 * puts deleteImage into the end slot of the relative compound drawables, or empties the slot.
 * onTouchEvent clears the text when a release lands on the icon's strip. No icon appears until
 * setDeleteImage is given a non-zero resource.
 */
package com.netease.nim.uikit.common.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * An EditText with a delete icon at its end. The icon shows while the field is focused and not
 * empty; a tap on it clears the text.
 */
public class ClearableEditTextWithIcon extends AppCompatEditText {

    /**
     * Null until setDeleteImage is called. Its bounds are set there because
     * setCompoundDrawablesRelative draws with the drawable's own bounds.
     */
    private Drawable deleteImage;

    public ClearableEditTextWithIcon(Context context) {
        super(context);
        init();
    }

    public ClearableEditTextWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditTextWithIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit shows or hides the icon, for example it hides once the last character
                // is deleted.
                updateDeleteIcon();
            }
        });
        // A later setOnFocusChangeListener call replaces this listener, and focus changes then
        // stop updating the icon.
        setOnFocusChangeListener((v, hasFocus) -> updateDeleteIcon());
    }

    public void setDeleteImage(int resId) {
        // A resource id of 0 removes the icon.
        deleteImage = resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId);
        if (deleteImage != null) {
            deleteImage.setBounds(0, 0, deleteImage.getIntrinsicWidth(), deleteImage.getIntrinsicHeight());
        }
        updateDeleteIcon();
    }

    private void updateDeleteIcon() {
        // Reads the current drawables so the start, top and bottom ones set elsewhere are kept;
        // only index 2, the end slot, changes.
        Drawable[] drawables = getCompoundDrawablesRelative();
        boolean show = deleteImage != null && hasFocus() && getText() != null && getText().length() > 0;
        setCompoundDrawablesRelative(drawables[0], drawables[1], show ? deleteImage : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A release counts only while the icon is actually shown in the end slot.
        if (event.getAction() == MotionEvent.ACTION_UP && deleteImage != null
                && getCompoundDrawablesRelative()[2] == deleteImage) {
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            // With left-to-right layout, width 600, right padding 20 and a 48 px icon, iconStart
            // is 532 and releases at x ≥ 532 clear the text. With right-to-left layout the icon
            // sits on the left and the test is x ≤ left padding + icon width.
            int iconStart = rtl ? getPaddingLeft() + deleteImage.getBounds().width()
                    : getWidth() - getPaddingRight() - deleteImage.getBounds().width();
            boolean onIcon = rtl ? event.getX() <= iconStart : event.getX() >= iconStart;
            if (onIcon) {
                // The release is consumed here and never reaches super.onTouchEvent.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
