/*
 * Runs one connection attempt off the main thread. It connects the session to the endpoint's first
 * address and posts the success result to the main handler, then runs the session's message loop
 * on this thread. Any exception is posted back as a failure task instead, and the session is
 * closed on every exit path. Each posted task carries the generation captured at click time, so
 * the activity can tell results of a superseded attempt apart.
 */
package app.discovery;

import android.app.AlertDialog;
import android.os.Handler;
import android.widget.TextView;

import app.bridera.tasks.DeferredAction;
import app.bridera.tasks.PendingTask;
import app.collect.CollectionsKt;
import app.main.ConnectResultRunnable;
import app.remote.frame.RemoteScreenClient;

import cn.elrotro.tie.presentation.remote.RemoteDesktopActivity;

public final class ConnectTask implements Runnable {
    public final AlertDialog dialog;
    public final TextView status;
    public final boolean remember;
    public final RemoteScreenClient session;
    public final MacEndpoint target;
    public final int generation;
    public final String user;
    public final RemoteDesktopActivity activity;
    public final String rawPass;

    public ConnectTask(RemoteScreenClient session, MacEndpoint target, String user, String rawPass, RemoteDesktopActivity activity, int generation, AlertDialog dialog, boolean remember, TextView status) {
        this.session = session;
        this.target = target;
        this.user = user;
        this.rawPass = rawPass;
        this.activity = activity;
        this.generation = generation;
        this.dialog = dialog;
        this.remember = remember;
        this.status = status;
    }

    @Override
    public final void run() {
        RemoteScreenClient session = this.session;
        MacEndpoint target = this.target;
        String user = this.user;
        String rawPass = this.rawPass;
        RemoteDesktopActivity activity = this.activity;
        Handler handler = activity.mainHandler;
        int generation = this.generation;
        AlertDialog dialog = this.dialog;
        boolean remember = this.remember;
        TextView status = this.status;
        int classInit = RemoteDesktopActivity.CLASS_INIT;
        try {
            // Only the first address of the endpoint is used; no other address is tried here.
            String address = (String) CollectionsKt.first(target.addresses);
            int port = target.port;
            char[] passwordChars = rawPass.toCharArray();
            session.connect(address, port, user, passwordChars);
            // The success result is posted before the message loop starts, so the main thread
            // handles it while this thread stays in the loop.
            handler.post(new ConnectResultRunnable(generation, activity, dialog, session, remember, target, user, rawPass));
            session.runMessageLoop(new DeferredAction(generation, activity, session));
        } catch (Exception e) {
            // An exception thrown inside the message loop also lands here, after success was
            // already posted, so a failure task can follow a success for the same generation.
            handler.post(new PendingTask(generation, activity, e, dialog, status, 4));
            return;
        } finally {
            session.close();
        }
    }
}
