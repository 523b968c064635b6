package app.belverix;

import android.app.Dialog;
import android.content.Context;

/** androidx.activity.ComponentDialog. */
public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context);
    }

    /** The back dispatcher's fallback: the dialog's own back handling. */
    public static void runDeferred(BaseDialog dialog) {
        dialog.onBackPressed();
    }
}
