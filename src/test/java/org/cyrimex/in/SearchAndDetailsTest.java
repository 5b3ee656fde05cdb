/*
 * Drives MainActivity under Robolectric with a member already signed in, and checks search
 * suggestions, paging, scheme details, favourites, queries, notification links and the options
 * menu against BackendServer. Each test builds the activity through open(), acts on its views by
 * id, and follows every step that needs a server reply with Backend.await on the screen state it
 * expects. The fragment in fragment_frame shows which screen is current, and rows() reads the
 * result list straight from its adapter. The server kept from setup is checked afterwards for what
 * the app stored, such as favourites and inquiries.
 */
package org.cyrimex.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cyrimex.in.activity.EditProfileActivity;
import org.cyrimex.in.activity.FavoriteSchemeListActivity;
import org.cyrimex.in.activity.MainActivity;
import org.cyrimex.in.activity.SchemeListActivity;
import org.cyrimex.in.activity.WebViewActivity;
import org.cyrimex.in.fragment.QueryFragment;
import org.cyrimex.in.fragment.SchemeDetailsFragment;
import org.cyrimex.in.fragment.SearchFragment;
import org.cyrimex.in.utils.StRegisPreferences;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Search, a scheme's details and a query, from MainActivity with a login session. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndDetailsTest {

    /**
     * Kept so tests can read back the favourites and inquiries the app sent, keyed by member id
     * "1" and scheme ids.
     */
    private BackendServer server;
    /**
     * Replaced on every open() call, so after a second open() all view lookups go to the newest
     * activity.
     */
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        server = Backend.signedIn();
        // Set before any screen is created, so every test starts with the "eng" preference; all
        // asserted titles and toasts are the English texts.
        StRegisPreferences.getPrefs(RuntimeEnvironment.getApplication()).setPreferredLanguage("eng");
    }

    private void open(Intent intent) {
        // setup() runs the activity through create, start, resume and visible, so views and the
        // first fragment exist when this returns.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private Fragment shown() {
        // Tests compare this fragment's class with the expected screen to tell which one is shown,
        // since all of them share this container.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    /**
     * The view type comes from the assignment target or an explicit witness, as in text(); a wrong
     * type fails with ClassCastException where the result is used.
     */
    private <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return this.<TextView>view(id).getText().toString();
    }

    private List<String> rows() {
        RecyclerView list = view(R.id.recycler_view_scheme);
        List<String> titles = new ArrayList<>();
        // The adapter is checked on every pass, so this returns an empty list until results
        // arrive. It then reads every loaded item, whether or not it is on screen.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            // A fresh holder of view type 0 is created and bound for each position, so only the
            // title of that row layout is read.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.tv_scheme_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Only fills the box and taps the button; callers wait for the rows or toast themselves.
     */
    private void search(String keyword) throws Exception {
        this.<AutoCompleteTextView>view(R.id.autoCompleteTextView1).setText(keyword);
        view(R.id.button_serach).performClick();
    }

    private void openDetailsOfFarmerRow(int position) throws Exception {
        open(new Intent());
        search("farmer");
        // The farmer search yields three rows in a fixed order: position 1 is the crop insurance
        // scheme (id "2") and position 2 is the irrigation pump grant (id "3").
        Backend.await(() -> rows().size() == 3);
        Backend.tapRow(view(R.id.recycler_view_scheme), position);
        Backend.await(() -> shown() instanceof SchemeDetailsFragment);
    }

    @Test
    public void searchSuggestsPagesAndReportsNoMatch() throws Exception {
        open(new Intent());
        AutoCompleteTextView box = view(R.id.autoCompleteTextView1);
        // Two typed letters are enough for the suggestion list to fill from the server.
        box.setText("fa");
        List<String> farmers = Arrays.asList("Farmer Seed Subsidy Scheme", "Farmer Crop Insurance Scheme",
                "Farmer Irrigation Pump Grant");
        List<String> dropdown = new ArrayList<>();
        Backend.await(() -> {
            ListAdapter adapter = box.getAdapter();
            dropdown.clear();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                dropdown.add(adapter.getItem(i).toString().trim());
            }
            return dropdown.containsAll(farmers);
        });
        // Lets pending work finish, so the exact comparison below is not raced by a later adapter
        // update.
        Backend.settle();
        // The typed text itself is the first dropdown entry, ahead of the three matching titles.
        assertEquals(Arrays.asList("fa", farmers.get(0), farmers.get(1), farmers.get(2)), dropdown);

        search("e");
        // The first page holds ten rows; "e" matches more schemes than that.
        Backend.await(() -> rows().size() == 10);
        assertEquals("Farmer Seed Subsidy Scheme", rows().get(0));
        assertEquals("Free Health Checkup Camp", rows().get(9));

        RecyclerView list = view(R.id.recycler_view_scheme);
        // Scrolling far past the end loads the next page, which here brings the total from 10 to
        // 13.
        list.scrollBy(0, 10000);
        Backend.await(() -> rows().size() == 13);
        assertEquals(Arrays.asList("Youth Skill Training Programme", "Solar Street Light Programme",
                "Clean Drinking Water Mission"), rows().subList(10, 13));

        box.setText("farmer"); // the keyboard's search action
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.await(() -> rows().size() == 3);

        search("xyz");
        Backend.await(() -> "No Record Found".equals(ShadowToast.getTextOfLatestToast()));
        // A search with no match clears the earlier rows as well as showing the toast.
        assertEquals(0, rows().size());
    }

    @Test
    public void rowOpensDetailsAndHeartsToggleTheFavourite() throws Exception {
        openDetailsOfFarmerRow(1);

        assertEquals("Farmer Crop Insurance Scheme", text(R.id.title_shceme_text_view));
        assertEquals("Agriculture Department", text(R.id.tv_department));
        assertEquals("01/01/2020", text(R.id.startdate_title_tv));
        assertEquals("01/01/2027", text(R.id.enddate_date_time_tv));
        // The short message is loaded with loadData and the other two with loadDataWithBaseURL, so
        // each assertion reads the matching shadow record.
        assertTrue(shadowOf((WebView) view(R.id.short_scheme_message_webview)).getLastLoadData().data
                .contains("Insurance cover for crop loss"));
        assertTrue(shadowOf((WebView) view(R.id.detail_scheme_message_webview)).getLastLoadDataWithBaseURL().data
                .contains("compensated after a field survey"));
        assertTrue(shadowOf((WebView) view(R.id.eligibility_web_view)).getLastLoadDataWithBaseURL().data
                .contains("including tenant farmers"));

        View light = view(R.id.img_fav_heart_light);
        View red = view(R.id.img_already_fav_heart_red);
        assertEquals(View.VISIBLE, light.getVisibility());
        light.performClick();
        // Scheme id "2" is row 1 of the farmer search; member "1" is the signed-in member.
        Backend.await(() -> server.favourites("1").contains("2"));
        // The hearts swap: the red one shows once the scheme is a favourite, and tapping it
        // removes the favourite and brings back the light one.
        assertEquals(View.VISIBLE, red.getVisibility());
        red.performClick();
        Backend.await(() -> server.favourites("1").isEmpty());
        assertEquals(View.VISIBLE, light.getVisibility());
    }

    @Test
    public void queryIsCheckedSentAndReturnsToTheList() throws Exception {
        openDetailsOfFarmerRow(2);
        view(R.id.any_query_button).performClick();
        Backend.await(() -> shown() instanceof QueryFragment);

        // An empty query is refused with a toast and nothing reaches the server.
        view(R.id.submit_button_feedback).performClick();
        Backend.settle();
        assertEquals("plz enter your Query", ShadowToast.getTextOfLatestToast());
        assertTrue(server.inquiries().isEmpty());

        view(R.id.back_to_button).performClick();
        Backend.await(() -> shown() instanceof SchemeDetailsFragment);
        // Going back shows the same scheme again, here row 2 of the farmer search.
        assertEquals("Farmer Irrigation Pump Grant", text(R.id.title_shceme_text_view));

        view(R.id.any_query_button).performClick();
        Backend.await(() -> shown() instanceof QueryFragment);
        this.<EditText>view(R.id.feedback_edittext).setText("How do I apply?");
        view(R.id.submit_button_feedback).performClick();
        Backend.await(() -> shown() instanceof SearchFragment);
        assertEquals("Query Submitted Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.inquiries().size());
        assertEquals("9876543210", server.inquiries().get(0).get("phone_no"));
        // Row 2 of the farmer search is scheme id "3"; the phone number is the signed-in member's.
        assertEquals("3", server.inquiries().get(0).get("scheme_id"));
        assertEquals("How do I apply?", server.inquiries().get(0).get("msg"));
        // After a successful query the search screen comes back with its keyword and three rows
        // kept.
        assertEquals("farmer", text(R.id.autoCompleteTextView1));
        assertEquals(3, rows().size());
    }

    @Test
    public void notificationOpensTheSchemesDetails() throws Exception {
        // The notischemeId extra makes MainActivity fetch that scheme and show its details without
        // a search.
        open(new Intent().putExtra("notischemeId", "4"));
        Backend.await(() -> "Student Merit Scholarship".equals(text(R.id.title_shceme_text_view)));
        assertEquals("Education Department", text(R.id.tv_department));
        assertEquals("01/01/2022", text(R.id.startdate_title_tv));
        assertEquals("01/01/2028", text(R.id.enddate_date_time_tv));
        view(R.id.img_fav_heart_light).performClick();
        Backend.await(() -> server.favourites("1").contains("4"));
        view(R.id.any_query_button).performClick(); // the query screen gets the fetched scheme
        Backend.await(() -> shown() instanceof QueryFragment);
        view(R.id.back_to_button).performClick();
        Backend.await(() -> shown() instanceof SchemeDetailsFragment);
        assertEquals("Student Merit Scholarship", text(R.id.title_shceme_text_view));
        assertEquals("01/01/2028", text(R.id.enddate_date_time_tv));

        // An id the server does not know shows the message, and the details layout is made
        // INVISIBLE rather than GONE.
        open(new Intent().putExtra("notischemeId", "99"));
        Backend.await(() -> view(R.id.display_message_scheme).getVisibility() == View.VISIBLE);
        assertEquals("No Record Found", text(R.id.display_message_scheme));
        assertEquals(View.INVISIBLE, view(R.id.scheme_linear_layout).getVisibility());
    }

    @Test
    public void menuOpensTheOtherScreens() throws Exception {
        open(new Intent());
        int[] items = {R.id.action_scheme_list, R.id.action_favourite, R.id.action_edit_profile,
                R.id.action_about_us, R.id.action_contact_us, R.id.action_terms, R.id.action_privacy_policy};
        Class<?>[] screens = {SchemeListActivity.class, FavoriteSchemeListActivity.class, EditProfileActivity.class,
                WebViewActivity.class, WebViewActivity.class, WebViewActivity.class, WebViewActivity.class};
        String[] types = {null, null, null, "aboutus", "contactus", "terms", "policy"};
        // The three arrays run in parallel: item i must start screens[i] with a "type" extra of
        // types[i], which is null for screens that get none.
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent from its own click.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(types[i], next.getStringExtra("type"));
        }
    }
}
