package app.account2;

import android.view.View;
import android.view.ViewGroup;

import java.io.Closeable;

/**
 * A panel shown over the page, with the action that runs once back has closed it. It counts as
 * open while not closed and its view is attached.
 */
public final class AppFooterManager implements Closeable {
    public final View panelView;
    public final O2.a_2 onClose;
    public boolean closed;

    public AppFooterManager(View panelView, O2.a_2 onClose) {
        this.panelView = panelView;
        this.onClose = onClose;
    }

    /** Takes the panel off the page; a second call does nothing. */
    @Override
    public void close() {
        if (closed) return;
        closed = true;
        if (panelView.getParent() instanceof ViewGroup) ((ViewGroup) panelView.getParent()).removeView(panelView);
    }
}
