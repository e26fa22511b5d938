/*
 * Splash layout with a rounded keyboard preview, a logo, an install button and an animated finger.
 * After inflation it finds its children, starts the rounded preview load and reads the screen
 * metrics. On the first layout pass it places the logo half over the preview's bottom edge and the
 * finger over the install button. It then starts an endless finger animation, and each repeat
 * fires a ripple on the button. Detaching from the window cancels the animation, and
 * startAnimation and cancelAnimation work only after that first layout.
 */
package com.bralerix.plugin.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.common.widgets.target.RoundCornerBitmapImageViewTarget;
import com.ikeyboard.theme.pinkcheetah.R;
import com.bralerix.plugin.BuildConfig;

public class SplashInstallView extends RelativeLayout {

    private RippleTextView mInstall;
    private ImageView mLogo;
    private ImageView mFinger;
    private ImageView mPreview;
    private FrameLayout mPreviewContainer;
    private TextView mTap2Install;
    /**
     * This flag ensures layout() runs only on the first onLayout.
     */
    private boolean layouted;
    /**
     * These are the full-screen metrics filled in onFinishInflate. getViewH and layout depend on
     * them.
     */
    private DisplayMetrics mDm;
    private ValueAnimator mFingerAnimator;

    public SplashInstallView(Context context) {
        super(context);
    }

    public SplashInstallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashInstallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTap2Install = (TextView) findViewById(R.id.description);
        mInstall = (RippleTextView) findViewById(R.id.install);
        mLogo = (ImageView) findViewById(R.id.ic_icon);
        mFinger = (ImageView) findViewById(R.id.finger);
        mPreviewContainer = (FrameLayout) findViewById(R.id.install_preview);
        mPreview = (ImageView) findViewById(R.id.keyboard_preview);

        setRoundImageResource(R.drawable.keyboard_preview, mPreview);

        mDm = new DisplayMetrics();
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        display.getMetrics(mDm);

        // Builds where KIKA_OR_PRO is false swap in the ikey logo and description.
        if (!BuildConfig.KIKA_OR_PRO) {
            mLogo.setImageResource(R.drawable.ic_logo_ikey);
            mTap2Install.setText(R.string.splash_install_theme_description_theme_ikey);
        }
    }

    public void setOnInstallListener(OnClickListener listener) {
        // The listener is ignored if it is null or the button was not found.
        if (listener != null && mInstall != null) {
            mInstall.setOnClickListener(listener);
        }
    }

    public void setInstallDescription(CharSequence description) {
        // A null or empty description keeps the current text.
        if (!TextUtils.isEmpty(description) && mTap2Install != null) {
            mTap2Install.setText(description);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // layout() sets new layout params, which triggers another layout pass. Without the flag,
        // that pass would reposition the views and recreate the animator again and again.
        if (!layouted) {
            layout();

            layouted = true;
        }
    }

    public int getViewH(float displayHeight) {
        // Scales a size designed for a 1080 px tall screen. For example, 8 on a 1920 px screen
        // gives (int)(1920 * 8/1080) = 14.
        return (int) (mDm.heightPixels * (displayHeight / 1080F));
    }

    public void layout() {
        setMinimumHeight(mDm.heightPixels);
        // The logo's top is the preview's bottom minus half the logo's height, so the logo is
        // centered on that edge. For example, 600 − 120/2 = 540.
        int logoTopMargin = mPreviewContainer.getBottom() - mLogo.getHeight() / 2;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = logoTopMargin;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mLogo.setLayoutParams(params);

        MarginLayoutParams marginParams = (MarginLayoutParams) mInstall.getLayoutParams();
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The finger's left edge sits at three quarters of this view's width, for example 810 for
        // a width of 1080.
        int fingerL = getWidth() * 3 / 4;
        // The finger's top is half the install button's height plus the button's top margin,
        // measured below the description.
        int fingerT = mInstall.getHeight() / 2 + marginParams.topMargin;
        params.setMargins(fingerL, fingerT, 0, 0);
        params.addRule(RelativeLayout.BELOW, R.id.description);
        mFinger.setLayoutParams(params);

        mFinger.setVisibility(VISIBLE);

        // The finger moves the scaled distance of 8 in each one-second cycle.
        mFingerAnimator = getTranslationAnimation(mFinger, getViewH(8F), 1000);
        mFingerAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // getLeft and getTop ignore translation, so the ripple starts at the finger's
                // resting point, relative to the install button.
                mInstall.startRipple(mFinger.getLeft() - mInstall.getLeft(), mFinger.getTop() - mInstall.getTop());
            }
        });

        mFingerAnimator.start();
    }

    public ValueAnimator getTranslationAnimation(View view, int h, int duration) {
        // Moves the view diagonally up-left by h on both axes, then jumps back, forever.
        ValueAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0.0F, -h), PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0.0F, -h));
        // The animator is returned unstarted. RESTART makes the view snap back to 0 at each
        // repeat.
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        return animator;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mFinger != null) {
            mFinger.clearAnimation();
        }

        if (mFingerAnimator != null) {
            // Cancelling stops the infinite animator once the view is off screen.
            mFingerAnimator.cancel();
        }
    }

    public void cancelAnimation() {
        if (mFingerAnimator != null) {
            mFingerAnimator.cancel();
        }
    }

    public void startAnimation() {
        // Does nothing until layout() has created the animator. Otherwise it restarts the
        // animation from the beginning.
        if (mFingerAnimator != null) {
            mFingerAnimator.cancel();
            mFingerAnimator.start();
        }
    }

    public void setRoundImageResource(final int resourceId, final ImageView imageView) {
        // Rounds the corners with a radius of 10 and skips the disk cache. On failure it falls
        // back to the plain resource; returning false leaves Glide's default handling in place.
        Glide.with(getContext()).load(resourceId).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).listener(new RequestListener<Integer, Bitmap>() {
            @Override
            public boolean onException(Exception e, Integer model, Target<Bitmap> target, boolean isFirstResource) {
                imageView.setImageResource(resourceId);
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Integer model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        }).into(new RoundCornerBitmapImageViewTarget(imageView, getContext(), 10F));
    }
}
