/*
 * Deferred work for a CompanionView, chosen by kind. Kind 0 pauses playback and the WebView when
 * the window is no longer visible but the view is still attached. Any other kind reloads the
 * companion after the catalog may have changed. It records a new catalog revision and has the
 * nearest CheckInView ancestor re-select its default category. It then clears the render key and
 * either re-sends the WebView mode or reloads the poster.
 */
package app.companion;

import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;

import app.util.Checks;

import org.json.JSONObject;

public final class RefreshTask implements Runnable {

    public final int kind;

    public final CompanionView companionView;

    public RefreshTask(CompanionView companionView, int i) {
        this.kind = i;
        this.companionView = companionView;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                CompanionView companionView = this.companionView;
                // A window visibility of 0 is View.VISIBLE, so this pause runs only while the
                // window is hidden and the view is still attached.
                if (companionView.getWindowVisibility() != 0 && companionView.isAttachedToWindow()) {
                    companionView.stopPlayback(true);
                    WebView webView = companionView.webView;
                    if (webView != null) {
                        webView.onPause();
                    }
                }
                break;
            default:
                CompanionView companionView2 = this.companionView;
                if (companionView2.isAttachedToWindow()) {
                    String str = companionView2.revision;
                    CompanionCatalog companionCatalog = CompanionCatalog.INSTANCE;
                    JSONObject catalog = CompanionCatalog.catalog;
                    // A missing catalog is compared as an empty revision and also stored as empty,
                    // so the compared and stored values agree on the next run.
                    if (!Checks.areEqual(str, catalog != null ? catalog.optString("revision") : "")) {
                        JSONObject latestCatalog = CompanionCatalog.catalog;
                        String revision = latestCatalog != null ? latestCatalog.optString("revision") : null;
                        if (revision == null) {
                            revision = "";
                        }
                        companionView2.revision = revision;
                        ViewParent parent = companionView2.getParent();
                        // The loop climbs through parents until it finds a CheckInView or leaves
                        // the view tree. Without such an ancestor, nothing is re-selected.
                        while (true) {
                            if (!(parent instanceof View)) {
                                break;
                            }
                            View view = (View) parent;
                            if (view instanceof CheckInView) {
                                ((CheckInView) view).selectDefaultCategory();
                                break;
                            } else {
                                parent = view.getParent();
                            }
                        }
                    }
                    // The last media key is cleared, so the page gets the media again, whether or not the revision changed.
                    companionView2.lastRenderKey = "";
                    if (companionView2.webView != null) {
                        companionView2.updateMode(companionView2.mode);
                    } else {
                        companionView2.poster = companionView2.loadPoster(companionView2.role);
                        companionView2.invalidate();
                    }
                }
                break;
        }
    }
}
