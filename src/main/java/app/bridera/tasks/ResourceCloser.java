/*
 * Tears down a set of connection resources in a fixed order: the command session, then the
 * transport connection, the ADB connection and each WindowSession in handlers. Last, it removes
 * callback from the owner's main handler.
 */
package app.bridera.tasks;

import app.picker.PickerUtils;
import app.main.ActionTask;

import adb.AdbConnection;
import adb.CommandSession;
import adb.WindowSession;

import app.transport.Connection;

import java.util.Collection;
import java.util.Map;

public final class ResourceCloser implements Runnable {
    public final boolean sendEof;
    public final CarVideoManager owner;
    public final Map handlers;
    public final ActionTask callback;
    public final CommandSession sink;
    public final Connection stream;
    public final AdbConnection encoder;

    public ResourceCloser(boolean sendEof, CarVideoManager owner, Map handlers, ActionTask callback, CommandSession sink, Connection stream, AdbConnection encoder) {
        this.sendEof = sendEof;
        this.owner = owner;
        this.handlers = handlers;
        this.callback = callback;
        this.sink = sink;
        this.stream = stream;
        this.encoder = encoder;
    }

    @Override
    public void run() {
        // Optionally sends a final control message before everything is closed; failures are swallowed.
        if (sendEof && sink != null) {
            try {
                sink.writeInput(new byte[]{10, 1});
            } catch (Throwable t) {
                PickerUtils.wrapFailure(t);
            }
        }
        if (sink != null) {
            // Each close has its own try, so one failing resource does not stop the rest; the
            // wrapped failure is discarded.
            try {
                sink.close();
            } catch (Throwable t) {
                PickerUtils.wrapFailure(t);
            }
        }
        if (stream != null) {
            try {
                stream.close();
            } catch (Throwable t) {
                PickerUtils.wrapFailure(t);
            }
        }
        if (encoder != null) {
            try {
                encoder.close();
            } catch (Throwable t) {
                PickerUtils.wrapFailure(t);
            }
        }
        // handlers itself must be non-null, since its values are iterated without a check; a null
        // sink, stream or encoder is skipped.
        for (WindowSession handler : (Collection<WindowSession>) handlers.values()) {
            try {
                handler.close();
            } catch (Throwable t) {
                PickerUtils.wrapFailure(t);
            }
        }
        // The callback is removed after all closes, even when some of them failed.
        owner.mainHandler.removeCallbacks(callback);
    }
}
