package dispatch;

import app.scan.FrameSource;

/** zxing-android-embedded PreviewCallback look-alike: receives one preview frame. */
public interface ResultCallback {
    void onPreview(FrameSource frame);
}
