/*
 * Static helpers that start or build view animations: an endless centre spin, a one-second scale
 * pulse, a repeating rise-and-grow, a two-stage scale chained through a listener, and a cycling
 * wobble. The wobble is returned unstarted for the caller to run. The view-based methods return on
 * a null view and make the view visible first; the two pulse methods do neither.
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

public class AnimationHelper {

    /**
     * Uses setAnimation, which attaches the rotation so it runs when the view is next drawn,
     * instead of starting it at once. One full turn about the centre takes 2000 ms at a linear
     * rate and repeats without end, after a 10 ms start offset.
     */
    public static void startSpinAnimation(View animImg) {
        if (animImg == null) {
            return;
        }
        animImg.setVisibility(View.VISIBLE);
        RotateAnimation mRotateAction = new RotateAnimation(
                0f, 360f, Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        LinearInterpolator mLin = new LinearInterpolator();
        mRotateAction.setInterpolator(mLin);
        mRotateAction.setDuration(2000);
        mRotateAction.setRepeatCount(Animation.INFINITE);
        mRotateAction.setRepeatMode(Animation.INFINITE);
        mRotateAction.setFillAfter(true);
        mRotateAction.setStartOffset(10);
        animImg.setAnimation(mRotateAction);
    }
    /**
     * Both axes follow the keyframes 1.0, 1.2, 1.2, 1.0 over 1000 ms. The view grows for about the
     * first third, holds at 120% for the middle third and shrinks back in the last.
     */
    public static void playPulse(View animImg){

        ObjectAnimator animatorY = ObjectAnimator.ofFloat(animImg, "scaleY", 1.0f, 1.2f, 1.2f,1.0f);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(animImg, "scaleX", 1.0f, 1.2f, 1.2f,1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorY, animatorX);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(1000);
        animatorSet.start();
    }

    /**
     * Moves the view up 200 px while it grows from zero to full size about its centre.
     * AnimationSet(true) gives both parts one interpolator, and the set's 1000 ms duration applies
     * to each part.
     */
    public static void playTranslateScale(View showView) {

        if (showView == null) {
            return;
        }
        showView.setVisibility(View.VISIBLE);

        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, 0f, -200f);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.INFINITE);
        animationSet.addAnimation(translateAnimation);

        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f ,1f,
                Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.INFINITE);
        animationSet.addAnimation(scaleAnimation);

        animationSet.setDuration(1000);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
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
        showView.startAnimation(animationSet);
    }

    /**
     * Plays back_scale and forwards its callbacks to the optional listener, then starts
     * front_scale on the same view when it ends. The listener sees only the first stage, so its
     * onAnimationEnd fires before the second stage begins.
     */
    public static void playBackFrontScale(final View voiceAnimImg, final Animation.AnimationListener listener) {
        if (voiceAnimImg == null) {
            return;
        }
        voiceAnimImg.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(AppApplication.getInstance(), R.anim.back_scale);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if(listener!=null){
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(listener!=null){
                    listener.onAnimationEnd(animation);
                }
                // Loaded fresh from the application instance each time, so the chain does not
                // depend on an activity context.
                Animation animation1 = AnimationUtils.loadAnimation(AppApplication.getInstance(), R.anim.front_scale);
                voiceAnimImg.startAnimation(animation1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if(listener!=null){
                    listener.onAnimationRepeat(animation);
                }
            }
        });
        voiceAnimImg.startAnimation(animation);
    }

    /**
     * Same pulse as playPulse; the optional listener is attached before start so its start
     * callback is not missed.
     */
    public static void playPulseWithListener(View animImg, Animator.AnimatorListener listener) {
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(animImg, "scaleY", 1.0f, 1.2f, 1.2f,1.0f);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(animImg, "scaleX", 1.0f, 1.2f, 1.2f,1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorY, animatorX);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(1000);
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
    }

    /**
     * Rotates about the centre with a CycleInterpolator, so the angle swings between +20 and -20
     * degrees cycleCount times per 3000 ms; with 2, each swing takes 1.5 s. The result repeats
     * forever and must be started by the caller.
     */
    public static Animation createWobbleAnimation(int cycleCount) {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 20, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        CycleInterpolator cycleInterpolator = new CycleInterpolator(cycleCount);
        rotateAnimation.setInterpolator(cycleInterpolator);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(3000);
        return rotateAnimation;
    }
}
