/*
 * Owns one phone-mirroring connection: the shell, the control and video session (codec), the
 * decoder and the surface texture. requestFrame increments the generation and starts a
 * FrameCaptureTask, and each task posted back compares its captured generation with the current
 * one. Commands go through a keyed queue bound to the current codec. Display-power toggles and
 * frame arrival each arm a handler timeout that flags failure. reset tears down the decoder and
 * codec and clears toggle state, release also drops the shell and texture, and listener.c() is
 * called after visible changes.
 */
package app.overlay;

import adb.DeviceShell;
import adb.WindowSession;
import app.audio.VideoDecoder;
import app.hash.TaskRunner;
import app.layout.QualityPreset;
import app.layout.TieControlQueue;
import app.picker.PickerUtils;
import app.session.CloseSessionTask;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;

public final class MirrorSession implements Closeable {
    public final ExecutorService executor;
    public final DispatchTask listener;
    public final SharedPreferences prefs;
    public final Handler handler;
    public final TieControlQueue commandQueue;
    public DeviceShell encoder;
    public WindowSession codec;
    public VideoDecoder renderer;
    public android.graphics.SurfaceTexture texture;
    /**
     * Incremented by requestFrame and reset. Tasks carry the value they were created with and act
     * only while it still matches.
     */
    public volatile long generation;
    public QualityPreset quality;
    public boolean locked;
    public app.core.Pair2 pendingRequest;
    public String errorMessage;
    public boolean timedOut;
    public boolean awaitingFrame;
    public boolean failed;
    public String statusMessage;
    public final StateCheckTask frameTimeout;
    public final StateCheckTask resetTimeout;
    public final TaskRunner frameRetry;
    public boolean phoneScreenOff;
    public boolean pendingToggle;

    public MirrorSession(ExecutorService executorService, DispatchTask listener, SharedPreferences sharedPreferences) {
        this.executor = executorService;
        this.listener = listener;
        this.prefs = sharedPreferences;
        this.handler = new Handler(Looper.getMainLooper());
        this.commandQueue = new TieControlQueue();
        this.quality = QualityPreset.BALANCED;
        this.resetTimeout = new StateCheckTask(this, 0);
        this.frameTimeout = new StateCheckTask(this, 1);
        this.frameRetry = new TaskRunner(1, this);
    }

    public final void sendCommand(byte[] payload) {
        WindowSession currentCodec = this.codec;
        if (currentCodec != null) {
            long currentGeneration = this.generation;
            // Messages starting with 2,2 carry an 8-byte key used by the queue
            boolean keyed = payload.length >= 10 && payload[0] == 2 && payload[1] == 2;
            // The key is the low 32 bits of the big-endian long at bytes 2 to 9; all other
            // messages get a null key.
            Integer valueOf = keyed ? Integer.valueOf((int) ByteBuffer.wrap(payload, 2, 8).getLong()) : null;
            boolean accepted = this.commandQueue.offer(valueOf, new SendCommandTask(this, currentGeneration, currentCodec, payload));
            // A rejected keyed message is dropped silently, but a rejected unkeyed one tears the
            // session down through setError.
            if (!accepted && !keyed) {
                setError("操作指令积压，请重试镜像");
            }
        }
    }

    public final void release() {
        this.encoder = null;
        reset();
        android.graphics.SurfaceTexture surfaceTexture = this.texture;
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        this.texture = null;
        this.errorMessage = null;
        this.locked = false;
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
        release();
        this.commandQueue.close();
    }

    public final void setError(String message) {
        // reset does not clear errorMessage, so setting the message after the reset keeps it for
        // the listener.
        reset();
        this.errorMessage = message;
        this.listener.c();
    }

