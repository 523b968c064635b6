package app.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import app.api.ApiClient;
import app.api.InviteApi;
import app.main.CatalogTask;
import app.main.StateConsumer;
import app.main.TaskFunction;
import app.main.ValueSaver;
import app.picker2.ActionInboxSync;
import app.picker2.MediaPicker;
import app.picker2.VoiceRecorder;
import app.theme.ThemeTokens;
import cn.elrotro.tie.MainActivity;
import cn.elrotro.tie.MainApplication;
import standin.backend.BackendStandIn;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** With the voice quota of the period used up on the backend, pressing the record button shows why and records nothing. */
@RunWith(RobolectricTestRunner.class)
public class VoiceQuotaTest {
    @Test
    public void exhaustedQuotaRefusesRecording() throws Exception {
        try (BackendStandIn backend = BackendStandIn.start(0)) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ActionInboxSync services = ((MainApplication) activity.getApplication()).getServices();
            InviteApi api = new InviteApi(backend.baseUrl(), "/api/v2/", services.prefs);
            String token = ApiClient.unwrap(api.post(new JSONObject().put("username", "speaker").put("password", "secret1"),
                    "/api/v2/auth/register", null)).getString("token");
            services.prefs.save(services.prefs.snapshot().put("token", token));
            for (int i = 0; i < 3; i++) InviteApi.upload(api, "note.m4a", new byte[]{1, 2, 3}, 4, "", token);
            activity.applyTheme(new ThemeTokens(activity, new JSONObject()));
            ExecutorService direct = MoreExecutors.newDirectExecutorService();
            VoiceRecorder recorder = new VoiceRecorder(activity);
            RecordingController controller = new RecordingController(activity, api, new CatalogTask(services, 0), recorder,
                    new MediaPicker(activity, direct), services.legacyPrefs.store, direct, direct, direct, new TaskFunction(0),
                    new StateConsumer(services, 1), null, null, null, null, new ValueSaver(services, 0));

            new VoiceTask(controller, 0).run();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, controller.state.recordingInfo.remaining);

            controller.press();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertEquals(RecordPhase.IDLE, controller.state.status);
            assertFalse(controller.active);
            assertNull(recorder.recorder);
            String message = Shadows.shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
            assertTrue(message, message.contains("3 次语音额度已用完"));
            controller.close();
        }
    }
}
