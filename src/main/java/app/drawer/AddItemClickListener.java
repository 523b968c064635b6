package app.drawer;

import android.view.View;

import app.collect.TaggedLambda;
import app.timetable.EntryRoute;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** A quick-create tile: opens the knot form for a new knot of its kind, telling where it came from. */
public final class AddItemClickListener implements View.OnClickListener {
    public final TaggedLambda navigator;
    public final List kinds;
    public final int index;
    public final String origin;

    public AddItemClickListener(TaggedLambda navigator, List kinds, int index, String origin) {
        this.navigator = navigator;
        this.kinds = kinds;
        this.index = index;
        this.origin = origin;
    }

    @Override
    public void onClick(View view) {
        try {
            navigator.invoke(new EntryRoute(new JSONObject().put("type", kinds.get(index)).put("origin", origin), "KnotForm"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
