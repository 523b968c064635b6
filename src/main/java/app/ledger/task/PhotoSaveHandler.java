/*
 * Receives the bytes of a loaded photo and uploads them as the cover in "photo" mode, using the
 * book tag and time it was built with. ImagePickHandler creates it with its pending tag and time
 * and passes it as the result handler of the background load.
 */
package app.ledger.task;

import kotlin.Unit;
import app.function.Callback;
import cn.elrotro.tie.presentation.ledger.LedgerActivity;

public final class PhotoSaveHandler implements Callback {
    public final LedgerActivity activity;
    public final String pendingTag;
    public final long pendingTime;

    public PhotoSaveHandler(LedgerActivity activity, String pendingTag, long pendingTime) {
        this.activity = activity;
        this.pendingTag = pendingTag;
        this.pendingTime = pendingTime;
    }

    @Override
    public final Object invoke(Object value) {
        byte[] bytes = (byte[]) value;
        int defaultValue = LedgerActivity.DEFAULT_VALUE;
        activity.uploadCover(pendingTag, pendingTime, "photo", bytes);
        return Unit.INSTANCE;
    }
}
