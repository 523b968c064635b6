package app.companion;

import adb.BackgroundTask;
import app.function.Clock;

/** Loads the record again (the active check-in when id is null) after a failed load. */
public final class CheckinReloadAction implements Clock {
    public final String id;
    public final CheckinPresenter presenter;

    public CheckinReloadAction(String id, CheckinPresenter presenter) {
        this.id = id;
        this.presenter = presenter;
    }

    @Override
    public Object invoke() {
        if (!presenter.closed) presenter.dataWorker.execute(new BackgroundTask(presenter, 15, id));
        return kotlin.Unit.INSTANCE;
    }
}
