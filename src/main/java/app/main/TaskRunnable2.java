/*
 * Runs one of several deferred tasks chosen by kind, carrying one int that is a generation or
 * request number in most kinds. Kinds 0 and 6 through the default do work that may fail: reading
 * the bundled defaults and stored state, an API call, loading a place catalog, stopping a
 * recorder, or reading stored lists. Each catches any Throwable into a failure value and hands the
 * result back through runOnUiThread or a handler together with the same number, so the receiver
 * can tell stale results apart. Kinds 1 to 5 perform a UI step, and kinds 2, 3 and 5 compare the
 * number with the view's current generation so an outdated task does nothing.
 */
package app.main;

import app.bridera.LauncherView;

import app.account.ConsentStore;

import android.view.ViewGroup;

import cn.elrotro.tie.MainActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.Intrinsics;
import app.text.Charsets;
import app.sync.SyncState;
import app.sync.NativeSettingsStore;
import app.picker.PickerUtils;
import app.glance.support.WidgetUtils;
import app.companion.CompanionView;
import app.feedback.FeedbackView;
import app.login.WechatQrLoginPanel;
import app.invite.InviteSession;
import app.invite.InviteResultTask;
import app.api.InviteApi;
import app.account2.KnotFormController;
import app.collect.CollectionUtils;
import app.voice.RecordingController;
import app.voice.ResultTask;
import app.widget.WidgetSettingsScreen;
import app.ranges.IntRange;
import app.ranges.IntIterator;
import app.core.MemberRow;
import app.config.AppConfig;
import app.store.OaidHolder;
import app.drawer.TimetableWidget;

public final class TaskRunnable2 implements Runnable {
    public final int kind;
    public final Object target;
    /**
     * A generation or request number in most kinds; for kind 4 it is the vertical scroll offset,
     * and for kind 1 it is passed to populate.
     */
    public final int value;

