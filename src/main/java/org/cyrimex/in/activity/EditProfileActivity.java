/*
 * Lets the user view and change their name, tehsil and district. Loading is chained: init reads
 * the stored member id and phone, getDistrictData fills the district spinner in the chosen
 * language, and only then does getUserDetails prefill the fields and select the user's district,
 * because that selection needs the loaded list. The spinner names and districListWithID are filled
 * together, so list index i sits at spinner position i+1 behind a leading placeholder. Saving runs
 * validateUserDetails, then updateUserDetail, which sends both the district name and its id looked
 * up from that list.
 */
package org.cyrimex.in.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.cyrimex.in.R;
import org.cyrimex.in.pojo.District;
import org.cyrimex.in.pojo.UserDetailDatum;
import org.cyrimex.in.request.OtpRequest;
import org.cyrimex.in.request.UserDetailRequest;
import org.cyrimex.in.request.UserUpdateDetailRequest;
import org.cyrimex.in.response.DistricResponse;
import org.cyrimex.in.response.OtpResponse;
import org.cyrimex.in.response.UserDetailResponse;
import org.cyrimex.in.utils.APIClient;
import org.cyrimex.in.utils.ApiService;
import org.cyrimex.in.utils.Constant;
import org.cyrimex.in.utils.StRegisPreferences;
import org.cyrimex.in.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfileActivity extends AppCompatActivity {

    private EditText etName, etTehsil;

    private Button btnUpdate;

    private Spinner spinnerDistrict;
    private ImageView imgBack;
    ArrayAdapter<String> districtAdapter;
    /**
     * Activity context used by the dialogs and toasts raised inside the network callbacks below.
     */
    Context context = EditProfileActivity.this;
    /**
     * Holds an id and a name for each district in server order, aligned with districName minus its
     * placeholder; getDistrictID and getDistrictIndex search it.
     */
    private ArrayList<District> districListWithID = new ArrayList<District>();
    private String lang = "";
    private String userId = "";
    private String userPhone = "";
    /**
     * Backing list of districtAdapter: index 0 is the select-district placeholder, and server
     * names are appended after it.
     */
    private ArrayList<String> districName;

    /**
     * Replaced by the server's list in getUserDetails, and only its first record is used.
     */
    List<UserDetailDatum> userDetailDatumList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // Touching outside the window finishes the activity; Android applies this only when the
        // activity is shown as a floating, dialog-style window.
        setFinishOnTouchOutside(true);
        init();
    }

    private void init() {
        imgBack = findViewById(R.id.img_back_edit);
        etName = findViewById(R.id.et_name_edit);
        etTehsil = findViewById(R.id.et_tehsil_edit);
        btnUpdate = findViewById(R.id.btn_update_edit);

        spinnerDistrict = findViewById(R.id.spinner_district_edit);
        districName = new ArrayList<String>();
        // The placeholder is added first so the spinner has a prompt before districts load, and so
        // validateUserDetails can reject it by its text.
        districName.add(getResources().getString(R.string.distric_select));
        districtAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, districName);
        districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDistrict.setAdapter(districtAdapter);


        // Language code sent with the district request and the update: "E" when the preferred
        // language is "eng" in any case, otherwise "H".
        if (StRegisPreferences.getPrefs(getBaseContext()).getPreferredLanguage().equalsIgnoreCase("eng")) {
            lang = "E";
        } else {
            lang = "H";
        }

        // Member id and phone saved by CheckNumberActivity after a successful number check; if
        // they were never saved they are empty strings, and those are sent as they are.
        userId = APIClient.getInstance().getDefaultAppSharedPreferences().getString(Constant.KEY_USRID, "");
        userPhone = APIClient.getInstance().getDefaultAppSharedPreferences().getString(Constant.KEY_NUMBER, "");

        // Only the district request starts here; getUserDetails runs from its success path so the
        // spinner is filled before a district is selected.
        getDistrictData(lang);

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateUserDetails();
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void getUserDetails() {
        UserDetailRequest userDetailRequest = new UserDetailRequest();
        userDetailRequest.setMember_id(userId);
        userDetailRequest.setPhn(userPhone);


        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.please_wait_we_are_fetching_information));
        progressDialog.show();

        APIClient.getClient().create(ApiService.class).getUserDetails(userDetailRequest).enqueue(new Callback<UserDetailResponse>() {
            @Override
            public void onResponse(@NonNull Call<UserDetailResponse> call, @NonNull Response<UserDetailResponse> response) {
                try {
                    progressDialog.dismiss();
                    // This runs before the isSuccessful check: on a non-2xx reply body() is null,
                    // so this line throws and the catch only closes the dialog, leaving the fields
                    // empty.
                    Log.d("Res", String.valueOf(response.body().getSuccess()));

                    if (response.isSuccessful()) {
                        if (response.body().getSuccess()) {
                            userDetailDatumList = response.body().getData();
                            // Only the first record fills the form; an empty or null list leaves
                            // it blank with no message.
                            if (userDetailDatumList != null && userDetailDatumList.size() > 0) {
                                etName.setText(userDetailDatumList.get(0).getName());
                                etTehsil.setText(userDetailDatumList.get(0).getTehsil());

                                // Maps the saved district id to a spinner position; an unknown id
                                // gives 0, which keeps the placeholder selected.
                                int position=getDistrictIndex(userDetailDatumList.get(0).getDist_id());
                                Log.d("position",String.valueOf(position));
                                spinnerDistrict.setSelection(position);
                            }
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(context, "No Record Found", Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<UserDetailResponse> call, Throwable t) {
                progressDialog.dismiss();
            }
        });

    }

    private void getDistrictData(String language) {

        OtpRequest otpRequest = new OtpRequest();

        otpRequest.setLang(language);

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.please_wait_we_are_fetching_information));
        progressDialog.show();
        APIClient.getClient().create(ApiService.class).getDistricts(otpRequest).enqueue(new Callback<DistricResponse>() {
            @Override
            public void onResponse(@NonNull Call<DistricResponse> call, @NonNull Response<DistricResponse> response) {
                try {


                    if (response.isSuccessful()) {
                        if (response.body().getSuccess()) {
                            progressDialog.dismiss();
                            // Each entry is added to both lists in the same order, keeping them
                            // aligned; e.g. {5,"Agra"},{9,"Bareilly"} put Agra at list index 0 and
                            // spinner position 1.
                            for (int i = 0; i < response.body().getDistrictData().size(); i++) {
                                districName.add(response.body().getDistrictData().get(i).getDistricts());
                                District district = new District();
                                district.setId(response.body().getDistrictData().get(i).getId());
                                district.setName(response.body().getDistrictData().get(i).getDistricts());
                                districListWithID.add(district);
                            }
                            // Refreshes the spinner from the grown districName, then starts the
                            // user-details request so its selection can find the district.
                            districtAdapter.notifyDataSetChanged();
                            getUserDetails();

                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(context, "No Record Found", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // On a non-2xx reply getUserDetails is never started, so the form stays
                        // empty behind the error dialog.
                        progressDialog.dismiss();
                        Utils.errorDialog(context, getString(R.string.error_occured), getString(R.string.unfortunate_error_message));
                    }

                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<DistricResponse> call, Throwable t) {
                // A network failure only closes the dialog with no message, and user details are
                // never requested.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Checks in order and stops at the first problem: empty name, then empty tehsil, then a
     * district that is blank or still the placeholder; the update is sent only when all three
     * pass.
     */
    private void validateUserDetails() {
        if (etName.getText().toString().equalsIgnoreCase("") || etName.getText().toString().length() == 0) {
            etName.setError(getResources().getString(R.string.please_enter_your_name));
            etName.requestFocus();
        } else if (etTehsil.getText().toString().equalsIgnoreCase("") || etTehsil.getText().toString().length() == 0) {
            etTehsil.setError(getResources().getString(R.string.please_enter_tehsil));
            etTehsil.requestFocus();
        } else if (spinnerDistrict.getSelectedItem().toString().equals("") || spinnerDistrict.getSelectedItem().toString().equals(getString(R.string.distric_select))) {
            Toast.makeText(context, "Please select district", Toast.LENGTH_SHORT).show();
        } else {
            String name = etName.getText().toString();
            String tehsil = etTehsil.getText().toString();
            // The district is passed by its displayed name, and updateUserDetail looks up its id.
            String district = spinnerDistrict.getSelectedItem().toString();

            updateUserDetail(userId,name,lang,userPhone,district,tehsil);
        }
    }

    private void updateUserDetail(String userid, String userName, String
            language, String phone, String
                                          district,String tehsil) {

        UserUpdateDetailRequest request=new UserUpdateDetailRequest();
        request.setMember_id(userid);
        request.setPhn(phone);
        request.setName(userName);
        request.setLanguage(language);
        request.setDist(district);
        request.setTehsil(tehsil);
        request.setLanguage(language);
        // The name came from the same loaded list, so a loaded district finds its id; a name not
        // in districListWithID sends "0".
        request.setDist_id(getDistrictID(district));

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.string_title_upload_progressbar_));
        progressDialog.show();
        APIClient.getClient().create(ApiService.class).getUserUpdateDetails(request).enqueue(new Callback<OtpResponse>() {

            @Override
            public void onResponse(@NonNull Call<OtpResponse> call, @NonNull Response<OtpResponse> response) {
                try {
                    if (response.isSuccessful()) {
                        // The dialog closes before body() is read; a null body then throws into
                        // the catch, which shows the generic error dialog.
                        progressDialog.dismiss();
                        if (response.body().getSuccess()) {
                            // finish runs only when Ok is pressed, so the user sees the
                            // confirmation before the screen closes.
                            new AlertDialog.Builder(context)
                                    .setIcon(R.drawable.ic_check_circle_black)
                                    .setTitle("Details Updated")
                                    .setMessage("Your details successfully updated")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    }).show();
                        } else {

                            progressDialog.dismiss();
                            Utils.errorDialog(context, getString(R.string.error_occured), getString(R.string.unfortunate_error_message));
                        }
                    } else {
                        progressDialog.dismiss();
                        Utils.errorDialog(context, getString(R.string.error_occured), getString(R.string.unfortunate_error_message));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Utils.errorDialog(context, getString(R.string.error_occured), getString(R.string.unfortunate_error_message));
                }
            }

            @Override
            public void onFailure(Call<OtpResponse> call, Throwable t) {
                progressDialog.dismiss();
                Utils.errorDialog(context, getString(R.string.error_occured), getString(R.string.unfortunate_error_message));

            }
        });
    }
    /**
     * Case-insensitive linear search by name that returns the first match's id, or "0" when
     * nothing matches; e.g. "agra" matches {id "5", name "Agra"} and returns "5".
     */
    private String getDistrictID(String district) {

        for (int i = 0; i < districListWithID.size(); i++) {
            if (districListWithID.get(i).getName().equalsIgnoreCase(district)) {
                return districListWithID.get(i).getId();
            }
        }
        return "0";
    }
    // Spinner position is offset by one for the leading "select district" entry
    private int getDistrictIndex(String districtId) {

        // Ids are compared case-insensitively; e.g. id "9" at list index 1 returns position 2, and
        // an unmatched id returns 0, the placeholder.
        for (int i = 0; i < districListWithID.size(); i++) {
            if (districListWithID.get(i).getId().equalsIgnoreCase(districtId)) {
                return i + 1;
            }
        }
        return 0;
    }

}
