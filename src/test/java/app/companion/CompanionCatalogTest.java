/*
 * Signs in against the test backend and checks that the companion catalog is fetched, answers an
 * actor lookup and is stored in shared preferences. It then opens the check-in screen by its deep
 * link, picks the study choice and expects that asset's poster and video in the cache. The catalog
 * is static and process-wide, so the test clears it first, and `idle` has to drain both the main
 * looper and the catalog's executor because refresh and downloads run off the main thread.
 */
package app.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.account.AuthRequest;
import app.account.ConsentStore;
import app.picker2.ActionInboxSync;
import app.sync.NativeSettingsStore;
import cn.elrotro.tie.BackendTest;
import cn.elrotro.tie.MainActivity;
import cn.elrotro.tie.MainApplication;
import cn.elrotro.tie.Screens;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A sign-in refreshes the companion catalog from the backend; the check-in screen then downloads its actor's poster and video. */
@RunWith(RobolectricTestRunner.class)
public class CompanionCatalogTest extends BackendTest {

    @Test
    public void signInAppliesTheCatalogAndTheCheckinScreenDownloadsItsActor() throws Exception {
        // The catalog is process-wide and refreshed at most once a minute: start as a new process does.
        CompanionCatalog.catalog = null;
        // A zero refresh time counts as never refreshed, so the once-a-minute limit cannot skip
        // the refresh this sign-in triggers.
        CompanionCatalog.lastRefreshTime = 0;
        // Consent is stored before the activity is built, so the launch already finds it saved.
        new ConsentStore(new NativeSettingsStore(RuntimeEnvironment.getApplication())).save();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ActionInboxSync services = ((MainApplication) controller.get().getApplication()).getServices();
        // Signs in as the backend's user walker with the token the app already holds.
        services.messageQueue.login(services.prefs.getToken(), new AuthRequest(services.messageQueue, "walker", "secret1", null, 0));
        idle();
        assertEquals("wuxia", CompanionCatalog.actorFor("running", "female"));
        // The fetched document must also be persisted, under the key "document" in the catalog's
        // preferences file.
        assertNotNull(RuntimeEnvironment.getApplication().getSharedPreferences("tie_companion_catalog", 0).getString("document", null));

        // Delivers the deep link to the running activity through newIntent rather than building a
        // new one.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tie://checkin")));
        idle();
        View study = find(controller.get().getWindow().getDecorView(), "学习");
        study.performClick();
        idle();
        // The study choice leads to the asset keyed "male-study", and both of its files must be
        // downloaded by the time idle returns.
        JSONObject asset = CompanionCatalog.asset("male-study");
        assertNotNull(CompanionCatalog.cachedFile(asset, "poster"));
        assertNotNull(CompanionCatalog.cachedFile(asset, "video"));
    }

    /** The main looper, and the catalog's own thread where refresh and downloads run. */
    private static void idle() throws Exception {
        // Six rounds let work pass back and forth between the main thread and the catalog thread,
        // for example a refresh that posts to the main thread, which then queues a download.
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The empty task finishes only after the work queued ahead of it on the catalog's
            // thread, so waiting for it drains that queue; if it takes more than 10 seconds, get
            // throws and the test fails.
            CompanionCatalog.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
            Thread.sleep(60);
        }
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the label, or null if none
     * matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        // The instanceof check in the loop condition makes leaf views skip the loop and fall
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
