/* Stand-in for MPAndroidChart (not served by any registry): the phases used for animating charts. */
package com.github.mikephil.charting.animation;

import android.animation.ValueAnimator;

/**
 * Each animate call runs a ValueAnimator from 0 to 1 into the chosen phase and calls the listener
 * on every step; no easing is passed, so ValueAnimator's default interpolator sets the pace.
 */
public class ChartAnimator {
    private final ValueAnimator.AnimatorUpdateListener mListener;
    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    public ChartAnimator() {
        this(null);
    }

    /** The listener (usually the chart redrawing itself) is told of every animation step. */
    public ChartAnimator(ValueAnimator.AnimatorUpdateListener listener) {
        mListener = listener;
    }

    public void animateX(int durationMillis) {
        start(durationMillis, true, false);
    }

    public void animateY(int durationMillis) {
        start(durationMillis, false, true);
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        start(durationMillisX, true, false);
        start(durationMillisY, false, true);
    }

    private void start(int durationMillis, final boolean x, final boolean y) {
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(durationMillis);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (Float) animation.getAnimatedValue();
                if (x) mPhaseX = v;
                if (y) mPhaseY = v;
                if (mListener != null) mListener.onAnimationUpdate(animation);
            }
        });
        if (x) mPhaseX = 0f;
        if (y) mPhaseY = 0f;
        a.start();
    }

    public float getPhaseX() {
        return mPhaseX;
    }

    public void setPhaseX(float phase) {
        mPhaseX = Math.max(0f, Math.min(1f, phase));
    }

    public float getPhaseY() {
        return mPhaseY;
    }

    public void setPhaseY(float phase) {
        mPhaseY = Math.max(0f, Math.min(1f, phase));
    }
}
