package a;

import android.util.Log;

import app.picker.PickerUtils;

import java.io.Closeable;
import java.util.List;
import java.util.Locale;

/**
 * Short names of {@link PickerUtils}: the insets controller type (K status bars, J navigation
 * bars) and a few of its helpers.
 */
public abstract class a_2 extends PickerUtils {

    public final void K(boolean light) {
        setLightStatusBars(light);
    }

    public final void J(boolean light) {
        setLightNavigationBars(light);
    }

    public static Object n(Throwable exception) {
        return createFailure(exception);
    }

    public static void l(Closeable closeable, Throwable cause) {
        closeFinally(closeable, cause);
    }

    public static List B(int value) {
        return toSingletonList(value);
    }

    public static void z(String tag, String message) {
        log(tag, message);
    }

    public static void t(String tag, String message) {
        Log.e(tag, message);
    }

    /** Two decimals with a dot, e.g. 12.5 gives "12.50". */
    public static String C(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }
}
