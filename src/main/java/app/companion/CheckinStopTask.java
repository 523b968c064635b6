package app.companion;

import kotlin.jvm.functions.Function0;

/** Ends the active check-in at now and saves it as a record with the given end reason. */
public final class CheckinStopTask implements Function0 {
    public final CheckinPresenter presenter;
    public final String status;
    public final long now;

    public CheckinStopTask(CheckinPresenter presenter, String status, long now) {
        this.presenter = presenter;
        this.status = status;
        this.now = now;
    }

    @Override
    public Object invoke() {
        return presenter.partnerBridge.finishActive(now, status);
    }
}
