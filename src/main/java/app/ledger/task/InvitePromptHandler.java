/*
 * Serves two steps, chosen by which constructor built the handler. Mode 0 adds a name input to a
 * layout and returns a DecodeTask carrying that input, the book id, the activity and the callback.
 * Mode 1 takes a JSON object with label and book_name, builds a confirmation message from them,
 * and shows a dialog whose accept action is a DialogActionHandler.
 */
package app.ledger.task;

import android.widget.EditText;
import android.widget.LinearLayout;

import api.ApiClient;
import app.audio.DecodeTask;
import app.bridera.DialogActionHandler;
import kotlin.Unit;
import app.function.Callback;
import cn.elrotro.tie.presentation.ledger.LedgerActivity;

import org.json.JSONObject;

public final class InvitePromptHandler implements Callback {
    public final int mode;
    public final LedgerActivity activity;
    public final ApiClient callback;
    public final String bookId;

    /**
     * The two constructors differ only in argument order. Book id before callback sets mode 0.
     */
    public InvitePromptHandler(LedgerActivity activity, String bookId, ApiClient callback) {
        this.mode = 0;
        this.activity = activity;
        this.bookId = bookId;
        this.callback = callback;
    }

    /**
     * Callback before book id sets mode 1.
     */
    public InvitePromptHandler(LedgerActivity activity, ApiClient callback, String bookId) {
        this.mode = 1;
        this.activity = activity;
        this.callback = callback;
        this.bookId = bookId;
    }

    @Override
    public final Object invoke(Object value) {
        try {
            int mode = this.mode;
            ApiClient callback = this.callback;
            String bookId = this.bookId;
            LedgerActivity activity = this.activity;
            switch (mode) {
                case 0: {
                    LinearLayout layout = (LinearLayout) value;
                    int defaultValue = LedgerActivity.DEFAULT_VALUE;
                    EditText nameInput = LedgerActivity.createInputField(activity, layout, "\u540d\u79f0", null, 12);
                    return new DecodeTask(nameInput, bookId, activity, callback, 2);
                }
                default: {
                    JSONObject object = (JSONObject) value;
                    int defaultValue = LedgerActivity.DEFAULT_VALUE;
                    // getString throws when label or book_name is missing; the exception leaves
                    // through rethrow.
                    String message = "\u4ee5\u300c" + object.getString("label") + "\u300d\u52a0\u5165" + object.getString("book_name") + "\uff1f";
                    activity.showConfirmDialog(message, new DialogActionHandler(callback, bookId, activity, 7));
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The erased cast lets the original checked exception propagate without being wrapped.
        throw (T) thrown;
    }
}
