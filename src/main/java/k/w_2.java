package k;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidedValue;

import kotlin.jvm.functions.Function2;

/**
 * Compose's CompositionLocalProvider under the short name the Kotlin facades call it by, with the
 * composer passed by hand (Kotlin code can make such a call only through Java).
 */
public final class w_2 {
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void a(ProvidedValue<?>[] values, Function2 content, Composer composer, int changed) {
        CompositionLocalKt.CompositionLocalProvider(values, content, composer, changed);
    }
}
