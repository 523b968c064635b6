package app.oaid;

import android.content.Context;

import app.sysinfo.ReportDispatcher;
import app.widget.support.DispatchCallback;

/** The OAID fetch's state (StateHolder keeps one): the application context; its dispatched events are reported. */
public final class Holder implements DispatchCallback {
    public Context context;

    @Override
    public void onDispatch(Object payload, int code) {
        ReportDispatcher.dispatch(context, code, this, payload);
    }
}
