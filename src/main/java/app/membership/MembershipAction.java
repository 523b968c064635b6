/*
 * A bound no-argument action whose kind selects one of ten behaviours on its receiver. Kind 0
 * manages a MembershipPresenter's subscription, and kinds 1–7 drive a RecordingController through
 * reset, start, release, stop, processing, finishing and draft confirmation. Kind 8 starts an
 * image pick for a WidgetSettingsScreen, and any other kind saves that screen's settings. Each
 * branch checks its receiver's active or closed flags and busy state before acting. When those
 * checks fail, the call returns without effect. Flags are set before work goes to a worker or
 * handler, so the UI shows the pending state at once.
 */
package app.membership;

import app.function.Clock;
import app.collect.TaggedLambda;
import app.main.DeferredAction;
import app.main.TaskRunnable;
import app.api.DraftResult;
import app.api.RecordingInfo;
import app.picker.PickerUtils;
import app.picker2.RecordingResult;
import app.settings.SettingsOpenListener;
import app.state2.ThemeDraft;
import app.timetable.ScheduleCatalog;
import app.util.BoundReference;
import app.voice.RecordPhase;
import app.voice.RecordingController;
import app.voice.RecorderTask;
import app.voice.SessionState;
import app.voice.SwitchAction;
import app.voice.VoiceTask;
import app.widget.WidgetSettingsScreen;
import app.internal.CompatHelper;
import app.audio.ValueFactory;

import B2.j_2;

import android.app.AlertDialog;
import android.app.Dialog;

import org.json.JSONObject;

public final class MembershipAction extends BoundReference implements Clock {
    public final int kind;

    /**
     * arity, receiver, owner, name, signature and both flag values go to BoundReference unchanged;
     * only kind picks the branch in call. MembershipPresenter builds this with kind 0 for
     * manageSubscription.
     */
    public MembershipAction(int arity, Object receiver, Class owner, String name, String signature, int flags, int extraFlags, int kind) {
        super(arity, receiver, owner, name, signature, flags, extraFlags);
        this.kind = kind;
    }

    /** The name ring's next step, compute, is the Kotlin reference base's reflection lookup: go to call instead. */
    @Override
    public final Object execute() {
        return call();
    }

