/*
 * Decodes one QR data segment of each kind from the bit source into the shared text, throwing the
 * format error when bits run short or a value is out of range.
 */
package X1;

import com.google.zxing.common.StringUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * zxing QR DecodedBitStreamParser look-alike: the segment readers. e numeric, a alphanumeric, b
 * byte, d Kanji, c Hanzi; each appends the characters of count symbols to the text.
 */
public final class b_2 {
    /**
     * The 45 alphanumeric characters; a decoded value is an index into this table.
     */
    public static final char[] a = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:".toCharArray();

    public static void a(G1.c_2 bits, StringBuilder result, int count, boolean fc1InEffect) throws A1.e_2 {
        // Where this segment starts, so the FNC1 rewrite touches only its own characters.
        int start = result.length();
        while (count > 1) {
            if (bits.a() < 11) {
                throw A1.e_2.a();
            }
            // Eleven bits hold two characters as 45 times the first plus the second: 1000 gives 22
            // and 10, that is "MA".
            int pair = bits.b(11);
            result.append(character(pair / 45)).append(character(pair % 45));
            count -= 2;
        }
        // An odd count ends with one character in six bits.
        if (count == 1) {
            if (bits.a() < 6) {
                throw A1.e_2.a();
            }
            result.append(character(bits.b(6)));
        }
        // Under FNC1 "%%" stands for "%" and a single "%" for the GS separator.
        if (fc1InEffect) {
            for (int i = start; i < result.length(); i++) {
                if (result.charAt(i) == '%') {
                    // Deleting the second '%' lets the loop move past the kept one, so "%%%"
                    // becomes "%" followed by the GS character.
                    if (i < result.length() - 1 && result.charAt(i + 1) == '%') {
                        result.deleteCharAt(i + 1);
                    } else {
                        result.setCharAt(i, (char) 0x1D);
                    }
                }
            }
        }
    }

    public static void b(G1.c_2 bits, StringBuilder result, int count, G1.d_2 eci, ArrayList byteSegments, Map hints) throws A1.e_2 {
        // The whole length is checked before any read, so a short stream appends nothing.
        if (8 * count > bits.a()) {
            throw A1.e_2.a();
        }
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++) {
            bytes[i] = (byte) bits.b(8);
        }
        // An ECI charset wins; without one the charset is guessed from the bytes and the hints.
        Charset charset = eci == null ? StringUtils.guessCharset(bytes, hints) : eci.a;
        result.append(new String(bytes, charset));
        // The raw bytes are kept as a segment besides the text.
        byteSegments.add(bytes);
    }

    public static void c(G1.c_2 bits, StringBuilder result, int count) throws A1.e_2 {
        result.append(new String(doubleBytes(bits, count, 0x060, 0x00A00, 0x0A1A1, 0x0A6A1), StringUtils.GB2312_CHARSET));
    }

    public static void d(G1.c_2 bits, StringBuilder result, int count) throws A1.e_2 {
        result.append(new String(doubleBytes(bits, count, 0x0C0, 0x01F00, 0x08140, 0x0C140), StringUtils.SHIFT_JIS_CHARSET));
    }

    public static void e(G1.c_2 bits, StringBuilder result, int count) throws A1.e_2 {
        // Digits come in groups of three in 10 bits, then one group of two in 7 bits or one digit
        // in 4.
        while (count >= 3) {
            result.append(digits(bits, 10, 1000, 3));
            count -= 3;
        }
        if (count == 2) {
            result.append(digits(bits, 7, 100, 2));
        } else if (count == 1) {
            result.append(digits(bits, 4, 10, 1));
        }
    }

    /** Reads numBits as a number below limit and gives it as width digits. */
    private static String digits(G1.c_2 bits, int numBits, int limit, int width) throws A1.e_2 {
        if (bits.a() < numBits) {
            throw A1.e_2.a();
        }
        int value = bits.b(numBits);
        // The bits can hold more than the digits allow: 10 bits reach 1023, but only values up to
        // 999 are accepted.
        if (value >= limit) {
            throw A1.e_2.a();
        }
        // Zero-padded so leading zeros survive: value 7 of width 3 gives "007".
        return String.format(Locale.ROOT, "%0" + width + "d", value);
    }

    /** Kanji and Hanzi: 13 bits per character, spread back into two bytes of the character set. */
    private static byte[] doubleBytes(G1.c_2 bits, int count, int divisor, int split, int lowOffset, int highOffset) throws A1.e_2 {
        // Every character's 13 bits are checked up front, so a short stream throws before anything
        // is read.
        if (count * 13 > bits.a()) {
            throw A1.e_2.a();
        }
        byte[] buffer = new byte[2 * count];
        for (int offset = 0; offset < buffer.length; offset += 2) {
            int thirteen = bits.b(13);
            // For Kanji the divisor is 192: 13 bits of 0 give 0x8140, and 5952 (31 times 192)
            // gives 0x1F00, which takes the high offset and becomes 0xE040.
            int assembled = (thirteen / divisor) << 8 | thirteen % divisor;
            assembled += assembled < split ? lowOffset : highOffset;
            buffer[offset] = (byte) (assembled >> 8);
            buffer[offset + 1] = (byte) assembled;
        }
        return buffer;
    }

    private static char character(int value) throws A1.e_2 {
        // Rejects values of 45 and up, which eleven bits can hold, as 2047 divided by 45 shows.
        if (value >= a.length) {
            throw A1.e_2.a();
        }
        return a[value];
    }
}
