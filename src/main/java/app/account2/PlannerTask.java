/*
 * UI and background steps for the settings page, chosen by kind. Kinds 0, 2 and any kind other
 * than 1 rebuild the page unless it was closed in the meantime. Kind 1 loads settings through
 * dialogHost, captures a failure as a Result failure, and posts a ResultRunnable with the outcome
 * to the UI thread.
 */
package app.account2;

import kotlin.ResultKt;
import cn.elrotro.tie.MainActivity;

public final class PlannerTask implements Runnable {
    public final int kind;
    public final SettingsPage owner;

    public PlannerTask(SettingsPage settingsPage, int i) {
        this.kind = i;
        this.owner = settingsPage;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    SettingsPage settingsPage = this.owner;
                    // The task may run after the page has closed, and a closed page is not
                    // rebuilt.
                    if (!settingsPage.closed) {
                        settingsPage.rebuildPage();
                    }
                    return;
                }
            case 1:
                {
                    SettingsPage settingsPage = this.owner;
                    Object loadSettings;
                    try {
                        // Load errors are not thrown; they travel on as a failure value for
                        // ResultRunnable to handle.
                        loadSettings = settingsPage.dialogHost.loadSettings();
                    } catch (Throwable th) {
                        loadSettings = ResultKt.createFailure(th);
                    }
                    ((MainActivity) settingsPage.host.activity).runOnUiThread(new ResultRunnable(settingsPage, loadSettings, 0));
                    return;
                }
            case 2:
                {
                    SettingsPage settingsPage = this.owner;
                    if (!settingsPage.closed) {
                        settingsPage.rebuildPage();
                    }
                    return;
                }
            default:
                {
                    SettingsPage settingsPage = this.owner;
                    if (!settingsPage.closed) {
                        settingsPage.rebuildPage();
                    }
                    return;
                }
        }
    }
}
