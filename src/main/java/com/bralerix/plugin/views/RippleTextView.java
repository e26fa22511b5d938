/*
 * Draws a fading white circle between the background and the text. startRipple runs a 600 ms
 * animator from 0 to 1 that stores the progress and invalidates, and onDraw turns that progress
 * into radius and alpha before TextView draws the text on top.
 */
package com.bralerix.plugin.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A button text whose ripple is a circle that grows from a given point across the view and fades
 * out.
 */
public class RippleTextView extends TextView {

    private final Paint mRipplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mRippleAnimator;
    private float mRippleX;
    private float mRippleY;
    private float mRippleProgress;

    public RippleTextView(Context context) {
        super(context);
    }

    public RippleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startRipple(float x, float y) {
        mRippleX = x;
        mRippleY = y;
        // Cancelling the previous animator keeps a single animator writing mRippleProgress when
        // ripples overlap.
        if (mRippleAnimator != null) {
            mRippleAnimator.cancel();
        }
        mRippleAnimator = ValueAnimator.ofFloat(0F, 1F);
        mRippleAnimator.setDuration(600);
        mRippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRippleProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mRippleAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn at exactly 0 or 1, so the circle vanishes once the animation ends.
        if (mRippleProgress > 0F && mRippleProgress < 1F) {
            // Grows until it reaches the farthest corner of the view.
            float dx = Math.max(mRippleX, getWidth() - mRippleX);
            // For example, a 200x80 view with the ripple at (50, 20) gives dx 150, dy 60 and a
            // full radius of about 161.6.
            float dy = Math.max(mRippleY, getHeight() - mRippleY);
            mRipplePaint.setColor(Color.WHITE);
            // Alpha falls from 160 to 0, for example 120 at progress 0.25.
            mRipplePaint.setAlpha((int) (160 * (1F - mRippleProgress)));
            canvas.drawCircle(mRippleX, mRippleY, (float) Math.hypot(dx, dy) * mRippleProgress, mRipplePaint);
        }
        super.onDraw(canvas);
    }
}
