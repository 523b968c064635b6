package app.drawer;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import app.glance.support.WidgetUtils;
import app.imagecrop.UrlImageView;
import app.imagecrop.ViewFactory;
import app.main.ActionHandler;
import app.main.DispatchTask;
import app.main.MainActionTask;
import app.overlay.TouchHandler;
import app.theme.ThemeTokens;
import app.timetable.DateUtils;
import app.timetable.EntryRoute;
import app.timetable.HomeTimeWindow;
import app.timetable.WeekCard;
import app.timetable.WeekCursor;
import app.util.BoolCell;
import app.util.IntCell;

import cn.elrotro.tie.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import org.json.JSONObject;

/**
 * The home page: the week's title between previous and next buttons (a tap on it jumps to a date),
 * the seven days, and a scrolling grid of the hours of the home time window where each card of
 * the week sits in its day's column from its start for its duration. A card opens its detail
 * sheet; a long press on the grid selects a half hour, a tap moves the selection, and a tap on the
 * selection asks for the times and opens the knot form. An active check-in shows as a bar under
 * the title. The layout settings (weekend shown) and the studio's values (background, text colour
 * and font, dividers, card opacity) are drawn as the studio's preview draws them.
 */
public final class TimetableWidget extends FrameLayout {
    public static final int companionMarker = 0;
    public static final int HOUR_DP = 56;
    public final MainActivity activity;
    public final ViewFactory viewFactory;
    public final TextView titleView;
    public final TextView statusBar;
    /** The running time of the active check-in, beside its bar. */
    public final SyncStatusView statusView;
    public final LinearLayout dayRow;
    public final FrameLayout gridLayout;
    /** The studio's background photo, under everything. */
    public final UrlImageView image;
    public WeekCursor week;
    public List<WeekCard> cards = new ArrayList<>();
    public JSONObject settings = new JSONObject();
    public HomeTimeWindow window = new HomeTimeWindow(0, 1440);
    public boolean vip;
    public boolean popupOpen;
    public String selectedDate;
    public Object overlay;
    /** The selected half hour: its day index and start minute, or -1 when nothing is selected. */
    public int selectionDay = -1;
    public int selectionMinute = -1;
    public int selectionGeneration;
    public View selectionView;
    /** The time sheet of a selection (DeferredAction 15 reads it and runs onConfirm). */
    public AlertDialog timeSheet;
    public TimePicker startPicker;
    public TimePicker endPicker;
    public Function3 onConfirm;