    /**
     * Argument order is value first, then kind.
     */
    public TaskRunnable2(int i, int i2, Object obj) {
        this.kind = i2;
        this.target = obj;
        this.value = i;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity this$0 = (MainActivity) this.target;
                int i = this.value;
                int i2 = MainActivity.DEFAULT_VALUE;
                Object result;
                try {
                    NativeSettingsStore nativeSettingsStore = new NativeSettingsStore(this$0);
                    ConsentStore consentStore = new ConsentStore(nativeSettingsStore);
                    // Defaults come from the bundled asset; stored state is then merged over a
                    // copy of them.
                    InputStream openStream = this$0.getAssets().open("state-defaults.json");
                    Intrinsics.checkNotNullExpressionValue("open(...)", openStream);
                    InputStreamReader inputStreamReader = new InputStreamReader(openStream, Charsets.UTF_8);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
                    String readAllText;
                    try {
                        readAllText = WidgetUtils.readAllText(bufferedReader);
                    } catch (Throwable th) {
                        // close the reader while keeping the read failure as the primary error
                        PickerUtils.closeFinally(bufferedReader, th);
                        throw th;
                    }
                    // The reader is closed here on success; the failure path closes it inside the
                    // catch above.
                    bufferedReader.close();
                    JSONObject jSONObject = new JSONObject(readAllText);
                    boolean accepted = consentStore.isAccepted();
                    JSONObject settingsDefaults = jSONObject.getJSONObject("settings");
                    Intrinsics.checkNotNullExpressionValue("getJSONObject(...)", settingsDefaults);
                    Object settingsLock = new Object();
                    new JSONObject(settingsDefaults.toString());
                    // The merge works on a copy, so the parsed defaults object is never modified.
                    JSONObject settings = new JSONObject(settingsDefaults.toString());
                    String storedSettings = nativeSettingsStore.read("tie.setting.v1");
                    // With no stored settings, the defaults are used as they are.
                    if (storedSettings != null) {
                        JSONObject storedSettingsObject = new JSONObject(storedSettings);
                        // Any stored version other than 0 aborts the whole bootstrap; the outer
                        // catch turns the exception into a failure result.
                        if (storedSettingsObject.getInt("version") != 0) {
                            throw new IllegalStateException("\u8bbe\u7f6e\u6765\u81ea\u4e0d\u517c\u5bb9\u7684\u7248\u672c\uff0c\u8bf7\u66f4\u65b0\u5e94\u7528");
                        }
                        JSONObject settingsState = storedSettingsObject.getJSONObject("state");
                        Intrinsics.checkNotNullExpressionValue("getJSONObject(...)", settingsState);
                        SyncState.mergeInto(settings, settingsState);
                    }
                    JSONObject settingsSnapshot;
                    synchronized (settingsLock) {
                        // The snapshot is a separate copy, so later changes to settings do not
                        // reach the result.
                        settingsSnapshot = new JSONObject(settings.toString());
                    }
                    JSONObject userDefaults = jSONObject.getJSONObject("user");
                    Intrinsics.checkNotNullExpressionValue("getJSONObject(...)", userDefaults);
                    Object userLock = new Object();
                    new JSONObject(userDefaults.toString());
                    JSONObject user = new JSONObject(userDefaults.toString());
                    String storedUser = nativeSettingsStore.read("tie.user.v1");
                    if (storedUser != null) {
                        JSONObject storedUserObject = new JSONObject(storedUser);
                        if (storedUserObject.getInt("version") != 0) {
                            throw new IllegalStateException("\u8bbe\u7f6e\u6765\u81ea\u4e0d\u517c\u5bb9\u7684\u7248\u672c\uff0c\u8bf7\u66f4\u65b0\u5e94\u7528");
                        }
                        JSONObject userState = storedUserObject.getJSONObject("state");
                        Intrinsics.checkNotNullExpressionValue("getJSONObject(...)", userState);
                        SyncState.mergeInto(user, userState);
                    }
                    String token;
                    synchronized (userLock) {
                        // A missing or JSON-null token becomes an empty string, so the result's
                        // token is never null.
                        String string = user.has("token") && !user.isNull("token") ? user.getString("token") : null;
                        token = string == null ? "" : string;
                    }
                    result = new PrivacyBootstrap(consentStore, accepted, settingsSnapshot, token);
                } catch (Throwable e) {
                    result = PickerUtils.wrapFailure(e);
                }
                // Success or failure goes back to the UI thread with the same number i through
                // TaskRunnable kind 2.
                this$0.runOnUiThread(new TaskRunnable(this$0, i, result, 2));
                return;
            case 1:
                LauncherView.populate((LauncherView) this.target, this.value);
                return;
            case 2:
                WechatQrLoginPanel wechatQrLoginPanel = (WechatQrLoginPanel) this.target;
                int i3 = this.value;
                // Re-enables refresh only if the panel is not cancelled and no newer attempt has
                // started, e.g. value 2 against attempt 3 is ignored.
                if (!wechatQrLoginPanel.cancelled && i3 == wechatQrLoginPanel.attempt) {
                    wechatQrLoginPanel.refreshButton.setEnabled(true);
                }
                return;
            case 3:
                int i4 = this.value;
                CompanionView companionView = (CompanionView) this.target;
                // Stops playback only if no newer attach happened since the task was posted and
                // the view is still detached.
                if (i4 == companionView.attachGeneration && !companionView.isAttachedToWindow()) {
                    companionView.stopPlayback(false);
                }
                return;
            case 4:
                FeedbackView feedbackView = (FeedbackView) this.target;
                int i5 = this.value;
                // Scrolls to the stored y offset, keeping x at 0.
                feedbackView.scroll.scrollTo(0, i5);
                return;
            case 5:
                int i6 = this.value;
                TimetableWidget timetableWidget = (TimetableWidget) this.target;
                // Redraws only if the selection generation has not moved on since the task was
                // posted.
                if (i6 == timetableWidget.selectionGeneration) {
                    timetableWidget.redrawSelection();
                }
                return;
            case 6:
                InviteSession inviteSession = (InviteSession) this.target;
                int i7 = this.value;
                Object claimResult;
                try {
                    if (!inviteSession.isActive()) {
                        // An inactive session fails at once, and that failure is handed back like
                        // any other error.
                        throw new IllegalStateException("Check failed.");
                    }
                    InviteApi inviteApi = inviteSession.api;
                    String authToken = inviteSession.userId;
                    // Claims the reward for the milestone given by value.
                    claimResult = inviteApi.call(new JSONObject().put("milestone", i7), "claimReward", authToken);
                } catch (Throwable e1) {
                    claimResult = PickerUtils.wrapFailure(e1);
                }
                inviteSession.activity.runOnUiThread(new InviteResultTask(inviteSession, claimResult, 1));
                return;
            case 7:
                KnotFormController knotFormController = (KnotFormController) this.target;
                int i8 = this.value;
                Object placesResult;
                try {
                    JSONArray jsonArray = knotFormController.services.places.getPlaceCatalog().getJSONArray("places");
                    // Each place is copied by serializing and reparsing it over indices 0 until
                    // the array length; an empty array gives an empty list.
                    IntRange range = app.ranges.RangesKt.until(0, jsonArray.length());
                    int size = CollectionUtils.collectionSizeOrDefault(range);
                    ArrayList list = new ArrayList<>(size);
                    // The list becomes the result before it is filled; if an element throws, the
                    // catch replaces it with a failure value.
                    placesResult = list;
                    Iterator iterator = range.iterator();
                    while (((IntIterator) iterator).hasNext) {
                        String s = jsonArray.getJSONObject(((IntIterator) iterator).nextInt()).toString();
                        list.add(new JSONObject(s));
                    }
                } catch (Throwable e1) {
                    placesResult = PickerUtils.wrapFailure(e1);
                }
                knotFormController.context.activity.runOnUiThread(new TaskRunnable(knotFormController, i8, placesResult, 23));
                return;
            case 8:
                RecordingController recordingController = (RecordingController) this.target;
                int i9 = this.value;
                Object stopResult;
                try {
                    stopResult = recordingController.audioRecorder.stopRecording();
                } catch (Throwable e1) {
                    stopResult = PickerUtils.wrapFailure(e1);
                }
                // The stop result is posted through the controller's handler rather than
                // runOnUiThread.
                recordingController.handler.post(new ResultTask(recordingController, stopResult, i9, 0));
                return;
            default:
                WidgetSettingsScreen this$02 = (WidgetSettingsScreen) this.target;
                int i10 = this.value;
                Object rowsResult;
                try {
                    AppConfig appConfig = this$02.theme;
                    // The stored profile and the two stored lists are combined into one MemberRow;
                    // any read error becomes a failure result.
                    JSONObject profile = ((OaidHolder) appConfig.prefs).read();
                    ArrayList countdowns = appConfig.loadList("countdown");
                    ArrayList anniversaries = appConfig.loadList("anniversary");
                    rowsResult = new MemberRow(profile, countdowns, anniversaries);
                } catch (Throwable e1) {
                    rowsResult = PickerUtils.wrapFailure(e1);
                }
                this$02.activity.runOnUiThread(new TaskRunnable(this$02, i10, rowsResult, 28));
                return;
        }
    }

    /**
     * Second constructor taking a ViewGroup target, with value before kind as in the first.
     */
    public TaskRunnable2(int i, ViewGroup group, int i2) {
        this.kind = i2;
        this.value = i;
        this.target = group;
    }
}
