package org.cyrimex.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.cyrimex.in.activity.CheckNumberActivity;
import org.cyrimex.in.activity.OtpActivity;
import org.cyrimex.in.activity.SignUpActivty;
import org.cyrimex.in.utils.APIClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Jobs 2-5: number check, sign-up, code entry and SMS autofill, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = Backend.start();
    }

    private static String pref(String key) {
        return APIClient.getInstance().getDefaultAppSharedPreferences().getString(key, null);
    }

    @Test
    public void registeredNumberOpensCodeEntryWithTheServersMessage() throws Exception {
        final CheckNumberActivity activity = Robolectric.setupActivity(CheckNumberActivity.class);
        ((EditText) activity.findViewById(R.id.mobile_no_edit_text)).setText("9876543210");
        activity.findViewById(R.id.get_sign_up_button).performClick();

        Backend.await(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OtpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("OTP sent to 9876543210", next.getStringExtra("message"));
        assertEquals("9876543210", pref("number"));
        assertEquals("1", pref("userid"));
    }
}
