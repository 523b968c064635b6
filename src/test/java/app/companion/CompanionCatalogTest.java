package app.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.account.CheckinCategory;
import app.account.CheckinManager;
import app.api.ApiClient;
import app.function.Clock;
import app.sync.NativeSettingsStore;
import app.sync.SyncState;
import standin.backend.BackendStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The companion catalog fetched from the backend stand-in, applied to the check-in categories, and an actor's asset downloaded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CompanionCatalogTest {
    @Test
    public void catalogFromTheBackendIsAppliedAndItsAssetsDownloaded() throws Exception {
        try (BackendStandIn backend = BackendStandIn.start(0)) {
            Application context = RuntimeEnvironment.getApplication();
            SyncState user = new SyncState(new NativeSettingsStore(context), "tie.user.v1", new JSONObject().put("token", ""), null);
            ApiClient api = new ApiClient(backend.baseUrl(), "/api/v2/", user);
            user.save(user.snapshot().put("token", ApiClient.unwrap(api.post(new JSONObject().put("username", "walker").put("password", "secret1"),
                    "/api/v2/auth/register", null)).getString("token")));
            CompanionCatalog.context = context;
            CompanionCatalog.client = api;
            CompanionCatalog.lastRefreshTime = 0;
            boolean[] done = {false};
            CompanionCatalog.INSTANCE.refresh(new Clock() {
                @Override
                public Object invoke() {
                    return done[0] = true;
                }
            });
            assertTrue(done[0]);
            List<String> ids = new ArrayList<>();
            for (CheckinCategory category : CheckinManager.categories) ids.add(category.id);
            assertEquals(List.of("study", "running", "fitness", "swimming", "hiking", "cycling", "reading", "focus", "other"), ids);
            assertEquals("wuxia", CompanionCatalog.actorFor("running", "female"));
            assertNotNull(context.getSharedPreferences("tie_companion_catalog", 0).getString("document", null));

            JSONObject asset = CompanionCatalog.asset("male-study");
            CompanionCatalog.INSTANCE.prefetch(asset, "male-study");
            CompanionCatalog.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
            assertNotNull(CompanionCatalog.cachedFile(asset, "poster"));
            assertNotNull(CompanionCatalog.cachedFile(asset, "video"));
        }
    }
}
