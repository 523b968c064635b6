/*
 * Runs a repository call for one attachment, identified by the "id" in its JSON, and hands the
 * outcome to a ResultHandler posted on the controller's main handler. Mode 0 looks the attachment
 * up and posts ResultHandler mode 1, which offers to link the original file. Any other mode
 * removes the attachment and posts ResultHandler mode 0, which reloads the list. Any Throwable
 * becomes a wrapped failure, so a result is posted in every case.
 */
package app.imagecrop;

import app.account.AttachmentDraft;
import kotlin.Unit;
import app.picker.PickerUtils;
import app.util.Intrinsics;
import org.json.JSONObject;

public final class ItemActionTask implements Runnable {
    public final int mode;
    public final MediaPickerView controller;
    public final JSONObject json;

    public ItemActionTask(MediaPickerView controller, JSONObject json, int mode) {
        this.mode = mode;
        this.controller = controller;
        this.json = json;
    }

    @Override
    public final void run() {
        // mode 0 looks up the attachment, any other mode removes it
        switch (mode) {
            case 0:
                {
                    MediaPickerView controller = this.controller;
                    JSONObject json = this.json;
                    Object result;
                    try {
                        AttachmentDraft draft = controller.repository;
                        String id = json.optString("id");
                        // optString returns an empty string rather than null for a missing key, so
                        // this check passes and the empty id goes to the repository.
                        Intrinsics.checkNotNullExpressionValue("optString(...)", id);
                        result = draft.getAttachment(id);
                    } catch (Throwable e) {
                        // Wrapping the throwable lets ResultHandler read it back through
                        // Result.exceptionOrNull instead of the exception escaping the executor.
                        result = PickerUtils.wrapFailure(e);
                    }
                    // Posting hands the result to the main handler, where ResultHandler touches
                    // the controller's UI state.
                    controller.mainHandler.post(new ResultHandler(controller, result, 1));
                    return;
                }
            default:
                {
                    MediaPickerView controller = this.controller;
                    JSONObject json = this.json;
                    Object result;
                    try {
                        AttachmentDraft draft = controller.repository;
                        String id = json.optString("id");
                        Intrinsics.checkNotNullExpressionValue("optString(...)", id);
                        draft.removeAttachment(id);
                        // Unit marks success; ResultHandler mode 0 casts a successful result to
                        // Unit.
                        result = Unit.INSTANCE;
                    } catch (Throwable e) {
                        result = PickerUtils.wrapFailure(e);
                    }
                    controller.mainHandler.post(new ResultHandler(controller, result, 0));
                    return;
                }
        }
    }
}
