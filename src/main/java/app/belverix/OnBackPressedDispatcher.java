/*
 * Keeps an ordered stack of back-press entries, newest last, and mirrors whether any of them is
 * enabled into one platform back callback on API 33 and later. Entries arrive through addCallback,
 * which binds them to a lifecycle. updateEnabledCallbacks recomputes the enabled flag after each
 * change and registers or unregisters the platform callback only when that flag flips.
 * handleBackPress picks the active entry or the newest enabled one, runs the action chosen by its
 * kind, and runs the fallback Runnable when no entry is enabled.
 */
package app.belverix;

import E.D_2;
import E.Z_2;
import E.a0_2;
import E.b0_2;
import E.c0_2;

import android.os.Build;
import android.view.Window;
import android.widget.FrameLayout;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import app.account2.ActivityBinding;
import app.imagecrop.BottomSheetDialog;
import app.imagecrop.EventSource;
import app.insets.InsetsCallback;
import app.overlay.DispatchTask;

import cn.elrotro.tie.presentation.remote.RemoteDesktopActivity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.ListIterator;

// Owns the in-app callback stack, keeps a single system `OnBackInvokedCallback`
// registered while any callback is enabled, and dispatches back presses to the
// newest enabled callback.
public final class OnBackPressedDispatcher {

    public final Runnable fallbackAction;
    /**
     * Searched from the tail, so the most recently started entry wins over older ones.
     */
    public final kotlin.collections.ArrayDeque callbacks;
    /**
     * When set, handleBackPress uses this entry without searching; handleBackPress and
     * clearEnabledEntry both reset it to null.
     */
    public EventSource activeEntry;
    /**
     * Result of the last updateEnabledCallbacks scan, compared with the new result so the platform
     * callback is touched only on a change.
     */
    public boolean enabled;
    /**
     * True while systemCallback is registered with invokedDispatcher; it prevents registering or
     * unregistering twice.
     */
    public boolean registered;
    public OnBackInvokedDispatcher invokedDispatcher;
    public OnBackInvokedCallback systemCallback;

    /**
     * @param fallbackAction run when no enabled callback handles the back press.
     */
    public OnBackPressedDispatcher(Runnable fallbackAction) {
        this.fallbackAction = fallbackAction;
        this.callbacks = new kotlin.collections.ArrayDeque();
        // OnBackInvokedCallback exists only from API 33, so on older versions this stays null and
        // updateSystemCallback returns early.
        if (Build.VERSION.SDK_INT >= 33) this.systemCallback = createSystemCallback();
    }

