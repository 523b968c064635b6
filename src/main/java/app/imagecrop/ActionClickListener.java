/*
 * Handles taps on an item of a media picker list, and the mode picks what a tap does. Mode 0 opens
 * the item: an item without a url goes to a background loading task, an image opens a preview
 * dialog, a video opens a full-screen player dialog, and any other type starts a background task
 * tagged with a fresh revision number. Any other mode asks for confirmation before removal, with
 * the wording chosen by whether the item has a url. Every path reads and writes state kept on the
 * owning MediaPickerView, such as its busy flags, its dialogs and its revision counter.
 */
package app.imagecrop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

import app.bridera.DialogClickHandler;
import app.hash.CommonUtils;
import app.main.DeferredAction;
import util.Checks;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * 0 selects the open path; any other value selects the removal confirmation.
     */
    public final int mode;
    public final MediaPickerView owner;
    public final JSONObject item;

    public ActionClickListener(MediaPickerView mediaPickerView, JSONObject item, int mode) {
        this.mode = mode;
        this.owner = mediaPickerView;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                MediaPickerView mediaPickerView = this.owner;
                Activity act = mediaPickerView.activity;
                Executor bg = mediaPickerView.executor;

                // A closed picker ignores the tap entirely.
                if (!mediaPickerView.closed) {
                    JSONObject pendingJson = this.item;
                    // Without a url the item is loaded first; otherwise it is opened by its type.
                    String optString = CommonUtils.requireJsonStringLength(pendingJson, "url", "optString(...)") == 0
                            ? null : this.item.optString("type");
                    // A null here means the url was empty. An item with a url but no type gets an
                    // empty string from optString, not null, so it falls through to the last
                    // branch.
                    if (optString == null) {
                        if (mediaPickerView.closed) {
                            break;
                        }

                        // A load may start only while nothing is loading, playing or recording; a
                        // tap during any of them is dropped.
                        if (mediaPickerView.loading
                                || mediaPickerView.playing
                                || mediaPickerView.recording) {
                            break;
                        }

                        // The picker is marked busy and refreshed before the work is queued, so a
                        // repeated tap is rejected by the check above.
                        mediaPickerView.loading = true;
                        mediaPickerView.updateBusyState();
                        mediaPickerView.refreshItems();
                        bg.execute(new ItemActionTask(mediaPickerView, pendingJson, 0));
                    } else if (Checks.equal(
                            optString,
                            "image")) {
                        // Only one preview is kept: the previous dialog is dismissed before the
                        // new one replaces it in the dialog field.
                        Dialog oldDialog = mediaPickerView.dialog;
                        if (oldDialog != null) {
                            oldDialog.dismiss();
                        }

                        JSONObject jSONObject = this.item;
                        DeferredAction deferredAction = new DeferredAction(mediaPickerView, 9, jSONObject);
                        PreviewDialog previewDialog;
                        try {
                            previewDialog = new PreviewDialog(act, jSONObject, bg, deferredAction);
                        } catch (JSONException e) {
                            // A JSON failure while building the preview is rethrown unchecked,
                            // which ends the tap with an exception.
                            throw new IllegalStateException(e);
                        }
                        previewDialog.show();
                        mediaPickerView.dialog = previewDialog;
                    } else if (Checks.equal(
                            optString,
                            "video")) {
                        String videoUrl;
                        try {
                            videoUrl = this.item.getString("url");
                        } catch (JSONException e) {
                            // The JSONException from getString is rethrown as it is, not wrapped.
                            throw sneakyThrow(e);
                        }
                        try {
                            // The video dialog is stored in progressDialog, so any dialog already
                            // held there is dismissed first.
                            Dialog oldDialog = mediaPickerView.progressDialog;
                            if (oldDialog != null) {
                                oldDialog.dismiss();
                            }
                            Activity act2 = act;
                            VideoDialog videoDialog = new VideoDialog(act2, videoUrl, new FailureCallback(mediaPickerView, 0));
                            videoDialog.show();
                            mediaPickerView.progressDialog = videoDialog;
                        } catch (Exception e) {
                            String error = e.getMessage();
                            MediaPickerView mediaPickerView2 = mediaPickerView;
                            // An exception without a message falls back to a fixed text in the
                            // alert.
                            if (error == null) {
                                error = "文件可能已损坏";
                            }
                            mediaPickerView2.showAlert("无法播放视频", error);
                        }
                    } else {
                        // Each such tap increments the owner's revision and passes the new number
                        // to the task, tagging this request; a later tap increments it again.
                        int currentRevision = mediaPickerView.revision + 1;
                        mediaPickerView.revision = currentRevision;
                        // containId is true when this item's id equals the id now playing, and the
                        // task receives it alongside the item.
                        boolean containId = Checks.equal(mediaPickerView.playingId, this.item.optString("id"));
                        bg.execute(new CarResultRunnable(mediaPickerView, containId, (JSONObject) this.item, currentRevision));
                    }
                }
                break;
            default:

                mediaPickerView = this.owner;
                JSONObject pendingJson = this.item;
                // The confirmation text has two variants: one for items with a non-empty url and
                // one for items without.
                String message = CommonUtils.requireJsonStringLength(pendingJson, "url", "optString(...)") > 0
                        ? "保存事项后，这段内容会从记录中移除，本机保存的原内容也会删除；其他设备上的对应记录将同步移除。"
                        : "保存事项后，这段内容会从记录及其他同步设备中移除；添加设备上的原内容也可能随之删除。";
                // Cancel only closes the dialog. Confirming passes the item to DialogClickHandler
                // with action 3.
                new AlertDialog.Builder(mediaPickerView.activity).setTitle("移除这段内容").setMessage(message).setNegativeButton("取消", null).setPositiveButton("移除", new DialogClickHandler(mediaPickerView, 3, pendingJson)).show();

                break;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception propagates unchanged.
        // The declared RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