    public TimetableWidget(MainActivity activity) {
        super(activity);
        this.activity = activity;
        this.viewFactory = new ViewFactory(activity);
        image = new UrlImageView(activity, ((cn.elrotro.tie.MainApplication) activity.getApplication()).executor, 2048);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(-1, -1));
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(-1, -1));
        LinearLayout header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dpToPxInt(12), dpToPxInt(8), dpToPxInt(12), dpToPxInt(8));
        titleView = new TextView(activity);
        titleView.setTextSize(17f);
        titleView.setGravity(Gravity.CENTER);
        titleView.setContentDescription("跳转日期");
        titleView.setOnClickListener(v -> new MainActionTask(activity, 17).invoke());
        header.addView(button("menu", "菜单", v -> new MainActionTask(activity, 22).invoke()));
        header.addView(button("chevron-left", "上一周", v -> moveWeek(-7)));
        header.addView(titleView, new LinearLayout.LayoutParams(0, -2, 1f));
        header.addView(button("chevron-right", "下一周", v -> moveWeek(7)));
        header.addView(button("plus", "新建", v -> activity.popupPanel.showPanel("home", activity.statusText)));
        column.addView(header);
        statusBar = new TextView(activity);
        statusBar.setPadding(dpToPxInt(16), dpToPxInt(8), dpToPxInt(16), dpToPxInt(8));
        statusBar.setVisibility(GONE);
        statusBar.setOnClickListener(v -> new ActionHandler(activity, 4).invoke(new EntryRoute("Checkin")));
        // A long press finishes the check-in from home (DialogController).
        statusBar.setOnLongClickListener(v -> {
            new MainActionTask(activity, 21).invoke();
            return true;
        });
        statusView = new SyncStatusView(activity);
        statusView.statusText = new TextView(activity);
        statusView.addView(statusView.statusText);
        LinearLayout statusRow = new LinearLayout(activity);
        statusRow.setGravity(Gravity.CENTER_VERTICAL);
        statusRow.addView(statusBar, new LinearLayout.LayoutParams(0, -2, 1f));
        statusRow.addView(statusView);
        column.addView(statusRow);
        dayRow = new LinearLayout(activity);
        dayRow.setPadding(dpToPxInt(40), 0, 0, 0);
        column.addView(dayRow);
        gridLayout = new FrameLayout(activity);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(gridLayout, new LayoutParams(-1, -2));
        column.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1f));
        BoolCell held = new BoolCell();
        IntCell downX = new IntCell();
        IntCell downY = new IntCell();
        gridLayout.setOnTouchListener(new TouchHandler(downX, downY, held, this, new DispatchTask(this, held, downX, downY, 10)));
        gridLayout.setOnClickListener(v -> {
        });
        gridLayout.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (r - l != or - ol) post(this::layoutCards);
        });
    }

    private TextView button(String icon, String label, OnClickListener onClick) {
        TextView button = new TextView(activity);
        button.setText(label);
        button.setTextSize(13f);
        button.setPadding(dpToPxInt(8), dpToPxInt(6), dpToPxInt(8), dpToPxInt(6));
        button.setContentDescription(label);
        button.setTag(icon);
        button.setOnClickListener(onClick);
        return button;
    }

    public final int dpToPxInt(int dp) {
        return viewFactory.dpToPx(dp);
    }

    private ThemeTokens theme() {
        return activity.theme;
    }

    /** Five day columns when the weekend is hidden. */
    private int days() {
        return settings.optBoolean("isShowWeekend", true) ? 7 : 5;
    }

    /** The studio's text colour (given) and font on a text. */
    private void style(TextView view, int color, boolean bold) {
        view.setTextColor(color);
        String font = settings.optString("fontFamily", "system");
        view.setTypeface(Typeface.create(font.equals("system") ? "sans-serif" : font, bold ? Typeface.BOLD : Typeface.NORMAL));
    }

    private void moveWeek(int days) {
        if (week == null) return;
        new ActionHandler(activity, 7).invoke(WidgetUtils.isoWeekOf(DateUtils.addDays(days, week.startDate())));
    }

    /** A week loaded for home: its cards, the settings (hours shown, theme) and whether the user is a member. */
    public final void showTimetable(WeekCursor week, List cards, JSONObject settings, boolean vip) {
        this.week = week;
        this.cards = new ArrayList<>((List<WeekCard>) cards);
        this.settings = settings;
        this.window = WidgetUtils.readTimeWindow(settings);
        this.vip = vip;
        selectionDay = selectionMinute = -1;
        render(null, theme() != null && theme().darkMode);
    }

    /** Draws the loaded week again, in the current theme and the studio's background (theme, colour, gradient or photo). */
    public final void render(Object content, boolean dark) {
        ThemeTokens theme = theme();
        String mode = settings.optString("homeBackgroundMode", "theme");
        int ink = WidgetUtils.parseHexColor(settings.optString("homeTextColor", "#243236"));
        if (theme != null) {
            int color = mode.equals("theme") ? theme.parchment : WidgetUtils.parseHexColor(settings.optString("homeBackgroundColor"));
            setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color,
                    mode.equals("gradient") ? WidgetUtils.parseHexColor(settings.optString("homeBackgroundSecondaryColor")) : color}));
            statusBar.setTextColor(theme.ink);
            statusBar.setBackgroundColor(theme.parchmentSoft);
        }
        image.setVisibility(mode.equals("image") && settings.optString("homeBackgroundImageUri").length() > 0 ? VISIBLE : GONE);
        if (image.getVisibility() == VISIBLE) {
            image.setAlpha((float) (settings.optDouble("homeBackgroundImageOpacity", 65.0) / 100));
            image.loadUrl(settings.optString("homeBackgroundImageUri"));
        }
        LinearLayout header = (LinearLayout) titleView.getParent();
        for (int i = 0; i < header.getChildCount(); i++) style((TextView) header.getChildAt(i), ink, header.getChildAt(i) == titleView);
        if (week == null) return;
        titleView.setText(week.year + " 年第 " + week.week + " 周");
        dayRow.removeAllViews();
        String[] names = {"一", "二", "三", "四", "五", "六", "日"};
        for (int i = 0; i < days(); i++) {
            String date = DateUtils.addDays(i, week.startDate());
            TextView day = new TextView(activity);
            day.setGravity(Gravity.CENTER);
            day.setText("周" + names[i] + "\n" + date.substring(8));
            day.setSelected(date.equals(selectedDate));
            if (theme != null) style(day, date.equals(selectedDate) ? theme.accent : WidgetUtils.withAlpha(0.82, ink), false);
            day.setOnClickListener(v -> setSelectedDate(date));
            dayRow.addView(day, new LinearLayout.LayoutParams(0, -2, 1f));
        }
        layoutCards();
    }

    private int columnWidth() {
        return Math.max(0, (gridLayout.getWidth() - dpToPxInt(40)) / days());
    }

    private int topOf(double hour) {
        return (int) Math.round((hour - window.start / 60.0) * dpToPxInt(HOUR_DP));
    }

    /**
     * Hour labels and the dividers (the first hour's line spans the whole width, as under the day
     * row), then the cards at their day, start and length: filled in their colour at the studio's
     * opacity with a strip of it on the left.
     */
    public final void layoutCards() {
        gridLayout.removeAllViews();
        int ink = WidgetUtils.parseHexColor(settings.optString("homeTextColor", "#243236"));
        int hours = Math.max(1, (window.end - window.start + 59) / 60);
        gridLayout.setMinimumHeight(hours * dpToPxInt(HOUR_DP));
        for (int h = 0; h < hours; h++) {
            TextView label = new TextView(activity);
            label.setText(String.format(Locale.ROOT, "%02d", window.start / 60 + h));
            label.setTextSize(10f);
            style(label, WidgetUtils.withAlpha(0.65, ink), false);
            LayoutParams params = new LayoutParams(dpToPxInt(36), -2);
            params.topMargin = h * dpToPxInt(HOUR_DP);
            gridLayout.addView(label, params);
        }
        int width = columnWidth();
        if (settings.optBoolean("homeDividerVisible", true)) {
            int line = WidgetUtils.withAlpha(settings.optDouble("homeDividerOpacity", 55.0) / 100, WidgetUtils.parseHexColor(settings.optString("homeDividerColor", "#B8C8C4")));
            for (int h = 0; h < hours; h++) divider(line, h == 0 ? 0 : dpToPxInt(40), h * dpToPxInt(HOUR_DP), -1, dpToPxInt(1));
            for (int d = 1; d < days(); d++) divider(line, dpToPxInt(40) + d * width, 0, dpToPxInt(1), hours * dpToPxInt(HOUR_DP));
        }
        ThemeTokens theme = theme();
        for (WeekCard card : cards) {
            double start = Math.max(card.startHour, window.start / 60.0);
            double end = Math.min(card.startHour + card.duration, window.end / 60.0);
            if (end <= start || card.dayNum < 1 || card.dayNum > days()) continue;
            TextView view = new TextView(activity);
            view.setText(card.knot.title + (card.timeStart == null ? "" : "\n" + card.timeStart));
            view.setTextSize(11f);
            style(view, ink, true);
            view.setPadding(dpToPxInt(4), dpToPxInt(2), dpToPxInt(4), dpToPxInt(2));
            int color;
            try {
                color = 0xFF000000 | WidgetUtils.parseHexColor(card.knot.color);
            } catch (RuntimeException e) {
                color = theme != null ? theme.accent : Color.GRAY;
            }
            LayerDrawable background = new LayerDrawable(new Drawable[]{viewFactory.box(WidgetUtils.withAlpha(Math.max(0.18, settings.optDouble("homeSurfaceOpacity", 76.0) / 100), color), 6), new ColorDrawable(color)});
            background.setLayerWidth(1, dpToPxInt(3));
            view.setBackground(background);
            view.setContentDescription(card.knot.title);
            view.setOnClickListener(v -> new ActionHandler(activity, 8).invoke(card));
            LayoutParams params = new LayoutParams(Math.max(1, width - dpToPxInt(2)), Math.max(dpToPxInt(14), topOf(end) - topOf(start)));
            params.leftMargin = dpToPxInt(40) + (card.dayNum - 1) * width;
            params.topMargin = topOf(start);
            gridLayout.addView(view, params);
        }
        selectionView = null;
        redrawSelection();
    }

    private void divider(int color, int left, int top, int width, int height) {
        View line = new View(activity);
        line.setBackgroundColor(color);
        LayoutParams params = new LayoutParams(width, height);
        params.leftMargin = left;
        params.topMargin = top;
        gridLayout.addView(line, params);
    }

    /** The day of the week shown as selected ("yyyy-MM-dd", or null). */
    public final void setSelectedDate(String date) {
        selectedDate = date;
        render(null, theme() != null && theme().darkMode);
    }

    /** The active check-in (or null) as a bar under the title; hidden while its dialog is up. */
    public final void showStatus(JSONObject activeCheckin, boolean dialogVisible) {
        boolean show = activeCheckin != null && activeCheckin.length() > 0 && !dialogVisible;
        statusBar.setVisibility(show ? VISIBLE : GONE);
        statusView.activeSync = show ? activeCheckin : null;
        statusView.setVisibility(show ? VISIBLE : GONE);
        statusView.handler.removeCallbacks(statusView.updateTask);
        if (show) statusView.updateTask.run();
        if (show) statusBar.setText("进行中：" + activeCheckin.optString("title", activeCheckin.optString("categoryId", "打卡")));
    }

    /** While a popup panel is up, home is left out of accessibility. */
    public final void applySelected(boolean popupOpen) {
        this.popupOpen = popupOpen;
        setImportantForAccessibility(popupOpen ? IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS : IMPORTANT_FOR_ACCESSIBILITY_AUTO);
    }

    /** The companion overlay home shows over its week (null removes it). */
    public final void bindOverlay(Object overlay, boolean animate) {
        this.overlay = overlay;
    }

    public final boolean getHasTimeSelection() {
        return selectionDay >= 0;
    }

    /** Drops the selection; false when there was none. */
    public final boolean clearSelection() {
        if (!getHasTimeSelection()) return false;
        selectionDay = selectionMinute = -1;
        selectionGeneration++;
        redrawSelection();
        return true;
    }

    /**
     * A touch on the grid: a long press (hold) selects the half hour under it; with a selection,
     * a tap on it asks for the times, a tap elsewhere moves it.
     */
    public final void handleTouchAt(float x, float y, boolean hold) {
        int width = columnWidth();
        if (week == null || width <= 0 || x < dpToPxInt(40)) return;
        int day = Math.min(days() - 1, (int) ((x - dpToPxInt(40)) / width));
        int minute = Math.min(window.end - 30, window.start + (int) (y / dpToPxInt(HOUR_DP) * 2) * 30);
        if (!hold && day == selectionDay && minute == selectionMinute) {
            askTimes();
            return;
        }
        selectionDay = day;
        selectionMinute = minute;
        selectionGeneration++;
        gridLayout.post(new app.main.TaskRunnable2(selectionGeneration, 5, this));
    }

    public final void redrawSelection() {
        if (selectionView != null) gridLayout.removeView(selectionView);
        selectionView = null;
        if (!getHasTimeSelection()) return;
        View view = new View(activity);
        view.setBackground(viewFactory.box(Color.argb(60, 0, 0, 0), 6));
        view.setContentDescription("新建事项");
        LayoutParams params = new LayoutParams(Math.max(1, columnWidth()), dpToPxInt(HOUR_DP) / 2);
        params.leftMargin = dpToPxInt(40) + selectionDay * columnWidth();
        params.topMargin = topOf(selectionMinute / 60.0);
        gridLayout.addView(view, params);
        selectionView = view;
    }

    /** The start and end of a new knot at the selection; confirming opens the knot form. */
    public final void askTimes() {
        String date = DateUtils.addDays(selectionDay, week.startDate());
        startPicker = new TimePicker(activity);
        startPicker.setIs24HourView(true);
        startPicker.setHour(selectionMinute / 60);
        startPicker.setMinute(selectionMinute % 60);
        endPicker = new TimePicker(activity);
        endPicker.setIs24HourView(true);
        int endMinute = Math.min(23 * 60 + 59, selectionMinute + 60);
        endPicker.setHour(endMinute / 60);
        endPicker.setMinute(endMinute % 60);
        onConfirm = (day, start, end) -> {
            try {
                new ActionHandler(activity, 0).invoke(new JSONObject().put("type", "todo").put("initialDate", day).put("initialStartTime", start).put("initialEndTime", end));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            return Unit.INSTANCE;
        };
        LinearLayout pickers = new LinearLayout(activity);
        pickers.setOrientation(LinearLayout.VERTICAL);
        pickers.addView(startPicker);
        pickers.addView(endPicker);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(pickers);
        timeSheet = new AlertDialog.Builder(activity).setTitle(date).setView(scroll).setNegativeButton("取消", null)
                .setPositiveButton("新建事项", (dialog, which) -> new app.main.DeferredAction(this, 15, date).invoke()).show();
    }

    /** "HH:mm" of a time picker. */
    public static String formatTime(TimePicker picker) {
        return DateUtils.formatMinuteOfDay(picker.getHour() * 60 + picker.getMinute());
    }

    /** Closes the time sheet and drops the selection. */
    public final void dismiss() {
        if (timeSheet != null) timeSheet.dismiss();
        timeSheet = null;
        clearSelection();
    }
}
