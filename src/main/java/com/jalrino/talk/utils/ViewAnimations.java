/*
 * Starts view animations: an endless center spin, a one-second 1.2x pulse on both axes, a slide-up
 * with grow-in, a two-step scale sequence loaded from animation resources, and a shake rotation
 * returned to the caller unstarted. The pulses use property animators that change the view's scale
 * properties. The rest use view Animations, which only transform drawing.
 */
package com.jalrino.talk.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.jalrino.talk.R;
import com.jalrino.talk.app.AppApplication;

public class ViewAnimations {

    /**
     * Makes the view visible and rotates it about its center at a steady 180 degrees per second,
     * repeating forever.
     */
    public static void startSpin(View view) {
        if (view == null) {
            return;
        }

        view.setVisibility(View.VISIBLE);
        RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(2000);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.INFINITE);
        anim.setFillAfter(true);
        anim.setStartOffset(10);

        // setAnimation, unlike startAnimation, does not start the rotation at once. It plays when
        // the view is next redrawn, which the visibility change above can trigger.
        view.setAnimation(anim);
    }

    public static void pulse(View view) {
        // Keyframes 1, 1.2, 1.2, 1 spread evenly over 1000 ms of progress. The view grows by a
        // fifth, holds, then shrinks back.
        ObjectAnimator scaleAnimYTotal = ObjectAnimator.ofFloat(view, "scaleY", 1, 1.2f, 1.2f, 1);
        ObjectAnimator scaleAnimXTotal = ObjectAnimator.ofFloat(view, "scaleX", 1, 1.2f, 1.2f, 1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleAnimYTotal, scaleAnimXTotal);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(1000);
        animatorSet.start();
    }

    public static void playSlideScale(View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);

        // true makes the children share the set's interpolator, and the set's 1000 ms duration
        // also applies to both children.
        AnimationSet set = new AnimationSet(true);

        // Moves the view 200 px up while it scales from nothing to full size about its center.
        TranslateAnimation transAnim = new TranslateAnimation(0, 0, 0, -200);
        transAnim.setRepeatCount(Animation.INFINITE);
        transAnim.setRepeatMode(Animation.INFINITE);
        set.addAnimation(transAnim);

        ScaleAnimation scaleAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setRepeatCount(Animation.INFINITE);
        scaleAnim.setRepeatMode(Animation.INFINITE);
        set.addAnimation(scaleAnim);

        set.setDuration(1000);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(set);
    }

    /**
     * Plays back_scale, forwarding its callbacks to the optional listener, then starts front_scale
     * on the same view when it ends. The listener is not attached to front_scale, so its
     * onAnimationEnd fires between the two steps.
     */
    public static void playBackFrontScale(final View view, final Animation.AnimationListener listener) {
        if (view == null) {
            return;
        }

        view.setVisibility(View.VISIBLE);
        // Loaded with the application instance as context, so no Activity is needed.
        Animation anim = AnimationUtils.loadAnimation(AppApplication.getInstance(), R.anim.back_scale);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null)
                    listener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (listener != null)
                    listener.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null)
                    listener.onAnimationEnd(animation);

                Animation anim2 = AnimationUtils.loadAnimation(AppApplication.getInstance(), R.anim.front_scale);
                view.startAnimation(anim2);
            }
        });
        view.startAnimation(anim);
    }

    /**
     * Same pulse as above; when listener is non-null, it is told about the start and end of the
     * whole set.
     */
    public static void pulseWithListener(View view, Animator.AnimatorListener listener) {
        ObjectAnimator scaleAnimYTotal = ObjectAnimator.ofFloat(view, "scaleY", 1, 1.2f, 1.2f, 1);
        ObjectAnimator scaleAnimXTotal = ObjectAnimator.ofFloat(view, "scaleX", 1, 1.2f, 1.2f, 1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleAnimYTotal, scaleAnimXTotal);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(1000);
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
    }

    /**
     * CycleInterpolator runs sin(2π·max·t), so the view swings between -20 and +20 degrees about
     * its center, max times per 3000 ms, repeating forever. For example, max 3 gives one full
     * swing per second. The caller must start the returned animation.
     */
    public static Animation createShake(int max) {
        RotateAnimation rotateAnim = new RotateAnimation(0, 20,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        CycleInterpolator interpolator = new CycleInterpolator(max);
        rotateAnim.setInterpolator(interpolator);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setDuration(3000);

        return rotateAnim;
    }

}
