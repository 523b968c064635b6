package app.widget.support;

import environment.AppEnvironment;
import app.sysinfo.ReportDispatcher;

/** The dispatch callback that reports each event to the analytics host. */
public final class MenuItem2 implements DispatchCallback {
    public static final MenuItem2 INSTANCE = new MenuItem2();

    @Override
    public void onDispatch(Object payload, int code) {
        ReportDispatcher.dispatch(AppEnvironment.contextHolder.context, code, this, payload);
    }
}
