/*
 * Coordinates one voice recording session for the main activity. It owns the session state, the
 * input panel it builds from that state, a main-thread handler and three executors, and it shows
 * alert dialogs and read-only bottom sheets. Recording work is handed to the audio worker as task
 * objects. Entry points that touch the UI first check isActive, which fails once close has run or
 * once the key provider yields something other than the id captured at construction. close runs
 * only once; it tears down dialogs, posted callbacks and editor listeners, then queues a final
 * RecorderTask on the audio worker.
 */
package app.voice;

import app.main.CallbackAdapter;

import app.bridera.ActionHandler;
import app.bridera.DialogClickHandler;

import app.picker2.MediaPicker;
import app.picker2.RecordingResult;
import app.picker2.VoiceRecorder;

import app.imagecrop.BottomSheetDialog;
import app.imagecrop.ViewFactory;

import app.membership.MembershipAction;

import app.hash.TaskRunner;

import app.main.CatalogTask;
import app.main.MainActionTask;
import app.main.MainActivityTaskSupplier;
import app.main.StateConsumer;
import app.main.TaskFunction;
import app.main.TaskRunnable2;
import app.main.ValueSaver;

import app.sync.NativeSettingsStore;

import app.api.InviteApi;

import app.audio.ValueFactory;

import app.theme.ThemeTokens;


