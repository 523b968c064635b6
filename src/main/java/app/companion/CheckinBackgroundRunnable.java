/*
 * Runs one of three presenter jobs chosen by classId, usually on a worker thread. Case 0 copies
 * the place catalog off the UI thread and hands the list, or a value built from the failure, to a
 * BackgroundTask posted with runOnUiThread. Case 1 fires the presenter's eventSink. Any other id
 * selects the default category unless the presenter is closed.
 */
package app.companion;

import java.util.ArrayList;
import java.util.Iterator;

import app.main.CatalogTask;
import adb.BackgroundTask;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CheckinBackgroundRunnable implements Runnable {
    public final int classId;
    public final CheckinPresenter presenter;

    public CheckinBackgroundRunnable(CheckinPresenter checkin, int i) {
        this.classId = i;
        this.presenter = checkin;
    }

    @Override
    public final void run() {
        int i = this.classId;
        CheckinPresenter presenter = this.presenter;
        switch (i) {
            case 0:
                Object result = null;
                try {
                    JSONArray places = presenter.session.getPlaceCatalog().getJSONArray("places");
                    U2.a_2 until = g2.d_2.c0(0, places.length());
                    ArrayList destination = new ArrayList(C2.q_2.e0(until));
                    Iterator it = until.iterator();
                    while (((U2.b_2) it).c) {
                        // Each place is rebuilt from its string form, so the list holds new
                        // objects that share no state with the catalog array.
                        destination.add(new JSONObject(places.getJSONObject(((U2.b_2) it).nextInt()).toString()));
                    }
                    result = destination;
                } catch (Throwable e) {
                    result = a.a_2.n(e);
                }
                // Posting happens on both paths, so the UI-thread task always receives either the
                // list or the value built from the failure.
                presenter.activity.runOnUiThread(new BackgroundTask(presenter, 14, result));
                break;
            case 1:
                CatalogTask catalogTask = presenter.eventSink;
                try {
                    catalogTask.invoke();
                    break;
                } catch (Throwable e2) {
                    a.a_2.n(e2);
                    break;
                }
            default:
                // The closed check keeps the view from being touched after the presenter has shut
                // down.
                if (!presenter.closed) {
                    presenter.view.selectDefaultCategory();
                    break;
                }
                break;
        }
    }
}
