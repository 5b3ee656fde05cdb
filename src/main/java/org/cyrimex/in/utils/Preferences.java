/*
 * Static boolean flags in the app's default shared preferences, addressed by the KEY_INTRO_*
 * names.
 */
package org.cyrimex.in.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Flags kept across launches, such as whether a screen's intro overlay has been tapped away.
 */
public class Preferences {

    public static final String KEY_INTRO_CHECK_MOBILE = "intro_check_mobile";
    public static final String KEY_INTRO_OTP = "intro_otp";
    public static final String KEY_INTRO_SIGNUP = "intro_signup";
    public static final String KEY_INTRO_QUERY = "intro_query";

    /**
     * A key never saved reads as false, so an intro counts as not yet dismissed until saveBool
     * stores true for it.
     */
    public static boolean getBool(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    /**
     * apply() writes to disk in the background, but a getBool right after already sees the new
     * value.
     */
    public static void saveBool(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
