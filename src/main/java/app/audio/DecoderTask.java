/*
 * Runs one of three jobs for a VideoDecoder, chosen by kind. Kind 0 is the reader loop: it checks
 * the stream header, then reads config and data chunks, posting configuration and decode work to
 * the decoder's output thread and pausing or resetting when playback falls behind. When the loop
 * ends, it releases the codec, the surface and the output thread. Kind 1 releases the codec only
 * when the decoder is inactive, and any other kind releases it unconditionally.
 */
package app.audio;

import app.base.InvalidKindException;
import app.function.Callback;
import app.glance.support.WidgetUtils;
import app.layout.AudioTimestamps;
import app.main.DeferredAction;
import app.result.Failures;
import app.stream.Chunk;
import app.stream.ConfigChunk;
import app.stream.DataChunk;
import app.util.DateHolder;

import android.media.MediaCodec;
import android.os.SystemClock;
import android.util.Log;

import java.io.DataInputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class DecoderTask implements Runnable {

    public final int kind;

    public final VideoDecoder decoder;

    public DecoderTask(VideoDecoder videoDecoder, int i) {
        this.kind = i;
        this.decoder = videoDecoder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        VideoDecoder videoDecoder = this.decoder;
        switch (i) {
            case 0:
                try {
                    try {
                        DataInputStream dataInputStream = new DataInputStream(videoDecoder.input);
                        // The stream starts with a fixed header value.
                        if (dataInputStream.readInt() != 1748121140) {
                            throw new IllegalArgumentException("手机未提供 H.264 视频");
                        }
                        // Time of the last lag-triggered pause, in System.nanoTime units. It
                        // starts at 0.
                        long j2 = 0;
                        while (!videoDecoder.closed.get()) {
                            Chunk readMediaFrame = WidgetUtils.readMediaFrame(videoDecoder.input);
                            // A config chunk ends any pending reset, so data chunks reach the
                            // codec again. In live mode the lag throttle and the last presentation
                            // time restart with it.
                            if (readMediaFrame instanceof ConfigChunk) {
                                videoDecoder.resetPending = false;
                                if (videoDecoder.liveMode) {
                                    videoDecoder.throttle.reset();
                                    videoDecoder.lastPresentationUs = 0L;
                                }
                                // Configuration runs on the output thread before the new frame
                                // size is reported.
                                videoDecoder.runOnOutputThread(new DeferredAction(videoDecoder, 2, (ConfigChunk) readMediaFrame));
                                videoDecoder.frameSource.invoke(((ConfigChunk) readMediaFrame).width, ((ConfigChunk) readMediaFrame).height);
                            } else if (readMediaFrame instanceof DataChunk) {
                                if (videoDecoder.active) {
                                    // In live mode the throttle compares stream timestamps with
                                    // elapsed real time, and a reset is requested when it reports
                                    // sustained delay.
                                    if (videoDecoder.liveMode && !((DataChunk) readMediaFrame).silent && !videoDecoder.resetPending && videoDecoder.throttle.observe(((DataChunk) readMediaFrame).timestampUs, SystemClock.elapsedRealtime())) {
                                        videoDecoder.requestReset("sustained transport delay");
                                    }
                                    long nanoTime2222 = System.nanoTime();
                                    Long findTimestamp;
                                    if (!videoDecoder.liveMode && !((DataChunk) readMediaFrame).silent) {
                                        // Outside live mode the mapper turns the frame's stream
                                        // timestamp into a System.nanoTime target, or null when
                                        // none is known.
                                        findTimestamp = ((AudioTimestamps) videoDecoder.timeMapper.get()).findTimestamp(((DataChunk) readMediaFrame).timestampUs, nanoTime2222);
                                    } else {
                                        findTimestamp = null;
                                    }
                                    // Frames that are already far behind the audio clock trigger a pause, at most every five seconds.
                                    if (!((DataChunk) readMediaFrame).silent && findTimestamp != null && findTimestamp.longValue() < nanoTime2222 - 300000000 && nanoTime2222 - j2 > 5000000000L) {
                                        // For example, a target 400 ms in the past exceeds the 300
                                        // ms limit. Frames are then withheld from the codec until
                                        // the next config chunk clears resetPending.
                                        j2 = nanoTime2222;
                                        videoDecoder.resetPending = true;
                                        videoDecoder.pauseAction.call();
                                    }
                                    if (!videoDecoder.resetPending) {
                                        MediaCodec mediaCodec = videoDecoder.codec;
                                        if (mediaCodec != null) {
                                            // Waits for a codec input slot from inputQueue in 50
                                            // ms polls, stopping if the decoder closes, becomes
                                            // inactive or swaps codecs. Live mode also stops after
                                            // 750 ms, requests a reset and drops this frame.
                                            DateHolder dateHolder3 = new DateHolder();
                                            long nanoTime = System.nanoTime() + 750000000;
                                            while (dateHolder3.value == null && !videoDecoder.closed.get() && videoDecoder.active && videoDecoder.codec == mediaCodec) {
                                                Object poll = videoDecoder.inputQueue.poll(50L, TimeUnit.MILLISECONDS);
                                                dateHolder3.value = poll;
                                                if (videoDecoder.liveMode && poll == null && System.nanoTime() >= nanoTime) {
                                                    videoDecoder.requestReset("input starvation");
                                                    break;
                                                }
                                            }
                                            // A close during the wait ends the reader loop rather
                                            // than just this frame.
                                            if (videoDecoder.closed.get()) {
                                                break;
                                            }
                                            if (dateHolder3.value != null && videoDecoder.active && videoDecoder.codec == mediaCodec) {
                                                try {
                                                    videoDecoder.runOnOutputThread(new DecodeTask(videoDecoder, mediaCodec, dateHolder3, (DataChunk) readMediaFrame, 0));
                                                } catch (Exception e) {
                                                    // Outside live mode, and for timeouts or interrupts
                                                    // in any mode, the failure ends the reader. Other
                                                    // live-mode failures only request a reset.
                                                    if (!videoDecoder.liveMode || (e instanceof TimeoutException) || (e instanceof InterruptedException)) {
                                                        throw e;
                                                    }
                                                    videoDecoder.requestReset("input failure");
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Any other chunk type stops the reader with an error.
                                throw new InvalidKindException(0);
                            }
                        }
                    } catch (Exception e2) {
                        // Failures after close are not reported. Otherwise the exception message,
                        // or a fixed fallback when it is null, goes to the error reporter.
                        if (!videoDecoder.closed.get()) {
                            Log.w("TieVideo", "Video reader stopped", e2);
                            Callback callback = videoDecoder.errorReporter;
                            String message = e2.getMessage();
                            if (message == null) {
                                message = "视频播放失败";
                            }
                            callback.invoke(message);
                        }
                    }
                } finally {
                    // Clears any pending interrupt so the blocking hand-off below can still run.
                    Thread.interrupted();
                    try {
                        // The codec is released on the output thread before the surface is
                        // released. quitSafely then lets already-queued work finish.
                        videoDecoder.runOnOutputThread(new WrapperFactory(videoDecoder, 1));
                    } catch (Throwable th) {
                        Failures.anyFailureOrNull(th);
                    }
                    videoDecoder.surface.release();
                    videoDecoder.outputThread.quitSafely();
                }
                return;
            case 1:
                if (!videoDecoder.active) {
                    videoDecoder.releaseCodec();
                }
                return;
            default:
                videoDecoder.releaseCodec();
                return;
        }
    }
}
