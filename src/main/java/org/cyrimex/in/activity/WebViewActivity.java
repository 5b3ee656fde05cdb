/*
 * Shows one of four server-provided text pages in a web view, chosen by the "type" string extra,
 * plus a header image and, for the contact page only, a row of social link icons. onCreate reads
 * the extra and picks a language code from saved preferences, then init wires the views and starts
 * one asynchronous request. That request's callback fills the shared list field, loads the first
 * item's image and HTML, and for the contact page stores the link URLs that the icon click
 * listeners read later. A progress dialog covers each request and is dismissed on every callback
 * path.
 */
package org.cyrimex.in.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.cyrimex.in.R;
import org.cyrimex.in.pojo.AboutUsDatum;
import org.cyrimex.in.pojo.ContactUsDatum;
import org.cyrimex.in.request.AboutUsRequest;
import org.cyrimex.in.response.AboutUsResponse;
import org.cyrimex.in.response.ContactUsResponse;
import org.cyrimex.in.utils.APIClient;
import org.cyrimex.in.utils.ApiService;
import org.cyrimex.in.utils.StRegisPreferences;
import org.cyrimex.in.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The four fetch methods differ only in the endpoint they call and in how the contact page handles
 * its response; all of them build the request from lang and render item 0 of the returned member
 * list.
 */
public class WebViewActivity extends AppCompatActivity {

