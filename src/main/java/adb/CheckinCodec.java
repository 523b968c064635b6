package adb;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** Headers of the ADB sync protocol: a four-letter id and a little-endian int (length, mode or time). */
public final class CheckinCodec {
    public static byte[] encodeSyncHeader(int value, String id) {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).put(id.getBytes(StandardCharsets.US_ASCII)).putInt(value).array();
    }
}
