/*
 * Holds two tests of the transfer screen. The first builds two LanActivity instances told apart by
 * a "test-id" extra. It then plays the NSD host's part through ShadowNsdManager so a finds b, has
 * b pair with a by a's code, and opens a's card on b's radar. The second skips the UI and drives
 * two LanNative engines with JSON requests: it registers b as a's peer, sends 16 MiB, accepts,
 * pauses mid-transfer, resumes and compares the bytes. call, awaitFile and await are the shared
 * request and polling helpers.
 */
package cn.elrotro.tie.presentation.lan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNsdManager;

/** L1: two transfer screens find each other over NSD and by pairing code; two engines move a file. */
@RunWith(RobolectricTestRunner.class)
public class LanActivityTest {
    /**
     * Gives each test fresh folders that are removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void findsAPeerOverNsdAndPairsByCode() throws Exception {
        ActivityController<LanActivity> first = Robolectric.buildActivity(LanActivity.class, new Intent().putExtra("test-id", "a")).setup();
        ActivityController<LanActivity> second = Robolectric.buildActivity(LanActivity.class, new Intent().putExtra("test-id", "b")).setup();
        LanActivity a = first.get();
        LanActivity b = second.get();
        // Both activities must have registered their NSD service before b's published info can be
        // looked up.
        await(() -> a.registrationListener != null && b.registrationListener != null);
        // The host's part of NSD: a's search finds b's published service and resolves it.
        ShadowNsdManager nsd = Shadow.extract(a.getSystemService(NsdManager.class));
        // b's published service is fetched from the shadow by b's own registration listener.
        NsdServiceInfo service = nsd.getRegisteredServiceInfo(b.registrationListener);
        a.discoveryListener.onServiceFound(service);
        // Runs what a posted on discovery, which registers the resolve listener used next.
        shadowOf(Looper.getMainLooper()).idle();
        // The loopback host makes a connect to b on this machine.
        service.setHost(InetAddress.getLoopbackAddress());
        nsd.getResolveListeners(service).get(0).onServiceResolved(service);
        // Passes once b's id shows in the peers list of a's latest snapshot.
        await(() -> String.valueOf(a.lastSnapshot.optJSONArray("peers")).contains(b.profile.optString("id")));
        // b pairs with a by a's four-digit code.
        ViewGroup bar = (ViewGroup) ((ViewGroup) b.header.getParent()).getChildAt(0);
        // The third child of the header's bar opens the menu.
        bar.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(2).performClick();
        // Waits for a new dialog to replace the menu before reading it.
        await(() -> ShadowDialog.getLatestDialog() != menu);
        AlertDialog pairing = (AlertDialog) ShadowDialog.getLatestDialog();
        // The code is a's port minus 40000, padded to four digits: port 40123 gives "0123".
        String code = String.format("%04d", a.profile.getInt("port") - 40000);
        ((EditText) ((ViewGroup) pairing.findViewById(android.R.id.custom)).getChildAt(0)).setText(code);
        pairing.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> String.valueOf(b.lastSnapshot.optJSONArray("peers")).contains(a.profile.optString("id")));
        ViewGroup radar = (ViewGroup) b.radarHost.getChildAt(0);
        // The radar's last child is clicked to show the newly paired peer, whose nickname then
        // fills the first row of deviceContent.
        radar.getChildAt(radar.getChildCount() - 1).performClick();
        assertEquals(a.profile.getString("nickname"), ((TextView) b.deviceContent.getChildAt(0)).getText().toString());
        first.destroy();
        second.destroy();
    }

    @Test
    public void sendsAFileWholeAndResumesAnInterruptedSend() throws Exception {
        File inbox = folder.newFolder("inbox");
        // a gets an empty inbox; b gets the inbox folder, so files b accepts land there.
        long a = open(folder.newFolder("a"), "");
        long b = open(folder.newFolder("b"), inbox.getPath());
        // b's own snapshot becomes a's description of b, with the host forced to loopback.
        JSONObject peer = call(b, "op", "snapshot").put("host", "127.0.0.1");
        call(a, "op", "peer", "peer", peer);
        // 16 << 20 is 16,777,216 bytes, and seed 7 gives the same data on every run.
        byte[] data = new byte[16 << 20];
        new Random(7).nextBytes(data);
        File film = folder.newFile("film.bin");
        Files.write(film.toPath(), data);
        // LanActivity hands the engine descriptors, which Robolectric's ParcelFileDescriptor can't
        // pass on; the engine takes a path as well.
        String file = call(a, "op", "source", "file", new JSONObject().put("path", film.getPath())).getString("id");
        String id = call(a, "op", "send", "peerId", peer.getString("id"), "files", new JSONArray().put(file)).getString("id");
        // The accept is only sent once b lists the incoming task as pending.
        awaitFile(b, "incoming", "pending");
        call(b, "op", "accept", "id", id);
        File received = new File(inbox, "film.bin");
        // Spins until the receiver has written at least one byte, so the pause below falls
        // mid-transfer.
        while (received.length() == 0) {
            Thread.onSpinWait();
        }
        // The sender pauses mid-transfer and, once the receiver has let go of the file, resumes.
        call(a, "op", "pause", "id", id);
        // The receiver's offset after the pause is how much it kept.
        long kept = awaitFile(b, "incoming", "receiving").getLong("offset");
        // An offset strictly between 0 and the file length proves the pause came partway through.
        assertTrue(kept > 0 && kept < data.length);
        call(a, "op", "resume", "id", id);
        // Waits for the sender to report completion before the received bytes are compared.
        awaitFile(a, "outgoing", "complete");
        assertArrayEquals(data, Files.readAllBytes(received.toPath()));
        LanNative.close(a);
        LanNative.close(b);
    }

    /**
     * LanNative.open answers with JSON, and the engine handle sits at data.handle.
     */
    private static long open(File root, String inbox) throws Exception {
        return new JSONObject(LanNative.open(root.getPath(), inbox)).getJSONObject("data").getLong("handle");
    }

