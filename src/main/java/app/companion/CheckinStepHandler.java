/*
 * Follow-up steps for the check-in presenter as a Function1, with classId picking what to do with
 * the argument. Some steps update the active record or the draft location, and one starts stopping
 * the running check-in through presenter.submit. The rest call onSuccess or onFailure. Steps 3 and
 * 5 clear the active data, and step 3 also resets the view with the finished duration.
 */
package app.companion;

import app.main.ResultCallback;
import app.timetable.ActivityDraft;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class CheckinStepHandler implements Function1 {
    public final int classId;
    public final CheckinPresenter presenter;

    public CheckinStepHandler(CheckinPresenter presenter, int i) {
        this.classId = i;
        this.presenter = presenter;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            int i = this.classId;
            CheckinPresenter presenter = this.presenter;
            switch (i) {
                case 0:
                    JSONObject created = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(created, "created");
                    presenter.setActiveData(created);
                    break;
                case 1:
                    JSONObject city = (JSONObject) obj;
                    // With a city, the old location is copied and the city fields are added on
                    // top; without one, any earlier city, adcode and coordinates are dropped.
                    ActivityDraft draft = presenter.draft;
                    // No city picked: keep only the location and hide the map.
                    draft.location = city == null
                            ? new JSONObject().put("location", draft.location.opt("location")).put("mapVisible", false)
                            : new JSONObject(draft.location.toString()).put("city", city.get("name"))
                            .put("adcode", city.get("adcode")).put("lng", city.get("lng"))
                            .put("lat", city.get("lat")).put("mapVisible", true);
                    presenter.view.updateCityLabel();
                    break;
                case 2:
                    boolean stopped = (Boolean) obj;
                    // Ignoring the call while closed or already submitting keeps a second tap from
                    // sending a second stop.
                    if (!presenter.closed && !presenter.submitting) {
                        // The time is read before submitting, so the end time is the moment of the
                        // request rather than when the work runs.
                        long now = ((Number) presenter.clock.invoke()).longValue();
                        JSONObject active = presenter.activeData;
                        String categoryId = active != null ? active.optString("categoryId") : null;
                        String status;
                        // True marks the check-in as stopped; false records it as completed.
                        if (stopped) {
                            status = "stopped";
                        } else {
                            status = "completed";
                        }
                        presenter.submit("保存失败", "进行中记录仍已保留",
                                new CheckinStopTask(presenter, status, now), new ResultCallback(presenter, status, categoryId, 3), new CheckinStepHandler(presenter, 3));
                    }
                    break;
                case 3:
                    JSONObject previous = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(previous, "record");
                    presenter.setActiveData(null);
                    CheckInView checkInView = presenter.view;
                    // Clamped at zero: startedAt 1000 and endedAt 61000 give 60000 ms, while an
                    // end before the start gives 0.
                    long duration = Math.max(0L, previous.getLong("endedAt") - previous.getLong("startedAt"));
                    checkInView.activeRecord = null;
                    checkInView.lastDuration = duration;
                    checkInView.submitting = false;
                    // The view fields are reset before the rebuild, so it redraws with no active
                    // record and with the last duration.
                    checkInView.rebuild();
                    break;
                case 4:
                    CheckinPresenter checkin = presenter;
                    Intrinsics.checkNotNullParameter((JSONObject) obj, "it");
                    checkin.onSuccess.invoke();
                    break;
                case 5:
                    // Steps 5 to 7 take Unit and ignore it; only the null check runs.
                    Intrinsics.checkNotNullParameter((Unit) obj, "it");
                    presenter.setActiveData(null);
                    break;
                case 6:
                    Intrinsics.checkNotNullParameter((Unit) obj, "it");
                    presenter.onFailure.invoke();
                    break;
                default:
                    CheckinPresenter checkin2 = presenter;
                    Intrinsics.checkNotNullParameter((Unit) obj, "it");
                    checkin2.onSuccess.invoke();
                    break;
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