    @Override // app.callback.Clock
    public final Object call() {
        try {
            switch (this.kind) {
                case 0: {
                    MembershipPresenter membershipPresenter = (MembershipPresenter) this.receiver;
                    MembershipState membershipState = membershipPresenter.state;
                    JSONObject subscription = membershipState.subscription;
                    // Does nothing when there is no subscription, when the presenter is inactive,
                    // or while a cancellation is already in progress.
                    if (subscription != null && membershipPresenter.isActive() && !membershipState.cancelling) {
                        // For subscriptions whose channel matches this fixed value, a fixed
                        // external subscriptions address goes to uiDispatcher instead of showing
                        // the dialog. A failure there goes to PickerUtils.wrapFailure and does not
                        // propagate.
                        if (P2.i_2.b(subscription.optString("channel"), "apple")) {
                            try {
                                membershipPresenter.uiDispatcher.invoke("https://apps.apple.com/account/subscriptions");
                            } catch (Throwable th) {
                                PickerUtils.wrapFailure(th);
                            }
                        } else {
                            // Only one presenter dialog is kept. An earlier one is dismissed
                            // first, and the confirmation is then stored in currentDialog, the
                            // same field that showDialog and close use.
                            Dialog dialog = membershipPresenter.currentDialog;
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // The negative button has no listener and only closes the dialog. The
                            // positive button runs SettingsOpenListener kind 11 on the presenter.
                            AlertDialog confirmDialog = new AlertDialog.Builder(membershipPresenter.activity).setTitle("停止自动续费").setMessage("取消后当前权益仍可使用至已付费周期结束。").setNegativeButton("暂不取消", null).setPositiveButton("确认取消", new SettingsOpenListener(11, membershipPresenter)).create();
                            confirmDialog.show();
                            membershipPresenter.currentDialog = confirmDialog;
                        }
                    }
                    return j_2.a;
                }
                case 1: {
                    RecordingController recordingController = (RecordingController) this.receiver;
                    SessionState sessionState = recordingController.state;
                    // Skipped while the session is busy, so an operation in flight keeps its
                    // result and draft.
                    if (recordingController.isActive() && !sessionState.isBusy()) {
                        // Setting the phase to IDLE and clearing retries, result and draft
                        // together returns the session to its starting point. refresh then redraws
                        // the panel from that state.
                        sessionState.status = RecordPhase.IDLE;
                        sessionState.retries = 0;
                        sessionState.result = null;
                        sessionState.draftJson = null;
                        recordingController.dialogPanel.refresh();
                    }
                    return j_2.a;
                }
                case 2: {
                    RecordingController recordingController = (RecordingController) this.receiver;
                    // Starting needs every guard to pass: an active controller, not paused, no
                    // pending auto-stop scheduling, not already scheduled, not busy, and phase
                    // IDLE. Any single failure makes the call a no-op.
                    if (recordingController.isActive() && !recordingController.paused && !recordingController.needsScheduling && !recordingController.scheduled && !recordingController.state.isBusy() && recordingController.state.status == RecordPhase.IDLE) {
                        // active is set before the quota checks and reset to false on each path
                        // that does not go on to record.
                        recordingController.active = true;
                        RecordingInfo formHost = recordingController.state.recordingInfo;
                        // With no recording info, or info that is not enabled, control passes to
                        // sessionMonitor instead of recording.
                        if (formHost != null && formHost.enabled) {
                            // A remaining count of zero or less blocks recording. For example,
                            // remaining 0 shows ScheduleCatalog's quota message, or the fixed
                            // fallback text when that returns null.
                            if (formHost.remaining <= 0) {
                                recordingController.active = false;
                                String quotaMessage = ScheduleCatalog.quotaMessage(formHost);
                                if (quotaMessage == null) {
                                    quotaMessage = "语音权益将在下个周期自动恢复。";
                                }
                                RecordingController.showMessage(recordingController, "暂时无法继续使用", quotaMessage, null, 28);
                            } else {
                                // paused is set before VoiceTask kind 7 goes to audioWorker, so
                                // the paused guard above rejects a second start until paused is
                                // cleared.
                                recordingController.paused = true;
                                recordingController.audioWorker.execute(new VoiceTask(recordingController, 7));
                            }
                        } else {
                            recordingController.active = false;
                            recordingController.sessionMonitor.call();
                        }
                    }
                    return j_2.a;
                }
                case 3: {
                    RecordingController recordingController = (RecordingController) this.receiver;
                    recordingController.active = false;
                    // Release always clears active, but schedules an auto-stop only when
                    // needsScheduling was set.
                    if (recordingController.needsScheduling) {
                        recordingController.scheduleAutoStop();
                    }
                    return j_2.a;
                }
                case 4: {
                    RecordingController recordingController = (RecordingController) this.receiver;
                    if (recordingController.isActive() && !recordingController.state.isBusy() && !recordingController.scheduled) {
                        // The pending timeout is removed first so it cannot fire once the upload
                        // starts. needsScheduling is cleared so a later release does not schedule
                        // an auto-stop.
                        recordingController.handler.removeCallbacks(recordingController.timeoutTask);
                        recordingController.active = false;
                        recordingController.needsScheduling = false;
                        recordingController.audioWorker.execute(new RecorderTask(recordingController, recordingController.state.uploadTask, 0));
                    }
                    return j_2.a;
                }
                case 5: {
                    RecordingController recordingController = (RecordingController) this.receiver;
                    SessionState sessionState = recordingController.state;
                    RecordingResult recordingResult = sessionState.uploadTask;
                    // Runs once per recorded result: the result needs an upload task and phase
                    // RECORDED, and ready blocks repeats.
                    if (recordingResult != null && recordingController.isActive() && !recordingController.ready && sessionState.status == RecordPhase.RECORDED) {
                        // With autoStart the recording is finished directly. Otherwise ready is
                        // set and the request counter advanced, and the new value is passed to the
                        // task; for example, requestCount 3 becomes 4 and the task carries 4.
                        if (sessionState.autoStart) {
                            recordingController.finishRecording(new ValueFactory(0));
                        } else {
                            recordingController.ready = true;
                            int requestId = recordingController.requestCount + 1;
                            recordingController.requestCount = requestId;
                            recordingController.audioWorker.execute(new TaskRunnable(recordingController, recordingResult, requestId, 27));
                        }
                    }
                    return j_2.a;
                }
                case 6: {
                    RecordingController recordingController = (RecordingController) this.receiver;
                    SessionState sessionState = recordingController.state;
                    RecordingResult recordingResult = sessionState.uploadTask;
                    if (recordingResult != null && recordingController.isActive() && !recordingController.scheduled && sessionState.status == RecordPhase.RECORDED) {
                        // scheduled is set before finishRecording, which makes kinds 2, 4 and 6
                        // refuse to act again.
                        recordingController.scheduled = true;
                        recordingController.finishRecording(new DeferredAction(recordingController, 28, recordingResult));
                    }
                    return j_2.a;
                }
                case 7: {
                    RecordingController recordingController = (RecordingController) this.receiver;
                    SessionState sessionState = recordingController.state;
                    JSONObject draft = sessionState.draftJson;
                    DraftResult carPanelController = sessionState.result;
                    // Confirming needs both a draft and a result, an active controller and a
                    // session that is not busy.
                    if (draft != null && carPanelController != null && recordingController.isActive() && !sessionState.isBusy()) {
                        String title = draft.optString("title");
                        P2.i_2.e("optString(...)", title);
                        // When the title is empty after trimming, a message is shown and the phase
                        // stays unchanged.
                        if (CompatHelper.trimWhitespace(title).length() == 0) {
                            RecordingController.showMessage(recordingController, "请补充标题", "事项标题不能为空。", null, 28);
                        } else {
                            // The draft is copied through its string form, so adding source and
                            // source_ref leaves sessionState.draftJson as it was. source_ref is
                            // the result's id.
                            JSONObject item = new JSONObject(draft.toString()).put("source", "voice_capture").put("source_ref", carPanelController.id);
                            P2.i_2.e("put(...)", item);
                            // CONFIRMING is set and drawn before the save goes to dataWorker, so
                            // the panel shows it while that work runs.
                            sessionState.status = RecordPhase.CONFIRMING;
                            recordingController.dialogPanel.refresh();
                            recordingController.dataWorker.execute(new app.account2.TaskRunnable(recordingController, 10, item));
                        }
                    }
                    return j_2.a;
                }
                case 8: {
                    WidgetSettingsScreen widgetSettingsScreen = (WidgetSettingsScreen) this.receiver;
                    if (!widgetSettingsScreen.closed) {
                        ThemeDraft themeDraft = widgetSettingsScreen.state;
                        if (!themeDraft.busy) {
                            // busy blocks repeat picks and is rendered before the picker opens.
                            themeDraft.busy = true;
                            widgetSettingsScreen.render();
                            TaggedLambda onSaved = new TaggedLambda(17, widgetSettingsScreen);
                            widgetSettingsScreen.tracker.pickImages(1, true, 80, onSaved);
                        }
                    }
                    return j_2.a;
                }
                default: {
                    WidgetSettingsScreen widgetSettingsScreen = (WidgetSettingsScreen) this.receiver;
                    ThemeDraft themeDraft = widgetSettingsScreen.state;
                    if (!widgetSettingsScreen.closed && !themeDraft.saving) {
                        // The config is copied through toString, so the save works on a snapshot
                        // that later edits to themeDraft.config cannot change.
                        JSONObject settings = new JSONObject(((JSONObject) themeDraft.config).toString());
                        // saving blocks a second save and is rendered before the save starts.
                        themeDraft.saving = true;
                        widgetSettingsScreen.render();
                        SwitchAction switchAction = new SwitchAction(widgetSettingsScreen, 1, settings);
                        // When showActiveCheckin is true, the save is passed to uiHandler wrapped
                        // in TaggedLambda 18. Otherwise it runs at once on the calling thread.
                        if (settings.optBoolean("showActiveCheckin")) {
                            widgetSettingsScreen.uiHandler.invoke(new TaggedLambda(18, switchAction));
                        } else {
                            switchAction.call();
                        }
                    }
                    return j_2.a;
                }
            }
        } catch (Throwable thrown) {
            // Any Throwable, checked ones included, leaves call through rethrow without being
            // wrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged, without wrapping them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
