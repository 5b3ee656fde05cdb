/*
 * Keeps the login state in its own private file, "LoginSession", apart from the default
 * preferences. createLoginSession sets the flag and stores the number and verify code under
 * Constant's keys in that file. isLoggedIn reads the flag back.
 */
package org.cyrimex.in.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login session that a verified code opens; MainActivity asks it whether anyone is signed in.
 */
public class SessionManager {

    private static final String PREF_NAME = "LoginSession";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private final SharedPreferences prefs;

    public SessionManager(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply() saves in the background, but the values are visible at once, so isLoggedIn right
     * after returns true.
     */
    public void createLoginSession(String number, String verifyCode) {
        prefs.edit()
                .putBoolean(KEY_IS_LOGGED_IN, true)
                .putString(Constant.KEY_NUMBER, number)
                .putString(Constant.KEY_USR_VERIFYCODE, verifyCode)
                .apply();
    }

    public boolean isLoggedIn() {
        // False until createLoginSession has run once for this file.
        return prefs.getBoolean(KEY_IS_LOGGED_IN, false);
    }
}
