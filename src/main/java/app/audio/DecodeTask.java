/*
 * Runs one of three unrelated deferred actions chosen by kind, with up to four untyped arguments.
 * Kind 0 copies an encoded frame into a codec input buffer and queues it, updating the
 * VideoDecoder's live throttle or pending-input count. Kind 1 builds a year-month-day string and
 * passes it to a Callback. Other kinds POST a new book named from an EditText through ApiClient.
 * Any throwable, checked or not, propagates unchanged to the caller of run.
 */
package app.audio;

import app.internal.CompatHelper;
import app.ledger.task.LedgerActionHandler;
import app.layout.ThrottleState;
import app.picker.PickerUtils;
import app.util.DateField;
import app.util.DateHolder;
import app.util.NullChecks;

import android.media.MediaCodec;
import android.os.SystemClock;
import android.widget.EditText;

import app.core.Pair2;
import core.UnitValue;
import api.ApiClient;
import app.function.Callback;
import app.function.Clock;
import app.stream.DataChunk;

import cn.elrotro.tie.presentation.ledger.LedgerActivity;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

public final class DecodeTask implements Clock {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public DecodeTask(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
    }

    @Override
    public final Object run() {
        try {
            switch (this.kind) {
                case 0:
                    VideoDecoder videoDecoder = (VideoDecoder) this.first;
                    MediaCodec mediaCodec = (MediaCodec) this.second;
                    DateHolder dateHolder = (DateHolder) this.third;
                    DataChunk encodedFrame = (DataChunk) this.fourth;
                    // Does nothing when the decoder is inactive or the codec has been replaced
                    // since the index was obtained, so a stale buffer index is never used on a new
                    // codec.
                    if (videoDecoder.active && videoDecoder.codec == mediaCodec) {
                        Object index = dateHolder.value;
                        NullChecks.requireValue(index);
                        ByteBuffer inputBuffer = mediaCodec.getInputBuffer(((Number) index).intValue());
                        if (inputBuffer != null) {
                            byte[] bArr = encodedFrame.data;
                            // A frame larger than the buffer's capacity is rejected rather than
                            // truncated.
                            if (bArr.length <= inputBuffer.capacity()) {
                                inputBuffer.clear();
                                inputBuffer.put(bArr);
                                boolean z = encodedFrame.silent;
                                // Codec config data is queued with BUFFER_FLAG_CODEC_CONFIG
                                int i = z ? 2 : 0;
                                // Config data is excluded from counting, because only real frames
                                // produce output buffers that later decrement these counters in
                                // CodecCallback.
                                if (!z) {
                                    if (videoDecoder.liveMode) {
                                        videoDecoder.lastPresentationUs = encodedFrame.timestampUs;
                                        ThrottleState throttleState = videoDecoder.throttle;
                                        long elapsedRealtime = SystemClock.elapsedRealtime();
                                        synchronized (throttleState) {
                                            // Counts a frame queued but not yet output; when the
                                            // count rises from 0, sampleCount records the time.
                                            int i2 = throttleState.hits;
                                            throttleState.hits = i2 + 1;
                                            if (i2 == 0) {
                                                throttleState.sampleCount = elapsedRealtime;
                                            }
                                        }
                                    } else {
                                        videoDecoder.pendingInputs.incrementAndGet();
                                    }
                                }
                                Object queuedIndex = dateHolder.value;
                                NullChecks.requireValue(queuedIndex);
                                mediaCodec.queueInputBuffer(((Number) queuedIndex).intValue(), 0, encodedFrame.data.length, encodedFrame.timestampUs, i);
                                break;
                            } else {
                                throw new IllegalArgumentException("视频帧超出解码能力");
                            }
                        } else {
                            throw new IllegalStateException("无法取得视频缓冲");
                        }
                    }
                    break;
                case 1:
                    ((Callback) this.first).accept(((DateField) this.second).value + "-" + String.format(Locale.ROOT, "%02d", Arrays.copyOf(new Object[]{Integer.valueOf(((DateField) this.third).value)}, 1)) + "-" + String.format(Locale.ROOT, "%02d", Arrays.copyOf(new Object[]{Integer.valueOf(Math.min(((DateField) this.fourth).value, PickerUtils.daysInMonth((DateField) this.second, (DateField) this.third)))}, 1)));
                    break;
                default:
                    EditText editText = (EditText) this.first;
                    String str = (String) this.second;
                    LedgerActivity ledgerActivity = (LedgerActivity) this.third;
                    ApiClient apiClient = (ApiClient) this.fourth;
                    int i3 = LedgerActivity.DEFAULT_VALUE;
                    // The body always carries the EditText's text as name. parent_id is added from
                    // the activity's current book only when str equals the literal compared below.
                    JSONObject body = CompatHelper.jsonOf(new Pair2("name", editText.getText().toString()));
                    if (str.equals("新建子账本")) {
                        body.put("parent_id", ledgerActivity.book.getString("id"));
                    }
                    ApiClient.send(apiClient, "books", "POST", body, null, new LedgerActionHandler(ledgerActivity, 3), 8);
                    break;
            }
            return UnitValue.INSTANCE;
        } catch (Throwable thrown) {
            // sneakyThrow's return type lets this line compile as a throw. It rethrows the
            // original exception itself, so the IllegalArgumentException and IllegalStateException
            // above reach the caller unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
