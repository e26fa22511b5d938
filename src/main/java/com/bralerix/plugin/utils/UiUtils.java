/*
 * Loads a drawable resource through Glide as a bitmap and sets it on a view through
 * BitmapViewTarget. One overload scopes the request to a Context and the other to a Fragment. A
 * null argument or resource id 0 makes the call do nothing, and load exceptions are only printed.
 */
package com.bralerix.plugin.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bumptech.glide.Glide;
import com.common.widgets.target.BitmapViewTarget;

public class UiUtils {

    /**
     * 通过 glide 设置图片
     */
    public static void setBackgroundByGlide(Context context, int resourceId, View view) {
        if (context != null && resourceId != 0 && view != null) {
            try {
                Glide.with(context).load(resourceId).asBitmap().into(new BitmapViewTarget(context, view));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scoping to the fragment ties the Glide request to the fragment's lifecycle. The target gets
     * the fragment's activity as its context.
     */
    public static void setBackgroundByGlide(Fragment fragment, int resourceId, View view) {
        if (fragment != null && resourceId != 0 && view != null) {
            try {
                Glide.with(fragment).load(resourceId).asBitmap().into(new BitmapViewTarget(fragment.getActivity(), view));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
