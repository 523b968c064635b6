/*
 * Runs one of nine deferred callbacks, chosen by kind, for video windows, activity hint buttons,
 * the support page panel, feedback loading, shortcut counts, knot progress saves, the knot form
 * card and recording upload. The four general fields hold different types per kind, and run casts
 * them back. A caller of the kind-taking constructors must therefore pass the types that branch
 * expects, or a ClassCastException follows. Most branches first compare index with a current
 * number on the owner and do nothing on a mismatch, so results that arrive after newer work are
 * dropped.
 */
package app.bridera.tasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import app.compose.FormatUtils;
import app.drawer.EventDetailView;
import app.drawer.PopupPanel;
import app.drawer.ShortcutDrawer;
import app.feedback.FeedbackController;
import app.feedback.FeedbackMode;
import app.feedback.FeedbackState;
import app.feedback.ServicePanel;
import app.feedback.TimeoutTask;
import app.knots.KnotListPresenter;
import app.knots.KnotListSnapshot;
import app.account2.KnotFormController;
import app.collect.CollectionUtils;
import app.picker.PickerUtils;
import app.picker2.RecordingResult;
import app.timetable.Knot;
import app.timetable.WeekCard;
import app.voice.RecorderTask;
import app.voice.RecordingController;
import app.voice.ResultTask;
import app.imagecrop.ValueSlider;

import app.feedback.FeedbackItem;
import app.api.FeedbackPage;
import app.api.InviteApi;
import app.api.PageInfo;

import cn.elrotro.tie.bridera.ui.BrideRaActivity;

