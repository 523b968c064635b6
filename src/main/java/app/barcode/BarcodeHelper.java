package app.barcode;

import com.journeyapps.barcodescanner.BarcodeView;

/** zxing-android-embedded CameraPreview's rotation step: reopens the camera so the preview follows the turned display. */
public final class BarcodeHelper {

    public static void update(BarcodeView view) {
        view.pause();
        view.resume();
    }
}
