/*
 * Shows the signed-in member's favourite schemes in a paged vertical list under a banner ad, and
 * opens a detail fragment when a row is tapped. getData sends the member id, a page number and a
 * one-letter language code to the favourites endpoint. Its reply either builds a new adapter for
 * page 1 or hands the next page to the existing adapter, then advances the page counter. A scroll
 * listener asks for the next page when the last row comes into view, and the loading flag keeps
 * that to one request at a time. Tapping a row formats its dates and shows SchemeDetailsFragment
 * in fragment_frame; isDetailDisplay then decides whether Up and Back return to the list or close
 * the screen.
 */
package org.cyrimex.in.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.cyrimex.in.R;
import org.cyrimex.in.adapter.SchemeAdapter;
import org.cyrimex.in.fragment.SchemeDetailsFragment;
import org.cyrimex.in.pojo.SchemeDatum;
import org.cyrimex.in.request.SchemeListRequest;
import org.cyrimex.in.response.SchemeListResponse;
import org.cyrimex.in.utils.APIClient;
import org.cyrimex.in.utils.ApiService;
import org.cyrimex.in.utils.Constant;
import org.cyrimex.in.utils.RecyclerItemClickListener;
import org.cyrimex.in.utils.StRegisPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoriteSchemeListActivity extends AppCompatActivity {

    Context context = this;
    Toolbar toolbar;
    TextView toolbarTitle;
    FrameLayout fragment_frame;
    /**
     * Either "E" or "H", chosen in init from the stored language preference and sent with every
     * request.
     */
    String lang = "";
    private RecyclerView recyclerView;
    TextView tvNoResult;
    AdView mAdView;
    String userId = "";
    /**
     * Number of the next page to request; it starts at 1 and is raised only inside a successful
     * reply.
     */
    int page = 1;
    SchemeAdapter mAdapter;
    private ProgressBar progressBar;
    /**
     * Holds only the items of the most recent successful reply and is replaced by each one.
     */
    List<SchemeDatum> schemeData = new ArrayList<>();
    /**
     * Accumulates the items of every page loaded so far; item taps look up their row position in
     * this list.
     */
    List<SchemeDatum> schemeDataFilter = new ArrayList<>();
    LinearLayoutManager mLayoutManager;
    /**
     * True while the scroll listener may start another request; the listener clears it before
     * calling getData and both callbacks set it again.
     */
    private boolean loading = true;
    /**
     * Scratch values the scroll listener overwrites on each downward scroll.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    private static FragmentManager manager;
    String memberId = "";
    /**
     * True while the detail fragment covers the list; toolbar Up and the Back key read it to
     * choose between showing the list again and finishing.
     */
    Boolean isDetailDisplay = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_scheme_list);
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        init();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_fav_list);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbarTitle = findViewById(R.id.toolbar_title_fav_list);
        toolbarTitle.setText(getString(R.string.favourite_list));
        // Must run after the toolbar is found, because it attaches the navigation listener to it.
        back();
        fragment_frame = findViewById(R.id.fragment_frame);

        tvNoResult = findViewById(R.id.tv_no_result_fav);

        recyclerView = findViewById(R.id.recycler_fav_list);

        progressBar = findViewById(R.id.progress_fav_list);

        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.hasFixedSize();
        // Falls back to an empty string when no user id is stored, and that value is still sent
        // with each request.
        memberId = APIClient.getInstance().getDefaultAppSharedPreferences().getString(Constant.KEY_USRID, "");

        // Kept in a static field so the static addFragment can reach it. It is replaced each time
        // this activity is created and cleared when it is destroyed.
        manager = getSupportFragmentManager();
        // Any preferred language other than "eng", compared ignoring case, maps to "H".
        if (StRegisPreferences.getPrefs(getBaseContext()).getPreferredLanguage().equalsIgnoreCase("eng")) {
            lang = "E";
        } else {
            lang = "H";
        }
        // Only the listeners are attached here; the first page is requested by onResume, which
        // runs after onCreate.
        applyPagination();
        sendToDetails();

    }


    private void back() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDetailDisplay) {
                    isDetailDisplay = false;
                    fragment_frame.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }

            }
        });
    }

    /**
     * The page parameter is final so both callbacks know which page they answer even if the field
     * moves on. Example: a page-1 reply with 10 items resets the accumulated list to those 10,
     * sets a new adapter and leaves the field at 2.
     */
    private void getData(final int page, String lang) {
        SchemeListRequest schemeListRequest = new SchemeListRequest();
        schemeListRequest.setMemberID(memberId);
        schemeListRequest.setPage(page);
        schemeListRequest.setLang(lang);
        // Shown again before each request so an earlier no-result state is undone; a failed first
        // page hides it again.
        recyclerView.setVisibility(View.VISIBLE);
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.please_wait_we_are_fetching_information));
        // Only the first page gets the blocking dialog; later pages rely on the progress bar the
        // scroll listener shows.
        if (page == 1) {
            progressDialog.show();
        }

        ApiService apiService = APIClient.getClient().create(ApiService.class);
        Call<SchemeListResponse> call = apiService.getFavList(schemeListRequest);
        call.enqueue(new Callback<SchemeListResponse>() {
            @Override
            public void onResponse(@NonNull Call<SchemeListResponse> call, @NonNull Response<SchemeListResponse> response) {
                try {

                    // The bar is hidden and the flag re-armed whatever the reply contains.
                    progressBar.setVisibility(View.GONE);
                    loading = true;
                    // page is the page this reply answers, so it matches the condition that showed
                    // the dialog.
                    if (page == 1) {
                        progressDialog.dismiss();
                    }

                    // An unsuccessful HTTP status changes nothing else on screen.
                    if (response.isSuccessful()) {
                        // A missing body throws here, and the catch below then shows the no-result
                        // view.
                        if (response.body().getSuccess()) {
                            schemeData = response.body().getSchemeData();

                            // An empty page leaves the accumulated list untouched.
                            if (schemeData.size() > 0) {
                                if (page == 1) {
                                    schemeDataFilter = new ArrayList<>();
                                }
                                schemeDataFilter.addAll(schemeData);
                            }

                            if (page == 1) {
                                // The first page's adapter receives the page list itself; later
                                // pages go through setNotifyData, posted to the RecyclerView's
                                // queue instead of running inside this callback.
                                mAdapter = new SchemeAdapter(schemeData, (Activity) context);
                                recyclerView.setAdapter(mAdapter);
                            } else {
                                recyclerView.post(new Runnable() {
                                    public void run() {
                                        if (schemeData.size() > 0) {
                                            mAdapter.setNotifyData(schemeData);
                                        }
                                    }
                                });
                            }
                            // Advance the page only after a successful reply. Any reply or
                            // failure re-arms the scroll listener.
                            FavoriteSchemeListActivity.this.page = page + 1;

                            // page has already been advanced, so 2 means the first page was just loaded
                            if (FavoriteSchemeListActivity.this.page == 2 && schemeData.size() == 0) {
                                tvNoResult.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                Toast.makeText(FavoriteSchemeListActivity.this.context, FavoriteSchemeListActivity.this.getResources().getString(R.string.no_result_found), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A reply with success false shows the no-result view only for the
                            // first page; later pages are ignored.
                            if (page == 1) {
                                tvNoResult.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception while handling the reply ends in the no-result view, whatever
                    // page was requested.
                    progressBar.setVisibility(View.GONE);
                    if (page == 1) {
                        progressDialog.dismiss();
                    }
                    e.printStackTrace();
                    tvNoResult.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }


            }

            @Override
            public void onFailure(Call<SchemeListResponse> call, Throwable t) {
                // The page field is unchanged on failure, so the next qualifying scroll asks for
                // the same page again.
                progressBar.setVisibility(View.GONE);
                loading = true;
                if (page == 1) {
                    progressDialog.dismiss();
                    tvNoResult.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void applyPagination() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolling can trigger a fetch.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        // Fires when the last row is on screen. Example: 20 items, first visible
                        // position 14 and 6 rows visible gives 14 + 6 = 20 >= 20, so the next page
                        // is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before the request so further scroll events during it start
                            // nothing.
                            loading = false;

                            /* Do pagination.. i.e. fetch new data */
                            progressBar.setVisibility(View.VISIBLE);
                            Log.v("...", "Last Item Wow !" + page);
                            getData(page, lang);
                        }
                    }
                }
            }
        });
    }

    /**
     * Each tap reads its row from schemeDataFilter by position, converts the dates and shows the
     * details fragment in place of the list.
     */
    private void sendToDetails() {
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        SchemeDetailsFragment schemeDetailsFragment = new SchemeDetailsFragment();
                        Bundle args = new Bundle();
                        String startDate = "", endDate = "";
                        try {
                            // Dates arrive as strings of seconds since the epoch and are
                            // multiplied by 1000 for Date. Example: "86400" becomes 86,400,000 ms,
                            // one day after the epoch, formatted in the device's default time
                            // zone. Text that does not parse is caught and leaves the date empty.
                            if (!schemeDataFilter.get(position).getStartDate().equals("")) {
                                Long timestampStart = Long.parseLong(schemeDataFilter.get(position).getStartDate());
                                java.util.Date timeStart = new java.util.Date(timestampStart * 1000);
                                SimpleDateFormat sdfStart = new SimpleDateFormat("dd/MM/yyyy");
                                startDate = sdfStart.format(timeStart);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Same conversion as the start date, with its own catch so a bad start
                            // date does not drop the end date.
                            if (!schemeDataFilter.get(position).getEndDate().equals("")) {
                                Long timestampEnd = Long.parseLong(schemeDataFilter.get(position).getEndDate());
                                java.util.Date timeEnd = new java.util.Date(timestampEnd * 1000);
                                SimpleDateFormat sdfEnd = new SimpleDateFormat("dd/MM/yyyy");
                                endDate = sdfEnd.format(timeEnd);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Every value travels as a string under a fixed key; "favourite" is always
                        // "1" from this screen, and backData and notischemeId are always empty.
                        args.putString("department", schemeDataFilter.get(position).getDepartment());
                        args.putString("schemeId", schemeDataFilter.get(position).getId());
                        args.putString("title", schemeDataFilter.get(position).getTitle());
                        args.putString("eligibility", schemeDataFilter.get(position).getEligibility());
                        args.putString("short_description", schemeDataFilter.get(position).getShortDescription());
                        args.putString("status", schemeDataFilter.get(position).getStatus());
                        args.putString("full_description", schemeDataFilter.get(position).getFullDescription());
                        args.putString("startdate", startDate);
                        args.putString("enddate", endDate);
                        args.putString("backData", "");
                        args.putString("notischemeId", "");
                        args.putString("favourite", "1");


                        schemeDetailsFragment.setArguments(args);

                        // The list is hidden and the flag set before the transaction, so Back and
                        // Up treat the screen as showing details.
                        recyclerView.setVisibility(View.GONE);
                        fragment_frame.setVisibility(View.VISIBLE);
                        isDetailDisplay = true;

                        // Added to the back stack so the Back key can pop the transaction.
                        addFragment(schemeDetailsFragment, true);

                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                })
        );
    }

    @Override
    public void onBackPressed() {

        // Switches back to the list or finishes, and then super.onBackPressed() runs in both
        // cases, where the default handling pops the detail fragment from the back stack.
        if (isDetailDisplay) {
            isDetailDisplay = false;
            fragment_frame.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {

            finish();
        }

        super.onBackPressed();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests the current page on every resume: page 1 on the first, and the page the counter
        // has reached on later resumes.
        getData(page, lang);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only while the static field still refers to this instance's manager, so a newer
        // instance that has stored its own keeps it.
        if (manager == getSupportFragmentManager()) {
            manager = null;
        }
    }

    /**
     * Does nothing if no live activity has stored a fragment manager. Otherwise it replaces
     * whatever is in fragment_frame and can record the change on the back stack.
     */
    public static void addFragment(Fragment fragment, boolean addToBackStack) {
        if (manager != null) {
            FragmentTransaction ft = manager.beginTransaction();
            // The fragment is stored under an empty tag and replaces anything already in the
            // frame.
            ft.replace(R.id.fragment_frame, fragment, "");

            if (addToBackStack) {
                ft.addToBackStack(null);
            }
            ft.commit();
        }
    }
}
