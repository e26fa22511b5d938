package com.common.widgets.target;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

/**
 * Stand-in for the widgets library's Glide target: sets the bitmap as the view's background.
 */
public class BitmapViewTarget extends ViewTarget<View, Bitmap> {

    private final Context mContext;

    public BitmapViewTarget(Context context, View view) {
        super(view);
        mContext = context;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        view.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), resource));
    }
}
