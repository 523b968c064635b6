package app.text;

import java.nio.charset.Charset;

/** kotlin.text.Charsets under the callers' names; DEFAULT is UTF-8, the default of Kotlin's text functions. */
public final class Charsets {

    public static final Charset UTF_8 = kotlin.text.Charsets.UTF_8;

    public static final Charset UTF8 = UTF_8;

    public static final Charset DEFAULT = UTF_8;

    public static final Charset ASCII = kotlin.text.Charsets.US_ASCII;
}
