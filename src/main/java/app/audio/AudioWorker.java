package app.audio;

import app.glance.support.WidgetUtils;
import app.stream.Chunk;
import app.stream.DataChunk;

/** The pipeline's ingress thread: reads the phone's sound frames into the queue until the stream ends. */
public final class AudioWorker implements Runnable {
    public final AudioPipeline pipeline;
    public final int kind;

    public AudioWorker(AudioPipeline pipeline, int kind) {
        this.pipeline = pipeline;
        this.kind = kind;
    }

    @Override
    public void run() {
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
