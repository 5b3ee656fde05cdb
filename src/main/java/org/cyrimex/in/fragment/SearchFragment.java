/*
 * Shows a searchable, paged list of schemes fetched from the app's API, with live query
 * suggestions in the search box and a banner ad. A search from the button, the keyboard action or
 * passed-in text resets page to 1 and calls getData, whose reply either replaces the list or
 * appends the next page. Scrolling to the end of the list fetches the next page with the same
 * text. Each text change calls getGoogleData, which fetches suggestions from a configurable
 * endpoint and rebuilds the dropdown adapter. Tapping an item opens a detail fragment and hands it
 * the accumulated list, page and position, which onCreateView restores when those keys come back
 * in the arguments.
 */
package org.cyrimex.in.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringEscapeUtils;
import org.cyrimex.in.R;
import org.cyrimex.in.adapter.SchemeAdapter;
import org.cyrimex.in.pojo.SchemeDatum;
import org.cyrimex.in.request.OtpRequest;
import org.cyrimex.in.response.SchemeDataResponse;
import org.cyrimex.in.utils.APIClient;
import org.cyrimex.in.utils.ApiService;
import org.cyrimex.in.utils.StRegisPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SearchFragment extends Fragment implements TextWatcher, View.OnKeyListener {

    static final String URL = "https://api.androidhive.info/pizza/?format=xml";
    // XML node keys
    static final String KEY_ITEM = "item";
    static final String KEY_SUG = "suggestion";
    static final String KEY_COST = "cost";
    static final String KEY_DESC = "description";
    static final String KEY_COM_SUG = "CompleteSuggestion";
    /**
     * Adapter attached to the list; a new one is built on each first-page reply, and later pages
     * are fed to it through setNotifyData.
     */
    SchemeAdapter mAdapter;
    String[] languages = {"Android ", "java", "IOS", "SQL", "JDBC", "Web services"};
    AutoCompleteTextView searchtextView;
    String lang;
    /**
     * Items from the most recent reply only; overwritten on each successful response.
     */
    List<SchemeDatum> schemeData;
    /**
     * All items loaded so far for the current search, first page plus appended pages; item clicks
     * index into this list and it is what gets handed to the detail fragment.
     */
    List<SchemeDatum> schemeDataFilter;
    RecyclerView recyclerScheme;
    TextView displaytextview;
    /**
     * Search text received under the "backData" argument in onAttach; empty when there are no
     * arguments.
     */
    String searchData = "";
    ImageView searchButton;
    String notiServiceName = "";
    FrameLayout ffIntro;
    /**
     * Next page number to request: reset to 1 for a new search and advanced by one after each
     * successful reply, so it reads 2 once the first page has arrived.
     */
    int page = 1;
    AdView mAdView;
    ArrayAdapter<String> autoadapter;
    List<String> suggestions;
    /**
     * List position restored from arguments, used to scroll back to the tapped item.
     */
    int currentPosition = 0;
    ProgressBar progressBar;
    int visibleItemCount, totalItemCount,pastVisiblesItems;
    /**
     * Guards the scroll listener: cleared when a scroll-triggered request starts and set again
     * when a successful reply is handled, so further scrolling does not start another page request
     * in between.
     */
    private boolean loading = true;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shared element transitions and TransitionInflater need API 21, so older devices enter
        // without the move animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSharedElementEnterTransition(TransitionInflater.from(getActivity())
                    .inflateTransition(android.R.transition.move));
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before onCreateView, so searchData is already set when the view decides whether to
        // run an initial search.
        Bundle args = getArguments();
        if (args != null) {
            searchData = args.getString("backData");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_search, container, false);

        recyclerScheme = view.findViewById(R.id.recycler_view_scheme);
        progressBar = view.findViewById(R.id.progreess_dialog);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerScheme.setLayoutManager(mLayoutManager);


        displaytextview = view.findViewById(R.id.display_message_scheme);
        displaytextview.setVisibility(View.GONE);
        // Switches the default Locale and the activity's base resources to the stored language
        // code, so later getString calls here use it.
        String customLanguage = StRegisPreferences.getPrefs(getActivity()).getPreferredLanguage();


        Locale locale = new Locale(customLanguage);
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;

        getActivity().getBaseContext().getResources().updateConfiguration(config,
                getActivity().getBaseContext().getResources().getDisplayMetrics());

        // The API takes a one-letter language: "E" when the stored preference is "eng" in any
        // case, otherwise "H".
        String languageEng = StRegisPreferences.getPrefs(getActivity().getBaseContext()).getPreferredLanguage();
        if (languageEng.equalsIgnoreCase("eng")) {
            lang = "E";
        } else {
            lang = "H";
        }
        searchtextView = view.findViewById(R.id.autoCompleteTextView1);
        searchButton = view.findViewById(R.id.button_serach);

        // The fragment itself is the watcher, so every edit reaches onTextChanged and
        // afterTextChanged and starts suggestion fetches.
        searchtextView.addTextChangedListener(this);

        schemeData = new ArrayList<>();
        schemeDataFilter = new ArrayList<>();
        suggestions = new ArrayList<>();


        // Show the suggestion dropdown from the first typed character.
        searchtextView.setThreshold(1);


        // Without a restored list, run the initial search only when backData text was passed; with
        // one, show it directly and make no request.
        if (getArguments() == null || getArguments().getSerializable("SchemeListData") == null) {
            try {
                if (!searchData.equals("")) {
                    page = 1;

                    searchtextView.setText(searchData);
                    getData(searchData, page);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Restores the keys the item click writes into the detail fragment's arguments: the
            // accumulated list, the page counter and the tapped position.
            schemeDataFilter = (ArrayList<SchemeDatum>) getArguments().getSerializable("SchemeListData");
            mAdapter = new SchemeAdapter(schemeDataFilter, getActivity());
            recyclerScheme.setAdapter(mAdapter);
            searchtextView.setText(searchData);

            // Puts the cursor after the restored text and closes any dropdown opened by setting
            // the text.
            searchtextView.setSelection(searchtextView.getText().length());
            searchtextView.dismissDropDown();
            // getInt returns 0 for a missing key, so 0 means no page state was passed; page then
            // stays 1 and no scroll happens.
            if (getArguments().getInt("currentPage") != 0) {
                page = getArguments().getInt("currentPage");
                currentPosition = getArguments().getInt("currentPosition");
                mLayoutManager.scrollToPositionWithOffset(currentPosition, 0);
            }
        }

        recyclerScheme.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                               @Override
                                               public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                   // Limits the end-of-list check to downward scrolls.
                                                   if (dy > 0) {
                                                       visibleItemCount = mLayoutManager.getChildCount();
                                                       totalItemCount = mLayoutManager.getItemCount();
                                                       pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                                                       if (loading) {
                                                           // The end is reached when the first visible index
                                                           // plus the visible count reaches the item count,
                                                           // e.g. 5 visible from position 15 with 20 items
                                                           // gives 20 >= 20, so the page in the page field is
                                                           // requested.
                                                           if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                                               loading = false;
                                                               progressBar.setVisibility(View.VISIBLE);

                                                               Log.v("...", "Last Item Wow !" + page);
                                                               // Uses the box's current text for the next page, not
                                                               // the text of the last completed search.
                                                               String nextPageSearch = searchtextView.getText().toString().trim();
                                                               getData(nextPageSearch, page);

                                                           }
                                                       }
                                                   }

                                               }
                                           }
        );


        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                try {
                    // This local shadows the searchData field, which is left unchanged.
                    final String searchData = searchtextView.getText().toString().trim();
                    if (!searchData.equals("")) {
                        page = 1;

                        getData(searchData, page);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Returns true to consume the action even when the text is empty; other actions return
        // false so default handling continues.
        searchtextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search or done action, or Enter pressed on a hardware keyboard.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    try {
                        final String searchData = searchtextView.getText().toString().trim();
                        if (!searchData.equals("")) {
                            page = 1;

                            getData(searchData, page);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    return false;
                }
                return true;
            }
        });


        // Builds the detail fragment's arguments from the tapped item of schemeDataFilter, plus
        // what is needed to rebuild this list on return.
        recyclerScheme.addOnItemTouchListener(new SchemeAdapter.RecyclerTouchListener(getActivity(), recyclerScheme, new SchemeAdapter.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                SchemeDetailsFragment schemeDetail = new SchemeDetailsFragment();
                Bundle args = new Bundle();
                String startDate = "";
                String endDate = "";
                String backData = "";
                try {

                    // Dates are stored as seconds since the epoch; multiplying by 1000 gives
                    // Date's milliseconds, e.g. 1600 seconds becomes 1600000 ms. An empty or
                    // unparsable value leaves the date as an empty string.
                    if (!schemeDataFilter.get(position).getStartDate().equals("")) {
                        Long date = Long.parseLong(schemeDataFilter.get(position).getStartDate());
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        startDate = dateFormat.format(new Date(date * 1000));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    // Same seconds-to-milliseconds conversion as the start date; a failure leaves
                    // endDate empty.
                    if (!schemeDataFilter.get(position).getEndDate().equals("")) {
                        Long date = Long.parseLong(schemeDataFilter.get(position).getEndDate());
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        endDate = dateFormat.format(new Date(date * 1000));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    backData = searchtextView.getText().toString().trim();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                args.putString("department", schemeDataFilter.get(position).getDepartment());
                args.putString("schemeId", schemeDataFilter.get(position).getId());
                args.putString("title", schemeDataFilter.get(position).getTitle());
                args.putString("eligibility", schemeDataFilter.get(position).getEligibility());
                args.putString("short_description", schemeDataFilter.get(position).getShortDescription());
                args.putString("status", schemeDataFilter.get(position).getStatus());
                args.putString("full_description", schemeDataFilter.get(position).getFullDescription());
                args.putString("startdate", startDate);
                args.putString("enddate", endDate);
                args.putString("backData", backData);
                args.putString("notischemeId", "");
                args.putString("favourite", schemeDataFilter.get(position).getFavourite());
                // The whole accumulated list, page counter and position travel with the detail
                // fragment so onCreateView can rebuild this screen from them without a new
                // request.
                args.putSerializable("SchemeListData", (ArrayList<SchemeDatum>) schemeDataFilter);
                args.putInt("currentPage", page);

                args.putInt("currentPosition", position);

                schemeDetail.setArguments(args);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                if (schemeDetail != null) {
                    // Replaces the current fragment in the container and adds it to the back
                    // stack, so Back returns to the search screen.
                    transaction.replace(R.id.fragment_frame, schemeDetail, "Detail");
                    transaction.addToBackStack("Detail");
                    transaction.commit();
                }

            }


            @Override
            public void onLongClick(View view, int position) {

            }
        }));


        // Requests a banner ad each time the view is created.
        mAdView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);


        return view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clears old suggestions and starts a fetch for the new text; afterTextChanged does the
        // same, so one edit starts two requests.
        suggestions.clear();
        getGoogleData(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
        suggestions.clear();
        getGoogleData(s.toString());
    }

    /**
     * Sends a keyword and page request and, on reply, replaces or extends the list. It reads the
     * page field, not pagenumber, to choose between first-page and next-page handling; every
     * caller here passes page, so the two match.
     */
    private void getData(String search, int pagenumber) {

        OtpRequest request = new OtpRequest();
        request.setLang(lang);
        request.setKeyword(search);
        request.setPage(pagenumber);

        recyclerScheme.setVisibility(View.VISIBLE);
        displaytextview.setVisibility(View.INVISIBLE);


        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.string_title_upload_progressbar_));
        // Only the first page shows the blocking dialog; later pages rely on the inline
        // progressBar the scroll listener made visible.
        if (page == 1) {
            progressDialog.show();
        }

        ApiService apiService =
                APIClient.getClient().create(ApiService.class);

        Call<SchemeDataResponse> call = apiService.getscheme(
                request
        );
        call.enqueue(new Callback<SchemeDataResponse>() {
            @Override
            public void onResponse(@NonNull Call<SchemeDataResponse> call,
                                   @NonNull Response<SchemeDataResponse> response) {
                try {
                    progressBar.setVisibility(View.GONE);

                    if (page == 1) {
                        progressDialog.dismiss();
                    }

                    if (response.isSuccessful()) {
                        // When the body's success flag is false, only a first-page search shows
                        // the empty-state message; for later pages the list stays as it is.
                        if (response.body().getSuccess()) {
                            schemeData = response.body().getSchemeData();

                            // Empty pages are not appended; a first page swaps in a fresh
                            // accumulated list before adding.
                            if (schemeData.size() > 0) {
                                if (page == 1) {
                                    schemeDataFilter = new ArrayList<>();
                                }
                                schemeDataFilter.addAll(schemeData);
                            }


                            if (page == 1) {
                                // The first page's adapter is built on schemeData, the list from
                                // this reply.
                                mAdapter = new SchemeAdapter(schemeData, getActivity());
                                recyclerScheme.setAdapter(mAdapter);
                            } else {
                                // Later pages go to the adapter in a posted Runnable, queued as a
                                // later message on the UI thread rather than run inside this
                                // callback.
                                recyclerScheme.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (schemeData.size() > 0) {
                                            mAdapter.setNotifyData(schemeData);
                                        }
                                    }
                                });

                            }

                            // After the increment, page names the next page to fetch, and loading
                            // is set again so scrolling can request it.
                            page = page + 1;
                            loading = true;
                            // page has already been advanced, so 2 means the first page was just loaded
                            if (page == 2) {
                                if (schemeData.size() == 0) {
                                    Toast.makeText(getActivity(), "No Record Found", Toast.LENGTH_SHORT).show();
                                }
                            }

                        } else {
                            if (page == 1) {
                                displaytextview.setVisibility(View.VISIBLE);
                                recyclerScheme.setVisibility(View.INVISIBLE);
                                displaytextview.setText("No Record Found");
                            }
                        }

                    }
                } catch (Exception ex) {
                    // Any exception while handling the reply, such as from a null body, ends with
                    // the spinner hidden and the empty-state message shown in place of the list.
                    progressBar.setVisibility(View.GONE);

                    if (page == 1) {
                        progressDialog.dismiss();
                    }
                    ex.printStackTrace();
                    displaytextview.setVisibility(View.VISIBLE);
                    recyclerScheme.setVisibility(View.INVISIBLE);
                    displaytextview.setText("No Record Found");
                }
            }

            @Override
            public void onFailure(Call<SchemeDataResponse> call, Throwable t) {
                // On network failure only a first-page search shows the empty-state message; a
                // failed next page just hides the inline spinner.
                progressBar.setVisibility(View.GONE);

                if (page == 1) {
                    progressDialog.dismiss();
                    displaytextview.setVisibility(View.VISIBLE);
                    recyclerScheme.setVisibility(View.INVISIBLE);
                    displaytextview.setText("No Record Found");
                }
            }
        });
    }

    /**
     * Fetches query suggestions for the given text and fills the dropdown; a new client and
     * Retrofit instance are built on every call.
     */
    public void getGoogleData(String searchtext) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {

                        Request request = chain.request().newBuilder()
                                .build();

                        return chain.proceed(request);
                    }
                }).build();
        // The base URL comes from the system property when it is set, otherwise from the built-in
        // default.
        String BASE_URL = System.getProperty("cyrimex.suggest.url", "http://suggestqueries.google.com");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .build();

        ApiService apiService = retrofit.create(ApiService.class);
        apiService.getsearchData("firefox", searchtext).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                try {
                    // A reply for text that has changed since is stale.
                    if (!searchtext.equals(searchtextView.getText().toString())) {
                        return;
                    }
                    // Each reply replaces the suggestions, so a doubled request leaves no repeats.
                    suggestions.clear();

                    // Parses the body as plain text: brackets and quotes become spaces, Java
                    // escapes are undone, and the result is split on commas. For a body shaped
                    // like ["ab",["abc","abd"]] the entries are "ab", "abc" and "abd" with their
                    // surrounding spaces kept; in that shape the first entry is the query itself.
                    String responseData = response.body().string().replace('[', ' ').replace(']', ' ').replace('"', ' ');
                    String finalOutput = StringEscapeUtils.unescapeJava(responseData.trim());

                    // Each comma-separated entry becomes one suggestion
                    for (String split : Arrays.asList(finalOutput.split(","))) {
                        System.out.println(split);
                        suggestions.add(split);

                    }


                    // A new adapter is built from suggestions on every response, so the dropdown
                    // shows only the latest suggestions.
                    autoadapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, suggestions);
                    searchtextView.setAdapter(autoadapter);
                    autoadapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });

    }

    /**
     * Enter or the listed action codes on the search box start a first-page search and consume the
     * key; Shift+Enter and all other keys return false so normal handling proceeds.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if ((keyCode == EditorInfo.IME_ACTION_DONE) || (keyCode == EditorInfo.IME_ACTION_SEARCH) ||
                ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
// Don't allow ENTER on multi-line edits to count as a done action
            if (event.isShiftPressed()) {
                return false;    // Let ENTER be handled normally
            }

            // Only the search box triggers a search, but Enter on any other view is still
            // consumed.
            if (view.getId() == R.id.autoCompleteTextView1) {
                try {
                    final String searchData = searchtextView.getText().toString().trim();
                    if (!searchData.equals("")) {
                        page = 1;

                        getData(searchData, page);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Hides the soft keyboard using the focused view's window token, falling back to a new View
     * when nothing has focus.
     */
    public void hideKeyboard() {
        // Check if no view has focus:
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view == null) {
            view = new View(getActivity());
        }
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
