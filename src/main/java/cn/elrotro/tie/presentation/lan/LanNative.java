/*
 * Maps numeric handles to running TransferService instances and offers static entry points that
 * take and return JSON strings, to open a service, send it requests and close it. open and call
 * hand action objects to envelope, which turns a result into a success reply and any Exception
 * into an error reply. runOpen and runCall run the registration and lookup bodies directly and let
 * exceptions propagate.
 */
package cn.elrotro.tie.presentation.lan;

import app.lan.TransferService;
import app.main.DeferredAction;
import app.overlay.DispatchTask2;

import O2.a_2;

import P2.i_2;

import X2.j_2;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public final class LanNative {
    public static final LanNative INSTANCE = new LanNative();
    private static final ConcurrentHashMap<Long, TransferService> engines = new ConcurrentHashMap<>();
    /**
     * incrementAndGet makes the first handle 1, and no handle is issued twice.
     */
    private static final AtomicLong sequence = new AtomicLong();

    private LanNative() {
    
    }

    public static Object runOpen(final String root, final String directory) throws IOException, JSONException {
        return open$lambda$0(root, directory);
    }

    public static Object runCall(final long handle, final String request) {
        return call$lambda$1(handle, request);
    }

    public static final String open(final String root, final String directory) throws JSONException {
        i_2.f("root", root);
        i_2.f("directory", directory);
        return INSTANCE.envelope(new DeferredAction(root, 18, directory));
    }

    public static final String call(final long handle, final String request) throws JSONException {
        i_2.f("request", request);
        return INSTANCE.envelope(new DispatchTask2(handle, request));
    }

    public static final void close(final long handle) {
        try {
            // Removing the service first makes later calls with this handle fail, and a repeat
            // close or an unknown handle does nothing.
            final TransferService service = engines.remove(Long.valueOf(handle));
            if (service != null) {
                service.closed = true;
                // Failures while closing either socket are not caught here, so they propagate and
                // skip the rest of the cleanup.
                service.serverSocket.close();
                service.datagramSocket.close();
                final ConcurrentHashMap.KeySetView sockets = service.activeSockets;
                i_2.e("sockets", sockets);
                // Best-effort cleanup: failures while closing are ignored.
                for (Socket socket : (ConcurrentHashMap.KeySetView<Socket, ?>) sockets) {
                    try {
                        socket.close();
                    } catch (Exception ignored) {
                    }
                }
                synchronized (service.lock) {
                    // saveState runs before any stream is closed; a failed save is ignored and
                    // closing continues.
                    try {
                        service.saveState();
                    } catch (Exception ignored) {
                    }
                    for (Closeable stream : (Collection<Closeable>) service.sourceStreams.values()) {
                        try {
                            stream.close();
                        } catch (Exception ignored) {
                        }
                    }
                    for (Closeable stream : (Collection<Closeable>) service.receivingStreams.values()) {
                        try {
                            stream.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                service.executor.shutdownNow();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private final String envelope(final a_2 action) throws JSONException {
        try {
            // A null result becomes JSONObject.NULL, so an action that returns null yields code 1
            // with "data":null.
            final JSONObject result = new JSONObject().put("code", 1).put("msg", "操作成功");
            final Object data = action.c();
            return result.put("data", (data != null) ? data : JSONObject.NULL).toString();
        }
        catch (Exception ex) {
            // Only Exception is caught, so Errors still escape. A null message falls back to the
            // fixed retry text, and error replies always carry code 42201 and null data.
            final String message = ex.getMessage();
            return new JSONObject().put("code", 42201).put("msg", (message != null) ? j_2.o0(180, message) : "传输失败，请重试").put("data", JSONObject.NULL).toString();
        }
    }

    private static final Object open$lambda$0(final String root, final String directory) throws IOException, JSONException {
        // The service is built before a handle is drawn, so a failing constructor uses up no
        // handle.
        final TransferService service = new TransferService(new File(root), directory);
        final long nextId = LanNative.sequence.incrementAndGet();
        LanNative.engines.put(nextId, service);
        return new JSONObject().put("handle", nextId);
    }

    private static final Object call$lambda$1(final long handle, final String request) {
        try {
            final TransferService service = LanNative.engines.get(handle);
            if (service == null) {
                // Reached both for handles that were never issued and for handles that are already
                // closed.
                throw new IllegalStateException("传输服务已关闭");
            }
            // Malformed request text throws JSONException here, and rethrow passes it on
            // unchanged.
            return service.handleRequest(new JSONObject(request));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The RuntimeException return type lets callers write throw rethrow(t); the method itself
        // always throws.
        throw (T) thrown;
    }
}
