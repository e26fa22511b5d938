package com.common.track;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics library: it logs each event instead of sending it.
 */
public class Tracker {

    public static void onEvent(Context context, String category, String event) {
        Log.i("Tracker", category + " " + event);
    }
}
