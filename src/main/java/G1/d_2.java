/*
 * Builds, once when the class loads, a table from ECI number to charset by asking zxing about
 * every value from 0 to 899.
 */
package G1;

import com.google.zxing.FormatException;
import com.google.zxing.common.CharacterSetECI;

import java.nio.charset.Charset;
import java.util.HashMap;

/** zxing CharacterSetECI look-alike: c maps each ECI value zxing knows to its charset a. */
public final class d_2 {
    public static final HashMap c = new HashMap();

    static {
        for (int value = 0; value < 900; value++) {
            // A value zxing throws on is left out, like one it returns null for, so looking up
            // either in c gives null.
            try {
                CharacterSetECI eci = CharacterSetECI.getCharacterSetECIByValue(value);
                if (eci != null) {
                    c.put(value, new d_2(eci.getCharset()));
                }
            } catch (FormatException ignored) {
            }
        }
    }

    public final Charset a;

    public d_2(Charset charset) {
        this.a = charset;
    }
}
