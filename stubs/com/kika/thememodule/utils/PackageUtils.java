package com.kika.thememodule.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the theme module's package helper: asks the PackageManager.
 */
public class PackageUtils {

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
