/*
 * Registers a user by name, tehsil and a district picked from a server-filled spinner, using the
 * mobile number passed in the launching intent. On success it stores the returned mobile number
 * and member id, then moves on to OtpActivity. The two language buttons change the locale, inflate
 * the layout again and re-run initViewsAndListeners. That call rebinds every view, builds fresh
 * district lists and an adapter, and fetches districts again in the new language. The static
 * isEnglish flag carries the choice across these rebuilds. A one-time intro overlay covers the
 * screen until it is tapped, and a saved flag keeps it hidden afterwards.
 */
package org.cyrimex.in.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import org.cyrimex.in.R;
import org.cyrimex.in.pojo.District;
import org.cyrimex.in.request.OtpRequest;
import org.cyrimex.in.request.SignUpRequest;
import org.cyrimex.in.response.DistricResponse;
import org.cyrimex.in.response.SignUpResponse;
import org.cyrimex.in.utils.APIClient;
import org.cyrimex.in.utils.ApiService;
import org.cyrimex.in.utils.Constant;
import org.cyrimex.in.utils.InternetConnection;
import org.cyrimex.in.utils.KeyboardUtils;
import org.cyrimex.in.utils.Preferences;
import org.cyrimex.in.utils.StRegisPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpActivty extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    Button getOtpButton, hindiButton, englishButton;
    EditText nameEditText, mobilenoEditText, etMemberID, etActivationID, tehsilEditText, districtEditText;
    /**
     * Language code sent with the district and sign-up requests: "E" or "H", chosen from isEnglish
     * in initViewsAndListeners.
     */
    String lang = "E";
    LinearLayout hindiLayout, englishLayout;
    ProgressDialog pDialog;
    /**
     * Read from the intent extra "number". getExtras() is used directly, so the launching intent
     * must carry extras.
     */
    String mobileno;
    /**
     * Static, so every instance in the process shares it and the language choice survives when the
     * activity is recreated.
     */
    public static boolean isEnglish = true;
    SharedPreferences sharedpreferences;
    Spinner spinner_distric;

    /**
     * Text of the selected spinner row, written by onItemSelected.
     */
    String district;
    /**
     * Index 0 of districName is the placeholder prompt. districListWithID has no placeholder, so
     * its indices are one lower, which is why getDistrictID matches by name and not by position.
     */
    ArrayList<String> districName;
    ArrayAdapter<String> districtAdapter;
    Dialog alert;
    private ArrayList<District> districListWithID = new ArrayList<>();
    FrameLayout ffIntro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The base resources are forced to English before the first inflation, whatever isEnglish
        // holds. lang is still taken from isEnglish afterwards.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.activity_sign_up_activty);
        initViewsAndListeners();


    }

    private void initViewsAndListeners() {

        // Runs on each rebuild, so every field below is rebound to views from the layout just
        // inflated.
        KeyboardUtils.hideKeyboardOnview(this);
        getOtpButton = findViewById(R.id.get_otp_button);
        nameEditText = findViewById(R.id.name_singup_edittext);
        tehsilEditText = findViewById(R.id.tehsil_signup_edit_text);
        spinner_distric = findViewById(R.id.spinner_distric);

        ffIntro = findViewById(R.id.ffIntro);

        ffIntro.setOnClickListener(this);

        // The intro overlay shows until the flag saved by the ffIntro tap is true.
        if (!Preferences.getBool(this, Preferences.KEY_INTRO_SIGNUP)){

            ffIntro.setVisibility(View.VISIBLE);
        }else {
            ffIntro.setVisibility(View.GONE);
        }


        mobileno = this.getIntent().getExtras().getString("number");


        hindiButton = findViewById(R.id.hindLayout);
        englishButton = findViewById(R.id.englishLayout);

        getOtpButton.setOnClickListener(this);
        nameEditText.setShadowLayer(1, 0, 0, Color.BLACK);
        tehsilEditText.setShadowLayer(1, 0, 0, Color.BLACK);
        spinner_distric.setOnItemSelectedListener(this);

        districName = new ArrayList<>();
        districName.add(getResources().getString(R.string.distric_select));
        districListWithID = new ArrayList<>();

        // Both branches fetch districts; they differ only in the language code.
        if (isEnglish) {
            lang = "E";

            getData(lang);
        } else {
            lang = "H";
            getData(lang);
        }


        // The button for the language in use gets button_background, and the other gets the green
        // drawable.
        if (isEnglish) {
            hindiButton.setBackgroundResource(R.drawable.button_backgroud_green);
            englishButton.setBackgroundResource(R.drawable.button_background);
        } else {
            englishButton.setBackgroundResource(R.drawable.button_backgroud_green);
            hindiButton.setBackgroundResource(R.drawable.button_background);
        }

        // Switches to English by setting the flag and default locale, inflating the layout again
        // and running initViewsAndListeners again, then saving "eng". The background is set after
        // that call, so it applies to the newly bound ffIntro. The version check is there because
        // setBackground needs API 16.
        englishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isEnglish = true;
                englishButton.setBackgroundResource(R.drawable.button_background);
                hindiButton.setBackgroundResource(R.drawable.button_backgroud_green);
                Locale locale = new Locale("en");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());
                setContentView(R.layout.activity_sign_up_activty);
                initViewsAndListeners();
                StRegisPreferences.getPrefs(SignUpActivty.this).setPreferredLanguage("eng");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ffIntro.setBackground(ContextCompat.getDrawable(SignUpActivty.this, R.drawable.intro_signup_en));
                }
            }
        });
        // Same sequence as the English button, but with the "hin" locale and a saved preference of
        // "hin".
        hindiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isEnglish = false;
                hindiButton.setBackgroundResource(R.drawable.button_background);
                englishButton.setBackgroundResource(R.drawable.button_backgroud_green);
                Locale locale = new Locale("hin");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());
                setContentView(R.layout.activity_sign_up_activty);
                initViewsAndListeners();
                StRegisPreferences.getPrefs(SignUpActivty.this).setPreferredLanguage("hin");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ffIntro.setBackground(ContextCompat.getDrawable(SignUpActivty.this, R.drawable.intro_signup_en));
                }
            }
        });


        // Created after the request is enqueued. That is fine, because Retrofit delivers callbacks
        // later on the main thread, when districtAdapter already exists.
        districtAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, districName);

        districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_distric.setAdapter(districtAdapter);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.get_otp_button:
                String name = nameEditText.getText().toString().trim();
                String tehsil = tehsilEditText.getText().toString().trim();

                // Both fields are checked before either stops the flow, so each empty field shows
                // its error. If both are empty, tehsil requests focus last and keeps it.
                if (nameEditText.getText().toString().trim().length() == 0) {

                    nameEditText.setError("Username is not entered");
                    nameEditText.requestFocus();
                }
                if (tehsilEditText.getText().toString().trim().length() == 0) {

                    tehsilEditText.setError("tehsil is not entered");
                    tehsilEditText.requestFocus();
                }

                // Nothing is sent while a field is empty: its error stays shown.
                if (name.length() == 0 || tehsil.length() == 0) {
                    break;
                }
                // Rejects the placeholder row, whether it matches the literal text or the
                // localized prompt string. The request is sent only when a network connection is
                // reported.
                if (!district.equals("") && !district.equals("Select Distric") && !district.equals(getResources().getString(R.string.distric_select)) ) {


                    if (InternetConnection.checkConnection(this)) {

                        getSignUpData(name, mobileno, district, tehsil);
                    } else {

                        Toast.makeText(this, getResources().getString(R.string.check_con), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.distric_select), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.ffIntro:
                ffIntro.setVisibility(View.GONE);
                Preferences.saveBool(this, Preferences.KEY_INTRO_SIGNUP, true);
                break;
        }
    }

    /**
     * Posts the sign-up. The district id comes from getDistrictID and is "0" when the name is not
     * in the fetched list.
     */
    private void getSignUpData(String name, String phoneNo, String dist, String tehsil) {
        SignUpRequest signUpRequest = new SignUpRequest();
        signUpRequest.setName(name);
        signUpRequest.setPhn(phoneNo);
        signUpRequest.setDist(dist);
        signUpRequest.setTehsil(tehsil);
        signUpRequest.setDist_id(getDistrictID(dist));

        signUpRequest.setLanguage(lang);
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.string_title_upload_progressbar_));
        progressDialog.show();
        ApiService service = APIClient.getClient().create(ApiService.class);

        service.getSignup(signUpRequest).enqueue(new Callback<SignUpResponse>() {
            @Override
            public void onResponse(Call<SignUpResponse> call, Response<SignUpResponse> response) {
                // A null body, for example from a non-2xx reply, throws here and ends in the
                // generic error toast.
                try {
                    progressDialog.dismiss();
                    SignUpResponse signUpResponse = response.body();
                    if (signUpResponse.getSuccess()) {
                        // commit writes the values synchronously. The apply that follows queues
                        // the same, already written state.
                        SharedPreferences.Editor editor = APIClient.getInstance().getPreferenceEditor();
                        editor.putString(Constant.KEY_NUMBER, signUpResponse.getMobileNumber());
                        editor.putString(Constant.KEY_USRID, signUpResponse.getMemberID());

                        editor.commit();


                        editor.apply();
                        Intent intent = new Intent(SignUpActivty.this, OtpActivity.class);

                        startActivity(intent);
                        // The sign-up screen is finished, so pressing back on the OTP screen does
                        // not return here.
                        finish();

                    } else {
                        Toast.makeText(SignUpActivty.this, signUpResponse.getMessages(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(SignUpActivty.this, getString(R.string.unfortunate_error_message), Toast.LENGTH_SHORT).show();
                }
            }


            @Override
            public void onFailure(Call<SignUpResponse> call, Throwable t) {
                t.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(SignUpActivty.this, getString(R.string.unfortunate_error_message), Toast.LENGTH_SHORT).show();
            }

        });


    }


    /**
     * Fetches districts in the given language and appends each row to both lists, in the same
     * order. Names go after the placeholder, so row i of the reply becomes districName index i + 1
     * and districListWithID index i.
     */
    private void getData(String lang) {
        // A reply fills the lists of the setup that asked for it, so one that arrives after a
        // language switch does not reach the new spinner.
        final ArrayList<String> names = districName;
        final ArrayList<District> districts = districListWithID;
        OtpRequest districtRequest = new OtpRequest();
        districtRequest.setLang(lang);


        ApiService service = APIClient.getClient().create(ApiService.class);
        service.getDistricts(districtRequest).enqueue(new Callback<DistricResponse>() {

            @Override
            public void onResponse(@NonNull Call<DistricResponse> call, @NonNull Response<DistricResponse> response) {

                try {
                    if (response.isSuccessful()) {
                        if (response.body().getSuccess()) {

                            for (int i = 0; i < response.body().getDistrictData().size(); i++) {
                                names.add(response.body().getDistrictData().get(i).getDistricts());

                                District district = new District();
                                district.setId(response.body().getDistrictData().get(i).getId());
                                district.setName(response.body().getDistrictData().get(i).getDistricts());
                                districts.add(district);

                            }
                            // Refreshes the adapter the field holds now, which after a language
                            // switch is the new spinner's adapter.
                            districtAdapter.notifyDataSetChanged();


                        } else {
                            Toast.makeText(SignUpActivty.this, "No Record Found", Toast.LENGTH_SHORT).show();

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<DistricResponse> call, Throwable t) {
                Toast.makeText(SignUpActivty.this, getString(R.string.unfortunate_error_message), Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * position counts the placeholder at 0, so picking it stores the prompt text, which onClick
     * then rejects.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        district = districName.get(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
    /**
     * Searches linearly for a case-insensitive name match, and the first match wins when names
     * repeat. It returns "0" when nothing matches, for example when the district fetch failed and
     * the list is empty.
     */
    private String getDistrictID(String name) {
        for(int i=0; i < districListWithID.size(); i++){
            if (districListWithID.get(i).getName().equalsIgnoreCase(name)){
                return districListWithID.get(i).getId();
            }
        }
        return ("0");
    }
}
