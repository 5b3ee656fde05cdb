/*
 * Lets the user type a question about one scheme, post it to the server and then move on to the
 * search screen. onAttach copies the scheme fields from the arguments. onCreateView restores the
 * list state, wires the submit, back and intro-overlay taps, and loads a banner ad. Submit goes
 * through querySubmit, which builds an InqueryRequest from the stored phone number, the scheme id
 * and the text, and on a successful reply replaces this fragment with SearchFragment. Back instead
 * rebuilds SchemeDetailsFragment from the fields read in onAttach, so those fields are the only
 * source for that screen.
 */
package org.cyrimex.in.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.cyrimex.in.R;
import org.cyrimex.in.pojo.SchemeDatum;
import org.cyrimex.in.request.InqueryRequest;
import org.cyrimex.in.response.InqueryResponse;
import org.cyrimex.in.utils.APIClient;
import org.cyrimex.in.utils.ApiService;
import org.cyrimex.in.utils.Constant;
import org.cyrimex.in.utils.Preferences;
import org.cyrimex.in.utils.StRegisPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QueryFragment extends Fragment {
    /**
     * List state copied from the arguments, starting empty; it is never shown here, only passed on
     * to SearchFragment or back to SchemeDetailsFragment.
     */
    ArrayList<SchemeDatum> mSchemeDataList = new ArrayList<>();
    /**
     * Page and position in that list; they stay 0 unless the arguments carry SchemeListData,
     * because the restore in onCreateView reads them only in that case.
     */
    int currentPage = 0,currentPosition=0;
    View parentView;
    Button buttonSubmit,backButton;
    EditText feedback;
    String title, eligibility, shortdesc, detaildesc, status;
    String department = "";
    String schemeId;
    String startdate, enddate,backData;
    FrameLayout ffIntro;
    AdView mAdView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fields stay null for any key the bundle lacks; with no bundle at all, department stays
        // "" and the others stay null.
        Bundle args = getArguments();
        if (args != null) {
            department=args.getString("department");
            schemeId = args.getString("schemeId");
            title = args.getString("title");
            eligibility = args.getString("eligibility");
            shortdesc = args.getString("short_description");
            detaildesc = args.getString("full_description");
            status = args.getString("status");
            startdate = args.getString("startdate");
            enddate = args.getString("enddate");
            backData = args.getString("backData");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_query, container, false);

        // The list and the two ints are read only when the list is present, so a currentPage sent
        // without SchemeListData is ignored.
        if (getArguments().getSerializable("SchemeListData") != null) {
            mSchemeDataList = (ArrayList<SchemeDatum>) getArguments().getSerializable("SchemeListData");
            currentPage=getArguments().getInt("currentPage");
            currentPosition=getArguments().getInt("currentPosition");
        }

        ffIntro = view.findViewById(R.id.ffIntro);
        feedback = view.findViewById(R.id.feedback_edittext);
        buttonSubmit = view.findViewById(R.id.submit_button_feedback);
        parentView = view.findViewById(R.id.parentView);
        backButton = view.findViewById(R.id.back_to_button);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String querysubmit=feedback.getText().toString();
                // Text that is empty or only whitespace is rejected, but the untrimmed text is
                // what gets sent, so "  hi " goes out with its spaces.
                if (!querysubmit.trim().equals("")){
                    querySubmit(schemeId, querysubmit);
                }else{
                   Toast.makeText(getContext(),"plz enter your Query",Toast.LENGTH_SHORT).show();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keys must match the names SchemeDetailsFragment.onAttach reads, or the
                // details screen opens with null fields. The list state goes along too, so a query
                // sent later from there still restores the search list.
                SchemeDetailsFragment detailsFragment = new SchemeDetailsFragment();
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
                bundle.putString("backData",backData);
                bundle.putSerializable("SchemeListData", mSchemeDataList);
                bundle.putInt("currentPage", currentPage);
                bundle.putInt("currentPosition", currentPosition);
                detailsFragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Added to the back stack, so the system back key returns from the details screen
                // to this query screen.
                fragmentTransaction.addToBackStack("homefragment");
                fragmentTransaction.replace(R.id.fragment_frame, detailsFragment);
                fragmentTransaction.commit();
            }
        });
        ffIntro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One tap hides the overlay for good, because the saved flag makes the check below
                // choose GONE on every later visit.
                Preferences.saveBool(getActivity(), Preferences.KEY_INTRO_QUERY, true);
                ffIntro.setVisibility(View.GONE);
            }
        });

        if (!Preferences.getBool(getActivity(), Preferences.KEY_INTRO_QUERY)) {
            ffIntro.setVisibility(View.VISIBLE);
        } else {
            ffIntro.setVisibility(View.GONE);
        }

        // Any saved language other than "" and "eng" picks the _hi artwork, so "hi" gives
        // intro_submit_query_hi, while "eng" or no saved choice gives the English artwork.
        if (!StRegisPreferences.getPrefs(getActivity()).getPreferredLanguage().equals("") && !StRegisPreferences.getPrefs(getActivity()).getPreferredLanguage().equals("eng")){
            ffIntro.setBackground(getActivity().getResources().getDrawable(R.drawable.intro_submit_query_hi));
        }else {
            ffIntro.setBackground(getActivity().getResources().getDrawable(R.drawable.intro_submit_query_en));
        }

        mAdView=view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        return view;

    }

    private void querySubmit(String schemeId, String querysubmit) {
        // Phone number saved under Constant.KEY_NUMBER; it is "" when nothing is stored, and the
        // request is sent anyway.
        String phone=APIClient.getInstance().getDefaultAppSharedPreferences().getString(Constant.KEY_NUMBER,"");
        InqueryRequest inqueryRequest=new InqueryRequest();
        inqueryRequest.setPhoneNo(phone);
        inqueryRequest.setSchemeId(schemeId);
        inqueryRequest.setMsg(querysubmit);
        ApiService apiService = APIClient.getClient().create(ApiService.class);
        Call<InqueryResponse> call = apiService.submitInquery(inqueryRequest);
        // The call runs asynchronously, and the screen stays as it is until one of the callbacks
        // below reacts.
        call.enqueue(new Callback<InqueryResponse>() {
            @Override
            public void onResponse(@NonNull Call<InqueryResponse> call, @NonNull Response<InqueryResponse> response) {
                try {
                    // A null body throws inside the try and is only logged.
                    if (response.isSuccessful()) {
                        // Only a true success flag moves on. A false flag, a non-2xx reply and a
                        // network failure all show the same toast and leave the typed text in
                        // place, so it can be submitted again.
                        if (response.body().getSuccess()) {
                            Toast.makeText(getActivity(),"Query Submitted Successfully",Toast.LENGTH_SHORT).show();
                            // SearchFragment gets only backData and the list state, not the scheme
                            // fields, since it returns to the list rather than to this scheme.
                            SearchFragment searchFragment = new SearchFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("backData",backData);
                            bundle.putSerializable("SchemeListData", mSchemeDataList);
                            bundle.putInt("currentPage", currentPage);
                            bundle.putInt("currentPosition",currentPosition);
                            searchFragment.setArguments(bundle);
                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.addToBackStack("homefragment");
                            fragmentTransaction.replace(R.id.fragment_frame, searchFragment);
                            fragmentTransaction.commit();

                        } else {
                            Toast.makeText(getActivity(),"Query Not Submit",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(),"Query Not Submit",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<InqueryResponse> call, Throwable t) {
                Toast.makeText(getActivity(),"Query Not Submit",Toast.LENGTH_SHORT).show();
            }
        });

    }
}
