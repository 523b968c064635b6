/*
 * Output stream that drops every byte written to it.
 */
package adb;

import app.util.Intrinsics;
import java.io.OutputStream;

public final class NullOutputStream extends OutputStream {
    @Override
    public final void write(int i) {
    }

    @Override
    public final void write(byte[] bArr, int i, int i2) {
        Intrinsics.checkNotNullParameter("bytes", bArr);
    }
}
