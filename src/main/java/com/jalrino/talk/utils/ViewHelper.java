/*
 * Static Android view helpers. They restyle buttons with rounded GradientDrawable or
 * drawable-resource backgrounds, build ConstraintLayout parameters, wire a password visibility
 * toggle, write a Bitmap to a JPEG file, run paired scale animations and hide the soft keyboard.
 * The methods keep no state between calls; only the avatar size constant is computed once, when
 * the class loads.
 */
package com.jalrino.talk.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.jalrino.common.baseapp.BaseApplication;
import com.jalrino.talk.R;
import com.jalrino.talk.app.AppApplication;
import com.yuyh.library.imgsel.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ViewHelper {
    private static final int HIDDEN_PASSWORD_INPUT_TYPE =
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    private static final int VISIBLE_PASSWORD_INPUT_TYPE =
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
    /**
     * Read in the class initializer through AppApplication.mAppApplication, so that field must be
     * set before ViewHelper is first used, or loading the class fails.
     */
    public static final int AVATAR_MAX_SIZE =(int) AppApplication.mAppApplication.getResources().getDimension(R.dimen.avatar_max_size);
    public static void applyEnabledStyle(Button button, Boolean enabled) {
        // enabled is a boxed Boolean, so passing null throws on unboxing here.
        button.setEnabled(enabled);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(14);
        // Builds a new drawable on each call with a 14-pixel radius, while the other style helpers
        // use 12.
        if (enabled){
            shape.setColor(ContextCompat.getColor(BaseApplication.getAppContext(),R.color.defualt_color));
        }else {
            shape.setColor(ContextCompat.getColor(BaseApplication.getAppContext(),R.color.button_default));
        }
        button.setBackground(shape);
    }

    public static void applyDisabledStyle(Button button) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(12);
        shape.setColor(ContextCompat.getColor(BaseApplication.getAppContext(),R.color.d3d3d3));
        button.setBackgroundDrawable(shape);
        button.setEnabled(false);
    }
    public static void applyPrimaryStyle(Button button) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(12);
        shape.setColor(ContextCompat.getColor(BaseApplication.getAppContext(),R.color.c00bcfb));
        button.setBackgroundDrawable(shape);
        button.setEnabled(true);
    }
    public static void applyOutlineStyle(Button button) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(12);
        shape.setColor(ContextCompat.getColor(BaseApplication.getAppContext(),R.color.white));
        shape.setShape(GradientDrawable.RECTANGLE);
        // BaseUtil.getMainColor must return a string that Color.parseColor accepts, such as
        // "#RRGGBB"; otherwise parseColor throws IllegalArgumentException. The stroke is 1 pixel
        // wide.
        shape.setStroke(1,Color.parseColor(BaseUtil.getMainColor()));
        button.setTextColor(Color.parseColor(BaseUtil.getMainColor()));
        button.setBackgroundDrawable(shape);
    }

    public static void applyButtonBackgroundState(Context context,
                                                  Button button,
                                                  Boolean enabled) {
        button.setEnabled(enabled);
        // The enabled state uses button_able_bg and the disabled state uses button_enable_bg.
        if (enabled) {
            button.setBackground(context.getResources()
                    .getDrawable(R.drawable.button_able_bg));
        } else {
            button.setBackground(context.getResources()
                    .getDrawable(R.drawable.button_enable_bg));
        }
    }

    public static void applyViewBackground(Context context,
                                           View view,
                                           Boolean enabled,
                                           int drawableResId) {
        // The same drawable is applied whatever enabled is; only the enabled flag differs.
        view.setEnabled(enabled);
        view.setBackground(context.getResources().getDrawable(drawableResId));
    }

    public static void applyLayoutParams(int topToBottom,
                                         int leftToLeft,
                                         float x,
                                         float y,
                                         float width,
                                         float height,
                                         View view,
                                         float w,
                                         float h) {
        // w and h set the view's size in pixels, truncated from float. x, y, width and height
        // become the left, top, right and bottom margins, so the parameters named width and height
        // do not size the view.
        ConstraintLayout.LayoutParams layoutParams =
                new ConstraintLayout.LayoutParams((int) w, (int) h);
        // Places the view below the view with id topToBottom and aligns its left edge with
        // leftToLeft, so the view must sit in a ConstraintLayout.
        layoutParams.topToBottom = topToBottom;
        layoutParams.leftToLeft = leftToLeft;
        layoutParams.setMargins((int) x, (int) y, (int) width, (int) height);
        view.setLayoutParams(layoutParams);
    }

    public static void bindPasswordToggle(EditText passwordInput, ToggleButton toggle) {
        // Starts masked with the toggle unchecked, so the field and the toggle begin in agreement.
        passwordInput.setInputType(HIDDEN_PASSWORD_INPUT_TYPE);
        toggle.setChecked(false);
        toggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                passwordInput.setInputType(VISIBLE_PASSWORD_INPUT_TYPE);
                // The cursor moves to the trimmed text length, so trailing spaces end up after it;
                // for "abc  " the cursor is placed at 3.
                passwordInput.setSelection(passwordInput.getText().toString().trim().length());
            } else {
                passwordInput.setInputType(HIDDEN_PASSWORD_INPUT_TYPE);
                passwordInput.setSelection(passwordInput.getText().toString().trim().length());
            }
        });
    }

    public static boolean  isBlank(String s) {
        // Only null and the empty string count as blank; "  " returns false.
        if (s == null){
            return true;
        } else if (s.equals("")) {
            return true;
        }else {
            return false;
        }
    }
    public static File saveBitmapAsJpeg(Bitmap bitmap, Context context) {
        // The file is named after the current millisecond under FileUtils' root path, so two saves
        // in the same millisecond write to the same file.
        File branchImage = new File(FileUtils.createRootPath(context) + "/" + System.currentTimeMillis()
                + ".jpg");
        try (BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(branchImage))) {
            // Quality 100 is the highest JPEG quality. The try-with-resources block closes the
            // stream even if writing fails.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The File is returned even after an IOException, which is only printed, so it may be
        // missing or incomplete.
        return branchImage;
    }
    public static void animateScaleUp(View parent, float i, float h) {
        // The pivot is the bottom centre, so the view grows upward from its base; getWidth() / 2
        // uses integer division.
        parent.setPivotY(parent.getHeight());
        parent.setPivotX(parent.getWidth() / 2);
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator such = ObjectAnimator.ofFloat(parent, "scaleX", 1.0f, i);
        ObjectAnimator sucy = ObjectAnimator.ofFloat(parent, "scaleY", 1.0f, i);
        ObjectAnimator sucz = ObjectAnimator.ofFloat(parent,
                "translationY", 0.0f, -h);
        // Both play calls chain onto such, so the translation and both scale animators start
        // together and run 300 ms. The view scales from 1 to i and rises by h pixels.
        set.play(sucz).with(such);
        set.play(such).with(sucy);
        // 设置动画时长
        set.setDuration(300);
        set.start();
    }

    public static void animateScaleDown(View parent, float i) {
        parent.setPivotY(parent.getHeight());
        parent.setPivotX(parent.getWidth() / 2);
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator such = ObjectAnimator.ofFloat(parent, "scaleX", i, 1.0f);
        ObjectAnimator sicy = ObjectAnimator.ofFloat(parent, "scaleY", i, 1.0f);
        // Starts from the current translation rather than from a fixed value, so it reverses
        // animateScaleUp from wherever that animation stopped.
        ObjectAnimator sucz = ObjectAnimator.ofFloat(parent,
                "translationY", parent.getTranslationY(), 0.0f);
        set.play(sucz).with(such);
        set.play(such).with(sicy);
        // 设置动画时长
        set.setDuration(300);
        set.start();
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(Activity activity) {
        // 获取窗口的 DecorView
        View localView = activity.getWindow().peekDecorView();
        // peekDecorView returns null before the window's decor view exists; in that case nothing
        // is done.
        if (null != localView) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(localView.getWindowToken(), 0);
        }
    }
}
