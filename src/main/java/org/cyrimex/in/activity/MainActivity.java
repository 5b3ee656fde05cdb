/*
 * Routes the app's start and its options menu. onCreate checks the login session before any layout
 * is inflated. On a first creation it then puts into fragment_frame either a
 * SchemeDetailsFragment, with the scheme id passed on as its "notischemeId" argument, or a
 * SearchFragment. onOptionsItemSelected starts one screen per menu item. The four info items all
 * go through openPage to WebViewActivity, which learns which page to show from a "type" extra.
 */
package org.cyrimex.in.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import org.cyrimex.in.R;
import org.cyrimex.in.fragment.SchemeDetailsFragment;
import org.cyrimex.in.fragment.SearchFragment;
import org.cyrimex.in.utils.SessionManager;

/**
 * The launcher. Without a login session it hands over to number entry; with one it shows the search
 * screen, or a scheme's details when started with a "notischemeId" extra. Its menu opens the other
 * screens.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session, finish() drops this activity so that Back from number entry does not
        // land on an empty screen. The return skips the layout and fragment setup below.
        if (!new SessionManager(this).isLoggedIn()) {
            startActivity(new Intent(this, CheckNumberActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar_main));

        // After a rotation or restore, the fragment manager brings back the fragment already in
        // fragment_frame; replacing it again would throw away its state.
        if (savedInstanceState == null) {
            String notischemeId = getIntent().getStringExtra("notischemeId");
            Fragment fragment;
            // An empty extra counts as absent, so "" still opens search.
            if (notischemeId != null && !notischemeId.equals("")) {
                fragment = new SchemeDetailsFragment();
                Bundle args = new Bundle();
                args.putString("notischemeId", notischemeId);
                fragment.setArguments(args);
            } else {
                fragment = SearchFragment.newInstance();
            }
            // replace rather than add, so fragment_frame never holds two fragments at once.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_scheme_list:
                startActivity(new Intent(this, SchemeListActivity.class));
                return true;
            case R.id.action_favourite:
                startActivity(new Intent(this, FavoriteSchemeListActivity.class));
                return true;
            case R.id.action_edit_profile:
                startActivity(new Intent(this, EditProfileActivity.class));
                return true;
            case R.id.action_about_us:
                openPage("aboutus");
                return true;
            case R.id.action_contact_us:
                openPage("contactus");
                return true;
            case R.id.action_terms:
                openPage("terms");
                return true;
            case R.id.action_privacy_policy:
                openPage("policy");
                return true;
        }
        // Items not matched above go to the default handling, which reports them as not consumed
        // here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The values passed here are aboutus, contactus, terms and policy; LaunchTest's neighbour
     * ListsProfilePagesTest checks each one's title and page.
     */
    private void openPage(String type) {
        startActivity(new Intent(this, WebViewActivity.class).putExtra("type", type));
    }
}
