package app.knots;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.glance.support.WidgetUtils;
import app.imagecrop.ViewFactory;
import app.theme.ThemeTokens;
import app.timetable.CountdownValue;
import app.timetable.DateUtils;
import app.timetable.Knot;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.functions.Function0;

/**
 * Builds the cards of the knot lists: a todo with its time and progress, a note with its text, an
 * anniversary with the days since it, a countdown with its ticking days, hours, minutes and
 * seconds. A tap runs primaryAction (open the knot); a todo's progress chip runs secondaryAction.
 */
public final class TaskCardBuilder {
    public final Activity activity;
    public final ThemeTokens theme;
    /**
     * Invoked for a Number read as epoch milliseconds when an anniversary card works out today's
     * date.
     */
    public final Function0 now;
    /**
     * The constructor stores its onEdit argument here and onDelete in secondaryAction.
     */
    public final O2.c_2 primaryAction;
    public final O2.c_2 secondaryAction;
    public final ViewFactory viewFactory;

    public TaskCardBuilder(Activity activity, ThemeTokens theme, Function0 now, O2.c_2 onEdit, O2.c_2 onDelete) {
        this.activity = activity;
        this.theme = theme;
        this.now = now;
        this.primaryAction = onEdit;
        this.secondaryAction = onDelete;
        // One factory per builder supplies the dp conversion and the styled text views the cards
        // use.
        this.viewFactory = new ViewFactory(activity);
    }

