package app.remote.frame;

import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads what the inflater gives for the input already set on it, and ends when it needs more.
 * More than max bytes fails the rectangle.
 */
public final class InflateStream extends InputStream {
    public final Inflater inflater;
    public final long max;
    public long count;

    public InflateStream(Inflater inflater, long max) {
        this.inflater = inflater;
        this.max = max;
    }

    @Override
    public int read() {
        byte[] one = new byte[1];
        return read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        try {
            if (length == 0) {
                return 0;
            }
            int read;
            while ((read = inflater.inflate(buffer, offset, length)) == 0) {
                if (inflater.needsInput() || inflater.finished() || inflater.needsDictionary()) {
                    return -1;
                }
            }
            count += read;
            if (count > max) {
                throw new ImageDataException("压缩画面数据过大");
            }
            return read;
        } catch (DataFormatException e) {
            throw new ImageDataException("压缩画面数据无效");
        }
    }
}