import java.io.Closeable;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class DeferredAction2 implements Runnable {
    /**
     * Values 0 to 7 have their own case; any other value runs the recording upload in default.
     */
    public final int kind;
    public final Object target;
    public final Object payload;
    /**
     * Mostly a generation, serial, attempt or request number compared with the owner's; cases 0
     * and 2 use it as the window key, and default passes it to the upload.
     */
    public final int index;
    public final Object owner;

    public DeferredAction2(int index, CarVideoManager owner, TextureView target, BrideRaActivity payload) {
        kind = 2;
        this.target = target;
        this.payload = payload;
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                CarVideoManager requestOwner = (CarVideoManager) owner;
                Long requestToken = (Long) this.target;
                String requestPackage = (String) this.payload;
                // The window is interrupted only while index is still in pendingRetries and the
                // P2.i_2.b checks on its stream token and app pass for the scheduled values.
                if (P2.i_2.b(requestOwner.streamTokens.get(index), requestToken)
                        && requestOwner.pendingRetries.contains(index)
                        && P2.i_2.b(requestOwner.windowApps.get(index), requestPackage)) {
                    requestOwner.interruptWindow(index, "应用启动未得到手机确认，请重试；连接不会自动强制结束手机应用");
                }
                return;
            case 1:
                BrideRaActivity brideRaActivity = (BrideRaActivity) owner;
                View view = (View) this.target;
                Integer num = (Integer) this.payload;
                // Hide the hint only while it still belongs to the same view, pane and serial.
                if (brideRaActivity.restoreButton == view
                        && P2.i_2.b(brideRaActivity.focusedPaneId, num)
                        && brideRaActivity.hintSerial == index) {
                    if (view != null) {
                        // 8 is View.GONE; the back button is hidden as well, and either view may
                        // be null.
                        view.setVisibility(8);
                    }
                    View view2 = brideRaActivity.backButton;
                    if (view2 != null) {
                        view2.setVisibility(8);
                    }
                }
                return;
            case 2:
                TextureView textureView = (TextureView) this.target;
                BrideRaActivity activity = (BrideRaActivity) this.payload;
                CarVideoManager videoManager = (CarVideoManager) owner;
                SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
                // The surface is attached only if the TextureView already has one, while the
                // transform is applied regardless.
                if (surfaceTexture != null) {
                    videoManager.attachSurface(index, surfaceTexture);
                }
                activity.applyVideoTransform(textureView, index);
                return;
            case 3:
                ServicePanel servicePanel = (ServicePanel) owner;
                TimeoutTask timeoutTask = (TimeoutTask) this.target;
                Serializable serializable = (Serializable) this.payload;
                if (servicePanel.closed || servicePanel.failed || index != servicePanel.attempt || servicePanel.pageReady) {
                    return;
                }
                // The attempt's timeout is cancelled before the result is shown, so it cannot fire
                // afterwards.
                servicePanel.removeCallbacks(timeoutTask);
                servicePanel.reloadTask = null;
                // A non-null Throwable from B2.f_2.a is reported as a network failure; otherwise
                // payload is the HTTP status.
                if (B2.f_2.a(serializable) != null) {
                    servicePanel.showError("无法连接客服页面，请检查网络后重试");
                    return;
                }
                int i = ((Number) serializable).intValue();
                // Any 2xx status marks the page ready and loads it, after which the guard above
                // ignores further results. 404 gets its own text, and for example 503 gets text
                // built around the code by FormatUtils.surround.
                if (200 <= i && i < 300) {
                    servicePanel.pageReady = true;
                    servicePanel.loadPage();
                    return;
                } else {
                    servicePanel.showError(i == 404 ? "客服页面正在准备中，请稍后再试" : FormatUtils.surround(i, "客服页面暂时不可用（HTTP ", "）"));
                    return;
                }
            case 4:
                FeedbackController feedbackController = (FeedbackController) owner;
                String str = (String) this.payload;
                if (feedbackController.isActive()) {
                    FeedbackState feedbackState = feedbackController.state;
                    // A result for an older generation is dropped without touching state.
                    if (index != feedbackController.generation) {
                        return;
                    }
                    String str2 = "请稍后重试";
                    Object obj = this.target;
                    Throwable failureCause = B2.f_2.a(obj);
                    if (failureCause == null) {
                        // On success target is either a FeedbackPage, which replaces the list and
                        // records payload as lastUser, or a single FeedbackItem to select; paging
                        // is kept when the page has none.
                        if (obj instanceof FeedbackPage) {
                            List str3 = ((FeedbackPage) obj).items;
                            feedbackState.items = str3;
                            PageInfo pagingInfo = ((FeedbackPage) obj).paging;
                            if (pagingInfo != null) {
                                feedbackState.pageInfo = pagingInfo;
                            }
                            feedbackController.lastUser = str;
                        } else {
                            feedbackState.selected = (FeedbackItem) obj;
                        }
                    } else {
                        FeedbackMode feedbackMode = feedbackController.mode;
                        FeedbackMode feedbackMode2 = FeedbackMode.WALL;
                        String message = failureCause.getMessage();
                        // In WALL mode the error goes into error instead of a dialog, with
                        // its own fallback text when the message is null.
                        if (feedbackMode == feedbackMode2) {
                            if (message == null) {
                                message = "暂时无法加载，请稍后重试";
                            }
                            feedbackState.error = message;
                        } else {
                            // Outside WALL mode a dialog shows the message, or the default in str2
                            // when it has none.
                            if (message != null) {
                                str2 = message;
                            }
                            feedbackController.showDialog("加载失败", str2, "确定", null);
                        }
                    }
                    // Both outcomes end here, clearing the loading, refreshing and showAll flags
                    // and re-rendering.
                    feedbackController.refreshed = true;
                    feedbackState.showAll = false;
                    feedbackState.refreshing = false;
                    feedbackState.loading = false;
                    feedbackController.view.render();
                    return;
                }
                return;
            case 5:
                PopupPanel popupPanel = (PopupPanel) owner;
                ShortcutDrawer shortcutDrawer = (ShortcutDrawer) this.target;
                List list2 = (List) this.payload;
                // Counts are applied only if the drawer was not opened again since scheduling and the same
                // drawer is still open.
                if (!popupPanel.closed && index == popupPanel.requestId && popupPanel.openPanel == shortcutDrawer) {
                    shortcutDrawer.setCounts(list2, false);
                }
                return;
            case 6:
                Object obj2 = this.target;
                KnotListPresenter knotListPresenter = (KnotListPresenter) obj2;
                String str4 = (String) this.payload;
                // owner is the save outcome, a kotlin.Result.Failure or the saved Knot; settings
                // refresh on success even when the presenter has closed.
                if (!(owner instanceof kotlin.Result.Failure)) {
                    knotListPresenter.settings.refresh();
                }
                if (!knotListPresenter.closed) {
                    // Input is re-enabled after success and failure alike.
                    knotListPresenter.pending = false;
                    ValueSlider valueSlider = knotListPresenter.selected;
                    if (valueSlider != null) {
                        valueSlider.setDisabled(false);
                    }
                    Throwable saveError = B2.f_2.a(owner);
                    if (saveError == null) {
                        Knot knot = (Knot) owner;
                        KnotListSnapshot snapshot = knotListPresenter.snapshot;
                        Iterable iterable = snapshot.items;
                        // A new list keeps the order and swaps in the saved knot wherever P2.i_2.b
                        // on the uuids passes; it is then published through a snapshot copy.
                        ArrayList arrayList = new ArrayList(CollectionUtils.collectionSizeOrDefault(iterable));
                        for (Knot knot2 : (Iterable<Knot>) iterable) {
                            if (P2.i_2.b(knot2.uuid, knot.uuid)) {
                                knot2 = knot;
                            }
                            arrayList.add(knot2);
                        }
                        knotListPresenter.snapshot = KnotListSnapshot.copy(snapshot, arrayList, 0, 0, null, false, false, false, null, null, 1022);
                        knotListPresenter.publish();
                        // The slider moves only for the same dialog generation and selected id.
                        // Progress is rounded half up and clamped: 42.6 gives floor(43.1) = 43,
                        // 120.2 gives 100, and -3.0 gives floor(-2.5) = -3, then 0.
                        if (index == knotListPresenter.dialogGeneration && P2.i_2.b(knotListPresenter.selectedId, str4)) {
                            ValueSlider valueSlider2 = knotListPresenter.selected;
                            if (valueSlider2 != null) {
                                valueSlider2.setValue((int) kotlin.ranges.RangesKt.coerceIn(Math.floor(knot.progress + 0.5d), 0.0d, 100.0d));
                            }
                        }
                    } else {
                        // On failure an open dialog is dismissed first, and the new alert is
                        // stored in dialog so the next failure can dismiss it too.
                        Dialog dialog = knotListPresenter.dialog;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        AlertDialog.Builder title = new AlertDialog.Builder(knotListPresenter.activity).setTitle("进度保存失败");
                        String message2 = saveError.getMessage();
                        if (message2 == null) {
                            message2 = "请稍后重试";
                        }
                        knotListPresenter.dialog = title.setMessage(message2).setPositiveButton("确定", null).show();
                    }
                }
                return;
            case 7:
                KnotFormController knotFormController = (KnotFormController) owner;
                Knot knot3 = (Knot) this.target;
                WeekCard weekCard = (WeekCard) this.payload;
                // The card changes only if the form is open, the generation matches, details were
                // not opened meanwhile and a knot arrived.
                if (!knotFormController.closed && index == knotFormController.generation && !knotFormController.detailsOpened && knot3 != null) {
                    knotFormController.currentCard = WeekCard.withKnot(weekCard, knot3);
                    EventDetailView eventDetailView = knotFormController.cardView;
                    if (eventDetailView != null) {
                        eventDetailView.updateFrom(knot3);
                    }
                }
                return;
            default:
                RecordingController recordingController = (RecordingController) owner;
                RecordingResult recordingResult = (RecordingResult) this.target;
                String str5 = (String) this.payload;
                Object failure;
                try {
                    // The upload runs on the thread running this task, with bytes from
                    // pressHandler; an inactive controller throws, and that is wrapped like any
                    // other failure.
                    if (recordingController.isActive()) {
                        failure = InviteApi.upload(recordingController.session, recordingResult.fileName, (byte[]) recordingController.pressHandler.invoke(recordingResult), index, str5, recordingController.sessionId);
                    } else {
                        throw new IllegalStateException("Check failed.");
                    }
                } catch (Throwable th) {
                    failure = PickerUtils.wrapFailure(th);
                }
                // RecorderTask kind 1 runs after a successful upload, or after any outcome once
                // the controller is inactive; a failure while active skips it.
                if (!(failure instanceof kotlin.Result.Failure) || !recordingController.isActive()) {
                    recordingController.audioWorker.execute(new RecorderTask(recordingController, recordingResult, 1));
                }
                // Whatever the outcome, it is posted to the handler as ResultTask kind 2 for this
                // index.
                recordingController.handler.post(new ResultTask(recordingController, failure, index, 2));
                return;
        }
    }

    public DeferredAction2(BrideRaActivity owner, TextView target, Integer payload, int index) {
        kind = 1;
        this.owner = owner;
        this.target = target;
        this.payload = payload;
        this.index = index;
    }

    /**
     * Takes kind from the caller with a Closeable owner; target and payload stay plain objects for
     * run to cast.
     */
    public DeferredAction2(Closeable owner, int index, Object target, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.index = index;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Takes kind from the caller; suits the kinds whose payload is a String, such as 0, 4, 6 and
     * the default branch.
     */
    public DeferredAction2(Object owner, Object target, int index, String payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
        this.index = index;
        this.payload = payload;
    }
}
