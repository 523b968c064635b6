/*
 * A Runnable with two uses, chosen by kind. Kind 0 reports a page load timeout. Any other kind
 * reloads the page when the configured version has changed. Both paths do nothing once the view is
 * closed, so a late run after closing has no effect.
 */
package app.webview;

import app.config.AppConfig;
import app.function.Clock;
import app.util.Checks;

public final class PageTask implements Runnable {

    // 0: page load timeout check; otherwise: reload when the configured version changed
    public final int kind;

    public final MemoryAtlasView view;

    public PageTask(MemoryAtlasView view, int i) {
        this.kind = i;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MemoryAtlasView view = this.view;
                // Only times out a page that is neither ready nor already showing an error, so an
                // earlier, more specific error message is not overwritten.
                if (!view.closed && !view.ready && view.errorMessage.length() == 0) {
                    view.showError("星图页面加载超时，请检查网络后重试");
                    return;
                }
                return;
            default:
                MemoryAtlasView memoryAtlasView = this.view;

                if (!memoryAtlasView.closed) {
                    AppConfig appConfig = memoryAtlasView.config;
                    String versionName = (String) ((Clock) appConfig.versionProvider).get();
                    // An unchanged version leaves the current page untouched.
                    if (!Checks.areEqual(memoryAtlasView.version, versionName)) {
                        memoryAtlasView.version = (String) ((Clock) appConfig.versionProvider).get();
                        // The request counter is bumped and any cached data, refresh flag and
                        // error are cleared before loadWeb() runs, so the new load starts from an
                        // empty loading state.
                        memoryAtlasView.requestId += 1;
                        memoryAtlasView.refreshing = false;
                        memoryAtlasView.atlasData = null;
                        memoryAtlasView.loading = true;
                        memoryAtlasView.errorMessage = "";
                        memoryAtlasView.loadWeb();
                        // reload() is only called when the view is accepting messages. Otherwise
                        // loadWeb() alone prepares the page.
                        if (memoryAtlasView.acceptingMessages) {
                            memoryAtlasView.reload();
                            return;
                        }
                        return;
                    }
                    return;
                }
        }
    }
}