import cn.elrotro.tie.MainActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.Closeable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecordingController implements Closeable {
    public final MainActivity activity;
    public final InviteApi session;
    public final CatalogTask keyProvider;
    public final VoiceRecorder audioRecorder;
    /** Asks for the microphone permission. */
    public final MediaPicker uploader;
    public final NativeSettingsStore store;
    public final Executor audioWorker;
    public final Executor networkWorker;
    public final Executor dataWorker;
    public final TaskFunction pressHandler;
    public final StateConsumer logger;
    public final MainActivityTaskSupplier pointerSource;
    public final MainActionTask sessionMonitor;
    public final MainActionTask uploadMonitor;
    public final ValueSaver resultSink;
    /**
     * Built from TimeSource.CURRENT_TIME; scheduleAutoStop treats its value as milliseconds when
     * subtracting startTime.
     */
    public final O2.a_2 clock;
    public final O2.a_2 cache;
    public final String sessionId;
    public final SessionState state;
    public final Handler handler;
    public final VoiceInputPanel dialogPanel;
    public final TaskRunner timeoutTask;
    public final VoiceTask dismissTask;
    /**
     * Incremented by finishRecording on each stop request.
     */
    public int requestCount;
    /**
     * needsScheduling and scheduled gate scheduleAutoStop: a run sets scheduled and clears
     * needsScheduling, so it cannot run again until they are reset.
     */
    public boolean needsScheduling;
    public boolean scheduled;
    public long startTime;
    /**
     * The one alert dialog kept at a time; showDialog dismisses it before replacing it, and close
     * dismisses and nulls it.
     */
    public AlertDialog dialog;
    public int attempts;
    public boolean ready;
    public boolean enabled;
    public boolean paused;
    /**
     * Volatile, so the writes made in close are seen by other threads without locking.
     */
    public volatile boolean closed;
    public volatile boolean active;

    public RecordingController(MainActivity activity, InviteApi session, CatalogTask keyProvider, VoiceRecorder audioRecorder, MediaPicker uploader, NativeSettingsStore store, ExecutorService audioWorker, ExecutorService networkWorker, ExecutorService dataWorker, TaskFunction pressHandler, StateConsumer logger, MainActionTask screenshotRef, MainActivityTaskSupplier pointerSource, MainActionTask sessionMonitor, MainActionTask uploadMonitor, ValueSaver resultSink) throws JSONException {
        TimeSource currentTime = TimeSource.CURRENT_TIME;
        ValueFactory cacheFactory = new ValueFactory(15);
        P2.i_2.f("audioWorker", audioWorker);
        P2.i_2.f("networkWorker", networkWorker);
        P2.i_2.f("dataWorker", dataWorker);
		
        this.activity = activity;
        this.session = session;
        this.keyProvider = keyProvider;
        this.audioRecorder = audioRecorder;
        this.uploader = uploader;
        this.store = store;
        this.audioWorker = audioWorker;
        this.networkWorker = networkWorker;
        this.dataWorker = dataWorker;
        this.pressHandler = pressHandler;
        this.logger = logger;
        this.pointerSource = pointerSource;
        this.sessionMonitor = sessionMonitor;
        this.uploadMonitor = uploadMonitor;
        this.resultSink = resultSink;
        this.clock = currentTime;
        this.cache = cacheFactory;
		
        // The session id is read once here, and isActive compares the provider's later values
        // against it.
        this.sessionId = (String) keyProvider.c();
        SessionState initial = new SessionState();
		
        // A fresh session starts IDLE and allowed to record.
        initial.canRecord = true;
        initial.status = RecordPhase.IDLE;
        this.state = initial;
        // The handler posts to the main looper, and close removes timeoutTask and dismissTask from
        // it.
        this.handler = new Handler(Looper.getMainLooper());
		
        // The panel gets the shared state, plus callback objects naming this controller's press,
        // release, cancelRecording, togglePreview, upload, edit, recurrence, toggleDay, confirm,
        // again and details methods, and sessionMonitor.
        this.dialogPanel = new VoiceInputPanel(activity, this.state, screenshotRef, new MembershipAction(0, this, RecordingController.class, "press", "press()V", 0, 0, 2), new MembershipAction(0, this, RecordingController.class, "release", "release()V", 0, 0, 3), new MembershipAction(0, this, RecordingController.class, "cancelRecording", "cancelRecording()V", 0, 0, 4), new MembershipAction(0, this, RecordingController.class, "togglePreview", "togglePreview()V", 0, 0, 5), new MembershipAction(0, this, RecordingController.class, "upload", "upload()V", 0, 0, 6), new ActionHandler(2, this, RecordingController.class, "edit", "edit(Ljava/lang/String;Ljava/lang/String;)V", 0, 0, 5), new CallbackAdapter(1, this, RecordingController.class, "recurrence", "recurrence(Ljava/lang/String;)V", 0, 0, 26), new CallbackAdapter(1, this, RecordingController.class, "toggleDay", "toggleDay(I)V", 0, 0, 27), new MembershipAction(0, this, RecordingController.class, "confirm", "confirm()V", 0, 0, 7), new MembershipAction(0, this, RecordingController.class, "again", "again()V", 0, 0, 1), sessionMonitor, new CallbackAdapter(1, this, RecordingController.class, "details", "details(Ljava/lang/String;)V", 0, 0, 25));
		
        // These two runnables are the ones close removes from the handler.
        this.timeoutTask = new TaskRunner(17, this);
        this.dismissTask = new VoiceTask(this, 6);
    }

    // Default-argument variant: mask bit 8 drops the confirm action, mask bit 4 picks the plain confirm label.
    public static void showDialogDefault(RecordingController controller, String title, String message, MainActivityTaskSupplier onConfirm, int mask) {
        // For example, mask 12 sets both bits, so onConfirm becomes null and the plain label is
        // used; mask 0 keeps onConfirm and uses the other label.
        controller.showDialog((mask & 8) != 0 ? null : onConfirm, title, message, (mask & 4) != 0 ? "确定" : "查看首页", null);
    }

    /** Default-argument forms the helpers call: the same masks as showDialogDefault. */
    public static void showMessage(RecordingController controller, String title, String message, O2.a_2 onConfirm, int mask) {
        controller.showDialog((mask & 8) != 0 ? null : onConfirm, title, message, (mask & 4) != 0 ? "确定" : "查看首页", null);
    }

    /**
     * Same as showMessage, with the same mask rules.
     */
    public static void showError(RecordingController controller, String title, String message, O2.a_2 onConfirm, int mask) {
        showMessage(controller, title, message, onConfirm, mask);
    }

    public static void showResult(RecordingController controller, String title, String message, O2.a_2 onConfirm, int mask) {
        showMessage(controller, title, message, onConfirm, mask);
    }

    // The panel's actions under the names the wiring gives them; each runs its bound reference.
    public final void press() { dialogPanel.titleStyle.c(); }

    public final void release() { dialogPanel.bodyStyle.c(); }

    public final void cancelRecording() { dialogPanel.captionStyle.c(); }

    public final void togglePreview() { dialogPanel.subtitleStyle.c(); }

    public final void upload() { dialogPanel.labelStyle.c(); }

    public final void confirm() { dialogPanel.hintStyle.c(); }

    public final void again() { dialogPanel.buttonStyle.c(); }

    /**
     * edit, recurrence, toggleDay and details pass their arguments unchanged to the panel's
     * matching handlers.
     */
    public final void edit(String key, String value) { dialogPanel.clock.invoke(key, value); }

    public final void recurrence(String type) { dialogPanel.dayFormat.invoke(type); }

    public final void toggleDay(int day) { dialogPanel.repeatFormat.invoke(day); }

    public final void details(String kind) { dialogPanel.sheetFormat.invoke(kind); }

    public final void showDialog(O2.a_2 onConfirm, String title, String message, String positiveText, String negativeText) {
        // Nothing is shown once the controller is inactive.
        if (!this.isActive()) return;
        
        // Any dialog still open is dismissed first, so at most one is kept.
        Dialog currentDialog = this.dialog;
        if (currentDialog != null) {
            currentDialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        // onConfirm may be null here; it is wrapped in a DialogClickHandler for the positive
        // button.
        builder.setTitle(title).setMessage(message).setPositiveButton(positiveText, new DialogClickHandler(this, 13, onConfirm));

        // The negative button is added only for non-null text, and it has no listener, so pressing
        // it only closes the dialog.
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, null);
        }

        // show() creates and displays the dialog; the instance is kept so the next call or close
        // can dismiss it.
        this.dialog = builder.show();
    }

    @Override
    public final void close() {
        // Second and later calls return at once.
        if (this.closed) return;
        
        // closed is set first, so isActive fails for any work that checks it during teardown.
        this.closed = true;
        this.active = false;
        
        // Removing the posted runnables stops them firing on a closed controller.
        this.handler.removeCallbacks(this.timeoutTask);
        this.handler.removeCallbacks(this.dismissTask);
        
        Dialog currentDialog = this.dialog;
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        this.dialog = null;

        VoiceInputPanel panel = this.dialogPanel;
        // A destroyed panel makes ClickHandler mode 0 skip its action and makes showResult return
        // before building a sheet.
        panel.destroyed = true;
        
        BottomSheetDialog confirmSheet = panel.confirmSheet;
        if (confirmSheet != null) {
            confirmSheet.dismiss();
        }
        panel.confirmSheet = null;

        // Clearing each editor's action listener stops key actions from reaching the panel.
        Iterable editors = panel.inputs.values();
        P2.i_2.e("<get-values>(...)", editors);
        for (EditText editor : (Iterable<EditText>) editors) {
            editor.setOnEditorActionListener(null);
        }

        SessionState states = this.state;
        RecordingResult uploadTask = states.uploadTask;
        // The stored upload task goes to the RecorderTask only when the status is not UPLOADING;
        // during an upload, null is passed instead.
        RecordingResult taskToCancel = (states.status != RecordPhase.UPLOADING) ? uploadTask : null;
		
        // The remaining cleanup runs on the audio worker rather than the calling thread.
        this.audioWorker.execute(new RecorderTask(this, taskToCancel, 3));
    }

    /**
     * Builds a read-only bottom sheet. Kind "transcript" shows the recognised text, and any other
     * kind shows diagnostic JSON; "response" also uses smaller, softer text.
     */
    public final void showResult(String kind) throws JSONException {
        P2.i_2.f("kind", kind);
        if (!isActive()) return;

        SessionState store = this.state;
        
        // The transcript comes from responseJson's transcript field when it is present and not
        // JSON null, otherwise from result.transcript, otherwise from the empty string.
        String transcriptText = null;
        JSONObject responseJSON = store.responseJson;
        if (responseJSON != null) {
            Object transcriptObj = responseJSON.opt("transcript");
            if (transcriptObj == JSONObject.NULL) transcriptObj = null;
            transcriptText = (transcriptObj != null) ? transcriptObj.toString() : null;
        }
        if (transcriptText == null) {
            transcriptText = store.result != null ? store.result.transcript : "";
        }

        // The payload prefers responseJson's parsed_response, then raw_response, and falls back to
        // the empty string. Without responseJson but with a result, a new object holds
        // model_response and normalized_draft.
        JSONObject responseBody = store.responseJson;
        Object payload = "";
        if (responseBody != null) {
            Object parsedResp = responseBody.opt("parsed_response");
            if (parsedResp == JSONObject.NULL) parsedResp = null;
            if (parsedResp == null) parsedResp = responseBody.opt("raw_response");
            if (parsedResp == JSONObject.NULL) parsedResp = null;
            payload = parsedResp != null ? parsedResp : "";
        } else if (store.result != null) {
            JSONObject others = store.result.parsedJson;
            JSONObject nestedObj = new JSONObject();
            
            Object parsedResObj = (others != null) ? others.opt("parsed_response") : null;
            if (parsedResObj == JSONObject.NULL) parsedResObj = null;
            // If parsed_response is missing, raw_response is used; if that is missing too, JSON
            // null is stored so the key is still present.
            if (parsedResObj == null) {
                parsedResObj = (others != null) ? others.opt("raw_response") : null;
                if (parsedResObj == null) {
                    parsedResObj = JSONObject.NULL;
                }
            }
			
            nestedObj.put("model_response", parsedResObj);
            // JSONObject.put returns the same object, so the payload is nestedObj itself.
            payload = nestedObj.put("normalized_draft", store.result.normalizedDraft);
        }

        Object resolvedData = payload;

        VoiceInputPanel panel = this.dialogPanel;
        ViewFactory vFactory = panel.viewFactory;
        ThemeTokens themeTokens = panel.palette;
        
        // A destroyed panel gets no sheet, even though the JSON work above has already run.
        if (panel.destroyed) return;

        BottomSheetDialog previousSheet = panel.confirmSheet;
        // The previous sheet is dismissed so only one confirm sheet is open.
        if (previousSheet != null) {
            previousSheet.dismiss();
        }

        LinearLayout rootLayout = panel.createColumn();
        ScrollView scrollView = new ScrollView(panel.activity);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.addView(rootLayout);

        String hintString = "以下为本次识别的只读诊断数据，不会直接写入事项。";
        if (kind.equals("transcript")) {
            hintString = "以下为云端语音识别得到的原文，仅供核对。";
        }

        TextView hintLabel = VoiceInputPanel.createTextLabel(panel, hintString, 13.0F, themeTokens.inkSoft, 0, false, 21, 24);
        panel.addWithTopMargin(rootLayout, hintLabel, 0);

        String bgString;
        if (kind.equals("transcript")) {
            // An empty transcript shows a fixed notice instead of a blank box.
            if (transcriptText.length() == 0) {
                bgString = "本次没有返回可查看的识别文字。";
            } else {
                bgString = transcriptText;
            }
        } else {
            // JSON objects and arrays are printed with an indent of 2 spaces, and anything else
            // uses toString; an empty result is replaced by a notice.
            if (resolvedData instanceof JSONObject) {
                bgString = ((JSONObject) resolvedData).toString(2);
            } else if (resolvedData instanceof JSONArray) {
                bgString = ((JSONArray) resolvedData).toString(2);
            } else {
                bgString = resolvedData.toString();
            }
            if (bgString.length() == 0) bgString = "本次没有返回可查看的数据。";
        }

        boolean isResponseType = kind.equals("response");
        // "response" gets size 11 in soft ink, and other kinds get size 15 in normal ink.
        TextView codeLabel = VoiceInputPanel.createTextLabel(panel, bgString, isResponseType ? 11.0F : 15.0F, isResponseType ? themeTokens.inkSoft : themeTokens.ink, 0, isResponseType, isResponseType ? 18 : 24, 8);
        codeLabel.setTextIsSelectable(true);
        // 14 dp of padding is converted to pixels and applied on all four sides.
        int paddingPx = vFactory.dpToPx(14);
        codeLabel.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        codeLabel.setBackground(ViewFactory.createBoxDrawable(vFactory, themeTokens.parchmentSoft, 12, themeTokens.hairline, 8));
        panel.addWithTopMargin(rootLayout, codeLabel, 12);

        String sheetTitleText = kind.equals("transcript") ? "语音识别文字" : "识别返回数据";
        BottomSheetDialog newSheet = new BottomSheetDialog(panel.activity, themeTokens, sheetTitleText, scrollView, 0.75F);
        panel.confirmSheet = newSheet;
        // The dismiss callback clears panel.confirmSheet only while it still refers to this sheet,
        // so dismissing an older sheet after a newer one opened keeps the newer reference.
        newSheet.onDismiss = new SwitchAction(panel, 0, newSheet);
        newSheet.show();
    }

    public final void scheduleAutoStop() {
        // Runs only when active, not yet scheduled, and flagged as needing scheduling.
        if (!isActive() || this.scheduled || !this.needsScheduling) return;

        this.scheduled = true;
        this.needsScheduling = false;
        this.handler.removeCallbacks(this.timeoutTask);

        // Elapsed seconds since startTime, taken from the clock's millisecond value.
        double durationSeconds = (((Number) this.clock.c()).longValue() - this.startTime) / 1000.0;
        // The value is rounded up and clamped to 1..30. For example, 1200 ms gives 1.2, then 2;
        // 45000 ms gives 45, clamped to 30; 0 ms gives 0, raised to 1.
        int coercedDuration = kotlin.ranges.RangesKt.coerceIn((int) Math.ceil(durationSeconds), 1, 30);

        // The clamped seconds are handed to a TaskRunnable2 run on the audio worker.
        TaskRunnable2 stopTask = new TaskRunnable2(coercedDuration, 8, this);
        this.audioWorker.execute(stopTask);
    }

    public final boolean isActive() {
        // True only while the controller is not closed and the key provider still yields the id
        // captured at construction.
        return !this.closed && P2.i_2.b(this.keyProvider.c(), this.sessionId);
    }

    public final void finishRecording(O2.a_2 onFinished) {
        // Each call bumps requestCount and removes any posted dismissTask before the stop work is
        // queued.
        this.requestCount++;
        this.handler.removeCallbacks(this.dismissTask);

        SessionState sessionStates = this.state;
        // autoStart is cleared before the StopTask, which carries onFinished, is queued.
        sessionStates.autoStart = false;

        StopTask listener = new StopTask(this, onFinished, 0);
        this.audioWorker.execute(listener);
    }
}
