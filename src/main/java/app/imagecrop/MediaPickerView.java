/*
 * Shows the attachments of a draft as a vertical panel: a three-column grid of square cells for
 * images, videos and audio recordings, an add cell, and a summary line with a shield icon below.
 * The list of JSON items comes from repository.snapshot(), and refreshItems rebuilds every grid
 * cell from the items field on each call. reloadItems takes a new snapshot, redraws and
 * republishes it through itemsState. The loading, playing and recording flags are combined by
 * publishBusyState and sent to busyState. pickMedia hands the camera or library request to
 * capture, with an ActionHandler as the callback. close tears the UI down once and then queues a
 * BackgroundTask on executor.
 */
package app.imagecrop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.Closeable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONObject;

import app.util.Checks;
import app.collect.CollectionUtils;
import app.collect.Lists;
import app.hash.CommonUtils;
import app.hash.TaskRunner;
import app.overlay.LayoutChangeListener;
import app.overlay.ClickHandler;
import app.text.StringSplitter;
import app.picker.PickerUtils;
import app.widget.util.WidgetUtilsKt;
import app.picker2.MediaPicker;
import app.picker2.PickerException;
import app.picker2.VoiceRecorder;
import app.theme.ThemeTokens;
import app.account.AttachmentDraft;
import app.editor.EditorCallback;
import app.settings.SettingsOpenListener;
import app.core.Result;

/**
 * Closeable so the owner can end the panel. After close(), the closed flag stops showAlert,
 * publishBusyState, pickMedia and the redraw in reloadItems from touching the UI.
 */
public final class MediaPickerView extends LinearLayout implements Closeable {
    private static final int COLUMNS = 3;
    /**
     * Caps the draft size. The library picker is asked for at most MAX_ITEMS minus the current
     * count, and never fewer than 1. refreshItems compares against the literal 20 and prints "/20"
     * itself.
     */
    private static final int MAX_ITEMS = 20;
    /**
     * From 15 items on, the summary text gets a count prefix. For example, 16 items gives "16/20 ·
     * " before the local-storage notice.
     */
    private static final int WARNING_ITEMS = 15;
    public final Activity activity;
    /**
     * Receives a Boolean that is true while any of loading, playing or recording is set. paused is
     * not part of it.
     */
    public final EditorCallback busyState;

    /**
     * Receives a fresh repository snapshot once in the constructor and once after each redraw in
     * reloadItems.
     */
    public final EditorCallback itemsState;
    public final Executor executor;
    public final MediaPicker capture;
    public final AttachmentDraft repository;
    public final VoiceRecorder audioRecorder;
    public final boolean animateOnAdd;
    public final ViewFactory viewFactory;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** mainHandler, the activity, the theme and the draft under the names other callers use. */
    public final Handler handler = mainHandler;
    public final Activity context;
    public final ThemeTokens style;
    public final AttachmentDraft attachments;
    public final GridLayout grid;
    public final TextView summaryLabel;
    public final ThemeTokens theme;
    /**
     * Set once by close() and never cleared, so a closed panel stays inert.
     */
    public boolean closed;
    /**
     * Set by pickMedia, which refuses to start a second pick while it is true. It also disables
     * the add cell and replaces its plus icon with a spinner.
     */
    public boolean loading;
    public boolean playing;
    public boolean recording;
    public boolean paused;
    /**
     * Recording length fed to formatMinutesSeconds for the timer. cancelRecording resets it to 0.
     */
    public int duration;
    /**
     * Compared with each audio item's "id" to choose a pause or a play icon for that cell.
     */
    public String playingId;
    public int revision;
    /**
     * Items read by refreshItems through the keys url, type, id, duration_seconds, size and
     * display_name. The field is replaced wholesale by reloadItems.
     */
    public ArrayList<JSONObject> items;
    /**
     * Added to the grid in the constructor and removed again in close().
     */
    public final LayoutChangeListener layoutListener = new LayoutChangeListener(this, 1);
    /**
     * The recording views are nullable. updateRecordControls skips whichever of them is still
     * null.
     */
    public TextView timerView;
    public TextView hintView;
    public LinearLayout waveformRow;
    public FrameLayout recordButton;
    /**
     * cancelRecording removes this runnable from mainHandler's queue before it clears the
     * recording flags.
     */
    public final TaskRunner pendingRunnable = new TaskRunner(9, this);