    /** Binds `entry` to the lifecycle of `owner`, unless that lifecycle is already destroyed. */
    public void addCallback(LifecycleOwner owner, EventSource entry) {
        Lifecycle lifecycle = owner.getLifecycle();
        // A destroyed lifecycle emits no further events, so the entry could never be enrolled; it
        // is skipped entirely.
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) return;
        LifecycleBackCallback bound = new LifecycleBackCallback(this, lifecycle, entry);
        entry.listeners.add(bound);
        updateEnabledCallbacks();
        // handleBackPress invokes the entry's stored callback right after it disables that entry.
        entry.callback = new DispatchTask(0, this, OnBackPressedDispatcher.class, "updateEnabledCallbacks", "updateEnabledCallbacks()V", 0, 0, 7);
    }

    // Clears the active entry.
    public void clearEnabledEntry() {
        if (activeEntry == null) {
            kotlin.collections.ArrayDeque callbacks = this.callbacks;
            ListIterator<EventSource> iterator = callbacks.listIterator(callbacks.size());
            EventSource last = null;
            while (iterator.hasPrevious()) {
                EventSource entry = iterator.previous();
                if (entry.enabled) {
                    last = entry;
                    break;
                }
            }
            EventSource entry2 = last;
        }
        activeEntry = null;
    }

    // Hands the back press to the active or newest enabled callback, or runs the fallback.
    public void handleBackPress() {
        // Example: with callbacks [A enabled, B disabled, C enabled] and no active entry, the
        // backward scan returns C. With only [A disabled] it finds nothing and the fallback runs.
        EventSource entry = activeEntry;
        if (entry == null) {
            kotlin.collections.ArrayDeque callbacks = this.callbacks;
            ListIterator<EventSource> iterator = callbacks.listIterator(callbacks.size());
            EventSource last = null;
            while (iterator.hasPrevious()) {
                EventSource candidate = iterator.previous();
                if (candidate.enabled) {
                    last = candidate;
                    break;
                }
            }
            entry = last;
        }
        // Cleared before dispatch, so a back press re-entered from one of the actions below starts
        // with a fresh search.
        activeEntry = null;
        if (entry != null) {
            switch (entry.kind) {
                case 0:
                    ((BottomSheetDialog) entry.payload).animateDismiss();
                    break;
                case 1:
                    ActivityBinding binding = (ActivityBinding) entry.payload;
                    // When the binding's check returns false, the entry disables itself and the
                    // press is sent again through the activity's dispatcher. There it reaches the
                    // next enabled entry or that dispatcher's fallback. refresh runs in both
                    // cases.
                    if (!((Boolean) binding.changeSource.c()).booleanValue()) {
                        entry.enabled = false;
                        P2.g_2 unregister = entry.callback;
                        if (unregister != null) ((O2.a_2) unregister).c();
                        ((OnBackPressedDispatcher) binding.activity.r.get()).handleBackPress();
                    }
                    binding.refresh();
                    break;
                default:
                    RemoteDesktopActivity remote = (RemoteDesktopActivity) entry.payload;
                    FrameLayout root = remote.rootLayout;
                    if (root == null) {
                        P2.i_2.j("root");
                        throw null;
                    }
                    Field viewCompatField = D_2.a;
                    Z_2 rootInsets = E.v_2.a(root);
                    // Order of handling for the remote screen: hide visible insets of type 8
                    // first, then close an open toolbar panel, then ask before disconnecting a
                    // live session, then drop a pending connection and restart discovery. The
                    // activity finishes only when none of these applies. Example: connected with
                    // the toolbar open, the first press removes the toolbar and the second shows
                    // the disconnect dialog.
                    if (rootInsets != null && rootInsets.a.n(8)) {
                        Window window = remote.getWindow();
                        FrameLayout overlay = remote.rootLayout;
                        if (overlay == null) {
                            P2.i_2.j("root");
                            throw null;
                        }
                        InsetsCallback insetsCallback = new InsetsCallback(overlay);
                        // The inset controller is chosen by API level: 30 and up, 26 to 29, or
                        // older.
                        int sdk = Build.VERSION.SDK_INT;
                        (sdk >= 30 ? new c0_2(window, insetsCallback)
                                : sdk >= 26 ? new b0_2(window, insetsCallback)
                                : new a0_2(window, insetsCallback)).y(8);
                    } else if (remote.toolbarPanel != null) {
                        remote.removeToolbar();
                    } else if (remote.connected) {
                        remote.showDisconnectDialog();
                    } else if (remote.connecting) {
                        remote.resetSession();
                        remote.showStatus(null);
                        remote.startDiscovery();
                    } else {
                        remote.finish();
                    }
                    break;
            }
        } else {
            fallbackAction.run();
        }
    }

    // Keeps the system callback registered exactly while at least one
    // in-app callback is enabled.
    public void updateSystemCallback(boolean isEnabled) {
        OnBackInvokedDispatcher onBackInvokedDispatcher = invokedDispatcher;
        if (onBackInvokedDispatcher == null) return;
        OnBackInvokedCallback onBackInvokedCallback = systemCallback;
        if (onBackInvokedCallback == null) return;
        TextChangeListener impl = TextChangeListener.impl;
        // Only transitions act. Enabled while unregistered registers at priority 0, disabled while
        // registered unregisters, and a repeated call with the same state returns without change.
        if (isEnabled && !registered) {
            impl.registerCallback(onBackInvokedDispatcher, 0, onBackInvokedCallback);
            registered = true;
        } else {
            if (isEnabled || !registered) return;
            impl.unregisterCallback(onBackInvokedDispatcher, onBackInvokedCallback);
            registered = false;
        }
    }

    private OnBackInvokedCallback createSystemCallback() {
        // From API 34 the callback also receives start, progress and cancel events for predictive
        // back; API 33 gets only the invoke event.
        if (Build.VERSION.SDK_INT >= 34) {
            CheckInCardListener onBackStarted = new CheckInCardListener(this, 0);
            CheckInCardListener onBackProgressed = new CheckInCardListener(this, 1);
            CityClickListener onBackInvoked = new CityClickListener(this, 0);
            CityClickListener onBackCancelled = new CityClickListener(this, 1);
            return AppPickListener.impl.createCallback(onBackStarted, onBackProgressed, onBackInvoked, onBackCancelled);
        }
        CityClickListener onBackInvoked2 = new CityClickListener(this, 2);
        return TextChangeListener.impl.createCallback(onBackInvoked2);
    }

    public void updateEnabledCallbacks() {
        boolean prevEnabled = enabled;
        boolean newEnabled = false;
        kotlin.collections.ArrayDeque callbacks = this.callbacks;
        // An empty stack always gives false. Example: [A disabled, B enabled] gives true; once B
        // is removed the scan gives false, and on API 33 and later the platform callback is
        // unregistered.
        if (callbacks.isEmpty()) {
            newEnabled = false;
        } else {
            Iterator<EventSource> it = callbacks.iterator();
            while (it.hasNext()) {
                if (it.next().enabled) {
                    newEnabled = true;
                }
            }
        }
        enabled = newEnabled;
        if (newEnabled != prevEnabled && Build.VERSION.SDK_INT >= 33) {
            updateSystemCallback(newEnabled);
        }
    }
}
