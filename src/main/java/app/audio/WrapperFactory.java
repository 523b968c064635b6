package app.audio;

import app.layout.AudioTimestamps;
import app.layout.SampleCache;
import kotlin.Unit;
import app.function.Clock;

/**
 * Runs one of two jobs for a VideoDecoder on each get call. Kind 0 builds an AudioTimestamps over
 * the decoder's source clock and fails when that source is null. Any other kind releases the codec
 * and returns Unit, as the DecoderTask reader shutdown does on the output thread.
 */
public final class WrapperFactory implements Clock {

    public final int kind;

    public final VideoDecoder decoder;

    public WrapperFactory(VideoDecoder videoDecoder, int i) {
        this.kind = i;
        this.decoder = videoDecoder;
    }

    @Override // app.callbacks.Clock
    public final Object get() {
        switch (this.kind) {
            case 0:
                SampleCache sampleCache = this.decoder.source;
                if (sampleCache == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                return new AudioTimestamps(sampleCache);
            default:
                this.decoder.releaseCodec();
                return Unit.INSTANCE;
        }
    }
}
