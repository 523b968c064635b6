package X2;

import java.nio.charset.Charset;

/** kotlin.text.Charsets (obfuscated): a is UTF_8. */
public final class a_2 {

    public static final Charset a = kotlin.text.Charsets.UTF_8;
}
