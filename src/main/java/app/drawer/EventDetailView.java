/*
 * Every change rebuilds the whole sheet: the constructor, setSaving and updateFrom each set their
 * state and call render, which clears the children and adds the rows again from the card and the
 * current knot. Date, times and location come from the card, which never changes, while repeat,
 * text, attachments, progress and the import link come from the knot, which updateFrom can
 * replace. The progress buttons, the import row and the two action buttons hand their clicks to
 * small listener objects built with this view and the values they need.
 */
package app.drawer;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.function.Callback;
import app.imagecrop.ViewFactory;
import app.theme.ThemeTokens;
import app.timetable.Knot;
import app.timetable.WeekCard;

/**
 * The detail sheet of a card of the home week: when, how it repeats, where, its text and
 * attachments; a todo's progress buttons (onAction with the percentage, disabled while a save
 * runs); a knot imported with a timetable can re-open its import; edit and close.
 */
public final class EventDetailView extends LinearLayout {
    public final Activity activity;
    public final ThemeTokens theme;
    public final ViewFactory viewFactory;
    public final WeekCard card;
    public final Callback onAction;
    public final O2.a_2 onEdit;
    public final O2.a_2 onClose;
    public Knot knot;
    public boolean saving;

    public EventDetailView(Activity activity, ThemeTokens theme, WeekCard card, Callback onAction, O2.a_2 onEdit, O2.a_2 onClose) {
        super(activity);
        this.activity = activity;
        this.theme = theme;
        this.viewFactory = new ViewFactory(activity);
        this.card = card;
        this.onAction = onAction;
        this.onEdit = onEdit;
        this.onClose = onClose;
        // The card's knot is only the starting copy; updateFrom swaps in a newer one, and the card
        // is kept as given.
        this.knot = card.knot;
        setOrientation(VERTICAL);
        render();
    }

    public final void setSaving(boolean saving) {
        this.saving = saving;
        render();
    }

    /** Shows a newer copy of the knot (its progress saved). */
    public final void updateFrom(Knot knot) {
        this.knot = knot;
        render();
    }

    private TextView line(String text, float size, int color) {
        TextView view = viewFactory.text(text, size, color);
        view.setPadding(0, viewFactory.dp(4), 0, viewFactory.dp(4));
        addView(view, new LayoutParams(-1, -2));
        return view;
    }

    public final void render() {
        // Without clearing first, each redraw would append a second copy of every row.
        removeAllViews();
        // A card with start "09:00" and end "10:30" gives " 09:00–10:30", with no end " 09:00",
        // and with no start nothing after the date.
        String time = card.timeStart == null ? "" : " " + card.timeStart + (card.timeEnd == null ? "" : "–" + card.timeEnd);
        line(card.date + time, 14f, theme.ink);
        if (card.repeatRule) line("重复：" + knot.recurrence.type, 13f, theme.inkSoft);
        // The card's own location wins; the knot's is shown only when the card has none or an
        // empty one.
        if (card.location != null && !card.location.isEmpty()) line(card.location, 13f, theme.inkSoft);
        else if (!knot.location.isEmpty()) line(knot.location, 13f, theme.inkSoft);
        if (!knot.content.isEmpty()) line(knot.content, 14f, theme.ink);
        if (knot.attachments != null && !knot.attachments.isEmpty()) line(knot.attachments.size() + " 项照片、视频或录音", 12f, theme.inkMute);
        if ("todo".equals(knot.kind)) {
            // Progress is rounded half up and clamped to 0–100: 62.4 becomes floor(62.9) = 62, 130
            // becomes 100, and -3 becomes 0.
            int percent = (int) Math.max(0, Math.min(100, Math.floor(knot.progress + 0.5)));
            line("完成进度 " + percent + "%", 13f, theme.inkSoft);
            LinearLayout row = new LinearLayout(activity);
            for (int value : new int[]{0, 25, 50, 75, 100}) {
                TextView button = viewFactory.text(value + "%", 13f, value == percent ? theme.accent : theme.ink);
                button.setGravity(Gravity.CENTER);
                button.setPadding(0, viewFactory.dp(8), 0, viewFactory.dp(8));
                button.setEnabled(!saving);
                button.setAlpha(saving ? 0.4f : 1f);
                // The flag passed is true while a save runs or when the button's value is the
                // current percentage.
                button.setOnClickListener(new FlagClickListener(saving || value == percent, new CallbackInvoker(onAction, value)));
                // Zero width with weight 1 gives the five buttons equal shares of the row.
                row.addView(button, new LayoutParams(0, -2, 1f));
            }
            addView(row, new LayoutParams(-1, -2));
        }
        // optString gives an empty string when the key is absent, so a knot without a batch gets
        // no import row.
        String batch = knot.extra.optString("timetableBatchId");
        if (!batch.isEmpty()) {
            TextView importRow = line("课表：" + knot.extra.optString("timetableName"), 13f, theme.accent);
            importRow.setOnClickListener(new DispatchClickListener(this, importRow, batch, knot, 0));
        }
        LinearLayout actions = new LinearLayout(activity);
        actions.setPadding(0, viewFactory.dp(12), 0, viewFactory.dp(8));
        TextView close = viewFactory.text("关闭", 15f, theme.inkSoft);
        close.setGravity(Gravity.CENTER);
        close.setOnClickListener(new SwitchClickListener(this, 1));
        actions.addView(close, new LayoutParams(0, viewFactory.dp(44), 1f));
        TextView edit = viewFactory.text("编辑", 15f, theme.accent, 600);
        edit.setGravity(Gravity.CENTER);
        // Edit is disabled while saving, but close stays usable; the two buttons' listeners differ
        // only by their last number.
        edit.setEnabled(!saving);
        edit.setOnClickListener(new SwitchClickListener(this, 0));
        actions.addView(edit, new LayoutParams(0, viewFactory.dp(44), 1f));
        addView(actions, new LayoutParams(-1, -2));
    }
}