    public BottomSheetDialog actionSheet;
    /** The recording sheet. */
    public BottomSheetDialog pickerSheet;
    /**
     * Each of these dialogs, and both sheets, is dismissed in close() when it is non-null.
     */
    public Dialog dialog;
    public Dialog progressDialog;
    public Dialog cropDialog;

    public MediaPickerView(
            Activity activity,
            ThemeTokens theme,
            AttachmentDraft repository,
            Executor executor,
            MediaPicker capture,
            VoiceRecorder audioRecorder,
            boolean animateOnAdd,
            EditorCallback itemsState,
            EditorCallback busyState
    ) {
        super(activity);
        this.activity = activity;
        this.context = activity;
        this.theme = theme;
        this.style = theme;
        this.repository = repository;
        this.attachments = repository;
        this.executor = executor;
        this.capture = capture;
        this.audioRecorder = audioRecorder;
        this.animateOnAdd = animateOnAdd;
        this.itemsState = itemsState;
        this.busyState = busyState;
        this.viewFactory = new ViewFactory(activity);
        // The snapshot must be in items before refreshItems runs below, because refreshItems
        // iterates that field.
        this.items = repository.snapshot();
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(COLUMNS);
        this.grid = grid;
        summaryLabel = ViewFactory.createTextView(viewFactory, "", 10, theme.inkMute, false, false, null, 56);
        setOrientation(LinearLayout.VERTICAL);
        setPadding(0, viewFactory.dpToPx(16), 0, 0);
        addView(grid, new LayoutParams(-1, -2));
        // Registered here and removed in close(), so the grid holds no listener after teardown.
        grid.addOnLayoutChangeListener(layoutListener);
        LinearLayout controls = new LinearLayout(activity);
        controls.setGravity(Gravity.CENTER_VERTICAL);
        SvgIconView icon = new SvgIconView(activity, "shield", theme.inkMute, 0, null, 24);
        LinearLayout.LayoutParams iconParams = new LayoutParams(viewFactory.dpToPx(13), viewFactory.dpToPx(13));
        iconParams.rightMargin = viewFactory.dpToPx(5);
        controls.addView(icon, iconParams);
        // Adds extra spacing so that each wrapped line of the summary takes 15dp. The extra amount
        // is 15dp in pixels minus the paint's own font spacing, with a multiplier of 1.
        summaryLabel.setLineSpacing((viewFactory.dpToPx(15) - summaryLabel.getPaint().getFontSpacing()), 1f);
        controls.addView(summaryLabel, new LayoutParams(0, -2, 1f));
        LinearLayout.LayoutParams controlsParams = new LayoutParams(-1, -2);
        controlsParams.topMargin = viewFactory.dpToPx(8);
        addView(controls, controlsParams);
        // The first render runs before anything is emitted. Observers then get the initial
        // snapshot and a not-busy state, so they start from known values.
        refreshItems();
        itemsState.emit(repository.snapshot());
        busyState.emit(Boolean.FALSE);
    }

    /*
     * Round icon button. Bit 0x20 of flags passes no extra color to the icon,
     * bit 0x40 gives the icon a weight of 1.9 instead of 2.4.
     */
    public static FrameLayout createIconButton(
            MediaPickerView panel,
            String iconName,
            int sizeDp,
            int tintColor,
            int background,
            int iconSizeDp,
            int flags
    ) {
        // sizeDp only sets the corner radius, not the button's size. Callers size the button
        // through its LayoutParams. For example, 36 gives a radius of 18, which rounds a 36dp
        // button fully.
        ViewFactory viewFactory = panel.viewFactory;
        // The calls here pass 64 (0x40) for play buttons, which gives a tinted icon with weight
        // 1.9. They pass 32 (0x20) for the remove button, which gives no extra color and weight
        // 2.4.
        boolean tinted = (flags & 0x20) == 0;
        float strokeWidth = (flags & 0x40) != 0 ? 1.9F : 2.4F;
        FrameLayout button = new FrameLayout(panel.activity);
        button.setBackground(ViewFactory.createBoxDrawable(viewFactory, background, sizeDp / 2, null, 12));
        button.addView(new SvgIconView(panel.activity, iconName, tintColor, strokeWidth, tinted ? Integer.valueOf(tintColor) : null), new FrameLayout.LayoutParams(viewFactory.dpToPx(iconSizeDp), viewFactory.dpToPx(iconSizeDp), Gravity.CENTER));
        return button;
    }

