/*
 * Handles MediaCodec's asynchronous callbacks for a VideoDecoder. Input buffer indices are handed
 * to the decoder's inputQueue, and output buffers are either rendered to the surface or dropped.
 * In live mode the choice is made at once from how late the frame is. Otherwise frames are timed
 * against the decoder's timeMapper and retried on the output handler. Each callback first checks
 * that the codec is still decoder.codec and, in most cases, that the decoder is not closed, so
 * events from a released codec are ignored. Failures lead either to requestReset in live mode or
 * to errorReporter otherwise.
 */
package app.audio;

import app.layout.AudioTimestamps;
import app.layout.ThrottleState;
import app.picker.PickerUtils;
import app.util.NullChecks;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.SystemClock;

import core.Outcome;
import core.UnitValue;

import java.util.concurrent.atomic.AtomicInteger;

public final class CodecCallback extends MediaCodec.Callback {
    public final AtomicInteger pendingFrames;
    public final VideoDecoder decoder;

    public CodecCallback(VideoDecoder videoDecoder, AtomicInteger atomicInteger) {
        this.decoder = videoDecoder;
        this.pendingFrames = atomicInteger;
    }

    /**
     * Releases output buffer i once its mapped target time is within 2 ms of now, once the decoder
     * is inactive, or once deadline j2 has passed. It renders only if the decoder is active and
     * the target is within 20 ms, and counts the frame as submitted or dropped. A target 50 ms
     * ahead gives a retry after 20 ms (the delay is clamped to 1..20 ms), and one 5 ms ahead gives
     * a retry after 5 ms.
     */
    public static final void scheduleRelease(MediaCodec mediaCodec, VideoDecoder videoDecoder, long j, long j2, CodecCallback codecCallback, int i) {
        if (mediaCodec == videoDecoder.codec && !videoDecoder.closed.get()) {
            long nanoTime = System.nanoTime();
            long resolveTimestamp = ((AudioTimestamps) videoDecoder.timeMapper.get()).resolveTimestamp(j, nanoTime);
            if (!videoDecoder.active || resolveTimestamp <= 2000000 + nanoTime || nanoTime >= j2) {
                try {
                    // After the deadline, a frame still more than 20 ms early is released without
                    // rendering and counted as dropped.
                    boolean z = videoDecoder.active && resolveTimestamp <= 20000000 + nanoTime;
                    mediaCodec.releaseOutputBuffer(i, z);
                    if (z) {
                        videoDecoder.submittedCount++;
                        return;
                    } else {
                        videoDecoder.droppedCount++;
                        return;
                    }
                } catch (Throwable th) {
                    // A failed release is swallowed, and an error is reported only while the
                    // decoder is still open and active.
                    PickerUtils.wrapFailure(th);
                    if (!videoDecoder.closed.get() && videoDecoder.active) {
                        videoDecoder.errorReporter.accept("画面输出中断");
                    }
                    return;
                }
            } else {
                // Too early to render: retry shortly, until the deadline passes
                videoDecoder.outputHandler.postDelayed(() -> scheduleRelease(mediaCodec, videoDecoder, j, j2, codecCallback, i), kotlin.ranges.RangesKt.coerceIn((resolveTimestamp - nanoTime) / 1000000, 1L, 20L));
            }
        }
    }

    @Override
    public final void onError(MediaCodec codec, MediaCodec.CodecException error) {
        NullChecks.requireParam("value", codec);
        NullChecks.requireParam("error", error);
        // Errors from a stale codec, or while closed or inactive, are ignored. Live mode recovers
        // through a throttled reset, and the other mode reports the error and stops the decoder
        // thread.
        if (!this.decoder.closed.get() && this.decoder.active && codec == this.decoder.codec) {
            VideoDecoder videoDecoder = this.decoder;
            if (videoDecoder.liveMode) {
                videoDecoder.requestReset("codec error");
                return;
            }
            videoDecoder.errorReporter.accept("车机解码器已中断");
            Thread thread = this.decoder.decoderThread;
            if (thread != null) {
                thread.interrupt();
            }
        }
    }

    @Override
    public final void onInputBufferAvailable(MediaCodec mediaCodec, int i) {
        NullChecks.requireParam("value", mediaCodec);
        // inputQueue is bounded, with a capacity of 32 set in VideoDecoder, so a failed offer
        // means queued indices are not being consumed; that is reported rather than blocking the
        // callback.
        if (mediaCodec == this.decoder.codec && !this.decoder.closed.get() && !this.decoder.inputQueue.offer(Integer.valueOf(i))) {
            this.decoder.errorReporter.accept("视频输入队列异常");
        }
    }

