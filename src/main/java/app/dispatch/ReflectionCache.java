package app.dispatch;

import android.view.View;

import java.lang.reflect.Field;

/** ViewCompat's static state (its reflection field cache, read where its calls were inlined) and its accessibility announcement. */
public final class ReflectionCache {
    public static Field cachedField;
    public static Field field;

    public static void announceText(View view, CharSequence text) {
        view.announceForAccessibility(text);
    }
}
