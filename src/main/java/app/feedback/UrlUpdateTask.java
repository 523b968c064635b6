/*
 * A task posted on the panel with two kinds: one picks up a changed URL, the other tears down the
 * WebView after a failure.
 */
package app.feedback;

import app.function.Clock;

import app.util.Intrinsics;

public final class UrlUpdateTask implements Runnable {
    public final int kind;
    public final ServicePanel view;

    public UrlUpdateTask(ServicePanel view, int i) {
        this.kind = i;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ServicePanel servicePanel = this.view;
                // Kind 0 stores a new URL from the provider and rebuilds the page only when the
                // panel is ready and not failed; an unchanged URL does nothing.
                if (servicePanel.closed || Intrinsics.areEqual(servicePanel.url, ((Clock) servicePanel.settings.urlProvider).invoke())) {
                    return;
                }
                ServicePanel servicePanel2 = this.view;
                servicePanel2.url = (String) ((Clock) servicePanel2.settings.urlProvider).invoke();
                ServicePanel servicePanel3 = this.view;
                if (!servicePanel3.pageReady || servicePanel3.failed) {
                    return;
                }
                servicePanel3.loadPage();
                return;
            default:
                // Kind 1, posted by showError, destroys the WebView only if the panel is still
                // failed when the task runs.
                if (this.view.failed) {
                    this.view.destroyWebView();
                    return;
                }
                return;
        }
    }
}