    /** One engine request as LanActivity makes it; a refusal fails the test with its message. */
    private static JSONObject call(long handle, Object... pairs) throws Exception {
        JSONObject request = new JSONObject();
        // Arguments alternate key and value, and values may be nested JSON; an odd count fails at
        // pairs[i + 1], for example length 3 reads index 3.
        for (int i = 0; i < pairs.length; i += 2) {
            request.put((String) pairs[i], pairs[i + 1]);
        }
        JSONObject answer = new JSONObject(LanNative.call(handle, request.toString()));
        // Code 1 means the engine accepted; otherwise the answer's msg becomes the assertion
        // message. The data object is returned, or null when the answer has none.
        assertEquals(answer.getString("msg"), 1, answer.getInt("code"));
        return answer.optJSONObject("data");
    }

    /** The first task's first file once the task is in phase and no upload is writing the file. */
    private static JSONObject awaitFile(long handle, String section, String phase) throws Exception {
        // Up to 500 polls 20 ms apart, about 10 seconds, before giving up.
        for (int i = 0; i < 500; i++) {
            JSONObject task = call(handle, "op", "snapshot").getJSONArray(section).optJSONObject(0);
            // optJSONObject(0) is null while the section is empty; a file still carrying "writing"
            // is not yet settled.
            if (task != null && phase.equals(task.getString("phase")) && !task.getJSONArray("files").getJSONObject(0).has("writing")) {
                return task.getJSONArray("files").getJSONObject(0);
            }
            Thread.sleep(20);
        }
        throw new AssertionError(section + " never " + phase);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so one that already holds returns at once.
        // Otherwise up to 400 rounds each sleep 20 ms and advance the main looper 20 ms, about 8
        // seconds.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }
}
