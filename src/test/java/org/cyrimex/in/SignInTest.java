/*
 * Tests sign-in under Robolectric: number check, sign-up, code entry, resend and SMS autofill,
 * against a BackendServer restarted before each test. checkNumber() taps through
 * CheckNumberActivity and returns the intent it starts; tests build the next screen from that
 * intent, so screens chain as they do in the app. Results are read from three places: the intents
 * the screens start, the app's shared preferences ("number", "userid", "verifycode") and the
 * server's members, codes and SMS outbox. The SMS test builds a raw SMS-DELIVER PDU and broadcasts
 * it as the system would, so the app's receiver fills in the code fields.
 */
package org.cyrimex.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.R.id;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayOutputStream;

import org.cyrimex.in.activity.CheckNumberActivity;
import org.cyrimex.in.activity.MainActivity;
import org.cyrimex.in.activity.OtpActivity;
import org.cyrimex.in.activity.SignUpActivty;
import org.cyrimex.in.utils.APIClient;
import org.cyrimex.in.utils.StRegisPreferences;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Number check, sign-up, code entry and SMS autofill, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = Backend.start();
        // The field is static, so a value set in one test would carry into the next; each test
        // starts with it true.
        SignUpActivty.isEnglish = true;
    }

    private static String pref(String key) {
        // Returns null for a missing key, so tests can assert that nothing was stored.
        return APIClient.getInstance().getDefaultAppSharedPreferences().getString(key, null);
    }

    /** Types the number into number entry and returns the screen that the app opens next. */
    private Intent checkNumber(String number) throws Exception {
        // Waits until number entry finishes itself, then returns the intent it started:
        // OtpActivity with the server's message for a registered number, SignUpActivty with the
        // number otherwise.
        final CheckNumberActivity activity = Robolectric.setupActivity(CheckNumberActivity.class);
        ((EditText) activity.findViewById(R.id.mobile_no_edit_text)).setText(number);
        activity.findViewById(R.id.get_sign_up_button).performClick();
        Backend.await(() -> activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    private OtpActivity openCodeEntry() throws Exception {
        // 9876543210 is the number the server knows, as member "1".
        return Robolectric.buildActivity(OtpActivity.class, checkNumber("9876543210")).setup().get();
    }

    private static void typeCode(Activity otp, String code) {
        int[] fields = {R.id.first_value_edittext, R.id.second_value_edittext,
                R.id.third_value_edittext, R.id.four_value_edittext};
        // Fills one character per field, so the code needs at least four characters: "4821" puts
        // "4", "8", "2" and "1" into the four fields in order.
        for (int i = 0; i < 4; i++) {
            ((EditText) otp.findViewById(fields[i])).setText(code.substring(i, i + 1));
        }
    }

    private static String snackbar(Activity activity) {
        // The snackbar's text view has the design library's id and sits in the window's decor
        // view; null means no snackbar is shown.
        TextView text = (TextView) activity.getWindow().getDecorView().findViewById(id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static String startedClass(Activity activity) {
        // Removes the intent from the shadow's queue, so a second call returns the next one or
        // null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void registeredNumberOpensCodeEntryWithTheServersMessage() throws Exception {
        Intent next = checkNumber("9876543210");

        assertEquals(OtpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("OTP sent to 9876543210", next.getStringExtra("message"));
        assertEquals("9876543210", pref("number"));
        // Checking a registered number already stores its number and member id before any code is
        // entered.
        assertEquals("1", pref("userid"));
    }

    @Test
    public void unregisteredNumberOpensSignUpWithIt() throws Exception {
        Intent next = checkNumber("9123456789");

        assertEquals(SignUpActivty.class.getName(), next.getComponent().getClassName());
        assertEquals("9123456789", next.getStringExtra("number"));
    }

    @Test
    public void emptyOrShortNumberShowsItsErrorAndSendsNothing() throws Exception {
        CheckNumberActivity activity = Robolectric.setupActivity(CheckNumberActivity.class);
        EditText number = (EditText) activity.findViewById(R.id.mobile_no_edit_text);

        activity.findViewById(R.id.get_sign_up_button).performClick();
        // An empty number and a nine-digit number each give a different field error.
        assertEquals("mobile is not entered", number.getError().toString());

        number.setText("987654321");
        activity.findViewById(R.id.get_sign_up_button).performClick();
        assertEquals(activity.getString(R.string.number_valid), number.getError().toString());

        Backend.settle();
        assertFalse(activity.isFinishing());
        // After settling, the screen is still open and no SMS went out, so neither invalid number
        // reached the server.
        assertTrue(server.outbox().isEmpty());
    }

    @Test
    public void introOverlayHidesOnATapAndStaysHidden() {
        CheckNumberActivity first = Robolectric.setupActivity(CheckNumberActivity.class);
        View intro = first.findViewById(R.id.ffIntro);
        assertEquals(View.VISIBLE, intro.getVisibility());

        intro.performClick();
        assertEquals(View.GONE, intro.getVisibility());

        // A new activity keeps the overlay hidden, so the tap is stored beyond the first instance.
        CheckNumberActivity again = Robolectric.setupActivity(CheckNumberActivity.class);
        assertEquals(View.GONE, again.findViewById(R.id.ffIntro).getVisibility());
    }

    @Test
    public void signUpCreatesTheMemberAndOpensCodeEntry() throws Exception {
        final SignUpActivty activity = Robolectric.buildActivity(SignUpActivty.class, checkNumber("9123456789")).setup().get();
        final Spinner districts = (Spinner) activity.findViewById(R.id.spinner_distric);
        // The district list fills from the server with five entries; position 0 is not a district,
        // as the Hindi test shows by sending nothing when it is left selected.
        Backend.await(() -> districts.getCount() == 5);
        assertEquals("Rampur", districts.getItemAtPosition(1));

        EditText name = (EditText) activity.findViewById(R.id.name_singup_edittext);
        ((EditText) activity.findViewById(R.id.tehsil_signup_edit_text)).setText("Kheri");
        districts.setSelection(3);
        Backend.settle();
        // Counting dialogs before the click shows that a missing name stops the request before any
        // dialog opens.
        int dialogs = ShadowDialog.getShownDialogs().size();
        activity.findViewById(R.id.get_otp_button).performClick(); // no name yet: nothing is sent
        assertEquals("Username is not entered", name.getError().toString());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        name.setText("Ravi Kumar");
        activity.findViewById(R.id.get_otp_button).performClick();

        Backend.await(() -> activity.isFinishing());
        assertEquals(OtpActivity.class.getName(), startedClass(activity));
        // Spinner position 3 was sent as dist_id "3".
        assertEquals("3", server.member("9123456789").get("dist_id"));
        assertEquals("Kheri", server.member("9123456789").get("tehsil"));
        assertEquals("9123456789", pref("number"));
        assertEquals(server.member("9123456789").get("member_id"), pref("userid"));
        // Sign-up also makes the server create a code for the new number.
        assertNotNull(server.lastCode("9123456789"));
    }

    @Test
    public void signUpInHindiAndWithoutADistrict() throws Exception {
        final SignUpActivty activity = Robolectric.buildActivity(SignUpActivty.class, checkNumber("9123456789")).setup().get();
        Backend.await(() -> ((Spinner) activity.findViewById(R.id.spinner_distric)).getCount() == 5);

        // Switching to Hindi reloads the districts in Hindi and stores "hin" as the preferred
        // language.
        activity.findViewById(R.id.hindLayout).performClick();
        final Spinner districts = (Spinner) activity.findViewById(R.id.spinner_distric);
        Backend.await(() -> districts.getCount() == 5);
        assertEquals("रामपुर", districts.getItemAtPosition(1));
        assertEquals("hin", StRegisPreferences.getPrefs(activity).getPreferredLanguage());

        ((EditText) activity.findViewById(R.id.name_singup_edittext)).setText("Ravi Kumar");
        ((EditText) activity.findViewById(R.id.tehsil_signup_edit_text)).setText("Kheri");
        activity.findViewById(R.id.get_otp_button).performClick();
        // No district was chosen, so only the toast appears and no member is created.
        assertEquals(activity.getString(R.string.distric_select), ShadowToast.getTextOfLatestToast());
        Backend.settle();
        assertNull(server.member("9123456789"));
    }

    @Test
    public void signUpTellsWhyTheServerRefused() throws Exception {
        SignUpActivty registered = signUpWithKheri("9876543210");
        // 9876543210 is already registered, so the server refuses it with its own message and the
        // screen stays open.
        Backend.await(() -> "Number already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(registered.isFinishing());

        // The server fails its next member_reg call, which the app reports with its generic error
        // text.
        server.failNext("member_reg");
        SignUpActivty failed = signUpWithKheri("9123456789");
        Backend.await(() -> failed.getString(R.string.unfortunate_error_message).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(failed.isFinishing());
        assertNull(server.member("9123456789"));
    }

    private static SignUpActivty signUpWithKheri(String number) throws Exception {
        // Opens sign-up with the number extra directly, skipping the number check so a registered
        // number can reach this screen.
        SignUpActivty activity = Robolectric.buildActivity(SignUpActivty.class,
                new Intent().putExtra("number", number)).setup().get();
        Spinner districts = (Spinner) activity.findViewById(R.id.spinner_distric);
        Backend.await(() -> districts.getCount() == 5);
        ((EditText) activity.findViewById(R.id.name_singup_edittext)).setText("Ravi Kumar");
        ((EditText) activity.findViewById(R.id.tehsil_signup_edit_text)).setText("Kheri");
        districts.setSelection(3);
        Backend.settle();
        activity.findViewById(R.id.get_otp_button).performClick();
        return activity;
    }

    @Test
    public void theSentCodeSignsInAndRegistersTheDevice() throws Exception {
        ActivityController<OtpActivity> screen =
                Robolectric.buildActivity(OtpActivity.class, checkNumber("9876543210")).setup();
        final OtpActivity otp = screen.get();
        // The code is read from the server, the same one the SMS outbox carries.
        String code = server.lastCode("9876543210");

        typeCode(otp, code);
        otp.findViewById(R.id.verify_otp_text_view).performClick();

        Backend.await(() -> otp.isFinishing());
        assertEquals(MainActivity.class.getName(), startedClass(otp));
        assertEquals(code, pref("verifycode"));
        String token = FirebaseInstanceId.getInstance().getToken();
        // After sign-in the app sends the device's Firebase token to the server for this member.
        Backend.await(() -> token.equals(server.member("9876543210").get("token")));
        screen.pause().stop().destroy(); // no SMS came: its "please wait" goes with the screen
        // Nothing is still being waited on once the screen is destroyed.
        assertFalse(Backend.waiting());
        assertFalse(LaunchTest.launch().isFinishing());
    }

    @Test
    public void wrongCodeResendAndBack() throws Exception {
        final OtpActivity otp = openCodeEntry();
        String first = server.lastCode("9876543210");

        // Picks a code that cannot match the sent one: "2222" if the server chose "1111",
        // otherwise "1111".
        typeCode(otp, first.equals("1111") ? "2222" : "1111");
        otp.findViewById(R.id.verify_otp_text_view).performClick();
        Backend.await(() -> "Invalid OTP".equals(snackbar(otp)));
        assertFalse(otp.isFinishing());

        otp.findViewById(R.id.resend_otp_textview).performClick();
        // A resend puts a second SMS in the outbox, after the one sent when code entry opened.
        Backend.await(() -> server.outbox().size() == 2);
        Backend.await(() -> otp.getString(R.string.resend_otp).equals(snackbar(otp)));

        otp.onBackPressed();
        // Back goes to number entry and closes code entry.
        assertEquals(CheckNumberActivity.class.getName(), startedClass(otp));
        assertTrue(otp.isFinishing());
    }

    @Test
    public void resendForAnUnknownNumberAsksToSignUpAgain() throws Exception {
        // Stores an unknown number as the current one and opens code entry with no intent, so
        // resend asks the server about a number it has no member for.
        APIClient.getInstance().getPreferenceEditor().putString("number", "9123456789").commit();
        final OtpActivity otp = Robolectric.setupActivity(OtpActivity.class);

        otp.findViewById(R.id.resend_otp_textview).performClick();

        Backend.await(() -> otp.getString(R.string.again_signup).equals(snackbar(otp)));
        // The server sends no SMS for an unknown number.
        assertTrue(server.outbox().isEmpty());
    }

    @Test
    public void incomingSmsFillsTheCodeThenVerifies() throws Exception {
        final OtpActivity otp = openCodeEntry();
        // The first outbox entry is the code SMS for this number; its element 1 is the text used
        // as the SMS body.
        String[] sms = server.outbox().get(0);

        Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
        received.putExtra("pdus", new Object[] {deliverPdu("5550100", sms[1])});
        // Sent as the system's SMS_RECEIVED broadcast with a "pdus" array, as a receiver of
        // incoming SMS expects it.
        RuntimeEnvironment.getApplication().sendBroadcast(received);
        Backend.settle();

        String code = server.lastCode("9876543210");
        assertEquals(code.substring(0, 1), ((EditText) otp.findViewById(R.id.first_value_edittext)).getText().toString());
        // The receiver split the code one digit per field; the first and fourth fields are
        // checked.
        assertEquals(code.substring(3), ((EditText) otp.findViewById(R.id.four_value_edittext)).getText().toString());
        otp.findViewById(R.id.verify_otp_text_view).performClick();
        Backend.await(() -> otp.isFinishing());
        assertEquals(MainActivity.class.getName(), startedClass(otp));
    }

    /** An SMS as the radio delivers it: a GSM SMS-DELIVER PDU with 7-bit text. */
    private static byte[] deliverPdu(String from, String text) {
        // Writes the PDU field by field, as a receiver would decode it from bytes given with the
        // "pdus" extra.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER
        // The address length counts digits, not bytes: 7 for "5550100".
        pdu.write(from.length());
        pdu.write(0x81);
        // Digits go in swapped pairs with an odd count padded by F: "5550100" becomes "5550100F"
        // and is written as 0x55, 0x05, 0x01, 0xF0.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00); // protocol
        pdu.write(0x00); // GSM 7-bit alphabet
        for (int b : new int[] {0x42, 0x10, 0x10, 0x21, 0x00, 0x00, 0x00}) {
            pdu.write(b); // 2024-01-01 12:00:00
        }
        // The user data length counts characters (septets), not the packed bytes that follow.
        pdu.write(text.length());
        // Packs each character's low seven bits back to back, least significant first, writing
        // each full byte as it forms.
        int bits = 0;
        int septets = 0;
        for (char c : text.toCharArray()) {
            // For "ab": 'a' (0x61) sets septets to 0x61 with 7 bits held; 'b' (0x62) shifted by 7
            // gives 0x3161 with 14 bits, so 0x61 is written and 0x31 is left with 6 bits.
            septets |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(septets & 0xFF);
                septets >>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            // Flushes the leftover bits as a final byte, such as 0x31 in the "ab" case.
            pdu.write(septets);
        }
        return pdu.toByteArray();
    }
}
