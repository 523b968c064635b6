package app.main;

import app.companion.CheckinBackgroundRunnable;
import app.companion.CheckinPresenter;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A result callback chosen by kind. Kind 3 is a finished check-in's record: it is reported with its
 * end reason (status) and category, the widgets refresh and the home page reloads.
 */
public final class ResultCallback implements Function1 {
    public final CheckinPresenter presenter;
    public final String status;
    public final String categoryId;
    public final int kind;

    public ResultCallback(CheckinPresenter presenter, String status, String categoryId, int kind) {
        this.presenter = presenter;
        this.status = status;
        this.categoryId = categoryId;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object record) {
        try {
            JSONObject saved = (JSONObject) record;
            presenter.analytics.invoke("checkin_finished", new JSONObject().put("category_name", categoryId).put("end_reason", status)
                    .put("duration_seconds", Math.max(0L, saved.getLong("endedAt") - saved.getLong("startedAt")) / 1000));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        presenter.dataWorker.execute(new CheckinBackgroundRunnable(presenter, 1));
        presenter.onSuccess.invoke();
        return Unit.INSTANCE;
    }
}
