/*
 * Routes clicks from many screens through one listener. The kind chosen at construction decides
 * which type the target is cast to and which action runs. A kind paired with the wrong target type
 * fails with a ClassCastException only when the view is clicked. Kinds 6, 7 and 11 make the same
 * DispatchTask call, and every kind from 13 up, or below 0, takes the default branch.
 */
package app.overlay;

import android.view.View;
import android.webkit.WebView;

import cn.elrotro.tie.bridera.session.CarConnectionService;
import cn.elrotro.tie.presentation.remote.RemoteDesktopActivity;

import app.imagecrop.MediaPickerView;
import app.imagecrop.FailureCallback;
import app.imagecrop.RecorderTask;
import app.imagecrop.PreviewDialog;
import app.feedback.ServicePanel;
import app.drawer.CallbackInvoker;
import app.agreement.AgreementWebView;
import app.main.ThunkSupplier;
import app.account2.AccountAction;
import app.webview.MemoryAtlasView;
import app.webview.PageTask;

public final class ClickRouter implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickRouter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MirrorSession mirrorSession = ((MirrorView) this.target).session;
                // A mirror retry only happens while an encoder exists. The error is cleared after
                // reset and before requestFrame, and SurfaceListener likewise requests frames only
                // when errorMessage is null.
                if (mirrorSession.encoder != null) {
                    mirrorSession.reset();
                    mirrorSession.errorMessage = null;
                    mirrorSession.requestFrame();
                    mirrorSession.listener.c();
                    return;
                }
                return;
            case 1:
                ((CarConnectionService) this.target).returnToReceiver2();
                return;
            case 2:
                MediaPickerView mediaPickerView = (MediaPickerView) this.target;
                // Ignored while loading (set when a recording stops below) or paused (set when
                // capture starts below), so repeated taps cannot stop or start twice.
                if (mediaPickerView.loading || mediaPickerView.paused) {
                    return;
                }
                if (mediaPickerView.recording) {
                    mediaPickerView.mainHandler.removeCallbacks(mediaPickerView.pendingRunnable);
                    // The duration is read before the flags change and handed to the RecorderTask,
                    // which runs on the executor rather than in this click.
                    int duration = mediaPickerView.duration;
                    mediaPickerView.recording = false;
                    mediaPickerView.loading = true;
                    mediaPickerView.updateBusyState();
                    mediaPickerView.updateRecordControls();
                    mediaPickerView.refreshItems();
                    mediaPickerView.executor.execute(new RecorderTask(mediaPickerView, duration, 0));
                    return;
                }
                // paused is set before capture.start, so every click from here on is ignored until
                // other code clears it.
                mediaPickerView.paused = true;
                mediaPickerView.updateRecordControls();
                mediaPickerView.capture.start(new FailureCallback(mediaPickerView, 1));
                return;
            case 3:
                ((PreviewDialog) this.target).dismiss();
                return;
            case 4:
                ((ServicePanel) this.target).reload();
                return;
            case 5:
                ((CallbackInvoker) this.target).c();
                return;
            case 6:
                ((DispatchTask) this.target).c();
                return;
            case 7:
                ((DispatchTask) this.target).c();
                return;
            case 8:
                AgreementWebView agreementWebView = (AgreementWebView) this.target;
                if (agreementWebView.closed) {
                    return;
                }
                agreementWebView.loadPage();
                return;
            case 9:
                ((ThunkSupplier) this.target).c();
                return;
            case 10:
                RemoteDesktopActivity remoteDesktopActivity = (RemoteDesktopActivity) this.target;
                // A null toolbarPanel means no toolbar is showing, so one is shown; otherwise the
                // existing one is removed.
                if (remoteDesktopActivity.toolbarPanel == null) {
                    remoteDesktopActivity.showToolbar();
                    return;
                } else {
                    remoteDesktopActivity.removeToolbar();
                    return;
                }
            case 11:
                ((DispatchTask) this.target).c();
                return;
            case 12:
                ((AccountAction) this.target).c();
                return;
            default:
                MemoryAtlasView memoryAtlasView = (MemoryAtlasView) this.target;
                PageTask pageTask = memoryAtlasView.timeoutTask;
                if (memoryAtlasView.closed) {
                    return;
                }
                // The error text and ready flag are reset before updateContent runs, so it sees
                // the retry state.
                memoryAtlasView.errorMessage = "";
                memoryAtlasView.ready = false;
                memoryAtlasView.updateContent();
                // Removing before posting leaves exactly one copy of the timeout task pending, and
                // each retry restarts its 15000 ms window.
                memoryAtlasView.removeCallbacks(pageTask);
                memoryAtlasView.postDelayed(pageTask, 15000L);
                WebView webView = memoryAtlasView.webView;
                // With no WebView yet, loadWeb is called instead of reload;
                // memoryAtlasView.reload() then runs in both cases.
                if (webView == null) {
                    memoryAtlasView.loadWeb();
                } else {
                    webView.reload();
                }
                memoryAtlasView.reload();
                return;
        }
    }
}
