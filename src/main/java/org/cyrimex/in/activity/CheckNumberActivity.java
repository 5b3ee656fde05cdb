/*
 * Takes a mobile number, checks it locally and asks the server whether it is already registered.
 * The sign-up button runs isValidMobile, then a connectivity check, then checkNumber. The
 * checkNumber callback saves the returned number and member id and opens OtpActivity when the
 * server reports success, or opens SignUpActivty otherwise, closing this screen in both cases. A
 * one-time intro overlay stays visible until it is tapped, and a saved boolean flag remembers
 * that.
 */
package org.cyrimex.in.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.regex.Pattern;

import org.cyrimex.in.R;
import org.cyrimex.in.request.SignUpRequest;
import org.cyrimex.in.response.SignUpResponse;
import org.cyrimex.in.utils.APIClient;
import org.cyrimex.in.utils.ApiService;
import org.cyrimex.in.utils.Constant;
import org.cyrimex.in.utils.InternetConnection;
import org.cyrimex.in.utils.Preferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckNumberActivity extends AppCompatActivity implements View.OnClickListener {
    EditText numberEditText;
    Button signUpButton;
    /**
     * Full-screen intro overlay that routes its own taps to onClick, so a tap anywhere on it
     * dismisses it.
     */
    FrameLayout ffIntro;
    SharedPreferences sharedpreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_number);


        numberEditText = findViewById(R.id.mobile_no_edit_text);

        ffIntro = findViewById(R.id.ffIntro);
        signUpButton = findViewById(R.id.get_sign_up_button);
        signUpButton.setOnClickListener(this);
        ffIntro.setOnClickListener(this);


        // The overlay shows whenever the saved flag reads false; tapping it stores true, so later
        // launches hide it.
        if (Preferences.getBool(CheckNumberActivity.this, Preferences.KEY_INTRO_CHECK_MOBILE) == false) {
            ffIntro.setVisibility(View.VISIBLE);
        } else {
            ffIntro.setVisibility(View.GONE);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_sign_up_button: {
                // Trimmed so surrounding spaces don't count toward the length; e.g. " 9876543210 "
                // becomes "9876543210", 10 characters.
                String mobile = numberEditText.getText().toString().trim();
                if (numberEditText.getText().toString().trim().length() == 0) {
                    numberEditText.setError("mobile is not entered");
                    numberEditText.requestFocus();

                } else if (isValidMobile(mobile)) {

                    // Without a connection no request is made and only a toast is shown; the typed
                    // number stays in the field for a retry.
                    if (InternetConnection.checkConnection(CheckNumberActivity.this)) {
                        checkNumber(mobile);
                    } else {
                        Toast.makeText(CheckNumberActivity.this, getResources().getString(R.string.check_con), Toast.LENGTH_SHORT).show();
                    }

                }
            }
            break;
            // Hides the overlay and saves the flag that onCreate checks, so the intro is not shown
            // again.
            case R.id.ffIntro: {
                ffIntro.setVisibility(View.GONE);
                Preferences.saveBool(CheckNumberActivity.this, Preferences.KEY_INTRO_CHECK_MOBILE, true);
            }
            break;


        }

    }

    /**
     * Sends the number and blocks the screen with a progress dialog; each callback path dismisses
     * that dialog.
     */
    private void checkNumber(String number) {

        SignUpRequest signUpRequest = new SignUpRequest();

        signUpRequest.setPhn(number);

        final ProgressDialog progressDialog=new ProgressDialog(CheckNumberActivity.this);
        progressDialog.setMessage(getString(R.string.string_title_upload_progressbar_));
        progressDialog.show();
        APIClient.getClient().create(ApiService.class).checkNumber(signUpRequest).enqueue(new Callback<SignUpResponse>() {
            @Override
            public void onResponse(Call<SignUpResponse> call, Response<SignUpResponse> response) {
                // A non-2xx reply has a null body, so getSuccess throws. The catch below then
                // dismisses and tells the user, who stays on this screen.
                try {
                    progressDialog.dismiss();
                    SignUpResponse signUpResponse = response.body();

                    if (signUpResponse.getSuccess()) {
                        // EditProfileActivity reads these same two keys back as the member id and
                        // phone for its requests.
                        SharedPreferences.Editor editor = APIClient.getInstance().getPreferenceEditor();
                        editor.putString(Constant.KEY_NUMBER, signUpResponse.getMobileNumber());
                        editor.putString(Constant.KEY_USRID, signUpResponse.getMemberID());
                        editor.commit();
                        editor.apply();
                        // The server's message is passed as the "message" extra, and finish
                        // removes this screen so Back does not return to it.
                        Intent intent = new Intent(CheckNumberActivity.this, OtpActivity.class);
                        intent.putExtra("message",signUpResponse.getMessages());
                        startActivity(intent);

                        finish();
                    } else {
                        // Any reply whose success is false sends the user to sign-up, with the
                        // number returned by the server rather than the typed one.
                        String number=signUpResponse.getMobileNumber();
                        Intent intent = new Intent(CheckNumberActivity.this, SignUpActivty.class);
                        intent.putExtra("number",number);
                        startActivity(intent);
                        finish();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(CheckNumberActivity.this, getResources().getString(R.string.unfortunate_error_message), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<SignUpResponse> call, Throwable t) {

                t.printStackTrace();
                // A network failure only closes the dialog, with no message; the user stays here
                // and can press the button again.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Returns true only for input that is not made up solely of letters and is exactly 10
     * characters long. For example, "9876543210" gives true, "12345" sets the field error and
     * gives false, and "abcdefghij" gives false without an error.
     */
    private boolean isValidMobile(String phone) {
        boolean check = false;
        if (!Pattern.matches("[a-zA-Z]+", phone)) {
            if (phone.length() != 10) {
                check = false;
                numberEditText.setError(getString(R.string.number_valid));
            } else {
                check = true;
            }
        }
        return check;
    }

}
