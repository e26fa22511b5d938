package com.bralerix.plugin;

/**
 * The edition this build is: the theme edition for iKeyboard.
 */
public final class BuildConfig {
    public static final boolean THEME = true;
    public static final boolean EMOJI = false;
    public static final boolean KIKA_OR_PRO = false;
}