    public final void showAlert(String title, String message) {
        // Dialogs are skipped once closed. The single confirm button has no listener, so it only
        // dismisses the dialog.
        if (!closed) {
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("确定", null)
                    .show();
        }
    }

    public final void updateBusyState() {
        publishBusyState();
    }

    public final void publishBusyState() {
        if (!closed) {
            // paused is left out, so a paused recording alone does not count as busy.
            boolean nextBusy = loading || playing || recording;
            busyState.emit(nextBusy);
        }
    }

    @Override
    public final void close() {
        // Makes close idempotent. A second call returns before any dialog or executor work.
        if (closed) return;
        closed = true;
        // Passing null clears every pending callback and message on the main handler, including
        // pendingRunnable.
        mainHandler.removeCallbacksAndMessages(null);
        // Stops any add animation started by reloadItems, so it does not run on a detached grid.
        grid.animate().cancel();
        grid.removeOnLayoutChangeListener(layoutListener);
        if (actionSheet != null) actionSheet.dismiss();
        if (pickerSheet != null) pickerSheet.dismiss();
        if (dialog != null) dialog.dismiss();
        if (progressDialog != null) progressDialog.dismiss();
        if (cropDialog != null) cropDialog.dismiss();
        // Images sit as direct children of each cell FrameLayout, so one level of descent reaches
        // every UrlImageView to close it.
        for (int index = 0; index < grid.getChildCount(); index++) {
            View cell = grid.getChildAt(index);
            ViewGroup group = cell instanceof ViewGroup ? (ViewGroup) cell : null;
            if (group != null) {
                for (int childIndex = 0; childIndex < group.getChildCount(); childIndex++) {
                    View child = group.getChildAt(childIndex);
                    UrlImageView image = child instanceof UrlImageView ? (UrlImageView) child : null;
                    if (image != null) image.close();
                }
            }
        }
        // Queued last, after all UI teardown on the calling thread has finished.
        executor.execute(new BackgroundTask(this, 0));
    }

    /** Stops a recording without keeping it (the recording sheet was dismissed). */
    public final void stopRecording() {
        cancelRecording();
    }

    public final void cancelRecording() {
        // The runnable is dequeued first, so nothing already posted runs against the cleared
        // state.
        mainHandler.removeCallbacks(pendingRunnable);
        // Captured before the flags are reset. Without this, the background task could never tell
        // that there had been a session. The task is queued only when a recording was running or
        // paused.
        boolean hadSession = recording || paused;
        recording = false;
        paused = false;
        duration = 0;
        // Republished after recording is cleared, so observers see the panel become not busy
        // unless loading or playing is still set.
        publishBusyState();
        if (hadSession) executor.execute(new BackgroundTask(this, 2));
    }

    public final LinearLayout createContentLayout() {
        return createColumn();
    }

    public final LinearLayout createColumn() {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        return column;
    }

    /** Library (record false) or camera, a video when video is set. */
    public final void startCapture(boolean record, boolean video) {
        pickMedia(record, video);
    }

    public final void pickMedia(boolean record, boolean video) {
        // Blocks re-entry while a pick is in flight and does nothing on a closed panel.
        if (closed || loading) return;
        loading = true;
        publishBusyState();
        // Redraws so the add cell shows a spinner and becomes disabled before the picker opens.
        refreshItems();
        ActionHandler callback = new ActionHandler(this, record);
        try {
            if (record) capture.openCamera(video, 90, callback);
            else capture.openLibrary(Math.max(1, MAX_ITEMS - items.size()), false, 90, callback);
        } catch (Exception error) {
            // A synchronous throw from capture is wrapped as a failure Result. It reaches the same
            // callback as an asynchronous failure, so errors take one path.
            callback.onResult(new Result(PickerUtils.failureOf(error)));
        }
    }

