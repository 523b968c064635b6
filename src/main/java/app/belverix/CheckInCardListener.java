package app.belverix;

import android.window.BackEvent;

import app.imagecrop.EventSource;

import java.util.function.Consumer;

/**
 * The dispatcher's back-gesture handlers on API 34: kind 0 (started) makes the newest enabled entry the
 * one the gesture goes to; kind 1 (progressed) has nothing to pass on, as the entries take no progress.
 */
public final class CheckInCardListener implements Consumer<BackEvent> {
    public final OnBackPressedDispatcher dispatcher;
    public final int kind;

    public CheckInCardListener(OnBackPressedDispatcher dispatcher, int kind) {
        this.dispatcher = dispatcher;
        this.kind = kind;
    }

    @Override
    public void accept(BackEvent event) {
        if (kind != 0) return;
        EventSource newest = null;
        for (Object entry : dispatcher.callbacks) {
            if (((EventSource) entry).enabled) newest = (EventSource) entry;
        }
        dispatcher.activeEntry = newest;
    }
}
