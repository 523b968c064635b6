package n2;

import android.content.Context;
import java.io.File;
import kotlin.math.MathKt;
import kotlin.text.CharsKt;

/** kotlin.text.CharsKt / kotlin.math / datastore file helpers (obfuscated): B isWhitespace, G roundToInt, s preferencesDataStoreFile. */
public final class a_2 {

    public static boolean B(char c) {
        return CharsKt.isWhitespace(c);
    }

    public static int G(double value) {
        return MathKt.roundToInt(value);
    }

    public static File s(Context context, String fileName) {
        return new File(context.getApplicationContext().getFilesDir(), "datastore/" + fileName);
    }
}