    @Override
    public final void onOutputBufferAvailable(MediaCodec mediaCodec, int i, MediaCodec.BufferInfo bufferInfo) {
        Object result;
        NullChecks.requireParam("value", mediaCodec);
        NullChecks.requireParam("info", bufferInfo);
        if (mediaCodec == this.decoder.codec && !this.decoder.closed.get()) {
            VideoDecoder videoDecoder = this.decoder;
            AtomicInteger atomicInteger = this.pendingFrames;
            try {
                // While inactive, buffers are released unrendered. In non-live mode the shared
                // pending counter is still decremented so it stays balanced with queued inputs.
                if (!videoDecoder.active) {
                    if (!videoDecoder.liveMode) {
                        atomicInteger.decrementAndGet();
                    }
                    mediaCodec.releaseOutputBuffer(i, false);
                    return;
                }
                if (videoDecoder.liveMode) {
                    videoDecoder.decodedCount++;
                    long nanoTime = System.nanoTime();
                    // Skip rendering a late frame unless nothing was rendered recently
                    boolean z = !(videoDecoder.lastPresentationUs - bufferInfo.presentationTimeUs > 80000 && nanoTime - videoDecoder.lastRenderNs < 100000000);
                    if (z) {
                        videoDecoder.lastRenderNs = nanoTime;
                    }
                    ThrottleState throttleState = videoDecoder.throttle;
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    synchronized (throttleState) {
                        // Decrements the count of frames queued but not yet output, never going
                        // below 0. sampleCount is zeroed when none remain and otherwise restamped
                        // with the current time. lastTime records the first rendered frame while
                        // it is 0.
                        int i2 = throttleState.hits - 1;
                        if (i2 < 0) {
                            i2 = 0;
                        }
                        throttleState.hits = i2;
                        throttleState.sampleCount = i2 == 0 ? 0L : elapsedRealtime;
                        if (z && throttleState.lastTime == 0) {
                            throttleState.lastTime = elapsedRealtime;
                        }
                    }
                    mediaCodec.releaseOutputBuffer(i, z);
                    if (z) {
                        videoDecoder.submittedCount++;
                        return;
                    } else {
                        videoDecoder.droppedCount++;
                        return;
                    }
                }
                long j = bufferInfo.presentationTimeUs;
                long nanoTime2 = System.nanoTime();
                long resolveTimestamp = ((AudioTimestamps) videoDecoder.timeMapper.get()).resolveTimestamp(j, nanoTime2);
                videoDecoder.decodedCount++;
                // leadMs is how far ahead of now the frame's target time lies, in ms, and is
                // negative when the frame is late.
                videoDecoder.leadMs = Long.valueOf((resolveTimestamp - nanoTime2) / 1000000);
                boolean z2 = atomicInteger.decrementAndGet() > 0;
                // Drops immediately when the target is more than 80 ms in the past and more frames
                // are still pending after this one. For example, a frame 100 ms late with 3
                // pending (2 after the decrement) is dropped, but the last pending frame is always
                // handed to scheduleRelease.
                if (resolveTimestamp < nanoTime2 - 80000000 && z2) {
                    mediaCodec.releaseOutputBuffer(i, false);
                    videoDecoder.droppedCount++;
                } else {
                    // scheduleRelease gets a deadline 5.1 s from now, after which it stops
                    // waiting.
                    scheduleRelease(mediaCodec, videoDecoder, j, nanoTime2 + 5100000000L, this, i);
                }
                result = UnitValue.INSTANCE;
            } catch (Throwable th) {
                result = PickerUtils.wrapFailure(th);
            }
            VideoDecoder videoDecoder2 = this.decoder;
            // Any failure captured above triggers a reset in live mode, or a reported error in the
            // other mode, unless the decoder has closed or gone inactive.
            if (Outcome.errorOf(result) != null && !videoDecoder2.closed.get() && videoDecoder2.active) {
                if (videoDecoder2.liveMode) {
                    videoDecoder2.requestReset("output failure");
                } else {
                    videoDecoder2.errorReporter.accept("画面输出中断");
                }
            }
        }
    }

    @Override
    public final void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        // Format changes are accepted without any action beyond the parameter checks.
        NullChecks.requireParam("value", codec);
        NullChecks.requireParam("format", format);
    }
}
