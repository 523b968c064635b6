/*
 * Feeds a RecyclerView from a RecordPanel's items and state. The row order is an optional header,
 * then one row per knot, then at most one trailing row. The trailing row is either the empty view
 * or a paging status line. Every row is a bare FrameLayout that is cleared and refilled on bind.
 * Ids are stable: non-knot rows have fixed negative ids, and each knot uuid has its own positive
 * id.
 */
package app.knots;

import java.util.LinkedHashMap;
import java.util.List;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.timetable.CountdownValue;
import app.timetable.Knot;

import androidx.recyclerview.widget.RecyclerView;

public final class KnotListAdapter extends RecyclerView.Adapter<FrameViewHolder> {
    public final RecordPanel presenter;
    /**
     * Maps each uuid to its assigned id. Entries are never removed, so a uuid keeps its id for the
     * adapter's lifetime, and the map grows with every distinct knot shown.
     */
    public final LinkedHashMap idsByKey = new LinkedHashMap();
    /**
     * Next knot id. It starts at 1, so knot ids never collide with the ids -1, -2 and -3 of the
     * header, empty and status rows.
     */
    public long nextId = 1;

    public KnotListAdapter(RecordPanel recordPanel) {
        this.presenter = recordPanel;
        setHasStableIds(true);
    }

    @Override
    public final int getItemCount() {
        int header = hasHeader() ? 1 : 0;
        RecordPanel recordPanel = this.presenter;
        // Example: with a header and 3 items the count is 3 + 1 + 1 = 5 (header, knots, status
        // row). With no items and no footer only the header counts, and for COUNTDOWN the count is
        // 0.
        return recordPanel.items.size() + header + (!hasFooter() && recordPanel.items.isEmpty() ? 0 : 1);
    }

    @Override
    public final long getItemId(int i) {
        // Ids are -1 for the header, -2 for the empty view, -3 for the status row, and a per-uuid
        // positive value for each knot.
        int type = getItemViewType(i);
        if (type == 0) {
            return -1L;
        }
        if (type != 2) {
            if (type == 3) {
                return -3L;
            }
            // Stable ids per knot uuid, assigned on first sight.
            String str = ((Knot) this.presenter.items.get(i - (hasHeader() ? 1 : 0))).uuid;
            LinkedHashMap linkedHashMap = this.idsByKey;
            Object obj = linkedHashMap.get(str);
            if (obj == null) {
                obj = Long.valueOf(this.nextId);
                this.nextId++;
                linkedHashMap.put(str, obj);
            }
            return ((Number) obj).longValue();
        }
        return -2L;
    }

    @Override
    public final int getItemViewType(int i) {
        if (hasHeader() && i == 0) {
            return 0;
        }
        if (i - (hasHeader() ? 1 : 0) < this.presenter.items.size()) {
            return 1;
        }
        // Any position past the knots is the single trailing row: type 2 when the empty view
        // applies, otherwise type 3.
        return hasFooter() ? 2 : 3;
    }

    public final boolean hasFooter() {
        RecordPanel recordPanel = this.presenter;
        // The empty view applies only when there are no items. Kind ordinal 1 always gets it.
        // Kinds other than ordinal 3 get it once loading is false. Ordinal 3 never gets it.
        if (recordPanel.items.isEmpty()) {
            int ordinal = recordPanel.getKind().ordinal();
            if (ordinal == 1) {
                return true;
            }
            if (ordinal != 3 && !recordPanel.state.loading) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout frame = new FrameLayout(parent.getContext());
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        frame.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        return new FrameViewHolder(frame);
    }

    /**
     * Row 0 of the lists with a header is the panel's search and stats block; knot rows get their
     * card; an empty list gets the empty view; the last row says whether more pages follow. The
     * "timer" payload only re-binds a countdown card's numbers.
     */
    @Override
    public final void onBindViewHolder(FrameViewHolder holder, int position, List<Object> payloads) {
        int type = getItemViewType(position);
        FrameLayout container = holder.container;
        // The partial path runs only when the row still holds a countdown card, meaning its first
        // child is tagged with a CountdownBinding. Otherwise, or when the payload is absent, the
        // row falls through to a full rebind.
        if (type == 1 && payloads.contains("timer") && container.getChildCount() > 0 && container.getChildAt(0).getTag() instanceof CountdownBinding) {
            Knot knot = (Knot) presenter.items.get(position - (hasHeader() ? 1 : 0));
            CountdownValue value = (CountdownValue) presenter.state.countdowns.get(knot.uuid);
            // If no countdown is stored for the uuid, the card keeps its old numbers.
            if (value != null) ((CountdownBinding) container.getChildAt(0).getTag()).countdown.e(value);
            return;
        }
        onBindViewHolder(holder, position);
    }

    @Override
    public final void onBindViewHolder(FrameViewHolder holder, int position) {
        FrameLayout container = holder.container;
        container.removeAllViews();
        int type = getItemViewType(position);
        if (type == 0) {
            android.view.View header = presenter.contentLayout;
            // The header is one shared view. A view can have only one parent, so it is detached
            // from its previous holder before being added here.
            if (header.getParent() instanceof ViewGroup) ((ViewGroup) header.getParent()).removeView(header);
            container.addView(header, new FrameLayout.LayoutParams(-1, -2));
        } else if (type == 1) {
            Knot knot = (Knot) presenter.items.get(position - (hasHeader() ? 1 : 0));
            FrameLayout card = presenter.panelBuilder.createCard(knot, presenter.getKind(), (CountdownValue) presenter.state.countdowns.get(knot.uuid));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
            int margin = presenter.panelBuilder.viewFactory.dp(15);
            params.setMargins(margin, presenter.panelBuilder.viewFactory.dp(5), margin, presenter.panelBuilder.viewFactory.dp(5));
            container.addView(card, params);
        } else if (type == 2) {
            container.addView(presenter.createEmptyView(), new FrameLayout.LayoutParams(-1, -2));
        } else {
            KnotListSnapshot state = presenter.state;
            // The label shows the first text while the next page loads and stays blank while
            // items.size() is below total. It shows the last text once all items are held.
            TextView label = presenter.panelBuilder.viewFactory.text(state.loadingMore ? "加载中…" : state.hasMore() ? "" : "没有更多了", 12f, presenter.getTheme().mutedText());
            label.setGravity(Gravity.CENTER);
            int pad = presenter.panelBuilder.viewFactory.dp(12);
            label.setPadding(0, pad, 0, pad);
            container.addView(label, new FrameLayout.LayoutParams(-1, -2));
        }
    }

    public final boolean hasHeader() {
        // Only the COUNTDOWN kind lists knots without a header row.
        return this.presenter.getKind() != CarPanelController.COUNTDOWN;
    }
}
