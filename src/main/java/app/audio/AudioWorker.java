package app.audio;

import app.glance.support.WidgetUtils;
import app.stream.Chunk;
import app.stream.DataChunk;

/**
 * The pipeline's threads: kind 0 reads the phone's sound frames into the queue until the stream
 * ends; kind 1 plays them (the output thread).
 */
public final class AudioWorker implements Runnable {
    public final AudioPipeline pipeline;
    public final int kind;

    public AudioWorker(AudioPipeline pipeline, int kind) {
        this.pipeline = pipeline;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            AudioPipeline.runPlayback(pipeline);
            return;
        }
        try {
            while (!pipeline.closed.get()) {
                Chunk frame = WidgetUtils.readMediaFrame(pipeline.input);
                if (frame instanceof DataChunk && ((DataChunk) frame).data.length > 0) {
                    pipeline.queue.offer((DataChunk) frame);
                }
            }
        } catch (Exception e) {
            pipeline.readerError = e;
        }
    }
}