    /**
     * Returns the first KeyState for which P2.i_2.b(name, stored value) holds, or AUTO when none
     * does, including when the preference is missing.
     */
    public final KeyState readMode() {
        Object obj;
        SharedPreferences sharedPreferences = this.prefs;
        String string = sharedPreferences.getString("lite-media-mode", null);
        Iterator iterator = KeyState.entries.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                obj = null;
                break;
            }
            obj = iterator.next();
            KeyState keyState = (KeyState) obj;
            if (P2.i_2.b(keyState.name(), string)) {
                break;
            }
        }
        KeyState keyState2 = (KeyState) obj;
        if (keyState2 == null) {
            keyState2 = KeyState.AUTO;
        }
        return keyState2;
    }

    public final void applyLevel(int percent) {
        // The same percent is sent twice, once under header 0 and once under header 1.
        sendCommand(PickerUtils.encodeHeader(0, percent));
        sendCommand(PickerUtils.encodeHeader(1, percent));
    }

    public final void setDisplayPower(boolean turnOn) {
        // Ignored when there is no codec or while a toggle is still waiting. pendingToggle is
        // cleared by StatusTask, by resetTimeout, or by reset.
        if (this.codec != null && !this.pendingToggle) {
            this.pendingToggle = true;
            this.statusMessage = null;
            android.os.Handler handler = this.handler;
            StateCheckTask runnable = this.resetTimeout;
            handler.removeCallbacks(runnable);
            // If no status reply arrives within 5000 ms, resetTimeout marks the toggle as failed.
            handler.postDelayed(runnable, 5000L);
            sendCommand(new byte[]{25, turnOn ? (byte) 1 : (byte) 0});
            this.listener.c();
        }
    }

    public final void setLocked(boolean locked) {
        // Does nothing when the state is unchanged, so repeated calls do not restart the 30-second
        // timer.
        if (this.locked != locked) {
            this.locked = locked;
            this.timedOut = false;
            VideoDecoder videoDecoder = this.renderer;
            if (videoDecoder != null) {
                videoDecoder.setActive(locked);
            }
            android.os.Handler handler = this.handler;
            StateCheckTask runnable = this.frameTimeout;
            handler.removeCallbacks(runnable);
            // Only when locking a live session with no error does it send command 17 and arm the
            // 30-second frame timeout; unlocking only cancels the timeout.
            if (locked && this.encoder != null && this.errorMessage == null) {
                this.timedOut = false;
                sendCommand(new byte[]{17});
                handler.postDelayed(runnable, 30000L);
            }
        }
    }

    public final void requestFrame() {
        DeviceShell deviceShell = this.encoder;
        // Needs both a shell and a texture, and does nothing without them.
        if (deviceShell != null) {
            android.graphics.SurfaceTexture surfaceTexture = this.texture;
            if (surfaceTexture != null) {
                // For example, generation 5 becomes 6, and the capture task and its
                // SessionStartTask carry 6. A later reset moves it to 7, so they close their
                // session instead of attaching it.
                long nextGeneration = this.generation + 1;
                this.generation = nextGeneration;
                this.awaitingFrame = true;
                this.errorMessage = null;
                this.timedOut = false;
                android.os.Handler handler = this.handler;
                handler.removeCallbacks(this.frameTimeout);
                if (this.locked) {
                    // The timeout is armed only while locked; if not locked now, setLocked(true)
                    // arms it later.
                    handler.postDelayed(this.frameTimeout, 30000L);
                }
                this.executor.execute(new FrameCaptureTask(deviceShell, this, nextGeneration, surfaceTexture));
            }
        }
    }

    public final void reset() {
        // Incrementing first invalidates every in-flight task tied to the old generation.
        this.generation++;
        this.awaitingFrame = false;
        android.os.Handler handler = this.handler;
        handler.removeCallbacks(this.frameTimeout);
        handler.removeCallbacks(this.frameRetry);
        VideoDecoder videoDecoder = this.renderer;
        if (videoDecoder != null) {
            videoDecoder.close();
        }
        this.renderer = null;
        WindowSession closingCodec = this.codec;
        // The codec is cleared before closing so sendCommand stops using it. The close runs on a
        // daemon thread and is told whether the display was off, mid-toggle or failed.
        this.codec = null;
        if (closingCodec != null) {
            Thread thread = new Thread(new CloseSessionTask(this.phoneScreenOff || this.pendingToggle || this.failed, this, closingCodec), "tie-lite-close");
            thread.setDaemon(true);
            thread.start();
        }
        handler.removeCallbacks(this.resetTimeout);
        this.phoneScreenOff = false;
        this.pendingToggle = false;
        this.failed = false;
        this.statusMessage = null;
        this.pendingRequest = null;
        this.timedOut = false;
    }
}
