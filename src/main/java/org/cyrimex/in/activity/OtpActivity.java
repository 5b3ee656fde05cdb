/*
 * Lets a user confirm a four-digit one-time code sent to the mobile number stored in shared
 * preferences. The code is either typed into four single-character fields or filled in from an
 * "otp" local broadcast carrying the SMS text. Tapping verify joins the fields and posts the code;
 * on success the code is saved, a login session is created, the device push token is registered
 * and the app moves to the main screen, clearing the task. Resend posts the stored number to the
 * number-check endpoint again. The user id, number and token read in onCreate are the shared state
 * the later network calls use, so onCreate must run before any of them.
 */
package org.cyrimex.in.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import org.cyrimex.in.R;
import org.cyrimex.in.request.OtpRequest;
import org.cyrimex.in.request.SignUpRequest;
import org.cyrimex.in.request.TokenRequest;
import org.cyrimex.in.response.OtpResponse;
import org.cyrimex.in.response.SignUpResponse;
import org.cyrimex.in.response.TokenResponse;
import org.cyrimex.in.utils.APIClient;
import org.cyrimex.in.utils.ApiService;
import org.cyrimex.in.utils.Constant;
import org.cyrimex.in.utils.InternetConnection;
import org.cyrimex.in.utils.KeyboardUtils;
import org.cyrimex.in.utils.Preferences;
import org.cyrimex.in.utils.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the resend, verify and intro-overlay taps itself through onClick, which dispatches on
 * the tapped view's id.
 */
public class OtpActivity extends AppCompatActivity implements View.OnClickListener {
    private BroadcastReceiver receiver;
    TextView submitOtpTextView;
    /**
     * Character count at which a code field counts as full and focus moves on; each field holds
     * one digit.
     */
    int size = 1;
    String message;
    View parentView;
    TextView resendOtp, verify;
    private EditText firstValue, secondValue, thirdValue, fourthValue;
    String mobilenumber;
    String tokenId;
    String TAG = OtpActivity.class.getSimpleName();

