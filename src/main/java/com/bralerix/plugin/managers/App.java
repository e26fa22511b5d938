/*
 * Stores the application context statically in onCreate, so getContext returns null until then.
 */
package com.bralerix.plugin.managers;

import android.app.Application;
import android.content.Context;

public class App extends Application {

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }
}