    /**
     * Assigned at construction, so it refers to this activity; the dialogs, Glide and the error
     * helper all take it as their Context.
     */
    Context context = this;
    Toolbar toolbar;
    TextView toolbarTitle;
    ImageView imgTop;
    ImageView linkedin;
    ImageView twitter;
    ImageView google_plus;
    ImageView facebook_icon;
    private WebView webView;
    /**
     * Holds "E" or "H", set in onCreate before init, and sent as the language on every request.
     */
    String lang;
    List<AboutUsDatum> aboutUsDatumList = new ArrayList<AboutUsDatum>();
    List<ContactUsDatum> mContactUsDatum = new ArrayList<ContactUsDatum>();
    /**
     * Replaced in onCreate by the intent extra, which can be null when the extra is absent; init
     * checks for both null and empty before switching on it.
     */
    private String type = "";
    /**
     * The four URL fields start empty, and the icon listeners treat empty as "no link", so a tap
     * before the contact data arrives shows a toast instead of opening a link.
     */
    String fb_url = "";
    String gplus_url = "";
    String linked_url = "";
    String twitter_url = "";
    private LinearLayout linearIcons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // When the activity is shown as a floating window, a touch outside its bounds closes it.
        setFinishOnTouchOutside(true);
        if (getIntent() != null) {
            type = getIntent().getStringExtra("type");
        }
        // A stored language of "eng", in any letter case, selects "E"; every other value selects
        // "H".
        if (StRegisPreferences.getPrefs(getBaseContext()).getPreferredLanguage().equalsIgnoreCase("eng")) {
            lang= "E";
        } else {
            lang = "H";
        }
        // init must run after setContentView, because every findViewById call in it depends on the
        // inflated layout.
        init();
    }

    private void init() {
        //toolbar
        toolbar = findViewById(R.id.toolbar_webview);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbarTitle = findViewById(R.id.toolbar_title_webview);
        // Called only after toolbar is assigned above, since back() attaches its listener to that
        // toolbar.
        back();

        linearIcons = findViewById(R.id.linear_icons_webview);
        //initializing views
        imgTop = findViewById(R.id.imgTop);
        linkedin = findViewById(R.id.linkedin);
        twitter = findViewById(R.id.twitter);
        google_plus = findViewById(R.id.google_plus);
        facebook_icon = findViewById(R.id.facebook_icon);

        webView = findViewById(R.id.webView);
        // Enables JavaScript, so scripts in the HTML returned by the server run when it is loaded.
        webView.getSettings().setJavaScriptEnabled(true);
        // An unknown or missing type matches no case, so no request is made and the web view stays
        // empty.
        if (type != null && !type.equals("")) {
            switch (type) {
                // Each case starts its request and sets the title right away; the content arrives
                // later on the callback, so the title appears before the page is filled.
                case "aboutus":
                    getAboutUsData();
                    toolbarTitle.setText(getString(R.string.about_us));
                    break;
                case "contactus":
                    getContactData();
                    toolbarTitle.setText(getString(R.string.contact_us));
                    break;
                case "terms":
                    getTermsConditionsData();
                    toolbarTitle.setText(getString(R.string.terms_conditions));
                    break;
                case "policy":
                    getPrivacyPolicyData();
                    toolbarTitle.setText(getString(R.string.privacy_policy));
                    break;
            }

        }
        // Only getContactData assigns the URL fields, so on the other three pages these listeners
        // always show the toast. Each non-empty URL is handed to ACTION_VIEW unchanged, and the
        // system picks the app that opens it.
        facebook_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fb_url.equals("")) {
                    Intent viewIntent =
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(fb_url));
                    startActivity(viewIntent);
                } else {
                    Toast.makeText(WebViewActivity.this, getResources().getString(R.string.no_result_found), Toast.LENGTH_LONG).show();
                }
            }
        });
        google_plus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!gplus_url.equals("")) {
                    Intent viewIntent =
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(gplus_url));
                    startActivity(viewIntent);
                } else {
                    Toast.makeText(WebViewActivity.this, getResources().getString(R.string.no_result_found), Toast.LENGTH_LONG).show();
                }
            }
        });
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!twitter_url.equals("")) {
                    Intent viewIntent =
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(twitter_url));
                    startActivity(viewIntent);
                } else {
                    Toast.makeText(WebViewActivity.this, getResources().getString(R.string.no_result_found), Toast.LENGTH_LONG).show();
                }
            }
        });
        linkedin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!linked_url.equals("")) {
                    Intent viewIntent =
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(linked_url));
                    startActivity(viewIntent);
                } else {
                    Toast.makeText(WebViewActivity.this, getResources().getString(R.string.no_result_found), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Makes the toolbar's up arrow close the activity rather than navigate to a parent screen.
     */
    private void back() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows the progress dialog, then enqueues the request; the dialog stays up until one of the
     * callback's paths dismisses it.
     */
    private void getAboutUsData() {

        AboutUsRequest request = new AboutUsRequest();
        request.setLang(lang);
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.please_wait_we_are_fetching_information));
        progressDialog.show();
        // Builds the service proxy from the shared client on each call; nothing is cached in this
        // activity.
        ApiService apiService = APIClient.getClient().create(ApiService.class);
        // enqueue runs the call off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, which is why they can touch views directly.
        apiService.getAboutUs(request).enqueue(new Callback<AboutUsResponse>() {
            @Override
            public void onResponse(@NonNull Call<AboutUsResponse> call, @NonNull Response<AboutUsResponse> response) {

                try {
                    // Dismissed before any checks, so the dialog closes even when the response
                    // turns out to be unusable.
                    progressDialog.dismiss();
                    // A non-2xx response skips every branch below, so the dialog closes and
                    // nothing else is shown.
                    if (response.isSuccessful()) {
                        // A body whose success flag is false leads to the error dialog in the else
                        // branch.
                        if (response.body().getSuccess()) {
                            if (response.body() != null) {
                                // Replaces the shared list with the server's list. If that list is
                                // empty, get(0) throws, and the catch block turns this into the
                                // error dialog.
                                aboutUsDatumList = response.body().getMemberData();
                                // A null or empty message leaves the image and web view untouched,
                                // with no error shown on this page.
                                if (aboutUsDatumList.get(0).getMessage() != null && !aboutUsDatumList.get(0).getMessage().equalsIgnoreCase("")) {
                                    // Glide loads the image asynchronously into the top image
                                    // view; the URL comes straight from the first item.
                                    Glide.with(context).load(aboutUsDatumList.get(0).getImage()).into(imgTop);
                                    // Sent as base64 so that '#' and '%' in the HTML stay text; the
                                    // charset in the MIME type makes the web view decode the message
                                    // as UTF-8, so non-ASCII text renders.
                                    webView.loadData(Base64.encodeToString(aboutUsDatumList.get(0).getMessage().getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
                                }
                            }
                            // String.valueOf writes "null" when the message is missing, so the log
                            // call itself does not throw on a null message.
                            Log.d("Message", String.valueOf(aboutUsDatumList.get(0).getMessage()));
                        } else {
                            Utils.errorDialog(context, getResources().getString(R.string.error_occured), getResources().getString(R.string.unfortunate_error_message));
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the parsing or view steps above ends here, so the user
                    // gets the generic error dialog instead of a crash.
                    progressDialog.dismiss();
                    Utils.errorDialog(context, getResources().getString(R.string.error_occured), getResources().getString(R.string.unfortunate_error_message));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<AboutUsResponse> call, Throwable t) {
                // Runs on network or conversion failure; the same generic error dialog is used as
                // for a server-side failure.
                progressDialog.dismiss();
                Utils.errorDialog(context, getResources().getString(R.string.error_occured), getResources().getString(R.string.unfortunate_error_message));
            }
        });
    }

    /**
     * Follows the same request flow as getAboutUsData with the same request type, but calls the
     * contact endpoint and expects a response whose items also carry social links.
     */
    private void getContactData() {
        AboutUsRequest request = new AboutUsRequest();
        request.setLang(lang);
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.please_wait_we_are_fetching_information));
        progressDialog.show();
        ApiService apiService = APIClient.getClient().create(ApiService.class);
        apiService.getContactUs(request).enqueue(new Callback<ContactUsResponse>() {
            @Override
            public void onResponse(@NonNull Call<ContactUsResponse> call, @NonNull Response<ContactUsResponse> response) {

                try {
                    progressDialog.dismiss();
                    if (response.isSuccessful()) {
                        if (response.body().getSuccess()) {
                            if (response.body() != null) {
                                // Uses its own list field, so the contact data never overwrites
                                // aboutUsDatumList.
                                mContactUsDatum = response.body().getMemberData();
                                if (mContactUsDatum.get(0).getMessage() != null && !mContactUsDatum.get(0).getMessage().equalsIgnoreCase("")) {
                                    Glide.with(context).load(mContactUsDatum.get(0).getImage()).into(imgTop);
                                    // NO_PADDING drops the trailing "=" characters; for example, a
                                    // 4-byte message becomes 6 Base64 characters instead of the
                                    // padded 8.
                                    webView.loadData(Base64.encodeToString(mContactUsDatum.get(0).getMessage().getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
                                    // The icon row is made visible only once a non-empty message
                                    // has been loaded, so the icons appear together with the page
                                    // content.
                                    linearIcons.setVisibility(View.VISIBLE);
                                    // A link is taken only when the social links object exists and
                                    // that field is neither missing nor empty. Otherwise the field
                                    // keeps its earlier value.
                                    if (mContactUsDatum.get(0).getSocialLinks() != null && !TextUtils.isEmpty(mContactUsDatum.get(0).getSocialLinks().getFacebook())) {
                                        fb_url = mContactUsDatum.get(0).getSocialLinks().getFacebook();
                                    }
                                    if (mContactUsDatum.get(0).getSocialLinks() != null && !TextUtils.isEmpty(mContactUsDatum.get(0).getSocialLinks().getGooglePlus())) {
                                        gplus_url = mContactUsDatum.get(0).getSocialLinks().getGooglePlus();
                                    }
                                    if (mContactUsDatum.get(0).getSocialLinks() != null && !TextUtils.isEmpty(mContactUsDatum.get(0).getSocialLinks().getLinkedin())) {
                                        linked_url = mContactUsDatum.get(0).getSocialLinks().getLinkedin();
                                    }
                                    if (mContactUsDatum.get(0).getSocialLinks() != null && !TextUtils.isEmpty(mContactUsDatum.get(0).getSocialLinks().getTwitter())) {
                                        twitter_url = mContactUsDatum.get(0).getSocialLinks().getTwitter();
                                    }
                                } else {
                                    // Unlike the other three pages, an empty or missing contact
                                    // message is reported to the user with the error dialog.
                                    Utils.errorDialog(context, getResources().getString(R.string.error_occured), getResources().getString(R.string.unfortunate_error_message));
                                }
                            }
                            // Also runs when the message is empty. An empty member list has
                            // already thrown at the earlier get(0), so execution reaches the catch
                            // block before this line.
                            Log.d("Message", String.valueOf(mContactUsDatum.get(0).getMessage()));
                        } else {
                            Utils.errorDialog(context, getResources().getString(R.string.error_occured), getResources().getString(R.string.unfortunate_error_message));
                        }
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    Utils.errorDialog(context, getResources().getString(R.string.error_occured), getResources().getString(R.string.unfortunate_error_message));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ContactUsResponse> call, Throwable t) {
                progressDialog.dismiss();
                Utils.errorDialog(context, getResources().getString(R.string.error_occured), getResources().getString(R.string.unfortunate_error_message));
            }
        });
    }

    /**
     * Same flow and response type as getAboutUsData, but calls the terms endpoint; it shares
     * aboutUsDatumList, since only one page type is shown per activity instance.
     */
    private void getTermsConditionsData() {
        AboutUsRequest request = new AboutUsRequest();
        request.setLang(lang);
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.please_wait_we_are_fetching_information));
        progressDialog.show();
        ApiService apiService = APIClient.getClient().create(ApiService.class);
        apiService.getTermsConditions(request).enqueue(new Callback<AboutUsResponse>() {
            @Override
            public void onResponse(@NonNull Call<AboutUsResponse> call, @NonNull Response<AboutUsResponse> response) {

                try {
                    progressDialog.dismiss();
                    if (response.isSuccessful()) {
                        if (response.body().getSuccess()) {
                            if (response.body() != null) {
                                // Overwrites the list shared with the about-us and policy paths,
                                // which is harmless here because init starts exactly one of them.
                                aboutUsDatumList = response.body().getMemberData();
                                if (aboutUsDatumList.get(0).getMessage() != null && !aboutUsDatumList.get(0).getMessage().equalsIgnoreCase("")) {
                                    Glide.with(context).load(aboutUsDatumList.get(0).getImage()).into(imgTop);
                                    // Same rendering as the about-us page: UTF-8 bytes encoded as
                                    // Base64 with the charset declared, so '#', '%' and non-ASCII
                                    // text all render.
                                    webView.loadData(Base64.encodeToString(aboutUsDatumList.get(0).getMessage().getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
                                }
                            }
                            // Logs the first item's message whether or not it was rendered above.
                            Log.d("Message", String.valueOf(aboutUsDatumList.get(0).getMessage()));
                        } else {
                            Utils.errorDialog(context, getResources().getString(R.string.error_occured), getResources().getString(R.string.unfortunate_error_message));
                        }
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    Utils.errorDialog(context, getResources().getString(R.string.error_occured), getResources().getString(R.string.unfortunate_error_message));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<AboutUsResponse> call, Throwable t) {
                progressDialog.dismiss();
                Utils.errorDialog(context, getResources().getString(R.string.error_occured), getResources().getString(R.string.unfortunate_error_message));
            }
        });
    }

    /**
     * Same flow as getTermsConditionsData, differing only in the endpoint it calls.
     */
    private void getPrivacyPolicyData() {
        AboutUsRequest request = new AboutUsRequest();
        request.setLang(lang);
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.please_wait_we_are_fetching_information));
        progressDialog.show();
        ApiService apiService = APIClient.getClient().create(ApiService.class);
        apiService.getPrivacyPolicy(request).enqueue(new Callback<AboutUsResponse>() {
            @Override
            public void onResponse(@NonNull Call<AboutUsResponse> call, @NonNull Response<AboutUsResponse> response) {

                try {
                    progressDialog.dismiss();
                    if (response.isSuccessful()) {
                        if (response.body().getSuccess()) {
                            if (response.body() != null) {
                               // Fills the same shared list field as the about-us and terms paths.
                               aboutUsDatumList  = response.body().getMemberData();
                                if (aboutUsDatumList.get(0).getMessage() != null && !aboutUsDatumList.get(0).getMessage().equalsIgnoreCase("")) {
                                    Glide.with(context).load(aboutUsDatumList.get(0).getImage()).into(imgTop);
                                    // An empty message skips this line silently, with no error
                                    // dialog, matching the about-us and terms pages.
                                    webView.loadData(Base64.encodeToString(aboutUsDatumList.get(0).getMessage().getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
                                }
                            }
                            Log.d("Message", String.valueOf(aboutUsDatumList.get(0).getMessage()));
                        } else {
                            Utils.errorDialog(context, getResources().getString(R.string.error_occured), getResources().getString(R.string.unfortunate_error_message));
                        }
                    }
                } catch (Exception e) {
                    // Covers an empty list, a null body and view errors alike, all shown through
                    // the same generic message.
                    progressDialog.dismiss();
                    Utils.errorDialog(context, getResources().getString(R.string.error_occured), getResources().getString(R.string.unfortunate_error_message));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<AboutUsResponse> call, Throwable t) {
                // Uses the same dismiss-then-report pattern as the other three onFailure
                // callbacks.
                progressDialog.dismiss();
                Utils.errorDialog(context, getResources().getString(R.string.error_occured), getResources().getString(R.string.unfortunate_error_message));
            }
        });
    }
}
