/*
 * Drives the signed-in app's secondary screens against the test backend server that Backend starts
 * and resets. Each server test enters its screen through MainActivity's options menu via start or
 * open. It waits on the main looper with Backend.await for replies, then checks views, dialogs,
 * toasts and the server's stored state. server.failNext makes the next call to a named endpoint
 * fail, so each error path is checked just before a successful retry. The last two tests use no
 * server: the centred custom toast and the wrap-content measuring of MyLinearLayoutManager.
 */
package org.cyrimex.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.cyrimex.in.activity.EditProfileActivity;
import org.cyrimex.in.activity.FavoriteSchemeListActivity;
import org.cyrimex.in.activity.MainActivity;
import org.cyrimex.in.activity.SchemeListActivity;
import org.cyrimex.in.activity.WebViewActivity;
import org.cyrimex.in.adapter.SchemeAdapter;
import org.cyrimex.in.pojo.SchemeDatum;
import org.cyrimex.in.utils.APIClient;
import org.cyrimex.in.utils.MyLinearLayoutManager;
import org.cyrimex.in.utils.StRegisPreferences;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Scheme list, favourites, profile editing, info pages, custom toast, grid measuring. */
@RunWith(RobolectricTestRunner.class)
public class ListsProfilePagesTest {

    private BackendServer server;
    private Context app;

    /**
     * Runs before every test, so member 1 with number 9876543210 is signed in and MainActivity
     * never diverts to number entry.
     */
    @Before
    public void signedIn() throws Exception {
        server = Backend.signedIn();
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens a screen from MainActivity's options menu, as the app does. */
    private static <T extends Activity> ActivityController<T> start(int menuItem, Class<T> screen, String type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(menuItem);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getStringExtra("type"));
        // The screen is built from the intent MainActivity actually started, so it gets exactly
        // those extras.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static <T extends Activity> T open(int menuItem, Class<T> screen, String type) {
        return start(menuItem, screen, type).get();
    }

    /**
     * findViewById returns the first match, so in a list this reads the first laid-out row, as at
     * the Hindi title check below.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks every ImageButton among the toolbar's children; the navigation (up) button is one of
     * them. settle then lets the resulting fragment pop or finish complete.
     */
    private static void toolbarUp(Toolbar toolbar) throws Exception {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        Backend.settle();
    }

    @Test
    public void schemeListPagesInTheStoredLanguageAndOpensDetails() throws Exception {
        // Stored before the screen opens, so the first page request already uses Hindi.
        StRegisPreferences.getPrefs(app).setPreferredLanguage("hin");
        SchemeListActivity list = open(R.id.action_scheme_list, SchemeListActivity.class, null);
        RecyclerView rows = list.findViewById(R.id.recycler_scheme_list);
        View frame = list.findViewById(R.id.fragment_frame);
        Backend.await(() -> rows.getChildCount() > 0);
        // The first page holds 10 schemes.
        assertEquals(10, rows.getAdapter().getItemCount());
        assertEquals("किसान बीज अनुदान योजना", text(list, R.id.tv_scheme_title));

        server.failNext("scheme_list_scroll"); // a failed page leaves the next scroll free to ask again
        View progress = list.findViewById(R.id.progress_scheme_list);
        // Scrolling far past the end reaches the last row, which starts the next page request; the
        // progress view shows while it is pending.
        rows.scrollBy(0, 10000);
        assertEquals(View.VISIBLE, progress.getVisibility());
        Backend.await(() -> progress.getVisibility() == View.GONE);
        // The failed page added nothing and hid the progress view again.
        assertEquals(10, rows.getAdapter().getItemCount());
        // Moving up and back down gives a new scroll at the end. 13 is the first page of 10 plus a
        // second page of 3.
        rows.scrollBy(0, -100);
        rows.scrollBy(0, 10000);
        Backend.await(() -> rows.getAdapter().getItemCount() == 13);
        // findViewByPosition in tapRow returns only rows that are laid out, so row 11 must be
        // brought on screen first.
        rows.scrollToPosition(12);
        Backend.tapRow(rows, 11);
        assertEquals("सौर स्ट्रीट लाइट कार्यक्रम", text(list, R.id.title_shceme_text_view));
        assertEquals("01/01/2019", text(list, R.id.startdate_title_tv));
        assertEquals("01/01/2020", text(list, R.id.enddate_date_time_tv));
        // Details replace the list in the same activity, so the list is hidden rather than gone.
        assertEquals(View.GONE, rows.getVisibility());

        list.onBackPressed();
        Backend.settle();
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(View.GONE, frame.getVisibility());
        // Back pops the details fragment, so fragment_frame is empty and hidden again.
        assertNull(list.getSupportFragmentManager().findFragmentById(R.id.fragment_frame));

        Backend.tapRow(rows, 12);
        assertEquals("स्वच्छ पेयजल मिशन", text(list, R.id.title_shceme_text_view));
        // Row 12's scheme has no end date, shown as empty text.
        assertEquals("", text(list, R.id.enddate_date_time_tv));
        Toolbar toolbar = list.findViewById(R.id.toolbar_scheme_list);
        // The first up press only closes details; the activity is still alive. The second press,
        // with no details open, finishes it.
        toolbarUp(toolbar);
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(View.GONE, frame.getVisibility());
        assertFalse(list.isFinishing());
        toolbarUp(toolbar);
        assertTrue(list.isFinishing());
    }

