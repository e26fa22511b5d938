package com.common.widgets.target;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Stand-in for the widgets library's Glide target: shows the bitmap with rounded corners, the
 * radius given in dp.
 */
public class RoundCornerBitmapImageViewTarget extends BitmapImageViewTarget {

    private final Context mContext;
    private final float mRadius;

    public RoundCornerBitmapImageViewTarget(ImageView view, Context context, float radius) {
        super(view);
        mContext = context;
        mRadius = radius;
    }

    @Override
    protected void setResource(Bitmap resource) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
        drawable.setCornerRadius(mRadius * mContext.getResources().getDisplayMetrics().density);
        view.setImageDrawable(drawable);
    }
}
