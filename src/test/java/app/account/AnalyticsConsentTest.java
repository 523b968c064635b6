/*
 * Checks that ScreenTracker posts to the analytics host only after consent is saved. One
 * NativeSettingsStore backs both the tracker and ConsentStore, so initialize is called again after
 * saving consent.
 */
package app.account;

import static org.junit.Assert.assertEquals;


import app.sync.NativeSettingsStore;
import standin.backend.BackendStandIn;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Screen and event records reach the analytics host (the stand-in) only once privacy consent is given. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsConsentTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start(0);
        // Points analytics at this test's server; tearDown clears it so later tests never post to
        // a closed port.
        System.setProperty("tie.analytics.base", backend.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("tie.analytics.base");
        backend.close();
    }

    @Test
    public void recordsScreensOnlyAfterConsent() throws Exception {
        NativeSettingsStore store = new NativeSettingsStore(RuntimeEnvironment.getApplication());
        ScreenTracker tracker = new ScreenTracker(store, store);
        tracker.initialize();
        // Tracked before consent, so no record is expected from it.
        tracker.trackScreen("InviteCenter");

        new ConsentStore(store).save();
        tracker.initialize();
        tracker.trackScreen("VipPage");

        List<JSONObject> records = backend.analytics();
        // Polls up to 100 times at 50 ms, about 5 s, until the first record arrives.
        for (int i = 0; i < 100 && records.isEmpty(); i++, records = backend.analytics()) Thread.sleep(50);
        // The extra wait gives a late record time to land, so the size check of 1 also rules out a
        // stray pre-consent post.
        Thread.sleep(200);
        records = backend.analytics();
        assertEquals(1, records.size());
        JSONObject event = records.get(0).getJSONObject("body");
        assertEquals("screen_view", event.getString("event"));
        // Only the post-consent VipPage screen is counted, and it reports under the membership
        // module.
        assertEquals("membership", event.getJSONObject("properties").getString("module_name"));
        assertEquals("android", event.getJSONObject("properties").getString("platform"));
    }
}
