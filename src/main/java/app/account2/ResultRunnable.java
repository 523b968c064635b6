/*
 * Delivers background results from a SettingsPage back onto that page, with kind choosing the
 * branch. Kind 0 handles a fetched DownloadPrompt: it clears the downloading flag, rebuilds the
 * page, then shows either the prompt's own confirm dialog or a fixed failure dialog. Any other
 * kind reports a failed save. Both branches stop early once the page is closed.
 */
package app.account2;

import android.widget.Toast;

import app.account.DownloadPrompt;
import app.main.DeferredAction;
import app.audio.ValueFactory;
import app.core.Result;

import cn.elrotro.tie.MainActivity;

public final class ResultRunnable implements Runnable {
    /**
     * Branch selector: 0 for the prompt result, any other value for the save result;
     * TaskRunnable's case 0 posts this with 1.
     */
    public final int kind;
    public final SettingsPage owner;
    public final Object value;

    public ResultRunnable(SettingsPage settingsPage, Object result, int i) {
        this.kind = i;
        this.owner = settingsPage;
        this.value = result;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                SettingsPage settingsPage = owner;
                // Checked first so a page closed while the work was running is left untouched.
                if (settingsPage.closed) return;
                settingsPage.downloading = false;
                settingsPage.rebuildPage();

                Throwable res = Result.exceptionOrNull(value);

                if (res == null) {
                    DownloadPrompt promptItem = (DownloadPrompt) value;
                    String titleStr = promptItem.title;
                    String msgStr = promptItem.message;
                    String cancelStr = promptItem.cancel;
                    String posBtnStr = promptItem.confirm;

                    // Confirming the dialog runs DeferredAction kind 23 with the same prompt
                    // object.
                    DeferredAction confirmAction = new DeferredAction(settingsPage, 23, promptItem);
                    settingsPage.showConfirmDialog(confirmAction, titleStr, msgStr, cancelStr, posBtnStr);
                } else {
                    ValueFactory lambda = new ValueFactory(0);
                    settingsPage.showConfirmDialog(lambda, "获取失败", "暂时无法获取官网版本信息，请检查网络后重试。", null, "确定");
                }
                return;
            default:
                SettingsPage settingsPage2 = owner;
                if (settingsPage2.closed) return;

                Throwable err = Result.exceptionOrNull(value);
                // A successful save changes nothing here; only a failure shows the exception
                // message, or a default text, in a long toast (duration 1) and then rebuilds.
                if (err != null) {
                    MainActivity activity = (MainActivity) settingsPage2.host.activity;
                    String errMsg = err.getMessage();

                    Toast.makeText(activity, errMsg == null ? "无法保存设置，请重试" : errMsg, 1).show();
                    settingsPage2.rebuildPage();
                }
                return;
        }
    }
}
