package com.jalrino.talk.ui.widget.anim;

import android.view.animation.Interpolator;

/**
 * Elastic ease-out: overshoots and settles like a spring. factor is the oscillation period as a
 * fraction of the animation (smaller is springier).
 */
public class ElasticInterpolator implements Interpolator {

    private final float factor;

    public ElasticInterpolator(float factor) {
        this.factor = factor;
    }

    @Override
    public float getInterpolation(float input) {
        return (float) (Math.pow(2, -10 * input) * Math.sin((input - factor / 4) * (2 * Math.PI) / factor) + 1);
    }
}
