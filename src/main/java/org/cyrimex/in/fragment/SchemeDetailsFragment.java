/*
 * Shows one scheme's title, department, dates and HTML texts, and offers a favourite toggle, a
 * query screen and a back button. The fields come either from arguments filled in by the list
 * screens, read in onAttach, or from getData, which runs when a notischemeId argument is present.
 * getData fetches the scheme by id and overwrites both the fields and the views. onCreateView
 * applies the saved language to the resources before setting any label text, loads the HTML into
 * WebViews and picks the heart icon from the favourite argument. The fields are shared state:
 * onClick forwards them to QueryFragment, and addToFavourite sends schemeId together with the
 * stored member id.
 */
package org.cyrimex.in.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.cyrimex.in.R;
import org.cyrimex.in.pojo.SchemeDatum;
import org.cyrimex.in.request.AddFavouriteRequest;
import org.cyrimex.in.request.SchemeRequest;
import org.cyrimex.in.response.OtpResponse;
import org.cyrimex.in.response.SchemeDataResponse;
import org.cyrimex.in.utils.APIClient;
import org.cyrimex.in.utils.ApiService;
import org.cyrimex.in.utils.Constant;
import org.cyrimex.in.utils.InternetConnection;
import org.cyrimex.in.utils.StRegisPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SchemeDetailsFragment extends Fragment implements View.OnClickListener {
    TextView titleTextView;
    WebView eligibilitywebview;
    WebView detailWebView, shortwebview;
    String title, eligibility, shortdesc, detaildesc, status;
    Context mContext;
    TextView startTextView, endTextView;
    Button queryButton, backButton;
    TextView displaytextview;
    TextView starttitleTextView, endtitleTextView, tv_department;
    LinearLayout SchemeLinearLayout;
    /**
     * Last scheme list returned by getData; only its final element ends up in the fields and
     * views.
     */
    List<SchemeDatum> schemeData;
    /**
     * A non-empty notischemeId switches on the fetch by id. department starts as "" until the
     * arguments or a fetch set it.
     */
    String schemeId, notischemeId = "", department = "";
    String startdate, enddate;
    String backData, notiservicename;
    /**
     * List state received from the arguments and handed to QueryFragment unchanged, together with
     * the page and position below.
     */
    ArrayList<SchemeDatum> mSchemeDataList = new ArrayList<>();

    ImageView imgFavourite, imgAlreadyFavourite;
    String memberId = "";
    String searchData;
    /**
     * "" or "0" means not a favourite; any other value shows the red heart.
     */
    String isFavourite = "";
    AdView mAdView;
    int currentPage = 0,currentPosition=0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        Bundle args = getArguments();
        if (args != null) {
            department = args.getString("department");
            schemeId = args.getString("schemeId");
            title = args.getString("title");
            eligibility = args.getString("eligibility");
            shortdesc = args.getString("short_description");
            detaildesc = args.getString("full_description");
            status = args.getString("status");
            startdate = args.getString("startdate");
            enddate = args.getString("enddate");
            backData = args.getString("backData");

            // These three keys are optional and stay null when missing. Only favourite is turned
            // into "", so the icon check in onCreateView treats a missing value as not a
            // favourite.
            notiservicename = args.getString("serviceName");
            notischemeId = args.getString("notischemeId");
            isFavourite = args.getString("favourite");
            if (isFavourite == null) {
                isFavourite = "";

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("Scheme Fragment", "Scheme fragment visible");
        View view = inflater.inflate(R.layout.fragment_scheme_details, container, false);

        // The list and the two ints are restored together, and only when the list is present;
        // otherwise the page and position stay 0.
        if (getArguments().getSerializable("SchemeListData") != null) {
            mSchemeDataList = (ArrayList<SchemeDatum>) getArguments().getSerializable("SchemeListData");
            currentPage=getArguments().getInt("currentPage");
            currentPosition=getArguments().getInt("currentPosition");
        }
        // Member id stored under Constant.KEY_USRID; it is "" when absent, and addToFavourite
        // sends it anyway.
        memberId = APIClient.getInstance().getDefaultAppSharedPreferences().getString(Constant.KEY_USRID, "");
        // Sets both the JVM default locale and the base context's resource configuration from the
        // saved language, so "hi" becomes Locale("hi"). The R.string lookups further down run
        // after this change.
        String languageToLoad = StRegisPreferences.getPrefs(getActivity()).getPreferredLanguage();
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getActivity().getBaseContext().getResources().updateConfiguration(config,
                getActivity().getBaseContext().getResources().getDisplayMetrics());

        SchemeLinearLayout = view.findViewById(R.id.scheme_linear_layout);
        titleTextView = view.findViewById(R.id.title_shceme_text_view);
        eligibilitywebview = view.findViewById(R.id.eligibility_web_view);
        startTextView = view.findViewById(R.id.startdate_title_tv);
        endTextView = view.findViewById(R.id.enddate_date_time_tv);
        detailWebView = view.findViewById(R.id.detail_scheme_message_webview);
        shortwebview = view.findViewById(R.id.short_scheme_message_webview);
        tv_department = view.findViewById(R.id.tv_department);
        starttitleTextView = view.findViewById(R.id.start_date_title_tv);
        endtitleTextView = view.findViewById(R.id.end_date_title_tv);
        queryButton = view.findViewById(R.id.any_query_button);
        backButton = view.findViewById(R.id.back_to_button_scheme);
        displaytextview = view.findViewById(R.id.display_message_scheme);
        displaytextview.setVisibility(View.GONE);
        imgFavourite = view.findViewById(R.id.img_fav_heart_light);
        imgAlreadyFavourite = view.findViewById(R.id.img_already_fav_heart_red);
        imgFavourite.setOnClickListener(this);
        imgAlreadyFavourite.setOnClickListener(this);
        queryButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // These labels are read after the locale change, so they come out in the saved language.
        backButton.setText(getResources().getString(R.string.back));
        queryButton.setText(getResources().getString(R.string.any_query));
        starttitleTextView.setText(getResources().getString(R.string.sdate));
        endtitleTextView.setText(getResources().getString(R.string.edate));

        // JavaScript is enabled only on the full-description view; the short and eligibility views
        // keep the WebView default.
        detailWebView.getSettings().setJavaScriptEnabled(true);
        titleTextView.setText(title);
        tv_department.setText(department);
        startTextView.setText(startdate);
        endTextView.setText(enddate);
        shortwebview.loadData(shortdesc, "text/html; charset=utf-8", "UTF-8");
        // Wraps the short text in a page with a justified body. The loadDataWithBaseURL call after
        // it replaces whatever the view held before.
        String shorttext = "<html><head><style>@font-face {font-family: 'myfont';style=\"text-align:justify\";}" +
                "body {font-family: 'myfont'; }" +
                "</style></head>" +
                "<body  style=\"text-align:justify\">" + shortdesc + "</body></html>";
        shortwebview.loadDataWithBaseURL("http://nada", shorttext, "text/html", "utf-8", "");

        detailWebView.getSettings().setJavaScriptEnabled(true);

        detailWebView.loadData(detaildesc, "text/html; charset=utf-8", "UTF-8");
        String detailtext = "<html><head><style>@font-face {font-family: 'myfont';style=\"text-align:justify\";}" +
                "body {font-family: 'myfont'; }" +
                "</style></head>" +
                "<body  style=\"text-align:justify\">" + detaildesc + "</body></html>";
        detailWebView.loadDataWithBaseURL("http://nada", detailtext, "text/html", "utf-8", "");

        // The eligibility HTML is loaded as it is, without the justified wrapper.
        eligibilitywebview.loadDataWithBaseURL("http://nada", eligibility, "text/html", "utf-8", "");

        // When online, the scheme is fetched by this id. When offline, a toast is shown and the
        // views keep the argument values set above.
        if (notischemeId != null && !notischemeId.equals("")) {
            if (InternetConnection.checkConnection(getContext())) {
                getData(notischemeId);
            } else {
                Toast.makeText(getContext(), getResources().getString(R.string.check_con), Toast.LENGTH_SHORT).show();
            }

        }
        // Examples: "" and "0" show the light heart, while "1" or any other value shows the red
        // one.
        if (isFavourite != null && isFavourite.equals("")) {
            imgAlreadyFavourite.setVisibility(View.GONE);
            imgFavourite.setVisibility(View.VISIBLE);
        } else if (isFavourite != null && isFavourite.equals("0")) {
            imgAlreadyFavourite.setVisibility(View.GONE);
            imgFavourite.setVisibility(View.VISIBLE);
        } else {
            imgFavourite.setVisibility(View.GONE);
            imgAlreadyFavourite.setVisibility(View.VISIBLE);
        }

        // The key listener only receives key events while the root view holds focus, so the view
        // is made focusable and asked for focus first.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Pops every back-stack entry down to and including the one named "Detail".
                    // Returning true consumes the key, so the activity's own back handling does
                    // not run as well.
                    getActivity().getSupportFragmentManager().popBackStack("Detail", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    return true;
                }

                return false;
            }
        });
        mAdView=view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        return view;

    }

    /**
     * Shows a progress dialog and posts a SchemeRequest with the given id. On a reply it copies
     * the scheme into the fields and the views, or shows "No Record Found" in place of the layout.
     */
    private void getData(String notischemeId) {
        SchemeRequest schemeRequest = new SchemeRequest();
        schemeRequest.setScheme_id(notischemeId);
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.string_title_upload_progressbar_));
        progressDialog.show();
        ApiService apiService = APIClient.getClient().create(ApiService.class);
        Call<SchemeDataResponse> call = apiService.getschemeData(schemeRequest);
        call.enqueue(new Callback<SchemeDataResponse>() {
            @Override
            public void onResponse(@NonNull Call<SchemeDataResponse> call, @NonNull Response<SchemeDataResponse> response) {
                try {
                    // Dismissed before anything else, so every reply closes the dialog.
                    progressDialog.dismiss();
                    if (response.isSuccessful()) {
                        if (response.body().getSuccess()) {
                            schemeData = response.body().getSchemeData();
                            // An empty list only shows a toast. The loop then runs zero times, so
                            // the argument fields and the views stay as onCreateView set them.
                            if (schemeData.size() <= 0) {
                                Toast.makeText(getActivity(), "No Record Found", Toast.LENGTH_SHORT).show();
                            }
                            // With several items, each one overwrites the fields and views set by
                            // the one before, so the last item is what stays.
                            for (int i = 0; i < schemeData.size(); i++) {
                                // Kept as the fields too: the hearts and "any query" send them on.
                                schemeId = schemeData.get(i).getId();
                                title = schemeData.get(i).getTitle();
                                department = schemeData.get(i).getDepartment();
                                eligibility = schemeData.get(i).getEligibility();
                                shortdesc = schemeData.get(i).getShortDescription();
                                detaildesc = schemeData.get(i).getFullDescription();
                                status = schemeData.get(i).getStatus();
                                // Server dates are turned into dd/MM/yyyy by date(), which gives
                                // "" for a missing or non-numeric value.
                                startdate = date(schemeData.get(i).getStartDate());
                                enddate = date(schemeData.get(i).getEndDate());
                                titleTextView.setText(schemeData.get(i).getTitle());
                                tv_department.setText(schemeData.get(i).getDepartment());
                                startTextView.setText(startdate);
                                endTextView.setText(enddate);

                                shortwebview.loadData(schemeData.get(i).getShortDescription(), "text/html; charset=utf-8", "UTF-8");
                                String shorttext = "<html><head><style>@font-face {font-family: 'myfont';style=\"text-align:justify\";}" +
                                        "body {font-family: 'myfont'; }" +
                                        "</style></head>" +
                                        "<body  style=\"text-align:justify\">" + schemeData.get(i).getShortDescription() + "</body></html>";
                                shortwebview.loadDataWithBaseURL("http://nada", shorttext, "text/html", "utf-8", "");

                                detailWebView.getSettings().setJavaScriptEnabled(true);

                                detailWebView.loadData(schemeData.get(i).getFullDescription(), "text/html; charset=utf-8", "UTF-8");
                                String detailtext = "<html><head><style>@font-face {font-family: 'myfont';style=\"text-align:justify\";}" +
                                        "body {font-family: 'myfont'; }" +
                                        "</style></head>" +
                                        "<body  style=\"text-align:justify\">" + schemeData.get(i).getFullDescription() + "</body></html>";
                                detailWebView.loadDataWithBaseURL("http://nada", detailtext, "text/html", "utf-8", "");

                                eligibilitywebview.loadDataWithBaseURL("http://nada", schemeData.get(i).getEligibility(), "text/html", "utf-8", "");

                            }
                        } else {
                            // A false flag hides the layout with INVISIBLE, which keeps its space,
                            // and shows the message instead. A non-2xx reply skips this branch, so
                            // only the dialog is dismissed.
                            displaytextview.setVisibility(View.VISIBLE);
                            SchemeLinearLayout.setVisibility(View.INVISIBLE);
                            displaytextview.setText("No Record Found");
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as one from a null body, leads to the same "No Record
                    // Found" state as a false flag.
                    progressDialog.dismiss();
                    e.printStackTrace();
                    displaytextview.setVisibility(View.VISIBLE);
                    SchemeLinearLayout.setVisibility(View.INVISIBLE);
                    displaytextview.setText("No Record Found");
                }
            }

            @Override
            public void onFailure(Call<SchemeDataResponse> call, Throwable t) {
                // A network failure also closes the dialog and shows the "No Record Found" state.
                progressDialog.dismiss();
                displaytextview.setVisibility(View.VISIBLE);
                SchemeLinearLayout.setVisibility(View.INVISIBLE);
                displaytextview.setText("No Record Found");
            }
        });
    }

    /** Epoch seconds from the server as dd/MM/yyyy, as the list screens pass them; "" if none. */
    private static String date(String seconds) {
        // Long.parseLong(null) also throws NumberFormatException, so a missing date gives "". For
        // example, "86400" becomes 86400000 ms, one day after the epoch, formatted in the device's
        // default time zone, which gives 02/01/1970 when that zone is UTC.
        try {
            return new SimpleDateFormat("dd/MM/yyyy").format(new Date(Long.parseLong(seconds) * 1000));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both hearts send the same addToFavourite request. The icon flips at once, before any
            // reply arrives and whatever that reply is.
            case R.id.img_fav_heart_light:
                addToFavourite();
                imgFavourite.setVisibility(View.INVISIBLE);
                imgAlreadyFavourite.setVisibility(View.VISIBLE);
                break;
            case R.id.img_already_fav_heart_red:
                addToFavourite();
                imgAlreadyFavourite.setVisibility(View.INVISIBLE);
                imgFavourite.setVisibility(View.VISIBLE);
                break;
            case R.id.any_query_button:
                // Passes the current fields, which after getData belong to the fetched scheme,
                // plus the list state, so QueryFragment can rebuild this screen or return to the
                // list.
                QueryFragment queryFragment = new QueryFragment();
                Bundle bundle = new Bundle();
                bundle.putString("department",department);
                bundle.putString("schemeId",schemeId);
                bundle.putString("title", title);
                bundle.putString("eligibility", eligibility);
                bundle.putString("short_description", shortdesc);
                bundle.putString("status", status);
                bundle.putString("full_description", detaildesc);
                bundle.putString("startdate", startdate);
                bundle.putString("enddate", enddate);
                bundle.putString("backData", backData);
                bundle.putSerializable("SchemeListData", mSchemeDataList);
                bundle.putInt("currentPage", currentPage);
                bundle.putInt("currentPosition",currentPosition);
                queryFragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.addToBackStack("homefragment");
                fragmentTransaction.replace(R.id.fragment_frame, queryFragment);
                fragmentTransaction.commit();
                break;
            case R.id.back_to_button_scheme:
                // The on-screen back button pops only the top entry, while the back key pops down
                // to "Detail".
                getFragmentManager().popBackStack();
                break;
        }
    }

    /**
     * Posts the member id and schemeId. The reply is only read: nothing on screen changes, and a
     * failure is dropped without notice.
     */
    private void addToFavourite() {
        AddFavouriteRequest addFavouriteRequest = new AddFavouriteRequest();
        addFavouriteRequest.setMember_id(memberId);
        addFavouriteRequest.setScheme_id(schemeId);
        ApiService apiService = APIClient.getClient().create(ApiService.class);
        Call<OtpResponse> call = apiService.addToFav(addFavouriteRequest);
        call.enqueue(new Callback<OtpResponse>() {
            @Override
            public void onResponse(@NonNull Call<OtpResponse> call, @NonNull Response<OtpResponse> response) {
                try {
                    if (response.isSuccessful()) {
                        // Reading the flag throws on a null body; the exception is caught and
                        // logged, and the flag's value is not used.
                        response.body().getSuccess().booleanValue();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<OtpResponse> call, Throwable t) {

            }
        });

    }
}
