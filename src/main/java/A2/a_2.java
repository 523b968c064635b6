package A2;

import android.view.Window;

import androidx.core.view.WindowCompat;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Base of the executor holders, and stream and window helpers under short names. */
public class a_2 {

    public static long l(InputStream input, OutputStream output, int bufferSize) {
        return kotlin.io.ByteStreamsKt.copyTo(input, output, bufferSize);
    }

    /** Reads exactly count bytes, or throws EOFException. */
    public static byte[] q(InputStream input, int count) throws IOException {
        byte[] bytes = new byte[count];
        new DataInputStream(input).readFully(bytes);
        return bytes;
    }

    /** Lets the content draw behind the system bars; the screen pads itself from the insets. */
    public static void F(Window window) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
    }
}