    String userId;
    SessionManager session;
    /**
     * Request code passed along with the SMS permission request.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    private static int SPLASH_TIME_OUT = 3000;

    FrameLayout ffIntro;
    /**
     * Shown from the start until the code's SMS fills the fields, and dismissed at the latest when
     * this screen is destroyed.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags are set before setContentView, so the layout is shown full screen from
        // its first frame.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_otp);
        KeyboardUtils.hideKeyboardOnview(this);

        // The permission dialog is asynchronous; the rest of setup goes on without waiting for the
        // user's answer.
        checkAndRequestPermission();
        progressDialog = new ProgressDialog(OtpActivity.this);
        progressDialog.setMessage(getString(R.string.string_title_upload_progressbar_));
        progressDialog.show();
        session = new SessionManager(OtpActivity.this);
        verify = findViewById(R.id.verify_otp_text_view);
        parentView = findViewById(R.id.otp_parent_view);
        firstValue = findViewById(R.id.first_value_edittext);
        secondValue = findViewById(R.id.second_value_edittext);
        thirdValue = findViewById(R.id.third_value_edittext);
        fourthValue = findViewById(R.id.four_value_edittext);
        resendOtp = findViewById(R.id.resend_otp_textview);

        // These values are saved earlier by the sign-up flow, and each falls back to an empty
        // string when absent.
        userId = APIClient.getInstance().getDefaultAppSharedPreferences().getString(Constant.KEY_USRID, "");
        mobilenumber = APIClient.getInstance().getDefaultAppSharedPreferences().getString(Constant.KEY_NUMBER, "");
        tokenId = APIClient.getInstance().getDefaultAppSharedPreferences().getString(Constant.TOKEN_ID, "");

        // The Firebase instance token is fetched only when no token was stored, so a stored token
        // takes precedence.
        if (tokenId.equals("")) {
            tokenId = FirebaseInstanceId.getInstance().getToken();
        }
        verify.setOnClickListener(this);
        resendOtp.setOnClickListener(this);

        ffIntro = findViewById(R.id.ffIntro);
        ffIntro.setOnClickListener(this);

        // The intro overlay stays visible until it has been tapped once, which stores the flag
        // that hides it on later visits.
        if(!Preferences.getBool(OtpActivity.this,Preferences.KEY_INTRO_OTP))
        {
            ffIntro.setVisibility(View.VISIBLE);
        }
        else {

            ffIntro.setVisibility(View.GONE);
        }


        // When the launching intent carries no extras, getExtras() returns null and the resulting
        // exception is caught, so no snackbar is shown.
        try {
            message = getIntent().getExtras().getString("message");
            Snackbar.make(parentView, message, Snackbar.LENGTH_LONG).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Receives broadcasts only while it is registered, between onResume and onPause, so a code
        // that arrives while the screen is paused is not filled in.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase("otp")) {
                    String smsText = intent.getStringExtra("message");
                    // The code follows "is: " and the message ends with one trailing character
                    String message = smsText.split("is: ")[1];
                    message = message.substring(0, message.length() - 1);
                    Log.i("SmsReceiver", "OTP message received");

                    firstValue = findViewById(R.id.first_value_edittext);
                    secondValue = findViewById(R.id.second_value_edittext);
                    thirdValue = findViewById(R.id.third_value_edittext);
                    fourthValue = findViewById(R.id.four_value_edittext);


                    // A code shorter than four characters throws at charAt before any field is
                    // set, and the progress dialog is still dismissed.
                    try {
                        String first = Character.toString(message.charAt(0));
                        String second = Character.toString(message.charAt(1));
                        String third = Character.toString(message.charAt(2));
                       String fourth = Character.toString(message.charAt(3));

                        firstValue.setText(first);
                        secondValue.setText(second);
                        thirdValue.setText(third);
                        fourthValue.setText(fourth);
                        // Every path through onReceive dismisses the opening progress dialog;
                        // dismissing a dialog that is no longer showing does nothing further.
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                    progressDialog.dismiss();
                }
                progressDialog.dismiss();
            }
        };


        // Each of the four watchers moves focus forward once its field reaches size characters, so
        // typing a code steps first, second, third, fourth and then verify without any taps.
        firstValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (OtpActivity.this.firstValue.getText().toString().length() == size)     //size as per your requirement
                {
                    secondValue.requestFocus();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        secondValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (OtpActivity.this.secondValue.getText().toString().length() == size)     //size as per your requirement
                {
                    thirdValue.requestFocus();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        thirdValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (OtpActivity.this.thirdValue.getText().toString().length() == size)     //size as per your requirement
                {
                    fourthValue.requestFocus();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        fourthValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (OtpActivity.this.fourthValue.getText().toString().length() == size)     //size as per your requirement
                {
                    verify.requestFocus();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Both network actions check connectivity first; when offline they only show a toast and
        // make no request.
        switch (v.getId()) {
            case R.id.resend_otp_textview:


                if (InternetConnection.checkConnection(getApplicationContext())) {

                    resendOtp(mobilenumber);

                } else {
                    Toast.makeText(OtpActivity.this, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }


                break;
            case R.id.verify_otp_text_view:

                if (InternetConnection.checkConnection(getApplicationContext())) {

                    verifyOtp(mobilenumber);

                } else {
                    Toast.makeText(OtpActivity.this, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.ffIntro:

                ffIntro.setVisibility(View.GONE);

                // Persisting the flag keeps the overlay hidden on later launches, where onCreate
                // reads it.
                Preferences.saveBool(OtpActivity.this,Preferences.KEY_INTRO_OTP,true);

                break;
        }
    }


    /**
     * Posts the stored number to the number-check endpoint to trigger a new code, using its own
     * local progress dialog that shadows the field of the same name.
     */
    private void resendOtp(String mobilenumber) {
        SignUpRequest signUpRequest = new SignUpRequest();
        signUpRequest.setPhn(mobilenumber);
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.string_title_upload_progressbar_));
        progressDialog.show();
        APIClient.getClient()
                .create(ApiService.class)
                .checkNumber(signUpRequest)
                .enqueue(new Callback<SignUpResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<SignUpResponse> call, @NonNull Response<SignUpResponse> response) {
                        try {


                            progressDialog.dismiss();
                            // A null body, such as Retrofit returns for a non-2xx response, throws
                            // here and falls to the catch, which shows the generic error.
                            if (response.body().getSuccess()) {
                                Snackbar.make(parentView, R.string.resend_otp, Snackbar.LENGTH_LONG).show();
                            } else {

                                Snackbar.make(parentView, R.string.again_signup, Snackbar.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            Snackbar.make(parentView, R.string.unfortunate_error_message, Snackbar.LENGTH_LONG).show();
                        }
                    }


                    @Override
                    public void onFailure(Call<SignUpResponse> call, Throwable t) {
                        t.printStackTrace();
                        // A network failure only dismisses the dialog, so the user sees no
                        // message.
                        progressDialog.dismiss();
                    }
                });


    }

    /**
     * Returns true when SEND_SMS is already granted; otherwise it asks for the permission and
     * returns false, and the user's answer arrives later through the activity's permission
     * callback.
     */
    private boolean checkAndRequestPermission() {
        int SmsPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.SEND_SMS);
        List<String> permissionList = new ArrayList<>();


        if (SmsPermission != PackageManager.PERMISSION_GRANTED) {

            permissionList.add(android.Manifest.permission.SEND_SMS);

        }

        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        // The receiver is registered in onResume and removed in onPause, so each registration is
        // paired with one unregistration and the receiver never outlives the visible screen.
        LocalBroadcastManager.getInstance(this).
                registerReceiver((receiver),
                        new IntentFilter("otp")
                );
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        // Also covers the case where no SMS ever arrived, so the opening dialog does not stay
        // attached to a destroyed window.
        progressDialog.dismiss();
        super.onDestroy();
    }


    /**
     * Only the joined code goes into the request; the mobilenumber parameter is used just for the
     * login session after a successful check.
     */
    private void verifyOtp(final String mobilenumber) {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.string_title_upload_progressbar_));
        progressDialog.show();
        // Fields "1", "2", "3", "4" give "1234". An empty field just shortens the string, so "1",
        // "", "3", "4" give "134", which is sent as is.
        final String otp = firstValue.getText().toString().trim() + secondValue.getText().toString().trim() + thirdValue.getText().toString().trim() + fourthValue.getText().toString().trim();

        OtpRequest otpRequest = new OtpRequest();
        otpRequest.setOtp(otp);

        APIClient.getClient()
                .create(ApiService.class)
                .verifyOtp(otpRequest)
                .enqueue(new Callback<OtpResponse>() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onResponse(@NonNull Call<OtpResponse> call, @NonNull Response<OtpResponse> response) {

                        progressDialog.dismiss();

                        try {

                            // A non-2xx status shows the generic error, while a 2xx reply whose
                            // success flag is false shows the server's own message.
                            if (response.isSuccessful()) {

                                if (response.body().getSuccess() ) {

                                    // The verified code is saved before the session is created.
                                    SharedPreferences.Editor editor = APIClient.getInstance().getPreferenceEditor();
                                    editor.putString(Constant.KEY_USR_VERIFYCODE, otp.trim());

                                    editor.commit();
                                    editor.apply();


                                    // registerToken runs without being awaited before navigation,
                                    // so its callback arrives after this activity has started
                                    // finishing.
                                    session.createLoginSession(mobilenumber, otp.trim());
                                    registerToken();
                                    //MainActivity
                                    Intent intent = new Intent(OtpActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    // finishAffinity removes this activity and all earlier ones in
                                    // the task, so pressing back on the main screen does not
                                    // return to sign-up.
                                    finishAffinity();
                                    Snackbar.make(parentView, response.body().getMessages(), Snackbar.LENGTH_LONG).show();
                                } else {
                                    Snackbar.make(parentView, response.body().getMessages(), Snackbar.LENGTH_LONG).show();

                                }

                            } else {

                                Snackbar.make(parentView, R.string.unfortunate_error_message, Snackbar.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<OtpResponse> call, Throwable t) {
                        progressDialog.dismiss();
                        Snackbar.make(parentView, t.getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                });

    }

    /**
     * Posts the device type, user id, number and push token gathered in onCreate. Nothing waits
     * for its result, and the outcome is only ever shown as a snackbar.
     */
    private void registerToken() {

        TokenRequest tokenRequest = new TokenRequest();
        tokenRequest.setDeviceType("android");
        tokenRequest.setMemberID(userId);
        tokenRequest.setPhn(mobilenumber);
        tokenRequest.setTokenID(tokenId);

        APIClient.getClient()
                .create(ApiService.class)
                .registerToken(tokenRequest)
                .enqueue(new Callback<TokenResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<TokenResponse> call, @NonNull Response<TokenResponse> response) {

                        try {

                            if (response.isSuccessful()) {

                                if (response.body().getSuccess()) {

                                    Snackbar.make(parentView, response.body().getMessages(), Snackbar.LENGTH_LONG).show();
                                }
                                else {
                                    Snackbar.make(parentView, response.body().getMessages(), Snackbar.LENGTH_LONG).show();

                                }

                            } else {

                                // For a non-2xx response, body() is null, so this line throws and
                                // the catch only logs the stack trace.
                                Snackbar.make(parentView, response.body().getMessages(), Snackbar.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<TokenResponse> call, Throwable t) {

                        Snackbar.make(parentView, t.getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                });


    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent(OtpActivity.this, CheckNumberActivity.class);
        startActivity(intent);
        finish();
    }
}
