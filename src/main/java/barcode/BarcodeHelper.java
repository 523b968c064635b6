package barcode;

import android.content.Context;

import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.Size;

/**
 * zxing-android-embedded's CameraPreview under the name its texture listener's copy uses. The
 * library keeps the surface size and the preview start to itself: refresh restarts the preview,
 * which reads the texture's size again and starts once sized.
 */
public class BarcodeHelper extends CameraPreview {
    public Size previewSize;

    public BarcodeHelper(Context context) {
        super(context);
    }

    public void refresh() {
        pause();
        resume();
    }
}
