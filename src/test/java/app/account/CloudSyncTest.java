package app.account;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import app.api.ApiClient;
import app.function.Clock;
import app.oaid.OaidHolder;
import app.picker2.ActionInboxSync;
import app.picker2.SettingsReader;
import app.sync.KnotDatabase;
import app.sync.NativeSettingsStore;
import app.sync.SyncState;
import app.sync.TimetableRepository;
import cn.elrotro.tie.BackendTest;
import cn.elrotro.tie.MainApplication;
import main.AccountCall;
import cn.elrotro.tie.Screens;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Cloud sync for a member: a knot saved on this install reaches a second install, and an edit made on both is a conflict. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest extends BackendTest {

    /** A second install of the app: its own knot.db and settings, the services wired as MainApplication wires them. */
    private static final class SecondInstall extends ContextWrapper {
        SecondInstall(Context base) {
            super(base);
        }

        @Override
        public Context getApplicationContext() {
            return this;
        }

        @Override
        public File getDatabasePath(String name) {
            return super.getDatabasePath("second-" + name);
        }

        @Override
        public SharedPreferences getSharedPreferences(String name, int mode) {
            return super.getSharedPreferences("second-" + name, mode);
        }
    }

    private static String sync(SyncService sync, int conflicts) throws Exception {
        SyncRunResult result = (SyncRunResult) sync.startSyncAsync().get(20, TimeUnit.SECONDS);
        assertEquals(conflicts, result.conflicts);
        return result.status;
    }

    @Test
    public void knotReachesTheSecondInstallAndAnEditOnBothIsAConflict() throws Exception {
        ActionInboxSync one = ((MainApplication) RuntimeEnvironment.getApplication()).getServices();
        // The app's start work on its data thread ends before the sign-in changes the session it read.
        ((MainApplication) RuntimeEnvironment.getApplication()).dataExecutor.submit(() -> null).get();
        one.messageQueue.login(one.prefs.getToken(), new AuthRequest(one.messageQueue, "erin", "secret1", null, 0));
        // The app's own profile refresh after the sign-in ends first: its older copy (not yet a member) would land over the one below.
        for (int i = 0; i < 200 && one.appSettings.committedToken != null; i++) Thread.sleep(25);
        backend.setPaid("erin", 30);
        one.messageQueue.refreshProfile(one.prefs.getToken());
        assertEquals("synced", sync(one.fileCleaner, 0)); // binds this install's empty workspace to the account
        String uuid = one.todoStore.save(new JSONObject().put("type", "todo").put("date", "2026-12-16").put("title", "买菜").put("start_time", "09:00").put("end_time", "10:00")).uuid;
        assertEquals("synced", sync(one.fileCleaner, 0));

        Context context = new SecondInstall(RuntimeEnvironment.getApplication());
        SyncState user = new SyncState(new NativeSettingsStore(context), "tie.user.v1", ProfileNormalizer.defaultProfile(), null);
        AuthSession auth = new AuthSession(user, new ApiClient(backend.baseUrl(), "/api/v2/auth/", user), new Clock() {
            @Override
            public Object invoke() {
                return null;
            }
        });
        auth.login(user.getToken(), new AccountCall(auth, "erin", "secret1", 1));
        TimetableRepository repository = new TimetableRepository(new KnotDatabase(context));
        SyncService two = new SyncService(repository, new ApiClient(backend.baseUrl(), "/api/v2/", user), new SettingsReader(user, 0),
                Executors.newSingleThreadExecutor());
        assertEquals("synced", sync(two, 0));
        assertEquals("买菜", repository.getKnot(uuid).title);

        one.todoStore.save(new JSONObject().put("uuid", uuid).put("title", "买菜和水果"));
        sync(one.fileCleaner, 0);
        new OaidHolder(repository, () -> kotlin.Unit.INSTANCE).save(new JSONObject().put("uuid", uuid).put("title", "只买水果"));
        sync(two, 1);
        assertEquals(1, repository.withDatabase(db -> db.query("SELECT id FROM tb_sync_conflict", Collections.emptyList())).size());
    }
}