    /** A top-to-bottom gradient of the colours; rounded by radius dp unless flat. */
    public GradientDrawable gradientBackground(int[] colors, int radius, boolean flat) {
        // A gradient needs two stops, so a single colour is repeated and paints a solid fill.
        int[] stops = colors.length == 1 ? new int[]{colors[0], colors[0]} : colors;
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, stops);
        // Flat drawables keep square corners; otherwise radius is converted from dp to pixels
        // first.
        if (!flat) drawable.setCornerRadius(viewFactory.dpToPx(radius));
        return drawable;
    }

    /** The knot's own colour, or the theme accent when it can't be read. */
    public int colorOf(Knot knot) {
        try {
            // OR-ing 0xFF000000 forces full opacity whatever the parsed value's top byte, so
            // 0x3366CC becomes 0xFF3366CC; any RuntimeException from parsing falls back to the
            // accent.
            return 0xFF000000 | WidgetUtils.parseHexColor(knot.color);
        } catch (RuntimeException e) {
            return theme.accent;
        }
    }

    /** The card of a knot for the list of the given kind; countdown is the knot's current countdown (countdown list only). */
    public FrameLayout createCard(Knot knot, CarPanelController kind, CountdownValue countdown) {
        FrameLayout card = new FrameLayout(activity);
        // Note cards pass null instead of a colour; the other kinds give AccentBarDrawable the
        // knot's colour.
        AccentBarDrawable background = new AccentBarDrawable(kind == CarPanelController.NOTE ? null : colorOf(knot), this, 12);
        // White-style themes use parchment; otherwise near-opaque white, alpha 242 of 255.
        background.setColor(theme.whiteStyle ? theme.parchment : Color.argb(242, 255, 255, 255));
        background.setCornerRadius(viewFactory.dpToPx(12));
        card.setBackground(background);
        card.setOnClickListener(new ActionClickListener(this, knot, 0));
        card.setContentDescription(knot.title);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(viewFactory.dp(18), viewFactory.dp(14), viewFactory.dp(14), viewFactory.dp(14));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the column spans the card's width and
        // wraps its height.
        card.addView(column, new FrameLayout.LayoutParams(-1, -2));
        int titleColor = Color.parseColor("#333333");
        int subColor = Color.parseColor("#999999");
        PairLayout header = new PairLayout(this, activity);
        // An empty title shows a fixed placeholder rather than a blank header.
        TextView title = viewFactory.text(knot.title.isEmpty() ? "未命名" : knot.title, 15f, titleColor, 600);
        header.addView(title);
        column.addView(header, new LinearLayout.LayoutParams(-1, -2));
        switch (kind) {
            case TODO: {
                // The time suffix is empty without a start minute, and the end part is appended
                // only when endMinute is also set.
                String time = knot.startMinute == null ? "" : " " + DateUtils.formatMinuteOfDay(knot.startMinute)
                        + (knot.endMinute == null ? "" : "–" + DateUtils.formatMinuteOfDay(knot.endMinute));
                header.addView(viewFactory.text(knot.anchorDate + time, 12f, subColor));
                // Rounds half up, then clamps to 0–100: 42.5 gives 43, 120 gives 100, -3 gives 0.
                // The bar and the chip share this value.
                int percent = (int) Math.max(0, Math.min(100, Math.floor(knot.progress + 0.5)));
                LinearLayout row = new LinearLayout(activity);
                row.setGravity(Gravity.CENTER_VERTICAL);
                ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                bar.setMax(100);
                bar.setProgress(percent);
                // Zero width with weight 1 lets the bar take whatever row width the chip leaves.
                row.addView(bar, new LinearLayout.LayoutParams(0, viewFactory.dp(6), 1f));
                TextView chip = viewFactory.text(percent + "%", 12f, colorOf(knot), 600);
                chip.setPadding(viewFactory.dp(10), viewFactory.dp(4), viewFactory.dp(10), viewFactory.dp(4));
                chip.setBackground(viewFactory.box(Color.argb(20, 0, 0, 0), 10));
                chip.setContentDescription("完成进度 " + percent + "%");
                chip.setOnClickListener(new ActionClickListener(this, knot, 1));
                LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(-2, -2);
                chipParams.leftMargin = viewFactory.dp(10);
                row.addView(chip, chipParams);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                rowParams.topMargin = viewFactory.dp(10);
                column.addView(row, rowParams);
                break;
            }
            case NOTE: {
                header.addView(viewFactory.text(knot.anchorDate, 12f, subColor));
                if (!knot.content.isEmpty()) {
                    TextView body = viewFactory.text(knot.content, 14f, Color.parseColor("#555555"));
                    body.setMaxLines(4);
                    body.setLineSpacing(0f, 1.3f);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                    params.topMargin = viewFactory.dp(6);
                    column.addView(body, params);
                }
                break;
            }
            case ANNIVERSARY: {
                header.addView(viewFactory.text(knot.anchorDate, 12f, subColor));
                // The clock's milliseconds become a local date in the device's default time zone,
                // and the first element of the returned pair is used as today.
                long nowMillis = ((Number) now.invoke()).longValue();
                String today = (String) DateUtils.localDateMinuteOf(nowMillis, java.util.TimeZone.getDefault().getID()).first;
                // Clamped at zero, so an anchor date later than today shows 0 days.
                int days = Math.max(0, DateUtils.daysBetween(knot.anchorDate, today));
                column.addView(viewFactory.text("已相伴 " + days + " 天", 22f, colorOf(knot), 700));
                break;
            }
            default: {
                header.addView(viewFactory.text(knot.anchorDate, 12f, subColor));
                LinearLayout digits = new LinearLayout(activity);
                digits.setGravity(Gravity.CENTER_VERTICAL);
                ArrayList<TextView> cells = new ArrayList<>();
                // Each unit gets a number cell, kept in cells in the order days, hours, minutes,
                // seconds, followed by its label.
                for (String unit : new String[]{"天", "时", "分", "秒"}) {
                    TextView cell = viewFactory.text("0", 20f, colorOf(knot), 700);
                    cells.add(cell);
                    digits.addView(cell);
                    TextView label = viewFactory.text(unit, 11f, subColor);
                    label.setPadding(viewFactory.dp(2), 0, viewFactory.dp(8), 0);
                    digits.addView(label);
                }
                column.addView(digits);
                LinearLayout footer = new LinearLayout(activity);
                // The footer starts visible; bindCountdown then shows either it or the digits.
                footer.addView(viewFactory.text("已结束", 12f, subColor));
                column.addView(footer);
                P2.r_2 current = new P2.r_2();
                CountdownUpdater updater = new CountdownUpdater(digits, current, card, footer, cells, this);
                // The card's tag carries the digits row together with its updater.
                card.setTag(new CountdownBinding(digits, updater));
                // When no countdown is passed, a zero CountdownValue is given instead.
                updater.e(countdown != null ? countdown : new CountdownValue(0L, 0, 0, 0, true));
                break;
            }
        }
        return card;
    }

    /** Shows a countdown value on its card: the four numbers, or the ended footer once it has passed. */
    public static void bindCountdown(LinearLayout digits, P2.r_2 current, FrameLayout card, LinearLayout footer, List cells, TaskCardBuilder builder, CountdownValue value) {
        current.a = value;
        // parts is indexed by cell position, so cells may hold at most four views, as createCard
        // builds.
        long[] parts = {value.days, value.hours, value.minutes, value.seconds};
        for (int i = 0; i < cells.size(); i++) {
            ((TextView) cells.get(i)).setText(i == 0 ? String.valueOf(parts[i]) : String.format(Locale.ROOT, "%02d", parts[i]));
        }
        // An expired value hides the digits, shows the footer and dims the whole card to 60%
        // opacity; a live value reverses all three.
        digits.setVisibility(value.expired ? View.GONE : View.VISIBLE);
        footer.setVisibility(value.expired ? View.VISIBLE : View.GONE);
        card.setAlpha(value.expired ? 0.6f : 1f);
    }
}
