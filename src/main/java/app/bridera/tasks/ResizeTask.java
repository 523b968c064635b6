package app.bridera.tasks;

import adb.WindowSession;
import app.core.Pair2;
import app.function.Clock;
import app.picker.PickerUtils;
import kotlin.Unit;

/**
 * Next or previous clip in a short-video app's window: a vertical swipe through the picture's
 * middle from startY to endY, as eight moves 25 ms apart, on the window's control queue.
 */
public final class ResizeTask implements Clock {
    public final int generation;
    public final CarVideoManager manager;
    public final WindowSession stream;
    public final Pair2 size;
    public final int startY;
    public final int endY;

    public ResizeTask(int generation, CarVideoManager manager, WindowSession stream, Pair2 size, int startY, int endY) {
        this.generation = generation;
        this.manager = manager;
        this.stream = stream;
        this.size = size;
        this.startY = startY;
        this.endY = endY;
    }

    @Override
    public Object invoke() {
        int width = ((Number) size.first).intValue();
        int height = ((Number) size.second).intValue();
        int x = width / 2;
        try {
            stream.writeInput(PickerUtils.encodeTouchEvent(0, 30L, x, startY, width, height));
            for (int i = 1; i <= 8 && manager.generation == generation; i++) {
                Thread.sleep(25L);
                stream.writeInput(PickerUtils.encodeTouchEvent(2, 30L, x, startY + (endY - startY) * i / 8, width, height));
            }
            stream.writeInput(PickerUtils.encodeTouchEvent(1, 30L, x, endY, width, height));
        } catch (Exception e) {
            // The window's stream is gone; its own listeners report that.
            PickerUtils.wrapFailure(e);
        }
        return Unit.INSTANCE;
    }
}
