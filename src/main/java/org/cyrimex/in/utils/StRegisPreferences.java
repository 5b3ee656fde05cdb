/*
 * Reads and writes one string in the Constant.MY_PREF_REG file. getPrefs builds a new wrapper on
 * each call; every wrapper reads the same file, so nothing is cached here.
 */
package org.cyrimex.in.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The language chosen on the sign-up screen: "eng", "hin", or "" before any choice.
 */
public class StRegisPreferences {

    private static final String KEY_PREFERRED_LANGUAGE = "preferred_language";
    private final SharedPreferences prefs;

    private StRegisPreferences(Context context) {
        prefs = context.getSharedPreferences(Constant.MY_PREF_REG, Context.MODE_PRIVATE);
    }

    public static StRegisPreferences getPrefs(Context context) {
        return new StRegisPreferences(context);
    }

    public String getPreferredLanguage() {
        // "" until setPreferredLanguage has run once.
        return prefs.getString(KEY_PREFERRED_LANGUAGE, "");
    }

    public void setPreferredLanguage(String language) {
        prefs.edit().putString(KEY_PREFERRED_LANGUAGE, language).apply();
    }
}
