/*
 * UI-side step chosen by kind. Kind 0 finishes a send: it clears the file selection, closes the
 * send dialog and shows the submitted message. Kind 1 clears the submitting flag that LanTask kind
 * 8 sets, kind 2 shows the ready-to-receive text, and kind 3 releases the native handle. Kind 4
 * and any other kind clear resolving and continue with resolveNext. PeerActionTask posts kind 2
 * through the activity's handler after a connect.
 */
package app.lan;

import android.app.Dialog;
import android.widget.TextView;

import cn.elrotro.tie.presentation.lan.LanActivity;
import cn.elrotro.tie.presentation.lan.LanNative;

import app.util.NullChecks;

import org.json.JSONArray;

public final class UiRunnable implements Runnable {
    public final int kind;

    public final LanActivity activity;

    public UiRunnable(LanActivity lanActivity, int i) {
        this.kind = i;
        this.activity = lanActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                LanActivity lanActivity = this.activity;
                int initMarker = LanActivity.INIT_MARKER;
                lanActivity.selectedFiles = new JSONArray();
                Dialog dialog = lanActivity.sendDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                // This message is one of the texts StatusTextView treats as routine and hides.
                lanActivity.showMessage("已提交文件清单，等待对方接收");
                lanActivity.refresh();
                return;
            case 1:
                LanActivity lanActivity2 = this.activity;
                lanActivity2.submitting = false;
                lanActivity2.updateSendState();
                return;
            case 2:
                LanActivity lanActivity3 = this.activity;
                TextView textView2 = lanActivity3.status;
                if (textView2 != null) {
                    textView2.setText("保持此页面打开即可接收文件");
                    return;
                } else {
                    NullChecks.throwUninitialized("status");
                    throw null;
                }
            case 3:
                LanActivity lanActivity4 = this.activity;
                long handle = lanActivity4.handle;
                // A zero handle means none is open, so close is skipped. Resetting to 0 afterwards
                // makes a second run a no-op rather than a second close of the same handle.
                if (handle != 0) {
                    LanNative.close(handle);
                }
                lanActivity4.handle = 0L;
                return;
            case 4:
                LanActivity lanActivity5 = this.activity;
                lanActivity5.resolving = false;
                LanActivity.resolveNext(lanActivity5);
                return;
            default:
                LanActivity lanActivity6 = this.activity;
                lanActivity6.resolving = false;
                LanActivity.resolveNext(lanActivity6);
                return;
        }
    }
}
