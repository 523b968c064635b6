/*
 * Robolectric tests of the voice capture page, run against the backend server that BackendTest
 * starts for the class. Setup grants the record-audio permission, then takes the MainActivity
 * controller from Screens and the app's services from the application. Each test reaches the page
 * through a link or through home, drives the hold-to-talk button with synthetic touch events and
 * waits through idle, which alternates the main looper with the data executor. Views are found
 * only by content description. The tests check that a held note becomes a saved knot, that a spent
 * quota blocks recording, and that the voice page reached after signing in stays open.
 */
package app.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.api.InviteApi;
import app.picker2.ActionInboxSync;
import app.timetable.Knot;
import cn.elrotro.tie.BackendTest;
import cn.elrotro.tie.MainActivity;
import cn.elrotro.tie.MainApplication;
import cn.elrotro.tie.Screens;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The voice page opened by its tie://voice link, signed in, the microphone allowed: a held note becomes a draft and then a knot; a used-up
 * quota records nothing. Signed out, home's voice entry asks for a sign-in first, and the voice page it then opens stays.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceNoteTest extends BackendTest {
    /**
     * Screens builds the MainActivity and offers register, press and fill helpers, which the tests
     * use to sign in or walk through home.
     */
    private Screens screens;
    private ActivityController<MainActivity> controller;
    /**
     * The app's services, used for the repository that the saved knot is read back from and for
     * the prefs holding the sign-in token.
     */
    private ActionInboxSync services;

    @Before
    public void open() throws Exception {
        // The permission is granted before Screens builds the activity, so recording is not held
        // back waiting for a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screens = new Screens();
        controller = screens.controller;
        services = ((MainApplication) controller.get().getApplication()).getServices();
    }

    private void openVoice() throws Exception {
        // newIntent delivers the link to the activity that is already running rather than
        // launching another one.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tie://voice")));
        await(() -> controller.get().recordingController.state.recordingInfo != null); // the quota comes over the network
    }

    private static void await(java.util.function.BooleanSupplier done) throws Exception {
        // Up to 50 rounds of idle, roughly 600 ms each, before it gives up without failing; the
        // assertion that follows reports any timeout.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) idle();
    }

    /** The main looper, and the app's data thread where saves and recordings run. */
    private static void idle() throws Exception {
        // Ten rounds, each idling the main looper, waiting for a no-op on the data executor and
        // sleeping 60 ms, so work that hops between the two threads can finish.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ((MainApplication) RuntimeEnvironment.getApplication()).dataExecutor.submit(() -> { }).get();
            Thread.sleep(60);
        }
    }

    private View find(String label) {
        return find(controller.get().getWindow().getDecorView(), label);
    }

    private static View find(View view, String label) {
        // String.valueOf turns a missing description into the text null, so views without one
        // simply fail to match instead of throwing.
        if (label.equals(String.valueOf(view.getContentDescription()))) return view;
        // Depth-first through the child views in order; the first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    private static void touch(View button, int action) throws Exception {
        long now = SystemClock.uptimeMillis();
        // A one-pointer event at (1, 1) with the same down time and event time; the button reads
        // only the action.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
        idle();
    }

    private void answer(int button) throws Exception {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void heldNoteBecomesADraftAndItsKnot() throws Exception {
        // The nanoTime suffix gives each run a new account name on the shared server.
        screens.register("speaker" + System.nanoTime());
        openVoice();
        // The first press and release brings up the privacy note instead of starting a recording;
        // a second press follows once it is accepted.
        touch(find("按住说话"), MotionEvent.ACTION_DOWN);
        touch(find("按住说话"), MotionEvent.ACTION_UP);
        answer(DialogInterface.BUTTON_POSITIVE); // the privacy note, once
        touch(find("按住说话"), MotionEvent.ACTION_DOWN);
        // The controller is read only after the press, because the press is what sets up its
        // recorder and output file.
        RecordingController voice = controller.get().recordingController;
        Files.write(voice.audioRecorder.outputFile.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}); // what the microphone took
        Thread.sleep(1100);
        // While held, the button carries a different description, so the release has to be aimed
        // at that label.
        touch(find("松开结束"), MotionEvent.ACTION_UP);
        find("生成事项草稿").performClick();
        // The draft form is built after background work comes back, so the test waits for its
        // title field.
        await(() -> find("标题") != null);
        String title = ((EditText) find("标题")).getText().toString();
        assertTrue(title, title.startsWith("语音记录"));
        find("保存事项").performClick();
        idle();
        Knot knot = (Knot) services.repository.queryKnotPage("todo", 1, 20, null).items.get(0);
        assertEquals(title, knot.title);
        assertEquals("voice_capture", knot.source);
    }

    @Test
    public void usedUpQuotaRefusesRecording() throws Exception {
        screens.register("speaker" + System.nanoTime());
        InviteApi api = new InviteApi(backend.baseUrl(), "/api/v2/", services.prefs);
        // Three uploads with the signed-in token use up the quota before the page reads it; the
        // message below names 3 as the limit.
        for (int i = 0; i < 3; i++) InviteApi.upload(api, "note.m4a", new byte[]{1, 2, 3}, 4, null, services.prefs.getToken());
        openVoice();
        touch(find("按住说话"), MotionEvent.ACTION_DOWN);
        RecordingController voice = controller.get().recordingController;
        // Pressing with no quota left leaves the status at IDLE and creates no MediaRecorder.
        assertEquals(RecordPhase.IDLE, voice.state.status);
        assertNull(voice.audioRecorder.recorder);
        String message = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
        assertTrue(message, message.contains("3 次语音额度已用完"));
    }

    @Test
    public void voicePageOpenedBySignInFromItsRedirectStays() throws Exception {
        // Signed out, home's voice entry leads to the sign-in page, where a new account is created
        // and signed in.
        screens.press("新建");
        screens.press("语音创建");
        screens.press("创建账号");
        screens.fill("账号", "speaker" + System.nanoTime(), "密码", "secret1", "确认密码", "secret1");
        screens.press("创建并登录");
        await(() -> controller.get().recordingController.state.recordingInfo != null);
        // The voice page opened after sign-in is still shown once its quota has loaded.
        assertTrue(controller.get().recordingController.dialogPanel.isShown());
    }
}
