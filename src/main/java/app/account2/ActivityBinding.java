/*
 * Binds a back-press handler to the main activity. The constructor registers an EventSource with
 * the activity's back dispatcher and immediately syncs its enabled flag from flagSource. refresh
 * re-reads that flag and notifies the observer's callback. close cancels each listener registered
 * on the observer. The closed flag turns later refresh calls and repeat close calls into no-ops.
 */
package app.account2;

import app.belverix.OnBackCancellable;
import app.belverix.OnBackPressedDispatcher;
import app.function.Clock;
import app.main.MainActionTask;
import app.util.Callback;
import cn.elrotro.tie.MainActivity;
import app.imagecrop.EventSource;

import java.io.Closeable;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ActivityBinding implements Closeable {
    public final MainActivity activity;
    public final MainActionTask flagSource;
    public final MainActionTask changeSource;
    public final EventSource observer;
    public boolean closed;

    public ActivityBinding(MainActivity mainActivity, MainActionTask mainActionTask, MainActionTask mainActionTask2) {
        this.activity = mainActivity;
        this.flagSource = mainActionTask;
        this.changeSource = mainActionTask2;
        this.observer = new EventSource(this);
        ((OnBackPressedDispatcher) mainActivity.backDispatcherHolder.get()).addCallback(mainActivity, this.observer);
        // Runs once at construction so the handler's enabled state matches flagSource as soon as
        // it is registered.
        refresh();
    }

    public final void refresh() {
        if (!closed) {
            // flagSource must yield a Boolean; a null or another type fails here at the cast or
            // unboxing.
            boolean enabled = (Boolean) this.flagSource.call();
            EventSource observer = this.observer;
            observer.enabled = enabled;
            P2.g_2 onEnabledChanged = observer.callback;
            // The observer's callback is optional; with none set, only the flag changes.
            if (onEnabledChanged != null) {
                ((Clock) onEnabledChanged).call();
            }
        }
    }

    @Override
    public final void close() {
        if (!closed) {
            closed = true;
            for (OnBackCancellable cancel : (CopyOnWriteArrayList<OnBackCancellable>) this.observer.listeners) {
                cancel.cancel();
            }
        }
    }
}
