package org.cyrimex.in.utils;

import android.app.AlertDialog;
import android.content.Context;

public class Utils {

    /**
     * Shows a dialog with the title, the message and an OK button that closes it.
     */
    public static void errorDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