    public final GradientDrawable createBackground(int radius) {
        return createCardBackground(radius);
    }

    public final GradientDrawable createCardBackground(int radius) {
        // Stroked only for the white style theme, with a 1px hairline border.
        GradientDrawable drawable = ViewFactory.createBoxDrawable(viewFactory, theme.parchmentDeep, radius, null, 12);
        if (theme.whiteStyle) {
            drawable.setStroke(1, theme.hairlineOrSurface);
        }
        return drawable;
    }

    /** Rethrows a checked exception without declaring it. */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown unchanged.
        // The RuntimeException return type lets callers write "throw rethrowUnchecked(e)" so the
        // compiler accepts the throw.
        throw (T) thrown;
    }

    public final void showError(Throwable error, String fallback) {
        showPickerError(error, fallback);
    }

    public final void showPickerError(Throwable error, String fallback) {
        // Only a PickerException carries a code. Any other error, or a code that is not
        // recognised, falls through to the generic alert.
        PickerException pickerError = error instanceof PickerException ? (PickerException) error : null;
        String code = pickerError != null ? pickerError.code : null;
        // A permission error gets a two-button dialog whose positive button goes through
        // SettingsOpenListener. The explicit closed check is needed here because this dialog does
        // not go through showAlert.
        if (Checks.areEqual(code, "permission")) {
            if (closed) return;
            new AlertDialog.Builder(activity)
                    .setTitle("需要系统权限")
                    .setMessage("请在系统设置中允许结绳记使用相机、照片或麦克风中的对应权限。")
                    .setNegativeButton("暂不", null)
                    .setPositiveButton("前往设置", new SettingsOpenListener(4, this))
                    .show();
        } else if (Checks.areEqual(code, "camera_unavailable")) {
            showAlert("相机不可用", "当前设备没有可用相机，或相机暂时被其他应用占用。");
        } else {
            String message = error.getMessage();
            // fallback becomes the title. The message is the error's own text, or a generic
            // "picker returned no file" text when getMessage() is null.
            showAlert(fallback, message != null ? message : "系统媒体选择器未能返回文件，请重试");
        }
    }

    public final void refreshItems() {
        try {
            // Every call rebuilds the grid from scratch. Old cells, and their listeners and image
            // views, are dropped, not reused.
            grid.removeAllViews();
            List<View> cells = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(items));
            for (JSONObject item : items) {
                FrameLayout cell = new FrameLayout(activity);
                cell.setBackground(createCardBackground(7));
                cell.setClipToOutline(true);
                View content;
                // An item whose url is empty or missing gets a "not on this device" placeholder in
                // place of any media view.
                if (CommonUtils.optStringLength(item, "url", "optString(...)") == 0) {
                    LinearLayout placeholder = createColumn();
                    placeholder.setBackgroundColor(theme.parchmentSoft);
                    placeholder.addView(new SvgIconView(activity, "file-question", theme.inkMute, 0, null, 24), new LayoutParams(viewFactory.dpToPx(25), viewFactory.dpToPx(25)));
                    TextView label = ViewFactory.createTextView(viewFactory, "不在本机", 11, theme.inkSoft, false, false, null, 56);
                    LinearLayout.LayoutParams labelParams = new LayoutParams(-2, -2);
                    labelParams.topMargin = viewFactory.dpToPx(4);
                    placeholder.addView(label, labelParams);
                    content = placeholder;
                } else {
                    String type = item.optString("type");
                    if (type == null) {
                        content = new View(activity);
                    } else {
                        // A type other than image, video or audio leaves a blank View as content.
                        // That includes a missing type, since optString returns an empty string
                        // for it. The cell still gets its remove button and click listener.
                        switch (type) {
                            case "image":
                                UrlImageView image = new UrlImageView(activity, executor, 512);
                                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                // getString can throw JSONException. The outer catch rethrows it
                                // unchanged through rethrowUnchecked.
                                String imageUrl = item.getString("url");
                                image.loadUrl(imageUrl);
                                content = image;
                                break;
                            case "video": {
                                LinearLayout column = createColumn();
                                column.setBackgroundColor(theme.ink);
                                FrameLayout playButton = createIconButton(this, "play", 36, Color.WHITE, Color.argb(46, 255, 255, 255), 16, 64);
                                column.addView(playButton, new LayoutParams(viewFactory.dpToPx(36), viewFactory.dpToPx(36)));
                                String duration = WidgetUtilsKt.formatMinutesSeconds(item.optDouble("duration_seconds", 0d));
                                // When no duration can be formatted, the label falls back to the
                                // plain word for "video".
                                if (duration.length() == 0) duration = "视频";
                                TextView label = ViewFactory.createTextView(viewFactory, duration, 10f, Color.argb(199, 255, 255, 255), false, true, null, 40);
                                LinearLayout.LayoutParams labelParams = new LayoutParams(-2, -2);
                                labelParams.topMargin = viewFactory.dpToPx(8);
                                column.addView(label, labelParams);
                                content = column;
                                break;
                            }
                            case "audio": {
                                LinearLayout column = createColumn();
                                column.setPadding(viewFactory.dpToPx(10), viewFactory.dpToPx(10), viewFactory.dpToPx(10), viewFactory.dpToPx(10));
                                column.setBackgroundColor(theme.parchmentDeep);
                                FrameLayout playButton = createIconButton(
                                        this,
                                        Checks.areEqual(playingId, item.optString("id")) ? "pause" : "play",
                                        34,
                                        Color.WHITE,
                                        theme.accent,
                                        15,
                                        64
                                );
                                column.addView(playButton, new LayoutParams(viewFactory.dpToPx(34), viewFactory.dpToPx(34)));
                                // Fixed decorative bar heights in dp. They do not depend on the
                                // recording's content.
                                List<Integer> bars = Lists.listOf(5, 12, 8, 17, 10, 15, 7);
                                column.addView(createWaveform(bars, 2, 3), new LayoutParams(-2, viewFactory.dpToPx(22)));
                                String duration = WidgetUtilsKt.formatMinutesSeconds(item.optDouble("duration_seconds", 0d));
                                // With no usable duration, the label shows the size with 1024 as
                                // the step. 300 gives max(1, round(0.29)), which is "1 KB". 512000
                                // gives "500 KB". 5500000 gives 5.245…, which rounds HALF_UP to
                                // one decimal as "5.2 MB". 20000000 gives 19.07, which rounds with
                                // no decimals to "19 MB".
                                if (duration.length() == 0) {
                                    double size = item.optDouble("size", 0d);
                                    duration = size < 1024.0 * 1024.0
                                            ? Math.max(1, (int) Math.floor((double) size / 1024 + 0.5)) + " KB"
                                            : CommonUtils.concatStrings(new BigDecimal(size / 1024 / 1024).setScale(size < 1024.0 * 1024.0 * 10 ? 1 : 0, RoundingMode.HALF_UP).toPlainString(), " MB");
                                }
                                TextView label = ViewFactory.createTextView(viewFactory, duration, 9f, theme.inkSoft, false, true, null, 40);
                                LinearLayout.LayoutParams labelParams = new LayoutParams(-2, -2);
                                labelParams.topMargin = viewFactory.dpToPx(3);
                                column.addView(label, labelParams);
                                content = column;
                                break;
                            }
                            default:
                                content = new View(activity);
                                break;
                        }
                    }
                }
                String type = item.optString("type");
                // Any type other than image or video, including an empty one, is announced as a
                // recording.
                String label = Checks.areEqual(type, "image") ? "图片" : Checks.areEqual(type, "video") ? "视频" : "录音";
                // The trim removes the trailing space when display_name is missing.
                content.setContentDescription(StringSplitter.trim("查看" + label + " " + item.optString("display_name")).toString());
                content.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                // The content and the remove button both get an ActionClickListener for the same
                // item. The last argument, 0 or 1, tells the two apart.
                content.setOnClickListener(new ActionClickListener(this, item, 0));
                cell.addView(content, new FrameLayout.LayoutParams(-1, -1));
                FrameLayout remove = createIconButton(this, "x", 24, Color.WHITE, Color.argb(168, 15, 15, 18), 14, 32);
                remove.setContentDescription("移除这段内容");
                remove.setOnClickListener(new ActionClickListener(this, item, 1));
                FrameLayout.LayoutParams removeParams = new FrameLayout.LayoutParams(viewFactory.dpToPx(24), viewFactory.dpToPx(24), Gravity.TOP | Gravity.END);
                removeParams.topMargin = viewFactory.dpToPx(6);
                removeParams.rightMargin = viewFactory.dpToPx(6);
                cell.addView(remove, removeParams);
                cell.addOnLayoutChangeListener(new TouchAreaExpander(remove, this, cell));
                cells.add(cell);
            }
            // The add cell exists only while there are fewer than 20 items. It is disabled while a
            // pick is loading or something is playing.
            if (items.size() < 20) {
                LinearLayout addButton = createColumn();
                addButton.setBackground(createCardBackground(7));
                addButton.setEnabled(!loading && !playing);
                addButton.setContentDescription("加入照片、视频或录音");
                if (loading) {
                    ProgressBar progress = new ProgressBar(activity);
                    progress.setIndeterminateTintList(ColorStateList.valueOf(theme.accent));
                    addButton.addView(progress, new LayoutParams(viewFactory.dpToPx(24), viewFactory.dpToPx(24)));
                } else {
                    addButton.addView(new SvgIconView(activity, "plus", theme.inkSoft, 1.6f, null, 16), new LayoutParams(viewFactory.dpToPx(29), viewFactory.dpToPx(29)));
                    TextView label = ViewFactory.createTextView(viewFactory, "添加", 11, theme.inkSoft, false, false, null, 56);
                    LinearLayout.LayoutParams labelParams = new LayoutParams(-2, -2);
                    labelParams.topMargin = viewFactory.dpToPx(8);
                    addButton.addView(label, labelParams);
                }
                addButton.setOnClickListener(new ClickHandler(addButton, 7, this));
                cells.add(addButton);
            }
            // Cells are laid out row by row. For example, position 4 goes to row 1, column 1 and
            // gets both an 8dp left margin and an 8dp top margin. Every cell starts at 96dp until
            // resizeCells adjusts it.
            int index = 0;
            for (View cell : cells) {
                int position = index++;
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(position / 3), GridLayout.spec(position % 3));
                params.width = viewFactory.dpToPx(96);
                params.height = viewFactory.dpToPx(96);
                if (position % 3 > 0) params.leftMargin = viewFactory.dpToPx(8);
                if (position >= 3) params.topMargin = viewFactory.dpToPx(8);
                grid.addView(cell, params);
            }
            // Before the first layout the width is 0, so resizeCells returns early and the 96dp
            // default stays.
            resizeCells(grid.getWidth());
            String warning = items.size() >= WARNING_ITEMS ? items.size() + "/20 · " : "";
            summaryLabel.setText(warning + "照片、视频和录音仅保存在本机");
        } catch (Throwable error) {
            // Any failure during the rebuild, checked or not, propagates unchanged to the caller.
            // The grid may then be partly filled.
            throw rethrowUnchecked(error);
        }
    }

    public final void resizeCells(int gridWidth) {
        if (gridWidth <= 0) return;
        // Converts the width to whole dp and subtracts 16 for the two 8dp gaps between the three
        // columns. For example, 1080px at density 3 gives 360 - 16 = 344dp. Dividing by 3 and
        // flooring gives 114dp, which is converted back with dpToPx.
        double available = Math.floor((double) gridWidth / getResources().getDisplayMetrics().density) - 16;
        int cell = viewFactory.dpToPx(Math.floor(available / 3));
        for (int index = 0; index < grid.getChildCount(); index++) {
            View child = grid.getChildAt(index);
            // Params are written only when the size changed. This avoids a relayout request for
            // every cell on each layout pass.
            if (child.getLayoutParams().width != cell) {
                ViewGroup.LayoutParams params = child.getLayoutParams();
                params.width = cell;
                params.height = cell;
                child.setLayoutParams(params);
            }
        }
    }

    public final void reloadItems() {
        // The old count is taken before the snapshot replaces items, so additions can be detected
        // afterwards.
        int previousCount = items.size();
        items = repository.snapshot();
        // items is updated even when closed, but no redraw or emit happens after close.
        if (closed) return;
        refreshItems();
        itemsState.emit(repository.snapshot());
        // Animates only when the count grew and animateOnAdd is set. For example, going from 3 to
        // 4 items fades the grid from 0.72 alpha and 98.5% scale back to full over 160 ms.
        if (items.size() > previousCount && animateOnAdd) {
            grid.animate().cancel();
            grid.setAlpha(0.72f);
            grid.setScaleX(0.985f);
            grid.setScaleY(0.985f);
            grid.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(160).start();
        }
    }

    public final LinearLayout createWaveform(List<Integer> heights, int widthDp, int spacingDp) {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int index = 0;
        for (Object heightObject : heights) {
            int current = index++;
            int height = ((Number) heightObject).intValue();
            View bar = new View(activity);
            // 2dp bars get a corner radius of 1, and any other width gets 2.
            bar.setBackground(ViewFactory.createBoxDrawable(viewFactory, theme.accent, widthDp == 2 ? 1 : 2, null, 12));
            LinearLayout.LayoutParams params = new LayoutParams(viewFactory.dpToPx(widthDp), viewFactory.dpToPx(height));
            // The first bar has no left margin, so the spacing only goes between bars.
            if (current > 0) params.leftMargin = viewFactory.dpToPx(spacingDp);
            row.addView(bar, params);
        }
        return row;
    }

    public final void updateRecordControls() {
        int widthDp;
        if (timerView != null) {
            String value = WidgetUtilsKt.formatMinutesSeconds(duration);
            // An empty formatted value falls back to "00:00".
            timerView.setText(value.length() == 0 ? "00:00" : value);
        }
        if (waveformRow != null) {
            waveformRow.removeAllViews();
            // While recording, the waveform shows varied bar heights. Otherwise it shows 11 flat
            // 4dp bars.
            List<Integer> heights = recording
                    ? Lists.listOf(8, 18, 12, 26, 16, 30, 12, 22, 9, 18, 8)
                    : java.util.Collections.nCopies(11, 4);
            waveformRow.addView(createWaveform(heights, 3, 5));
        }
        if (recordButton != null) {
            int background = recording ? theme.accent : theme.ink;
            recordButton.setBackground(ViewFactory.createBoxDrawable(viewFactory, background, 36, null, 12));
            recordButton.removeAllViews();
            // Disabled while loading or paused, so no tap can start or stop a recording in those
            // states.
            recordButton.setEnabled(!loading && !paused);
            recordButton.setContentDescription(recording ? "结束录音并加入" : "开始录音");
            View center = loading
                    ? new ProgressBar(activity)
                    : new View(activity);
            if (loading) {
                ((ProgressBar) center).setIndeterminateTintList(ColorStateList.valueOf(Color.WHITE));
            } else {
                // The stop shape is a 22dp square with radius 5. The idle shape is 26dp with
                // radius 13, which is half its width and so makes a circle.
                int radius = recording ? 5 : 13;
                center.setBackground(ViewFactory.createBoxDrawable(viewFactory, Color.WHITE, radius, null, 12));
            }
            widthDp = recording ? 22 : 26;
            recordButton.addView(center, new FrameLayout.LayoutParams(viewFactory.dpToPx(widthDp), viewFactory.dpToPx(widthDp), Gravity.CENTER));
        }
        // The hint follows recording: "tap to finish and add" while it runs, "tap to start
        // recording" otherwise.
        if (hintView != null) hintView.setText(recording ? "轻触结束并加入" : "轻触开始录音");
    }
}
