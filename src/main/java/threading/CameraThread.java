package threading;

import android.os.Handler;
import android.os.HandlerThread;

/** zxing-android-embedded CameraThread look-alike: runs the camera's work in order on one thread. */
public final class CameraThread {
    private Handler handler;

    public final synchronized void enqueue(Runnable task) {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("CameraThread");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        handler.post(task);
    }
}
