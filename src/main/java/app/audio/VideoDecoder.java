/*
 * Decodes a video stream from an input stream onto a Surface with an asynchronous MediaCodec.
 * startDecoder runs the decoding loop on its own daemon thread. Output buffers are released
 * through CodecCallback and a dedicated HandlerThread, which also runs tasks sent through
 * runOnOutputThread. Volatile counters, the codec field and the closed and active flags are shared
 * across these threads. Live mode renders frames as they arrive and recovers from failures with
 * rate-limited resets. The other mode requires a SampleCache and times frames through the lazily
 * built timeMapper.
 */
package app.audio;

import adb.StreamInput;
import app.layout.ResetDecision;
import app.layout.SampleCache;
import app.layout.ThrottleState;
import app.picker.PickerUtils;
import app.util.NullChecks;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import core.LazyValue;
import callbacks.BiCallback;
import app.function.Callback;
import app.function.Clock;

import java.io.Closeable;
import java.io.InputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class VideoDecoder implements Closeable {
    /**
     * Callbacks compare against this field, so replacing or nulling it makes events from the old
     * codec be ignored.
     */
    public volatile MediaCodec codec;
    public final boolean liveMode;
    public final BiCallback frameSource;
    public volatile boolean active;
    public final AtomicBoolean closed;
    public Thread decoderThread;
    public final Callback errorReporter;
    /**
     * Holds input buffer indices offered by CodecCallback, at most 32.
     */
    public final ArrayBlockingQueue inputQueue;
    public long lastEventUs;
    public volatile long decodedCount;
    public volatile long submittedCount;
    public volatile long droppedCount;
    public volatile Long leadMs;
    public volatile long lastPresentationUs;
    public AtomicInteger pendingInputs;
    public final SampleCache source;
    public volatile boolean resetPending;
    public Clock pauseAction;
    public Clock resetAction;
    public long lastRenderNs;
    public long lastResetNanos;
    public final HandlerThread outputThread;
    public final Handler outputHandler;
    /**
     * Built on first use by WrapperFactory and read as AudioTimestamps to map presentation times
     * to System.nanoTime targets.
     */
    public final LazyValue timeMapper;
    /**
     * Also serves as the lock for the reset history and for the live-mode frame counters that
     * DecodeTask and CodecCallback update.
     */
    public final ThrottleState throttle;
    public final Surface surface;
    public final InputStream input;

    public VideoDecoder(StreamInput source, Surface surface, SampleCache track, BiCallback onPause, Callback onReset, boolean useWebClock) {
        NullChecks.requireParam("input", source);
        this.input = source;
        this.surface = surface;
        this.source = track;
        this.frameSource = onPause;
        this.errorReporter = onReset;
        this.liveMode = useWebClock;
        active = true;
        pauseAction = new DefaultAction(0);
        resetAction = new DefaultAction(0);
        throttle = new ThrottleState();
        // Non-live mode needs a track, and fails with IllegalArgumentException otherwise.
        if (!useWebClock && track == null) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        WrapperFactory init = new WrapperFactory(this, 0);
        timeMapper = new LazyValue(init);
        closed = new AtomicBoolean();
        HandlerThread handlerThread = new HandlerThread("tie-video-output");
        handlerThread.start();
        this.outputThread = handlerThread;
        this.outputHandler = new Handler(handlerThread.getLooper());
        this.inputQueue = new ArrayBlockingQueue(32);
        this.pendingInputs = new AtomicInteger();
    }

    @Override
    public final void close() {
        // closed is set before anything else so that codec callbacks arriving during shutdown are
        // ignored. A failure closing the input is swallowed so that the decoder thread is still
        // interrupted.
        this.closed.set(true);
        try {
            this.input.close();
        } catch (Throwable th) {
            PickerUtils.wrapFailure(th);
        }
        Thread thread = this.decoderThread;
        if (thread != null) {
            thread.interrupt();
        }
    }

    public final String describeStats() {
        long j = this.decodedCount;
        long j2 = this.submittedCount;
        long j3 = this.droppedCount;
        Long l = this.leadMs;
        int i = this.pendingInputs.get();
        // For example, "decoded=10, submitted=8, dropped=2, leadMs=null, pending=0"; leadMs stays
        // null until a non-live output frame has been timed.
        return "decoded=" + j + ", submitted=" + j2 + ", dropped=" + j3 + ", leadMs=" + l + ", pending=" + i;
    }

    public final void requestReset(String reason) {
        if (this.closed.get() || !this.active) {
            return;
        }
        ThrottleState throttleState = this.throttle;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        ResetDecision decision;
        synchronized (throttleState) {
            // While already armed, further requests return NONE. Otherwise, 3 or more resets in
            // the last 30 s give FAIL. For example, with resets at 0, 10 and 20 s, a request at 25
            // s fails, while one at 35 s first drops the 0 s entry, leaving 2, and is allowed.
            if (!throttleState.armed) {
                // Forget resets older than 30 seconds
                while (!throttleState.history.isEmpty()) {
                    Object first = throttleState.history.getFirst();
                    NullChecks.requireResult("getFirst(...)", first);
                    if (elapsedRealtime - ((Number) first).longValue() <= 30000L) {
                        break;
                    }
                    throttleState.history.removeFirst();
                }
                if (throttleState.history.size() >= 3) {
                    decision = ResetDecision.FAIL;
                } else {
                    throttleState.history.addLast(elapsedRealtime);
                    throttleState.armed = true;
                    throttleState.elapsed = elapsedRealtime;
                    decision = ResetDecision.RESET;
                }
            } else {
                decision = ResetDecision.NONE;
            }
        }
        int ordinal = decision.ordinal();
        // Ordinal 1 logs the stats, marks a reset pending, posts DecoderTask kind 2 to the output
        // thread and runs resetAction. Ordinal 2 reports an error, and any other ordinal does
        // nothing.
        if (ordinal == 1) {
            Log.i("TieLiteVideo", "Request fresh video session (" + reason + "): " + describeStats());
            this.resetPending = true;
            this.outputHandler.post(new DecoderTask(this, 2));
            this.resetAction.run();
        } else if (ordinal == 2) {
            this.errorReporter.accept("车机解码器持续无响应");
        }
    }

    public final void runOnOutputThread(Clock clock) throws InterruptedException, ExecutionException, TimeoutException {
        FutureTask futureTask = new FutureTask<>(new CallableAdapter(0, clock));
        // post returns false when the output looper cannot accept the task.
        if (!this.outputHandler.post(futureTask)) {
            throw new IllegalStateException("Check failed.");
        }
        // The wait lasts up to 2 s in live mode and 5 s otherwise. A failure inside the clock
        // arrives as ExecutionException. Called from the output thread itself, the task cannot run
        // until the wait ends, so it times out.
        futureTask.get(this.liveMode ? 2L : 5L, TimeUnit.SECONDS);
    }

    public final void releaseCodec() {
        MediaCodec mediaCodec = this.codec;
        // The field is cleared before stopping so that late callbacks from this codec fail the
        // identity check. The queued indices belong to the old codec and are discarded.
        this.codec = null;
        this.inputQueue.clear();
        if (mediaCodec != null) {
            try {
                // stop and release are guarded separately, so a failing stop still releases the
                // codec.
                mediaCodec.stop();
            } catch (Throwable th) {
                PickerUtils.wrapFailure(th);
            }
            try {
                mediaCodec.release();
            } catch (Throwable th2) {
                PickerUtils.wrapFailure(th2);
            }
        }
    }

    public final void setActive(boolean value) {
        // Acts only on an actual change; deactivating posts DecoderTask kind 1 to the output
        // thread, while reactivating just sets the flag.
        if (this.active != value) {
            this.active = value;
            if (!value) {
                this.outputHandler.post(new DecoderTask(this, 1));
            }
        }
    }

    public final void startDecoder() {
        // The decoder may be started only once, and a second call throws IllegalStateException.
        if (this.decoderThread != null) {
            throw new IllegalStateException("Check failed.");
        }
        Thread thread = new Thread(new DecoderTask(this, 0), "tie-video-decoder");
        thread.setDaemon(true);
        thread.start();
        this.decoderThread = thread;
    }
}
