/*
 * Runs one system media request at a time for MainActivity: a camera capture into a cache file, a
 * photo or video library pick, a single document pick, or a microphone permission prompt. Each
 * media start method first claims the single pendingCallback slot, and launchIntent then starts
 * the system activity. MainActivity hands the answer to handleResult, which copies the files on
 * the worker and ends in deliver, which frees the slot and the temp file. The permission prompt
 * keeps its own callback slot, and close empties both slots.
 */
package app.picker2;

import app.main.MultiActionCallback;
import app.main.ThunkSupplier;

import app.dialogs.CancelListener;
import app.contract.IntentBuilder;
import app.settings.SettingsOpenListener;

import contracts.Aliases;
import contracts.MultiSelectPicker;
import contracts.PhotoSource;
import contracts.PickerSource;

import requests.PickerOptions;

import kotlin.Result.Failure;
import app.core.Result;

import app.function.Callback;

import app.collect.Lists;
import app.internal.CompatHelper;
import app.picker.PickerUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import cn.elrotro.tie.MainActivity;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class MediaPicker implements Closeable {
    public final MainActivity activity;
    public final Executor worker;
    /**
     * Set only by pickDocument. When non-null, handleResult makes one attachment of that type
     * instead of processing picked media, and deliver resets it to null.
     */
    public String attachmentType;
    /**
     * The one outstanding media request. Non-null means busy, so claim turns away any second
     * request until deliver or close clears it.
     */
    public Callback pendingCallback;
    /**
     * The waiting microphone request, kept apart from pendingCallback so a permission prompt and a
     * media pick can be open at the same time.
     */
    public Callback permissionCallback;
    /**
     * The cache file the camera writes into. deliver deletes it, and close deletes it unless
     * keepTempFile is set.
     */
    public File tempFile;
    /**
     * Once true, claim refuses every request and deliver no longer calls back; a TempFileSet
     * result is released instead.
     */
    public boolean closed = false;
    /**
     * handleResult passes this to processPickedMedia. startCapture and startImagePicker overwrite
     * it, while pickDocument leaves the last value in place.
     */
    public int imageQuality = 90;
    /**
     * Chooses where handleResult looks for the result (tempFile or the returned intent) and which
     * failure code an unavailable activity gets.
     */
    public boolean launchedCamera = false;
    /**
     * handleResult sets this so that a close during the background copy leaves the capture file
     * for the worker to read.
     */
    public boolean keepTempFile = false;

    public MediaPicker(MainActivity activity, ExecutorService executorService) {
        this.activity = activity;
        this.worker = executorService;
    }

    /**
     * Returns true and takes the slot only when the picker is open and idle. Otherwise the
     * caller's callback gets a busy failure at once, and the caller must do nothing more.
     */
    public final boolean claim(Callback callback) {
        if (this.closed || this.pendingCallback != null) {
            Object failure = PickerUtils.wrapFailure(new PickerException("busy", "\u7cfb\u7edf\u5a92\u4f53\u9009\u62e9\u5668\u4ecd\u5728\u5904\u7406\u4e2d", null));
            callback.accept(new Result(failure));
            return false;
        }
        this.pendingCallback = callback;
        return true;
    }

    /**
     * Both callbacks are cleared first, so results that arrive later reach nobody. The temp file
     * is removed only when no copy is in flight.
     */
    public final void close() {
        this.closed = true;
        this.pendingCallback = null;
        this.permissionCallback = null;
        if (this.keepTempFile) {
            return;
        }
        File file = this.tempFile;
        if (file != null) {
            file.delete();
        }
        this.tempFile = null;
    }

    /**
     * Ends a media request. The temp file and request state are cleared before the callback runs,
     * so the callback can start a new request and claim will accept it. A failure or a null result
     * reaches the callback wrapped in Result like any other value.
     */
    public final void deliver(Object capturedFileSet) {
        File file = this.tempFile;
        if (file != null) {
            file.delete();
        }
        this.tempFile = null;
        Callback callback = this.pendingCallback;
        this.pendingCallback = null;
        this.attachmentType = null;
        if (callback != null && !this.closed) {
            callback.accept(new Result(capturedFileSet));
            return;
        }
        // Nobody waits for the result any more, so its temp files are released here.
        TempFileSet tempFileSet = (TempFileSet) (capturedFileSet instanceof Failure ? null : capturedFileSet);
        if (tempFileSet != null) {
            tempFileSet.close();
        }
    }

    /**
     * Starts the request under code 7641 and turns a launch failure straight into a delivered
     * failure, which frees the slot. For example, a camera launch with no camera app gives code
     * camera_unavailable, a library pick gives others, and a null exception message is replaced by
     * a fixed text.
     */
    public final void launchIntent(Intent intent) {
        try {
            this.activity.startActivityForResult(intent, 7641);
        } catch (ActivityNotFoundException e) {
            String message = e.getMessage();
            deliver(PickerUtils.wrapFailure(new PickerException(this.launchedCamera ? "camera_unavailable" : "others", message == null ? "系统媒体选择器未能返回文件，请重试" : message, e)));
        } catch (SecurityException e) {
            String message = e.getMessage();
            deliver(PickerUtils.wrapFailure(new PickerException("permission", message == null ? "需要系统权限" : message, e)));
        }
    }

    /**
     * Creates an empty file in the cache directory, with a random UUID in its name, and shares it
     * through FileProvider as the camera's output extra. getUriForFile fails unless a provider is
     * registered under the package name plus .imagepickerprovider. Any such failure is caught and
     * delivered, which also deletes the file.
     */
    public final void startCapture(boolean video, int quality, Callback callback) {
        if (claim(callback)) {
            this.launchedCamera = true;
            this.attachmentType = null;
            this.imageQuality = quality;
            try {
                File file = new File(this.activity.getCacheDir(), "rn_image_picker_lib_temp_" + UUID.randomUUID() + "." + (video ? "mp4" : "jpg"));
                file.createNewFile();
                this.tempFile = file;
                Uri outputUri = FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".imagepickerprovider", file);
                Intent captureIntent = new Intent(video ? "android.media.action.VIDEO_CAPTURE" : "android.media.action.IMAGE_CAPTURE").putExtra("output", outputUri).addFlags(3);
                // Video capture gets extra quality and duration-limit extras. Photo capture sends
                // only the output target.
                if (video) {
                    captureIntent.putExtra("android.intent.extra.videoQuality", 1).putExtra("android.intent.extra.durationLimit", 600);
                }
                launchIntent(captureIntent);
            } catch (Exception e) {
                deliver(PickerUtils.wrapFailure(e));
            }
        }
    }

    /**
     * A selectionLimit of 1, 0 or below builds the single-item IntentBuilder picker, while 2 or
     * more goes to MultiSelectPicker with that limit. videoMode picks PickerSource.value over
     * PhotoSource.value as the options source.
     */
    public final void startImagePicker(int selectionLimit, boolean videoMode, int quality, Callback callback) {
        if (claim(callback)) {
            this.launchedCamera = false;
            this.attachmentType = null;
            this.imageQuality = quality;
            Aliases pickerSource = videoMode ? PickerSource.value : PhotoSource.value;
            PickerOptions pickerOptions = new PickerOptions();
            pickerOptions.source = pickerSource;
            Intent pickIntent = selectionLimit <= 1 ? new IntentBuilder(1).build(this.activity, pickerOptions) : new MultiSelectPicker(selectionLimit).build(this.activity, pickerOptions);
            launchIntent(pickIntent);
        }
    }

    // The names the attachment panel uses.
    public final void openCamera(boolean video, int quality, Callback callback) {
        startCapture(video, quality, callback);
    }

    public final void openLibrary(int selectionLimit, boolean videoMode, int quality, Callback callback) {
        startImagePicker(selectionLimit, videoMode, quality, callback);
    }

    /** The name the home customization studio uses. */
    public final void pickImages(int selectionLimit, boolean imagesOnly, int quality, Callback callback) {
        startImagePicker(selectionLimit, imagesOnly, quality, callback);
    }

    /**
     * Same as requestAudioPermission; the callback receives a Boolean answer.
     */
    public final void start(Callback callback) {
        requestAudioPermission(callback);
    }

    /** Answers the waiting microphone request (the rationale dialog was declined or cancelled). */
    public final void answerPermission(boolean granted) {
        Callback callback = this.permissionCallback;
        // The slot is emptied before the call, so the callback may ask for the microphone again
        // without being answered FALSE as busy.
        this.permissionCallback = null;
        if (callback != null) {
            callback.accept(granted);
        }
    }

    /**
     * The answer of the activity started under 7641, which MainActivity forwards: the worker
     * copies the captured or picked files (AppServices) and BackgroundTask 9 delivers them; a
     * cancelled pick delivers null.
     */
    public final void handleResult(int resultCode, Intent data) {
        // A result with no waiting request, for example after close, is dropped untouched.
        if (this.pendingCallback == null) {
            return;
        }
        // Any code other than RESULT_OK counts as a cancel: deliver(null) removes the temp file
        // and frees the slot.
        if (resultCode != Activity.RESULT_OK) {
            deliver(null);
            return;
        }
        List<Uri> uris = new ArrayList<>();
        if (this.launchedCamera) {
            if (this.tempFile != null) uris.add(Uri.fromFile(this.tempFile));
        } else if (data != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; clip != null && i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
            if (uris.isEmpty() && data.getData() != null) uris.add(data.getData());
        }
        // The worker gets copies of these fields, so later changes to the fields on the UI thread
        // cannot alter this run.
        String type = this.attachmentType;
        String source = this.launchedCamera ? "camera" : "library";
        int quality = this.imageQuality;
        // The capture file stays until the copy is made.
        this.keepTempFile = true;
        this.worker.execute(() -> {
            Object result;
            try {
                // An OK result with no URI, such as a missing capture file or a null intent,
                // becomes an others failure.
                if (uris.isEmpty()) throw new PickerException("others", "系统媒体选择器未能返回文件，请重试", null);
                AppServices services = new AppServices(this.activity);
                // With a document type only the first URI is used. Otherwise all URIs go through
                // processPickedMedia with the camera or library label and the quality.
                result = type != null ? services.createAttachment(uris.get(0), type) : services.processPickedMedia(uris, source, quality);
            } catch (Throwable e) {
                result = PickerUtils.wrapFailure(e);
            }
            this.activity.runOnUiThread(new adb.BackgroundTask(this, 9, result));
        });
    }

    /**
     * Answers TRUE at once when the check returns 0, even after close. It answers FALSE when the
     * picker is closed or another request is waiting. Otherwise the callback waits in
     * permissionCallback. With no rationale to show, the ThunkSupplier runs straight away; if a
     * rationale is needed, a dialog is shown whose buttons and cancel each get a listener.
     */
    public final void requestAudioPermission(Callback callback) {
        Activity activity = this.activity;
        if (CompatHelper.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") == 0) {
            callback.accept(Boolean.TRUE);
            return;
        }
        if (this.closed || this.permissionCallback != null) {
            callback.accept(Boolean.FALSE);
            return;
        }
        this.permissionCallback = callback;
        ThunkSupplier thunkSupplier = new ThunkSupplier(5, this);
        if (!activity.shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO")) {
            thunkSupplier.compute();
        } else {
            new AlertDialog.Builder(activity).setTitle("允许结绳记录音").setMessage("用于为记录加入一段声音，或将语音转换成待确认的事项草稿").setPositiveButton("允许", new SettingsOpenListener(1, thunkSupplier)).setNegativeButton("暂不", new SettingsOpenListener(2, this)).setOnCancelListener(new CancelListener(1, this)).show();
        }
    }

    /**
     * Opens the system document picker for one openable file of the given kind; only image, video
     * or audio is accepted.
     */
    public final void pickDocument(String attachmentType, MultiActionCallback callback) {
        if (claim(callback)) {
            this.launchedCamera = false;
            this.attachmentType = attachmentType;
            if (!Lists.asList(new String[]{"image", "video", "audio"}).contains(attachmentType)) {
                throw new IllegalArgumentException("不支持的附件类型");
            }
            Intent documentIntent = new Intent("android.intent.action.OPEN_DOCUMENT").addCategory("android.intent.category.OPENABLE").setType(attachmentType.concat("/*")).addFlags(1).putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
            launchIntent(documentIntent);
        }
    }
}
