package app.scan;

import com.journeyapps.barcodescanner.CaptureActivity;

/** zxing-android-embedded CaptureManager look-alike: the scan screen and whether its result names the frame's image. */
public final class CaptureController {
    public final CaptureActivity activity;
    public final boolean returnImagePath;

    public CaptureController(CaptureActivity activity, boolean returnImagePath) {
        this.activity = activity;
        this.returnImagePath = returnImagePath;
    }

    /** Ends the scan screen; its result is set before. */
    public final void closeAndFinish() {
        activity.finish();
    }
}
