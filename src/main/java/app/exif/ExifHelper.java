package app.exif;

import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

/** A photo file's EXIF data, read through the platform's ExifInterface. */
public class ExifHelper extends ExifInterface {
    public ExifHelper(File file) throws IOException {
        super(file.getAbsolutePath());
    }

    /** The EXIF orientation (1 to 8), or the fallback when the file has none. */
    public int getOrientation(int fallback) {
        return getAttributeInt(TAG_ORIENTATION, fallback);
    }
}