    @Test
    public void favouritesListWhatTheDetailsHeartAdded() throws Exception {
        // Checked first with no favourites: the empty text shows, the list hides and a no-result
        // toast appears.
        FavoriteSchemeListActivity none = open(R.id.action_favourite, FavoriteSchemeListActivity.class, null);
        Backend.await(() -> none.findViewById(R.id.tv_no_result_fav).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.recycler_fav_list).getVisibility());
        assertEquals(app.getString(R.string.no_result_found), ShadowToast.getTextOfLatestToast());

        SchemeListActivity list = open(R.id.action_scheme_list, SchemeListActivity.class, null);
        RecyclerView rows = list.findViewById(R.id.recycler_scheme_list);
        Backend.await(() -> rows.getChildCount() > 0);
        // Favours rows 1 and 3 by tapping the heart in each one's details, then backs out to the
        // list each time.
        for (int row : new int[] {1, 3}) {
            Backend.tapRow(rows, row);
            list.findViewById(R.id.img_fav_heart_light).performClick();
            list.onBackPressed();
            Backend.settle();
        }
        // The heart's request is asynchronous, so the test waits on the server's record for member
        // "1" rather than on a view.
        Backend.await(() -> server.favourites("1").size() == 2);

        ActivityController<FavoriteSchemeListActivity> screen =
                start(R.id.action_favourite, FavoriteSchemeListActivity.class, null);
        FavoriteSchemeListActivity favs = screen.get();
        RecyclerView favRows = favs.findViewById(R.id.recycler_fav_list);
        // The reopened screen lists exactly the two schemes added above.
        Backend.await(() -> favRows.getChildCount() == 2);
        assertEquals(View.GONE, favs.findViewById(R.id.tv_no_result_fav).getVisibility());
        screen.pause().resume(); // back on screen: the next (empty) page loads, the rows stay
        Backend.settle();
        Backend.tapRow(favRows, 1);
        assertEquals("छात्र मेधा छात्रवृत्ति", text(favs, R.id.title_shceme_text_view));
        // A scheme opened from favourites shows the red already-favourite heart.
        assertEquals(View.VISIBLE, favs.findViewById(R.id.img_already_fav_heart_red).getVisibility());
        assertEquals(View.GONE, favRows.getVisibility());
    }

    @Test
    public void editProfileLoadsTheMemberChecksTheFieldsAndUpdates() throws Exception {
        EditProfileActivity edit = open(R.id.action_edit_profile, EditProfileActivity.class, null);
        EditText name = edit.findViewById(R.id.et_name_edit);
        EditText tehsil = edit.findViewById(R.id.et_tehsil_edit);
        Spinner district = edit.findViewById(R.id.spinner_district_edit);
        // The name field fills only after the member reply arrives, so a non-empty name shows that
        // loading is done.
        Backend.await(() -> name.getText().length() > 0);
        assertEquals("Asha Devi", name.getText().toString());
        assertEquals("Sadar", tehsil.getText().toString());
        // The spinner holds 5 entries, with the member's stored district selected by its dist_id.
        assertEquals(5, district.getCount());
        assertEquals("सुंदरपुर", district.getSelectedItem());

        View update = edit.findViewById(R.id.btn_update_edit);
        // Each click below clears one fault and leaves the next, so the checks run in order: name,
        // tehsil, district.
        name.setText("");
        update.performClick();
        assertEquals(app.getString(R.string.please_enter_your_name), name.getError().toString());
        name.setText("Asha Kumari");
        tehsil.setText("");
        update.performClick();
        assertEquals(app.getString(R.string.please_enter_tehsil), tehsil.getError().toString());
        tehsil.setText("Naya Gaon");
        // Position 0 counts as no district chosen.
        district.setSelection(0);
        update.performClick();
        assertEquals("Please select district", ShadowToast.getTextOfLatestToast());
        // After settling, the server still has the old name, which shows that a failed check sends
        // no request.
        Backend.settle();
        assertEquals("Asha Devi", server.member("9876543210").get("name"));

        // Position 3 is sent as dist_id "3", as the assertions after the successful update
        // confirm.
        district.setSelection(3);
        server.failNext("update_member_reg");
        update.performClick();
        Backend.await(() -> errorShown());
        // The progress dialog must be gone after the failure, not just covered by the error
        // dialog.
        assertFalse(Backend.waiting());
        assertEquals("Asha Devi", server.member("9876543210").get("name"));

        update.performClick();
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Details Updated".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        Map<String, String> member = server.member("9876543210");
        assertEquals("Asha Kumari", member.get("name"));
        assertEquals("Naya Gaon", member.get("tehsil"));
        assertEquals("3", member.get("dist_id"));
        // Pressing OK on the success dialog closes the edit screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.settle();
        assertTrue(edit.isFinishing());

        // A failed district fetch on opening shows the same error dialog and also clears the
        // progress dialog.
        server.failNext("get_dis");
        open(R.id.action_edit_profile, EditProfileActivity.class, null);
        Backend.await(() -> errorShown());
        assertFalse(Backend.waiting());
    }

    /**
     * Compares the latest alert dialog's title with the error_occured string.
     */
    private boolean errorShown() {
        return ShadowAlertDialog.getLatestAlertDialog() != null && app.getString(R.string.error_occured)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void infoPagesShowTheirHtmlAndContactIconsOpenTheServersLinks() throws Exception {
        // English is chosen so the page headings can be compared with English text.
        StRegisPreferences.getPrefs(app).setPreferredLanguage("eng");
        // The four arrays run in parallel, indexed by i: menu item, expected type extra, toolbar
        // title and the HTML's first heading.
        int[] items = {R.id.action_about_us, R.id.action_contact_us, R.id.action_terms, R.id.action_privacy_policy};
        String[] types = {"aboutus", "contactus", "terms", "policy"};
        int[] titles = {R.string.about_us, R.string.contact_us, R.string.terms_conditions, R.string.privacy_policy};
        String[] heads = {"<h3>About</h3>", "<h3>Contact Us</h3>", "<h3>Terms and Conditions</h3>", "<h3>Privacy Policy</h3>"};
        String noLink = app.getString(R.string.no_result_found);
        for (int i = 0; i < 4; i++) {
            WebViewActivity page = open(items[i], WebViewActivity.class, types[i]);
            WebView web = page.findViewById(R.id.webView);
            Backend.await(() -> shadowOf(web).getLastLoadData() != null);
            assertEquals(app.getString(titles[i]), text(page, R.id.toolbar_title_webview));
            assertEquals("base64", shadowOf(web).getLastLoadData().encoding); // else '#' and '%' cut the page
            String html = new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
            assertTrue(html.startsWith(heads[i]));
            // Only the about page carries this sentence with '%' and '#', the characters the
            // encoding check above guards.
            assertEquals(i == 0, html.contains("Using it is 100% free (see #terms).</p>"));
            boolean contact = types[i].equals("contactus");
            // The social icon row shows only on the contact page.
            assertEquals(contact ? View.VISIBLE : View.GONE, page.findViewById(R.id.linear_icons_webview).getVisibility());
            // Cleared so that the toast checked at the end comes from this page's clicks.
            ShadowToast.reset();
            page.findViewById(R.id.facebook_icon).performClick();
            if (contact) {
                assertEquals("https://social.example.com/fb/scheme-helpdesk", viewed(page));
                page.findViewById(R.id.twitter).performClick();
                assertEquals("https://social.example.com/tw/scheme-helpdesk", viewed(page));
                page.findViewById(R.id.linkedin).performClick();
                assertEquals("https://social.example.com/in/scheme-helpdesk", viewed(page));
                page.findViewById(R.id.google_plus).performClick();
            }
            // viewed() has already taken each link it checked, so null here means the last click,
            // Google+ on the contact page and Facebook elsewhere, started nothing.
            assertNull(shadowOf(page).getNextStartedActivity());
            assertEquals(noLink, ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Removes the next started intent from the record, checks that it is a plain VIEW, and returns
     * its URL.
     */
    private static String viewed(Activity page) {
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void customToastIsCentredWithTheText() {
        // APIClient.getInstance() is used as the app context here, as in Backend.signedIn.
        APIClient.getInstance().toast("Saved");
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(Gravity.CENTER, toast.getGravity());
        assertEquals("Saved", ((TextView) toast.getView().findViewById(R.id.custom_toast_text)).getText().toString());
    }

    @Test
    public void gridManagerMeasuresWrapContentToItsRows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        RecyclerView grid = new RecyclerView(activity);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        // Gson.fromJson parses leniently, so single quotes and unquoted keys are accepted. Schemes
        // without a department bind as empty text.
        SchemeDatum[] schemes = new Gson().fromJson("[{title:'Seeds',department:'Agriculture'},{title:'Pension'},"
                + "{title:'Scholarship',department:'Education'},{title:'Housing'},{title:'Water',department:'Rural'}]",
                SchemeDatum[].class);
        grid.setLayoutManager(new MyLinearLayoutManager(activity, 2, new int[2]));
        grid.setAdapter(new SchemeAdapter(Arrays.asList(schemes), activity));
        // settle runs the looper until layout has happened and every row has a height.
        Backend.settle();

        RecyclerView.LayoutManager manager = grid.getLayoutManager();
        int rows = 0;
        // Sums positions 0, 2 and 4, the first item of each row of two; five items make three
        // rows.
        for (int position = 0; position < 5; position += 2) {
            rows += manager.findViewByPosition(position).getHeight();
        }
        assertTrue(rows > 0);
        // With WRAP_CONTENT the grid's height is exactly the sum of its rows, and less than the
        // root's, so it did not stretch to fill its parent.
        assertEquals(rows, grid.getHeight());
        assertTrue(grid.getHeight() < root.getHeight());
    }
}
