// Stand-in for the crash-reporting client, which is not served here: it starts no session and
// sends nothing; it only notes in the log that it was called.
package com.splunk.mint;

import android.app.Application;
import android.util.Log;

public class Mint {

    public static void initAndStartSession(Application application, String apiKey) {
        Log.i("Mint", "crash reporting stand-in: no session for " + application.getPackageName());
    }
}
