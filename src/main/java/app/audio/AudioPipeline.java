/*
 * Plays a 48 kHz 16-bit stereo PCM stream through an AudioTrack and publishes anchors on the
 * shared clock that tie stream timestamps to playback time. runPlayback checks the stream header
 * and starts an ingress thread running AudioWorker. It then drains the frame queue on the calling
 * thread, creating, restarting or releasing the track as the state generation or chunk revision
 * changes. setEnabled and close replace the state under lock, which mutes the current track and
 * makes the loop drop it at its next chunk. Failures reach the error listener unless the pipeline
 * is already closed.
 */
package app.audio;

import app.bridera.tasks.DeferredAction;
import app.bridera.tasks.ResultForwarder;
import app.layout.Anchor;
import app.layout.FrameEntry;
import app.layout.FrameQueue;
import app.layout.RankedBitSet;
import app.layout.SampleCache;
import app.layout.SyncDetector;
import app.result.Failures;
import app.stream.DataChunk;
import app.util.DateHolder;

import adb.StreamInput;

import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioRouting;
import android.media.AudioTimestamp;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AudioPipeline implements Closeable {
    public final InputStream input;
    public final SampleCache clock;
    public final DeferredAction output;
    public final ResultForwarder errorListener;
    public final Object lock = new Object();
    /**
     * Holds the generation and enabled flag. The playback thread reads it without the lock, and
     * only applyState replaces it, each time with a higher generation.
     */
    public volatile CheckedListener state = new CheckedListener(0L, false);
    /**
     * Gain applied when a track is created. It is read under lock together with the state check.
     */
    public float volume = 1.0f;
    /**
     * Track currently playing. It is published and cleared under lock so applyState can mute it
     * from another thread.
     */
    public AudioTrack track;
    public final AtomicBoolean closed = new AtomicBoolean();
    public final FrameQueue queue = new FrameQueue();
    public Thread ingressThread;
    public Thread clockThread;
    /**
     * Failure left for the playback loop, which rethrows it when the queue yields no entry.
     */
    public volatile Exception readerError;
    /**
     * Counts chunks skipped because the state was disabled or changed before writing.
     */
    public volatile long droppedFrames;
    /**
     * Counts chunks whose position came from a hardware timestamp, against the next counter for
     * head-position estimates.
     */
    public volatile long timestampedFrames;
    public volatile long estimatedFrames;
    /**
     * Number of tracks created and number of in-place restarts caused by a new chunk revision.
     */
    public volatile int trackCount;
    public volatile long resetCount;
    /**
     * Size actually granted after requesting 1920 frames.
     */
    public volatile int bufferFrames;
    /**
     * Device type the newest track was routed to when it started, or null when none was reported.
     */
    public volatile Integer routedDeviceType;

    public AudioPipeline(StreamInput input, SampleCache clock, DeferredAction output, ResultForwarder errorListener) {
        this.input = input;
        this.clock = clock;
        this.output = output;
        this.errorListener = errorListener;
    }

    /**
     * Runs on the caller's thread until the pipeline closes or fails. trackRef and listenerRef
     * hold the current track and routing listener so releaseTrack can tear them down from the loop
     * and from the finally block alike.
     */
    public static void runPlayback(AudioPipeline audioPipeline) {
        DateHolder trackRef = new DateHolder();
        DateHolder listenerRef = new DateHolder();
        try {
            try {
                // The stream starts with a fixed header value.
                require("\u624b\u673a\u672a\u63d0\u4f9b\u5a92\u4f53\u58f0\u97f3\uff0c\u8bf7\u68c0\u67e5\u7cfb\u7edf\u652f\u6301\u60c5\u51b5",
                        new DataInputStream(audioPipeline.input).readInt() == 7496055);
                // A close during the header read returns before any output, thread or track
                // exists. The finally block still closes the input.
                if (audioPipeline.closed.get()) {
                    return;
                }
                audioPipeline.output.call();
                // Encoding 2 is 16-bit PCM and channel mask 12 is stereo, so every frame is 4
                // bytes. The chunk length check below relies on this.
                AudioFormat build = new AudioFormat.Builder().setSampleRate(48000).setEncoding(2).setChannelMask(12).build();
                // A non-positive size means the device rejects this format, and the pipeline fails
                // with the format message.
                int minBufferSize = AudioTrack.getMinBufferSize(48000, 12, 2);
                require("\u8f66\u673a\u4e0d\u652f\u6301\u6240\u9700\u58f0\u97f3\u683c\u5f0f\uff0c\u8bf7\u68c0\u67e5\u7cfb\u7edf\u652f\u6301\u60c5\u51b5",
                        minBufferSize > 0);
                AudioTimestamp audioTimestamp = new AudioTimestamp();
                // The timeline maps written frame counts to chunk timestamps. It and the sync
                // detector are rebuilt whenever the track is replaced or restarted.
                RankedBitSet timeline = new RankedBitSet(0);
                SyncDetector syncDetector = new SyncDetector();
                audioPipeline.clock.synced = false;
                Thread thread = new Thread(new AudioWorker(audioPipeline, 0), "tie-audio-ingress");
                thread.setDaemon(true);
                thread.start();
                audioPipeline.ingressThread = thread;
                // Per-track loop state. Generation -1 never equals a real state generation, which
                // starts at 0, so the first audio chunk takes the generation-change branch.
                long generation = -1L;
                boolean timestampValid = false;
                long lastRevision = -1L;
                long lastHeadPosition = 0L;
                long wrapOffset = 0L;
                long nextTimestampPoll = 0L;
                long playStartNanos = 0L;
                while (!audioPipeline.closed.get()) {
                    FrameEntry entry = FrameQueue.poll(audioPipeline.queue);
                    // A null entry means nothing was queued. A failure recorded by the reader is
                    // rethrown so it reaches the error handler below.
                    if (entry == null) {
                        Exception readerError = audioPipeline.readerError;
                        if (readerError != null) {
                            throw readerError;
                        }
                    } else {
                        DataChunk dataChunk = entry.frame;
                        if (audioPipeline.closed.get()) {
                            break;
                        }
                        // Silent and empty chunks are skipped without touching the track or any
                        // counter.
                        if (!dataChunk.silent) {
                            byte[] data = dataChunk.data;
                            if (data.length != 0) {
                                // A length not divisible by 4 cannot hold whole stereo 16-bit
                                // frames.
                                require("\u624b\u673a\u58f0\u97f3\u91c7\u6837\u65e0\u6548\uff0c\u8bf7\u91cd\u65b0\u8fde\u63a5",
                                        data.length % 4 == 0);
                                // Captured once per chunk. The later equals checks against it
                                // detect a concurrent setEnabled or close.
                                CheckedListener checkedListener = audioPipeline.state;
                                // A new generation means the state was replaced. The old track is
                                // released, a new one is built lazily below, and all position
                                // tracking restarts.
                                if (generation != checkedListener.generation) {
                                    releaseTrack(trackRef, audioPipeline, listenerRef);
                                    timeline = new RankedBitSet(0);
                                    generation = checkedListener.generation;
                                    syncDetector = new SyncDetector();
                                    lastHeadPosition = 0L;
                                    wrapOffset = 0L;
                                    nextTimestampPoll = 0L;
                                    timestampValid = false;
                                }
                                // While disabled, chunks are dropped but generation tracking stays
                                // current.
                                if (!checkedListener.enabled) {
                                    audioPipeline.droppedFrames += 1L;
                                    continue;
                                }
                                Object current = trackRef.value;
                                // A changed revision on an existing track restarts it in place.
                                // Pause and flush discard the queued audio, then play resumes, and
                                // the timeline, detector, clock anchor and wrap tracking start
                                // over.
                                if (current != null && lastRevision != entry.revision) {
                                    ((AudioTrack) current).pause();
                                    ((AudioTrack) trackRef.value).flush();
                                    // Timestamps taken before this instant are rejected as
                                    // belonging to audio from before the restart.
                                    playStartNanos = System.nanoTime();
                                    ((AudioTrack) trackRef.value).play();
                                    timeline = new RankedBitSet(0);
                                    syncDetector = new SyncDetector();
                                    audioPipeline.clock.reset();
                                    audioPipeline.resetCount += 1L;
                                    lastHeadPosition = 0L;
                                    wrapOffset = 0L;
                                    nextTimestampPoll = 0L;
                                    timestampValid = false;
                                }
                                lastRevision = entry.revision;
                                // The sync flag is refreshed from every audio chunk, before any
                                // track exists as well as after.
                                audioPipeline.clock.synced = syncDetector.updateSync(dataChunk.data, System.nanoTime());
                                // The track is created lazily on the first enabled audio chunk of
                                // a generation.
                                if (trackRef.value == null) {
                                    AudioTrack.Builder builder = new AudioTrack.Builder();
                                    // Usage 1 is media. Transfer mode 1 streams data through write
                                    // calls.
                                    AudioAttributes build3 = new AudioAttributes.Builder().setUsage(1).setContentType(3).build();
                                    AudioTrack.Builder bufferSizeInBytes = builder.setAudioAttributes(build3)
                                            .setAudioFormat(build).setTransferMode(1)
                                            .setBufferSizeInBytes(Math.max(minBufferSize, 7680));
                                    int sdkInt = Build.VERSION.SDK_INT;
                                    // Performance mode 1 (low latency) is set only from API 26.
                                    if (sdkInt >= 26) {
                                        bufferSizeInBytes.setPerformanceMode(1);
                                    }
                                    AudioTrack build4 = bufferSizeInBytes.build();
                                    // The requested 1920 frames may be adjusted by the system, so
                                    // the granted size is read back.
                                    build4.setBufferSizeInFrames(1920);
                                    audioPipeline.bufferFrames = build4.getBufferSizeInFrames();
                                    // From API 31 playback may start once 480 frames (10 ms) are
                                    // buffered, capped at the granted size. A failure here keeps
                                    // the default threshold.
                                    if (sdkInt >= 31) {
                                        try {
                                            build4.setStartThresholdInFrames(Math.min(480, audioPipeline.bufferFrames));
                                        } catch (Throwable e7) {
                                            Failures.anyFailureOrNull(e7);
                                        }
                                    }
                                    // The track is stored before the state check, so a track that
                                    // fails to initialize (state other than 1) is still released
                                    // in the finally block.
                                    trackRef.value = build4;
                                    require("\u8f66\u673a\u58f0\u97f3\u8f93\u51fa\u521d\u59cb\u5316\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u8fde\u63a5",
                                            build4.getState() == 1);
                                    DateHolder routingRef = new DateHolder();
                                    RoutingListener routingListener = new RoutingListener(audioPipeline, build4, routingRef);
                                    listenerRef.value = routingListener;
                                    // Routing callbacks arrive on the main looper. releaseTrack
                                    // removes this listener before releasing the track.
                                    build4.addOnRoutingChangedListener(routingListener, new Handler(Looper.getMainLooper()));
                                    // The track is published together with the volume choice under
                                    // lock. If the state changed since this chunk was read, the
                                    // track starts muted, as applyState would have left it.
                                    synchronized (audioPipeline.lock) {
                                        audioPipeline.track = build4;
                                        build4.setVolume(audioPipeline.state.equals(checkedListener) ? audioPipeline.volume : 0.0f);
                                    }
                                    playStartNanos = System.nanoTime();
                                    build4.play();
                                    AudioDeviceInfo routedDevice = build4.getRoutedDevice();
                                    audioPipeline.routedDeviceType = routedDevice != null ? Integer.valueOf(routedDevice.getType()) : null;
                                    audioPipeline.trackCount++;
                                }
                                AudioTrack audioTrack = (AudioTrack) trackRef.value;
                                // Writes happen only while the captured state still holds and the
                                // pipeline is open. Otherwise the chunk counts as dropped.
                                if (audioPipeline.state.equals(checkedListener) && !audioPipeline.closed.get()) {
                                    // The chunk's frame count is recorded against its timestamp
                                    // before writing, so frames played later map back to it. For
                                    // example, a 3840-byte chunk adds 960 frames.
                                    timeline.appendSegment(dataChunk.data.length / 4, dataChunk.timestampUs);
                                    int written;
                                    // Blocking writes (mode 0) may be partial, so the offset
                                    // advances by each result. The loop stops early on close or a
                                    // state change, and a non-positive result fails the pipeline.
                                    for (int offset = 0; offset < dataChunk.data.length && !audioPipeline.closed.get()
                                            && audioPipeline.state.equals(checkedListener); offset += written) {
                                        byte[] chunkData = dataChunk.data;
                                        written = audioTrack.write(chunkData, offset, chunkData.length - offset, 0);
                                        require("\u8f66\u673a\u58f0\u97f3\u8f93\u51fa\u4e2d\u65ad\uff0c\u8bf7\u91cd\u65b0\u8fde\u63a5",
                                                written > 0);
                                    }
                                    if (audioPipeline.state.equals(checkedListener)) {
                                        long nanoTime = System.nanoTime();
                                        // Poll the hardware timestamp rarely once it is valid, often while it is not.
                                        if (nanoTime >= nextTimestampPoll) {
                                            // A timestamp counts only if one is reported with a
                                            // positive frame position taken after the last play
                                            // call. It is then polled again after 1 s if valid,
                                            // otherwise after 50 ms.
                                            timestampValid = audioTrack.getTimestamp(audioTimestamp)
                                                    && audioTimestamp.framePosition > 0L
                                                    && audioTimestamp.nanoTime >= playStartNanos;
                                            nextTimestampPoll = (timestampValid ? 1000000000L : 50000000L) + nanoTime;
                                        }
                                        boolean useTimestamp;
                                        if (timestampValid) {
                                            // A valid timestamp is used only while its age lies
                                            // within about 2 s either way. Outside that window the
                                            // head position estimate is used instead.
                                            long age = nanoTime - audioTimestamp.nanoTime;
                                            useTimestamp = -2000000000L <= age && age < 2000000001L;
                                        } else {
                                            useTimestamp = false;
                                        }
                                        if (useTimestamp) {
                                            audioPipeline.timestampedFrames += 1L;
                                        } else {
                                            audioPipeline.estimatedFrames += 1L;
                                        }
                                        // Masking reads the int head position as unsigned, from 0
                                        // to 4294967295.
                                        long playbackHeadPosition = audioTrack.getPlaybackHeadPosition() & 0xffffffffL;
                                        // The head position is an unsigned 32-bit counter; track its wraparounds.
                                        if (playbackHeadPosition < lastHeadPosition && lastHeadPosition - playbackHeadPosition > 2147483648L) {
                                            // For example, if the last head was 4294967000 and the
                                            // current one is 200, the drop exceeds 2^31, so the
                                            // offset grows by 4294967296 and the estimate
                                            // continues at 4294967496.
                                            wrapOffset += 4294967296L;
                                        }
                                        long framePosition;
                                        // The frame position and its time come from the same
                                        // source: the hardware timestamp pair, or the wrapped head
                                        // position paired with the current time.
                                        if (useTimestamp) {
                                            framePosition = audioTimestamp.framePosition;
                                        } else {
                                            framePosition = playbackHeadPosition + wrapOffset;
                                        }
                                        long positionNanos;
                                        if (useTimestamp) {
                                            positionNanos = audioTimestamp.nanoTime;
                                        } else {
                                            positionNanos = System.nanoTime();
                                        }
                                        // No anchor is set before the first frame plays or while
                                        // the timeline has no segment covering the position.
                                        if (framePosition > 0L) {
                                            Number mapped = timeline.timeForFrame(framePosition);
                                            if (mapped != null) {
                                                long longValue = mapped.longValue();
                                                // The state and the closed flag are checked again
                                                // under both locks, so a state change or close
                                                // racing with this chunk cannot leave a stale
                                                // anchor. Negative values are rejected.
                                                synchronized (audioPipeline.lock) {
                                                    if (audioPipeline.state.equals(checkedListener) && !audioPipeline.closed.get()) {
                                                        SampleCache sampleCache = audioPipeline.clock;
                                                        synchronized (sampleCache) {
                                                            if (longValue < 0L || positionNanos < 0L) {
                                                                throw new IllegalArgumentException("Failed requirement.");
                                                            }
                                                            sampleCache.anchor = new Anchor(longValue, positionNanos);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // The last head position advances only while the state
                                        // holds, which keeps wrap detection tied to this track.
                                        lastHeadPosition = playbackHeadPosition;
                                    }
                                } else {
                                    audioPipeline.droppedFrames += 1L;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e8) {
                // A PipelineException carries its own message, and other failures map to fixed
                // messages. Nothing is reported after close, because close causes the stream and
                // write failures itself.
                if (!audioPipeline.closed.get()) {
                    ResultForwarder r = audioPipeline.errorListener;
                    String str;
                    if (e8 instanceof PipelineException) {
                        str = e8.getMessage();
                    } else if (e8 instanceof IOException) {
                        str = "\u624b\u673a\u58f0\u97f3\u8fde\u63a5\u5df2\u4e2d\u65ad\uff0c\u8bf7\u68c0\u67e5\u8fde\u63a5\u540e\u91cd\u8bd5";
                    } else {
                        // Any other failure reuses the message of a failed write.
                        str = "\u8f66\u673a\u58f0\u97f3\u8f93\u51fa\u4e2d\u65ad\uff0c\u8bf7\u91cd\u65b0\u8fde\u63a5";
                    }
                    r.invoke(str);
                }
            }
        } finally {
            // close has already reset the clock through applyState, so the clock is reset here
            // only when the loop ends while the pipeline is open.
            if (!audioPipeline.closed.get()) {
                audioPipeline.clock.reset();
            }
            audioPipeline.queue.clear();
            // The input is closed and the ingress thread interrupted before the track is released.
            // A failing close is ignored so teardown continues.
            try {
                audioPipeline.input.close();
            } catch (Throwable th) {
                Failures.anyFailureOrNull(th);
            }
            Thread thread4 = audioPipeline.ingressThread;
            if (thread4 != null) {
                thread4.interrupt();
            }
            releaseTrack(trackRef, audioPipeline, listenerRef);
        }
    }

    /**
     * Repeated calls are harmless because both holders are cleared first. Each teardown step is
     * caught on its own, so a failing pause or flush cannot skip release.
     */
    public static final void releaseTrack(DateHolder dateHolder, AudioPipeline audioPipeline, DateHolder dateHolder2) {
        AudioTrack audioTrack = (AudioTrack) dateHolder.value;
        dateHolder.value = null;
        synchronized (audioPipeline.lock) {
            // The shared track is cleared only when it is the one being released.
            if (audioPipeline.track == audioTrack) {
                audioPipeline.track = null;
            }
        }
        if (audioTrack != null) {
            AudioRouting.OnRoutingChangedListener onRoutingChangedListener = (AudioRouting.OnRoutingChangedListener) dateHolder2.value;
            if (onRoutingChangedListener != null) {
                audioTrack.removeOnRoutingChangedListener(onRoutingChangedListener);
            }
            dateHolder2.value = null;
            try {
                audioTrack.pause();
            } catch (Throwable th) {
                Failures.anyFailureOrNull(th);
            }
            try {
                audioTrack.flush();
            } catch (Throwable th2) {
                Failures.anyFailureOrNull(th2);
            }
            try {
                audioTrack.release();
            } catch (Throwable th3) {
                Failures.anyFailureOrNull(th3);
            }
        }
    }

    /**
     * Throws a PipelineException whose message the playback error handler forwards unchanged.
     */
    public static void require(String message, boolean condition) throws PipelineException {
        if (!condition) {
            throw new PipelineException(message);
        }
    }

    /**
     * setEnabled and close call this while holding lock. The new state, for example (5, true)
     * becoming (6, false), fails the loop's equals checks and triggers its generation branch.
     * Muting right away keeps the old track silent until it is released.
     */
    public final void applyState(boolean bool) {
        this.state = new CheckedListener(this.state.generation + 1L, bool);
        this.clock.reset();
        try {
            AudioTrack audioTrack = this.track;
            if (audioTrack != null) {
                audioTrack.setVolume(0.0f);
            }
        } catch (Throwable th) {
            Failures.anyFailureOrNull(th);
        }
    }

    @Override
    public final void close() {
        // compareAndSet runs the shutdown at most once. applyState(false) stops the loop from
        // writing or anchoring, and closing the input and interrupting the threads unblock the
        // workers.
        if (this.closed.compareAndSet(false, true)) {
            synchronized (this.lock) {
                applyState(false);
            }
            try {
                this.input.close();
            } catch (Throwable th) {
                Failures.anyFailureOrNull(th);
            }
            this.queue.clear();
            Thread thread = this.ingressThread;
            if (thread != null) {
                thread.interrupt();
            }
            Thread thread2 = this.clockThread;
            if (thread2 != null) {
                thread2.interrupt();
            }
        }
    }

    /**
     * Does nothing when closed or when the flag is unchanged, so repeated calls do not bump the
     * generation and rebuild the track.
     */
    public final void setEnabled(boolean z) {
        synchronized (this.lock) {
            if (!this.closed.get() && this.state.enabled != z) {
                applyState(z);
            }
        }
    }
}
