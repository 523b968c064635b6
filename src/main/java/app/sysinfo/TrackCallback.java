/*
 * Forwards a result's event data, with code 107 and the shared context, to one of two dispatchers
 * chosen by kind. Kind 0 goes to ReportDispatcher with the shared session manager. Any other kind
 * goes to AppHelper with the report config.
 */
package app.sysinfo;

import android.content.Context;

import environment.AppEnvironment;
import app.widget.support.AppHelper;
import app.widget.support.ReportConfig;
import util.ResultCallback;

public final class TrackCallback implements ResultCallback {
    public final int kind;

    public TrackCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onResult(String eventName, String eventData) {
        switch (this.kind) {
            case 0:
                ReportDispatcher.dispatch((Context) AppEnvironment.contextHolder.context, 107,
                        SessionManagerHolder.instance, eventData);
                break;
            default:
                AppHelper.dispatch((Context) AppEnvironment.contextHolder.context, 107,
                        ReportConfig.config, eventData);
                break;
        }
    }
}
