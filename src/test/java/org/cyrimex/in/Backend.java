package org.cyrimex.in;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.Callable;

import org.cyrimex.in.utils.APIClient;
import org.cyrimex.in.utils.SessionManager;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * Starts the backend stand-in once per test sandbox, points the app's two URL settings at it and
 * resets its state for each test; plus the waits and taps that the tests share.
 */
public final class Backend {

    private static BackendServer server;

    public static synchronized BackendServer start() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("cyrimex.api.url", server.url());
            System.setProperty("cyrimex.suggest.url", server.url());
        }
        server.reset();
        return server;
    }

    /** Starts the backend and leaves the seed's member (9876543210, id 1) signed in, as code entry does. */
    public static BackendServer signedIn() throws Exception {
        BackendServer started = start();
        APIClient.getInstance().getDefaultAppSharedPreferences().edit()
                .putString("userid", "1").putString("number", "9876543210").commit();
        new SessionManager(APIClient.getInstance()).createLoginSession("9876543210", "1234");
        return started;
    }

    /** Runs the main looper until the condition holds: Retrofit answers through it. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets calls that should not be answered (or not be sent) settle, then runs the main looper. */
    public static void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Whether a "please wait" dialog is still over a screen. */
    public static boolean waiting() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Taps a laid-out row of a RecyclerView as a finger would. */
    public static void tapRow(RecyclerView recyclerView, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        View row = recyclerView.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
