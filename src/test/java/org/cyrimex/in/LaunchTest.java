/*
 * Checks what the manifest's launcher does with and without a login session. launch looks the
 * launcher up through the package manager instead of naming MainActivity, so the manifest entry is
 * covered too. Robolectric gives each test fresh shared preferences, so a test starts signed out
 * unless it creates a session itself.
 */
package org.cyrimex.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import org.cyrimex.in.activity.CheckNumberActivity;
import org.cyrimex.in.fragment.SearchFragment;
import org.cyrimex.in.utils.SessionManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher as the manifest names it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Builds the activity with the launch intent itself. setup() runs it through create, start and
     * resume before it is returned.
     */
    @SuppressWarnings("unchecked")
    static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("org.cyrimex.in");
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void withoutSessionItHandsOverToNumberEntry() throws Exception {
        Activity main = launch();

        // finish() inside onCreate leaves the activity finishing; the intent it started is read
        // from the shadow's record.
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CheckNumberActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withSessionItShowsSearch() throws Exception {
        // The session has to exist before launch, because onCreate checks it only once.
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("9876543210", "1234");

        AppCompatActivity main = (AppCompatActivity) launch();

        // The launch intent has no notischemeId extra, so search is the fragment expected in
        // fragment_frame.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_frame) instanceof SearchFragment);
    }
}
