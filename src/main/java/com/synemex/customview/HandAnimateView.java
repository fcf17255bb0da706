package com.synemex.customview;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

/**
 * ImageView that moves up and down forever between translationY 0 and 100 pixels, taking one
 * second per leg. It starts from the constructor, stops when the view leaves its window and starts
 * again when it comes back.
 */
public class HandAnimateView extends ImageView {

    private boolean up;
    private ViewPropertyAnimator handAnimator;
    private boolean stopped;

    public HandAnimateView(Context context) {
        super(context);
        init();
    }

    public HandAnimateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HandAnimateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // init animate
        up = true;
        startAnimation();
    }

    private void startAnimation() {
        up = !up;
        handAnimator = animate().translationY(up ? 0 : 100f).setDuration(1000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Each finished leg starts the opposite one, which keeps the loop running.
                startAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        handAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the loop again after a detach stopped it.
        if (stopped) {
            stopped = false;
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener goes first, so the cancel does not start the next leg.
        stopped = true;
        handAnimator.setListener(null);
        handAnimator.cancel();
    }
}
