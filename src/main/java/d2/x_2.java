package d2;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/** The analytics body codec: d deflates a body into a stream, e masks bytes with a key (its own inverse). */
public final class x_2 {
    public static void d(byte[] data, OutputStream out) throws IOException {
        Deflater def = new Deflater();
        try {
            DeflaterOutputStream deflater = new DeflaterOutputStream(out, def);
            deflater.write(data);
            deflater.finish();
        } finally {
            def.end();
        }
    }

    /** Each byte XOR the key byte at the same place, the key repeating. */
    public static byte[] e(byte[] data, byte[] key) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return result;
    }
}
