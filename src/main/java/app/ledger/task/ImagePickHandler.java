/*
 * Handles the choice made from a cover menu, given as an integer step. Step 0 records the pending
 * book tag, revision time and current user on the activity, then opens the system image picker.
 * Step 3 loads the stored photo file in the background and hands the bytes to PhotoSaveHandler.
 * Other steps call uploadCover directly, with a mode string and no bytes.
 */
package app.ledger.task;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.widget.Toast;

import app.contract.IntentBuilder;
import kotlin.Unit;
import app.function.Callback;
import app.main.DeferredAction;
import app.mediatype.PickerSource;
import requests.PickerOptions;
import cn.elrotro.tie.presentation.ledger.LedgerActivity;

import java.io.File;

public final class ImagePickHandler implements Callback {
    public final LedgerActivity activity;
    public final long pendingTime;
    public final String pendingTag;
    public final File photoFile;

    public ImagePickHandler(LedgerActivity activity, long pendingTime, String pendingTag, File photoFile) {
        this.activity = activity;
        this.pendingTime = pendingTime;
        this.pendingTag = pendingTag;
        this.photoFile = photoFile;
    }

    @Override
    public final Object invoke(Object value) {
        int step = (Integer) value;
        int defaultValue = LedgerActivity.DEFAULT_VALUE;
        LedgerActivity activity = this.activity;
        long time = this.pendingTime;
        String tag = this.pendingTag;
        if (step == 0) {
            // These fields are set before the picker starts, so they are in place when its result
            // comes back to the activity.
            activity.coverRevision = time;
            activity.coverBook = tag;
            activity.coverUser = activity.container().prefs.getProfile().optString("id");
            try {
                IntentBuilder builder = new IntentBuilder(1);
                PickerSource source = PickerSource.INSTANCE;
                PickerOptions options = new PickerOptions();
                options.source = source;
                // The picked image is delivered to onActivityResult with request code 903.
                activity.startActivityForResult(builder.createIntent(activity, options), 903);
            } catch (ActivityNotFoundException ex) {
                // When no picker app is available, clearing coverBook drops the pending state set
                // above before the toast is shown.
                activity.coverBook = null;
                Toast.makeText(activity, "\u65e0\u6cd5\u6253\u5f00\u7cfb\u7edf\u76f8\u518c", 1).show();
            }
        } else if (step == 3) {
            File file = photoFile;
            // Without a photo file, step 3 falls back to a direct upload with no bytes.
            if (file != null) {
                Uri uri = Uri.fromFile(file);
                LedgerActivity.runInBackground(activity, new DeferredAction(activity, 20, uri), new PhotoSaveHandler(activity, tag, time));
            } else {
                activity.uploadCover(tag, time, step == 1 ? "cloud" : "plain", null);
            }
        } else {
            // Step 1 uploads with "cloud" and every other step with "plain"; no image bytes are
            // sent.
            activity.uploadCover(tag, time, step == 1 ? "cloud" : "plain", null);
        }
        return Unit.INSTANCE;
    }
}
