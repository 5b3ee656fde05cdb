package org.cyrimex.in.utils;

import android.app.Activity;
import android.view.WindowManager;

public class KeyboardUtils {

    /**
     * Keeps the soft keyboard closed when the screen opens; it shows once a field is tapped.
     */
    public static void hideKeyboardOnview(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
