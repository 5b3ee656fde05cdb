/*
 * Shows a server-backed list of schemes, one page at a time, under a banner ad, and opens a detail
 * fragment in a frame when a row is tapped. onCreate loads the ad and calls init, which binds the
 * views and stores the fragment manager. It also turns the preferred language into "E" or "H" and
 * registers the scroll pager and the tap handler. onResume and the scroll listener both call
 * getData with the current page. Each successful reply feeds the adapter, appends to
 * schemeDataFilter (the list that taps read from) and advances page. isDetailDisplay records
 * whether the frame or the list is showing, and the back button and the toolbar's up arrow both
 * use it.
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
import java.util.Date;
import java.util.List;

import org.cyrimex.in.R;
import org.cyrimex.in.adapter.SchemeAdapter;
import org.cyrimex.in.fragment.SchemeDetailsFragment;
import org.cyrimex.in.pojo.SchemeDatum;
import org.cyrimex.in.request.SchemeListRequest;
import org.cyrimex.in.response.SchemeListResponse;
import org.cyrimex.in.utils.APIClient;
import org.cyrimex.in.utils.ApiService;
import org.cyrimex.in.utils.RecyclerItemClickListener;
import org.cyrimex.in.utils.StRegisPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SchemeListActivity extends AppCompatActivity {
    /**
     * Kept so the callbacks below, where `this` is an anonymous class, can still build dialogs,
     * toasts and the adapter from the activity.
     */
    Context context = this;
    Toolbar toolbar;
    String lang = "";
    String userId = "";
    /**
     * The page that the next getData call asks for. It starts at 1 and changes only after a
     * successful reply.
     */
    int page = 1;
    FrameLayout fragment_frame;
    TextView toolbarTitle;
    private ProgressBar progressBar;
     private RecyclerView recyclerView;
    SchemeAdapter mAdapter;
    /**
     * schemeData holds only the page received most recently. schemeDataFilter collects every page
     * received since the last page 1, and the tap handler looks rows up in it by position.
     */
    List<SchemeDatum> schemeData = new ArrayList<>();
    List<SchemeDatum> schemeDataFilter = new ArrayList<>();
    LinearLayoutManager mLayoutManager;
    /**
     * Static so the static addFragment can reach it. It stays null until init() runs and again
     * after this screen is destroyed, and then addFragment does nothing.
     */
    private static FragmentManager manager;
    /**
     * True when another page may be requested. The scroll listener clears it before fetching, and
     * any reply or failure sets it again, so one scroll burst cannot send duplicate requests.
     */
    private boolean loading = true;
    /**
     * Scratch values that each downward scroll overwrites before the end-of-list check.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    AdView mAdView;
    /**
     * True while the detail frame covers the list. Back and up then bring the list back instead of
     * closing the screen.
     */
    Boolean isDetailDisplay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheme_list);

        mAdView = findViewById(R.id.adView);


        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);


        init();

    }

    /**
     * Binds the views and registers the listeners. manager must be set before any tap can call
     * addFragment, and lang must be set before onResume makes its first request.
     */
    private void init() {
        toolbar = findViewById(R.id.toolbar_scheme_list);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbarTitle = findViewById(R.id.toolbarTitleSchemeList);
        toolbarTitle.setText(getString(R.string.scheme_list));

        back();
        recyclerView = findViewById(R.id.recycler_scheme_list);
        fragment_frame = findViewById(R.id.fragment_frame);
        progressBar = findViewById(R.id.progress_scheme_list);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.hasFixedSize();
        manager = getSupportFragmentManager();
        // Any stored language other than "eng", compared without case, falls through to "H".
        String language = StRegisPreferences.getPrefs(getBaseContext()).getPreferredLanguage();
        if (language.equalsIgnoreCase("eng")) {
            lang = "E";
        } else {
            lang = "H";
        }


        applyPagination();
        sendToDetails();


    }

    private void sendToDetails() {

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                SchemeDetailsFragment fragment = new SchemeDetailsFragment();
                Bundle bundle = new Bundle();

                String startDate="";
                // Start and end dates arrive as strings of Unix seconds and are multiplied by 1000
                // to get milliseconds. For example, "86400" gives 86,400,000 ms, which a UTC zone
                // formats as 02/01/1970. An empty string, or a value that fails to parse, leaves
                // "" in place; the exception is only logged.
                try {
                    if (!schemeDataFilter.get(position).getStartDate().equals("")) {
                        Long timestamp = Long.parseLong(schemeDataFilter.get(position).getStartDate());
                        Date date = new Date(timestamp * 1000L);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        startDate = dateFormat.format(date);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String endDate="";
                try {
                    if (!schemeDataFilter.get(position).getEndDate().equals("")) {
                        Long timestamp = Long.parseLong(schemeDataFilter.get(position).getEndDate());
                        Date date = new Date(timestamp * 1000L);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        endDate = dateFormat.format(date);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // These bundle keys are what the detail fragment receives. backData and
                // notischemeId are always sent empty from this screen.
                bundle.putString("department", schemeDataFilter.get(position).getDepartment());
                bundle.putString("schemeId", schemeDataFilter.get(position).getId());
                bundle.putString("title", schemeDataFilter.get(position).getTitle());
                bundle.putString("eligibility", schemeDataFilter.get(position).getEligibility());
                bundle.putString("short_description", schemeDataFilter.get(position).getShortDescription());
                bundle.putString("status", schemeDataFilter.get(position).getStatus());
                bundle.putString("full_description", schemeDataFilter.get(position).getFullDescription());
                bundle.putString("startdate", startDate);
                bundle.putString("enddate", endDate);
                bundle.putString("backData", "");
                bundle.putString("notischemeId", "");
                bundle.putString("favourite", schemeDataFilter.get(position).getFavourite());

                fragment.setArguments(bundle);

                // The list is hidden and the frame shown before the commit. The transaction is
                // added to the back stack.
                recyclerView.setVisibility(View.GONE);
                fragment_frame.setVisibility(View.VISIBLE);
                isDetailDisplay = true;
                addFragment(fragment, true);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Makes the toolbar's up arrow act like the first half of onBackPressed: it leaves the detail
     * view if one is open and otherwise finishes.
     */
    private void back() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               if (isDetailDisplay){
                   isDetailDisplay = false;
                   fragment_frame.setVisibility(View.GONE);
                   recyclerView.setVisibility(View.VISIBLE);

               }else {
                   finish();
               }

            }
        });
    }


    /**
     * super.onBackPressed() still runs after either branch, so the fragment manager's default back
     * handling also applies.
     */
    @Override
    public void onBackPressed() {
        if (isDetailDisplay){
            isDetailDisplay = false;
            fragment_frame.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

        }else {
            finish();
        }
        super.onBackPressed();
    }

    /**
     * Requests one page in the given language. The blocking dialog appears only for page 1. Later
     * pages rely on the small progressBar that the scroll listener shows. requestedPage is
     * captured so the callback knows which page it answers, even if page changes in the meantime.
     */
    private void getData(final int requestedPage, String language) {
        SchemeListRequest schemeListRequest = new SchemeListRequest();
        schemeListRequest.setLang(language);
        schemeListRequest.setPage(requestedPage);

        recyclerView.setVisibility(View.VISIBLE);
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.string_title_upload_progressbar_));
        if (requestedPage == 1) {
            progressDialog.show();
        }

        ApiService service = APIClient.getClient().create(ApiService.class);

        service.getSchemeList(schemeListRequest).enqueue(new Callback<SchemeListResponse>() {
            @Override
            public void onResponse(@NonNull Call<SchemeListResponse> call, @NonNull Response<SchemeListResponse> response) {

                try {
                    progressBar.setVisibility(View.GONE);
                    loading = true;
                    // Must match the show condition above: requestedPage is the page this reply answers.
                    if (requestedPage == 1)
                        progressDialog.dismiss();
                    // A non-success HTTP status only resets the progress state. page stays the
                    // same, so the next trigger asks for the same page again.
                    if (response.isSuccessful()) {
                        if (response.body().getSuccess()) {
                            schemeData = response.body().getSchemeData();
                            if (schemeData.size() > 0) {

                                // A fresh page 1 starts the accumulated list over. Later pages are
                                // appended in the order they arrive.
                                if(requestedPage == 1)
                                    schemeDataFilter = new ArrayList<>();

                                schemeDataFilter.addAll(schemeData);

                            }

                            // Page 1 gets a new adapter over that page. Later pages go to the
                            // existing adapter in a runnable queued on the view. That runnable
                            // reads the schemeData field when it runs, not when it is queued.
                            if (requestedPage == 1) {
                                mAdapter = new SchemeAdapter(schemeData, (Activity) context);
                                recyclerView.setAdapter(mAdapter);

                            } else {

                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (schemeData.size() > 0) {

                                            mAdapter.setNotifyData(schemeData);

                                        }
                                    }
                                });

                            }

                            if (requestedPage == 1 && schemeData.size() == 0)
                                Toast.makeText(context,"No Record Found",Toast.LENGTH_SHORT).show();

                            // Advances the page only on success. onResume then requests
                            // whatever page comes next, not page 1.
                            page = requestedPage + 1;

                        } else {

                            // A reply with success false hides the list only when it answers page
                            // 1.
                            if (requestedPage == 1)
                                recyclerView.setVisibility(View.INVISIBLE);

                        }
                    }
                } catch (Exception e) {
                    // Reached, for example, when the body is null or the adapter update throws.
                    // The list is made invisible whatever the page.
                    progressBar.setVisibility(View.GONE);
                    if (requestedPage == 1)
                        progressDialog.dismiss();
                    e.printStackTrace();

                    recyclerView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(Call<SchemeListResponse> call, Throwable t) {
                // A network failure leaves page unchanged, so the next scroll or resume retries
                // the same page.
                progressBar.setVisibility(View.GONE);
                loading = true;
                if (requestedPage == 1) {
                    progressDialog.dismiss();
                    recyclerView.setVisibility(View.INVISIBLE);
                }

            }
        });

    }

    /**
     * Fetches the next page when a downward scroll shows the last row. For example, 5 visible
     * children starting at position 15, with 20 items in total, gives 5 + 15 = 20 >= 20, so
     * loading is cleared and page is requested. Upward scrolls, and scrolls while loading is
     * false, never trigger a request.
     */
    private void applyPagination() {

        // Load the next page once the end of the list is reached while scrolling down
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {

                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;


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
     * Replaces whatever is in fragment_frame with the given fragment. Passing true lets back pop
     * it. The call does nothing while manager is null.
     */
    public static void addFragment(Fragment fragment, boolean addToBackStack) {

        if (manager != null) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.fragment_frame, fragment, "");
            if (addToBackStack)
                ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * The first resume requests page 1. Later resumes request the next unseen page: after pages 1
     * and 2 have loaded, page is 3.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getData(page, lang);
    }

    /**
     * The manager is cleared only if it still belongs to this instance, so a newer instance's
     * manager, set in its own init, is not wiped when an older instance is destroyed later.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (manager == getSupportFragmentManager()) {
            manager = null;
        }
    }
}
