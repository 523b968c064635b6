package E;

import java.lang.reflect.Field;

/** ViewCompat's static reflection field cache (obfuscated name), read where its calls were inlined. */
public final class D_2 {
    public static Field a;
}
