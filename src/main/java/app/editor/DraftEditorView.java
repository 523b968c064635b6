/*
 * Builds a full-screen editor for one EventDraft as a vertical stack of three parts: a header with
 * a close control, a title and a save button with a spinner; a hairline divider; and a scrolling
 * form. The form holds the content input, a character counter, the supplied media picker and a
 * container of setting rows. refreshContent clears and rebuilds that container from the draft's
 * kind, metadata and the expanded flags, so any change to those must be followed by another
 * refreshContent call to appear. updateSaveState derives the save button's enabled state, label,
 * spinner and counter from the saving and attachmentBusy flags and the draft text. showDialog
 * opens a new bottom sheet only when none is showing, and detaching the view dismisses the one it
 * holds.
 */
package app.editor;

import C2.n_2;
import C2.o_2;
import C2.z_2;

import app.main.DeferredAction;
import app.bridera.ClickActionListener;
import app.overlay.ClickHandler;
import app.glance.support.WidgetUtils;
import app.remote.frame.TaskDispatcher;

import app.timetable.EventDraft;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import app.companion.ToggleListener;

import app.imagecrop.BottomSheetDialog;
import app.imagecrop.ColorPicker;
import app.imagecrop.MediaPickerView;
import app.imagecrop.SvgIconView;
import app.imagecrop.ViewFactory;

import app.login.InputWatcher;

import app.account2.ScheduleAction;

import app.theme.ThemeTokens;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The view is itself the root: a vertical LinearLayout whose children are the 52dp header, a
 * divider and the scroll view that takes the remaining height.
 */
public final class DraftEditorView extends LinearLayout {

    public final Activity activity;
    public final ThemeTokens theme;
    public final EventDraft draft;
    public final ViewFactory vf;
    /**
     * Holds only the setting rows and sections; refreshContent empties it and refills it on every
     * call, so views put here by other code do not survive a rebuild.
     */
    public final LinearLayout container;
    public final TextView saveButton;
    public final ProgressBar saveProgress;

    /**
     * Visible only when the draft's kind passes the P2.i_2.b check against "note" and the content
     * has at least 1800 code points; updateSaveState sets both its visibility and its text.
     */
    public final TextView counterView;
    public final EditorAction onSave;
    public final EditorAction onDiscard;
    public final EditorAction onPick;
    public final ScheduleAction host;
    /**
     * While this is true the save button stays disabled and the spinner is shown; change it
     * through setSaving so the header is refreshed.
     */
    public boolean saving;
    /**
     * Also disables saving while true; set it through setAttachmentBusy, which refreshes the
     * header.
     */
    public boolean attachmentBusy;
    /**
     * Fixed at construction: it adds the remove row at the bottom of the form and picks the
     * palette row's value text.
     */
    public boolean showExtras;
    /**
     * Read by refreshContent: when true the palette row shows a down chevron and a colour picker
     * section follows it.
     */
    public boolean paletteExpanded;
    /**
     * When true, refreshContent adds the city button and the specific-place field below the
     * location row.
     */
    public boolean locationExpanded;
    /**
     * When true, refreshContent adds the repeat section with its switch, interval, mode, weekdays
     * and timezone controls.
     */
    public boolean repeatExpanded;
    /**
     * Read only by updateCityState; when true the city text shows a loading message and the
     * spinner replaces the arrow.
     */
    public boolean cityLoading;
    public boolean cityEmpty;
    /**
     * Remembers the last repeating mode seen while the repeat section was open; it is left
     * unchanged while the draft's mode is "single".
     */
    public String repeatType = "daily";
    /**
     * cityView, cityProgress and cityArrow point into the location section built by the latest
     * refreshContent and are null whenever that section is not shown.
     */
    public TextView cityView;
    public ProgressBar cityProgress;
    public SvgIconView cityArrow;
    /**
     * Set by addRow for the row whose icon is "repeat" and reset to null at the start of each
     * rebuild.
     */
    public TextView repeatView;
    /**
     * The bottom sheet most recently opened through showDialog; onDetachedFromWindow dismisses it
     * and clears the field.
     */
    public BottomSheetDialog activeDialog;

    /**
     * Builds the header first, then the form, and only then calls refreshContent and
     * updateSaveState, because both read saveButton, saveProgress, counterView and container,
     * which must already exist.
     */
    public DraftEditorView(
            Activity activity,
            ThemeTokens theme,
            EventDraft draft,
            boolean showExtras,
            MediaPickerView mediaPicker,
            EditorAction onSave,
            EditorAction onDiscard,
            EditorAction onPick,
            ScheduleAction host
    ) {
        super(activity);
        this.activity = activity;
        this.theme = theme;
        this.draft = draft;
        this.onSave = onSave;
        this.onDiscard = onDiscard;
        this.onPick = onPick;
        this.host = host;
        this.showExtras = showExtras;
        vf = new ViewFactory(activity);
        container = new LinearLayout(activity);
        container.setOrientation(VERTICAL);
        saveButton = ViewFactory.createTextView(vf, "", 15, Color.WHITE, true, false, null, 48);
        saveProgress = new ProgressBar(activity);
        // This white tint only covers the time before refreshContent, which replaces it with the
        // ink colour chosen for the draft colour.
        saveProgress.setIndeterminateTintList(ColorStateList.valueOf(Color.WHITE));
        // Hidden until updateSaveState sees saving become true.
        saveProgress.setVisibility(GONE);
        counterView = ViewFactory.createTextView(vf, "", 10, theme.inkMute, false, true, null, 40);
        setOrientation(VERTICAL);
        setBackgroundColor(theme.parchmentSoft);

        FrameLayout header = new FrameLayout(activity);
        header.setPadding(vf.dpToPx(16), 0, vf.dpToPx(16), 0);
        TextView close = ViewFactory.createTextView(vf, "", 16, theme.ink, false, false, null, 56);
        close.setGravity(Gravity.CENTER_VERTICAL);
        close.setContentDescription("");
        close.setOnClickListener(new EditorClickListener(this, 0));
        header.addView(close, new FrameLayout.LayoutParams(vf.dpToPx(64), vf.dpToPx(44), Gravity.START | Gravity.CENTER_VERTICAL));
        String title = switch (draft.kind) {
            case "note" -> "";
            case "anniversary" -> "";
            case "countdown" -> "";
            case "checkin" -> "";
            default -> "";
        };
        TextView titleView = ViewFactory.createTextView(vf, (showExtras ? "" : "") + title, 16, theme.ink, true, false, null, 48);
        titleView.setGravity(Gravity.CENTER);
        titleView.setMaxLines(1);
        // The title spans the full width but keeps 72dp margins on both sides, so it stays clear
        // of the 64dp close control and of the save button at the end.
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM);
        titleParams.leftMargin = vf.dpToPx(72);
        titleParams.rightMargin = vf.dpToPx(72);
        titleParams.bottomMargin = vf.dpToPx(14);
        header.addView(titleView, titleParams);
        saveButton.setGravity(Gravity.CENTER);
        saveButton.setPadding(vf.dpToPx(14), 0, vf.dpToPx(14), 0);
        saveButton.setMinWidth(vf.dpToPx(60));
        saveButton.setContentDescription("");
        saveButton.setOnClickListener(new ClickHandler(saveButton, 13, this));
        header.addView(saveButton, new FrameLayout.LayoutParams(-2, vf.dpToPx(36), Gravity.END | Gravity.CENTER_VERTICAL));
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(vf.dpToPx(20), vf.dpToPx(20), Gravity.END | Gravity.CENTER_VERTICAL);
        progressParams.rightMargin = vf.dpToPx(20);
        header.addView(saveProgress, progressParams);
        // The header has a fixed 52dp height; the close, save and spinner views are centred
        // vertically inside it.
        addView(header, new LayoutParams(-1, vf.dpToPx(52)));
        addView(createDivider());

        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(VERTICAL);
        form.setPadding(vf.dpToPx(24), vf.dpToPx(16), vf.dpToPx(24), vf.dpToPx(48));
        EditText input = new EditText(activity);
        input.setText(draft.content);
        input.setTextSize(18);
        input.setTextColor(theme.ink);
        input.setHintTextColor(theme.inkMute);
        input.setBackground(null);
        input.setPadding(0, vf.dpToPx(8), 0, vf.dpToPx(8));
        input.setGravity(Gravity.TOP);
        // A note gets a taller starting field, 150dp against 92dp for other kinds; beyond 270dp
        // the text scrolls inside the field.
        input.setMinHeight(vf.dpToPx(draft.kind.equals("note") ? 150 : 92));
        input.setMaxHeight(vf.dpToPx(270));
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setHint(switch (draft.kind) {
            case "note" -> "\u8bb0\u5f55\u8fd9\u4e00\u523b\u7684\u60f3\u6cd5\u2026";
            case "anniversary" -> "\u5199\u4e0b\u503c\u5f97\u8bb0\u4f4f\u7684\u4eba\u6216\u4e8b\u2026";
            case "todo" -> "\u8981\u505a\u4ec0\u4e48\uff1f\u53ef\u4ee5\u987a\u624b\u8865\u5145\u7ec6\u8282\u2026";
            default -> "\u6b63\u5728\u671f\u5f85\u4ec0\u4e48\uff1f";
        });
        // setLineSpacing adds a fixed amount to the font spacing so each line is 28dp apart: if
        // vf.dpToPx(28) returns 84 and the paint's font spacing is 60, then 24 extra pixels are
        // added per line.
        input.setLineSpacing(vf.dpToPx(28) - input.getPaint().getFontSpacing(), 1);
        input.addTextChangedListener(new InputWatcher(this, input, 1));
        form.addView(input, new LinearLayout.LayoutParams(-1, -2));
        counterView.setGravity(Gravity.END);
        form.addView(counterView);
        form.addView(mediaPicker);
        LinearLayout.LayoutParams formParams = new LinearLayout.LayoutParams(-1, -2);
        formParams.topMargin = vf.dpToPx(24);
        // The 24dp top margin separates the media picker from the setting rows that refreshContent
        // places in container.
        form.addView(container, formParams);

        // The remove row is added only when showExtras is true, 48dp below the setting rows.
        if (showExtras) {
            TextView remove = ViewFactory.createTextView(vf, "", 15, theme.vermillion, true, false, null, 48);
            remove.setGravity(Gravity.CENTER);
            remove.setPadding(0, vf.dpToPx(16), 0, vf.dpToPx(16));
            remove.setOnClickListener(new EditorClickListener(this, 1));
            LinearLayout.LayoutParams removeParams = new LinearLayout.LayoutParams(-1, -2);
            removeParams.topMargin = vf.dpToPx(48);
            form.addView(remove, removeParams);
        }

        ScrollView scroll = new ScrollView(activity);
        scroll.setVerticalScrollBarEnabled(false);
        scroll.addView(form);
        // A height of 0 with weight 1 makes the scroll view take all the height left under the
        // header and divider.
        addView(scroll, new LayoutParams(-1, 0, 1));
        // refreshContent must run before updateSaveState: it colours the save button from the
        // draft colour, and updateSaveState then sets the button's enabled state, alpha and label.
        refreshContent();
        updateSaveState();
    }

    // Joins a three-part date value; anything else is returned unchanged.
    public static String formatDate(String value) {
        List parts = X2.j_2.g0(value, new char[]{}, 0, 6);
        if (value.length() == 0) {
            return "";
        }
        if (parts.size() == 3) {
            for (Object part : parts) {
                // If any of the three parts is empty, the original string is returned without
                // being rebuilt.
                if (((String) part).length() <= 0) {
                    return value;
                }
            }
            value = parts.get(0) + "" + parts.get(1) + "" + parts.get(2) + "";
        }
        return value;
    }

    private int getItemColor() {
        // OR-ing with 0xFF000000 forces full opacity, so a colour parsed without alpha is still
        // visible: 0x3366CC becomes 0xFF3366CC.
        return 0xFF000000 | WidgetUtils.parseHexColor(draft.color);
    }

    private int getItemInk() {
        // Chooses black or white ink for text drawn on the draft colour. Pure white (luminance
        // 1.0) and pure red (about 0.213) are both above 0.179 and get black; pure black
        // (luminance 0) gets white.
        return Color.luminance(getItemColor()) > 0.179f ? Color.BLACK : Color.WHITE;
    }

    /**
     * Appends an empty section and a divider after it to container, then returns the section for
     * the caller to fill. The 33dp left padding equals a row icon's 21dp width plus its 12dp
     * margin, so section content lines up with the row titles.
     */
    public LinearLayout addSection() {
        LinearLayout section = new LinearLayout(activity);
        section.setOrientation(VERTICAL);
        section.setPadding(vf.dpToPx(33), vf.dpToPx(16), 0, vf.dpToPx(16));
        container.addView(section);
        container.addView(createDivider());
        return section;
    }

    public View createDivider() {
        View view = new View(activity);
        view.setBackgroundColor(theme.hairline);
        // One pixel high and full width; the LayoutParams here are LinearLayout's, which the
        // view's parent layouts accept.
        view.setLayoutParams(new LayoutParams(-1, 1));
        return view;
    }

    public void showDialog(BottomSheetDialog dialog) {
        BottomSheetDialog active = activeDialog;
        // If the previous sheet is still showing, the new dialog is dropped rather than queued,
        // and its onDismiss hook is never set.
        if (active != null && active.isShowing()) {
            return;
        }
        activeDialog = dialog;
        dialog.onDismiss = new DeferredAction(this, 13, dialog);
        dialog.show();
    }

    /**
     * Recolours the save button before rebuilding, so a colour change chosen in the palette shows
     * on the button after the next call.
     */
    public void refreshContent() {
        int itemInk = getItemInk();
        saveButton.setBackground(ViewFactory.createBoxDrawable(vf, getItemColor(), 8, null, 12));
        saveButton.setTextColor(itemInk);
        saveProgress.setIndeterminateTintList(ColorStateList.valueOf(itemInk));
        // The cached row and city views are cleared before the old views are removed, so
        // updateCityState cannot update views from a previous build; they are set again only if
        // their rows are rebuilt.
        repeatView = null;
        cityView = null;
        cityProgress = null;
        cityArrow = null;
        container.removeAllViews();
        container.addView(createDivider());

        EventDraft d = draft;
        JSONObject metadata = d.metadata;
        String kind = d.kind;
        // Despite its name, this holds the length of the timetableBatchId string; org.json's
        // optString yields an empty string for a missing key, so the teacher field appears only
        // when a non-empty id is present.
        int batchId = metadata.optString("timetableBatchId").length();
        if (batchId > 0) {
            EditText teacher = new EditText(activity);
            teacher.setHint("");
            teacher.setText(metadata.optString("timetableTeacher"));
            teacher.setTextSize(14);
            teacher.setTextColor(theme.ink);
            teacher.setSingleLine(true);
            teacher.addTextChangedListener(new TextChangeWatcher(this, 2));
            container.addView(teacher, new LayoutParams(-1, vf.dpToPx(48)));
        }
        // The location row and its section are built only when the P2.i_2.b check of the kind
        // against "note" passes. The row's value is the draft title, then the metadata city, then
        // a fixed fallback.
        if (P2.i_2.b(kind, "note")) {
            String location = d.title;
            if (location.length() == 0) {
                location = metadata.optString("city");
                if (location.length() == 0) {
                    location = "";
                }
            }
            // Mask 32 has neither bit 8 nor bit 16 set, so the click action and the chevron given
            // here are passed through unchanged.
            addRowTo(this, "map-pin", "", location, new PickerAction(this, 0), locationExpanded ? "chevron-down" : "chevron-right", 32);
            if (locationExpanded) {
                LinearLayout section = addSection();
                LinearLayout cityButton = new LinearLayout(activity);
                cityButton.setGravity(Gravity.CENTER_VERTICAL);
                cityButton.setMinimumHeight(vf.dpToPx(46));
                cityButton.setPadding(vf.dpToPx(16), 0, vf.dpToPx(16), 0);
                cityButton.setBackground(ViewFactory.createBoxDrawable(vf, theme.parchmentDeep, 10, null, 12));
                cityButton.setContentDescription("\u9009\u62e9\u57ce\u5e02\u6216\u5730\u533a");
                cityButton.setOnClickListener(new EditorClickListener(this, 4));
                // The city text is muted while no city is stored in the metadata.
                int cityInk = draft.metadata.optString("city").length() == 0 ? theme.inkMute : theme.ink;
                TextView city = ViewFactory.createTextView(vf, "", 15, cityInk, false, false, null, 56);
                cityButton.addView(city, new LinearLayout.LayoutParams(0, -2, 1));
                cityView = city;
                // Both the arrow and the spinner are added to the button; updateCityState then
                // shows exactly one of them, depending on cityLoading.
                SvgIconView chevron = new SvgIconView(activity, "chevron-right", theme.inkMute, 0, null, 24);
                cityButton.addView(chevron, new LinearLayout.LayoutParams(vf.dpToPx(18), vf.dpToPx(18)));
                cityArrow = chevron;
                ProgressBar progress = new ProgressBar(activity);
                progress.setIndeterminateTintList(ColorStateList.valueOf(theme.accent));
                cityButton.addView(progress, new LinearLayout.LayoutParams(vf.dpToPx(18), vf.dpToPx(18)));
                cityProgress = progress;
                // This runs only after cityView, cityArrow and cityProgress are assigned, so it
                // can set their text and visibility.
                updateCityState();
                section.addView(cityButton);
                EditText location2 = new EditText(activity);
                location2.setText(d.title);
                location2.setTextSize(15);
                location2.setTextColor(theme.ink);
                location2.setHintTextColor(theme.inkMute);
                location2.setHint("\u8865\u5145\u5177\u4f53\u5730\u70b9\uff08\u53ef\u9009\uff09");
                location2.setPadding(vf.dpToPx(16), 0, vf.dpToPx(16), 0);
                location2.setBackground(ViewFactory.createBoxDrawable(vf, theme.parchmentDeep, 10, null, 12));
                // The specific-place field accepts at most 100 characters.
                location2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                location2.setSingleLine(true);
                location2.setMinHeight(vf.dpToPx(46));
                location2.setGravity(Gravity.CENTER_VERTICAL);
                location2.addTextChangedListener(new TextChangeWatcher(this, 0));
                LinearLayout.LayoutParams locationParams = new LinearLayout.LayoutParams(-1, -2);
                locationParams.topMargin = vf.dpToPx(8);
                section.addView(location2, locationParams);
            }
        }
        // Mask 48 has bit 16 set but not bit 8, so the date row keeps its click action and always
        // gets the right-pointing chevron.
        addRowTo(this, "calendar-days", "", formatDate(d.date), new PickerAction(this, 1), null, 48);
        if (P2.i_2.b(kind, "todo") || P2.i_2.b(kind, "countdown")) {
            String label = P2.i_2.b(kind, "todo") ? "" : "";
            String startTime = d.startTime;
            if (startTime.length() == 0) {
                startTime = "";
            }
            addRowTo(this, "calendar-clock", label, startTime, new PickerAction(this, 2), null, 48);
        }
        if (P2.i_2.b(kind, "todo")) {
            String endTime = d.endTime;
            if (endTime.length() == 0) {
                endTime = "";
            }
            addRowTo(this, "timer", "", endTime, new PickerAction(this, 3), null, 48);
        }
        // Passing true for the colour flag adds a round swatch of the draft colour ahead of the
        // value.
        addRow("palette", "", showExtras ? "" : "", new PickerAction(this, 4), paletteExpanded ? "chevron-down" : "chevron-right", true);
        if (paletteExpanded) {
            LinearLayout section = addSection();
            section.addView(new ColorPicker(activity, d.color, new FieldSetter(this, 5)));
        }
        if (P2.i_2.b(kind, "todo")) {
            // The row shows repeatSummary while the section is collapsed or the mode is "single";
            // in the expanded, repeating case a fixed value is used, because the section below
            // shows the interval and mode.
            addRowTo(this, "repeat", "", repeatExpanded && !P2.i_2.b(d.repeatMode, "single") ? "" : repeatSummary(), new PickerAction(this, 5), repeatExpanded ? "chevron-down" : "chevron-right", 32);
            if (repeatExpanded) {
                LinearLayout section = addSection();
                if (!P2.i_2.b(d.repeatMode, "single")) {
                    repeatType = d.repeatMode;
                }
                LinearLayout repeatRow = new LinearLayout(activity);
                repeatRow.setGravity(Gravity.CENTER_VERTICAL);
                repeatRow.addView(ViewFactory.createTextView(vf, "", 14, theme.ink, false, false, null, 56), new LinearLayout.LayoutParams(0, -2, 1));
                Switch toggle = new Switch(activity);
                toggle.setContentDescription("");
                // The switch starts checked for every mode except "single".
                toggle.setChecked(!P2.i_2.b(d.repeatMode, "single"));
                // ColorStateList uses the first state set that matches, so the checked entry must
                // come before the empty set, which matches every state. -1 is opaque white.
                toggle.setThumbTintList(new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked}, new int[0]}, new int[]{-1, theme.inkMute}));
                toggle.setTrackTintList(new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked}, new int[0]}, new int[]{getItemColor(), theme.hairline}));
                toggle.setOnCheckedChangeListener(new ToggleListener(this, 1));
                repeatRow.addView(toggle, new LinearLayout.LayoutParams(-2, vf.dpToPx(40)));
                section.addView(repeatRow, new LinearLayout.LayoutParams(-1, vf.dpToPx(40)));
                if (!P2.i_2.b(d.repeatMode, "single")) {
                    LinearLayout row = new LinearLayout(activity);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    TextView label = ViewFactory.createTextView(vf, "", 14, theme.ink, false, false, null, 56);
                    label.setGravity(Gravity.CENTER_VERTICAL);
                    row.addView(label, new LinearLayout.LayoutParams(vf.dpToPx(28), vf.dpToPx(44)));
                    EditText intervalInput = new EditText(activity);
                    intervalInput.setText(String.valueOf(d.repeatInterval));
                    intervalInput.setTextSize(14);
                    intervalInput.setTextColor(theme.ink);
                    intervalInput.setGravity(Gravity.CENTER);
                    intervalInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    intervalInput.setSelectAllOnFocus(true);
                    intervalInput.setBackground(ViewFactory.createBoxDrawable(vf, theme.parchmentDeep, 8, null, 12));
                    intervalInput.setContentDescription("");
                    intervalInput.addTextChangedListener(new TextChangeWatcher(this, 1));
                    row.addView(intervalInput, new LinearLayout.LayoutParams(vf.dpToPx(64), vf.dpToPx(44)));
                    // The values, labels and spinner positions share the same order, so a spinner
                    // position maps straight to a repeat mode.
                    List<String> values = n_2.K(new String[]{"daily", "weekly", "monthly"});
                    List<String> labels = n_2.K(new String[]{"", "", ""});
                    Spinner spinner = new Spinner(activity, Spinner.MODE_DROPDOWN);
                    spinner.setContentDescription("");
                    spinner.setPopupBackgroundDrawable(ViewFactory.createBoxDrawable(vf, theme.parchmentSoft, 8, null, 12));
                    spinner.setAdapter(new SpinnerAdapter(labels, this, activity));
                    int index = values.indexOf(d.repeatMode);
                    // indexOf returns -1 for a mode not in the list, and the spinner then falls
                    // back to position 0, which is "daily".
                    spinner.setSelection(index < 0 ? 0 : index);
                    spinner.setOnItemSelectedListener(new RepeatSelectListener(this, values));
                    row.addView(spinner, new LinearLayout.LayoutParams(0, vf.dpToPx(44), 1));
                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, vf.dpToPx(44));
                    rowParams.topMargin = vf.dpToPx(16);
                    section.addView(row, rowParams);
                } else {
                    TextView once = ViewFactory.createTextView(vf, "\u4ec5\u5728\u6240\u9009\u65e5\u671f\u53d1\u751f\u4e00\u6b21", 12, theme.inkMute, false, false, null, 56);
                    LinearLayout.LayoutParams onceParams = new LinearLayout.LayoutParams(-1, -2);
                    onceParams.topMargin = vf.dpToPx(8);
                    section.addView(once, onceParams);
                }
                if (P2.i_2.b(d.repeatMode, "weekly")) {
                    TextView header = ViewFactory.createTextView(vf, "", 12, theme.inkMute, false, false, null, 56);
                    LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(-1, -2);
                    headerParams.topMargin = vf.dpToPx(18);
                    section.addView(header, headerParams);
                    LinearLayout weekdays = new LinearLayout(activity);
                    // Each day taken from the iterator is used as day - 1 to index the seven
                    // labels, so the days must lie between 1 and 7.
                    Iterator iterator = new U2.c_2(1, 7, 1).iterator();
                    while (true) {
                        U2.b_2 dayIterator = (U2.b_2) iterator;
                        if (!dayIterator.c) {
                            break;
                        }
                        int day = dayIterator.nextInt();
                        // A weighted spacer goes before every badge after day 1, spreading the
                        // 38dp badges evenly across the row.
                        if (day > 1) {
                            weekdays.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1));
                        }
                        String dayLabel = (String) n_2.K(new String[]{"", "", "", "", "", "", ""}).get(day - 1);
                        // A selected day uses the draft colour for its fill and border and the
                        // contrasting ink from getItemInk; an unselected day uses muted colours.
                        int badgeInk = d.recDays.contains(day) ? getItemInk() : theme.inkSoft;
                        boolean selected = d.recDays.contains(day);
                        TextView badge = ViewFactory.createTextView(vf, dayLabel, 14, badgeInk, selected, false, null, 48);
                        badge.setGravity(Gravity.CENTER);
                        badge.setBackground(ViewFactory.createBoxDrawable(vf,
                                d.recDays.contains(day) ? getItemColor() : theme.parchmentDeep, 19,
                                d.recDays.contains(day) ? getItemColor() : theme.hairline, 8));
                        badge.setOnClickListener(new ClickActionListener(day, 2, this));
                        weekdays.addView(badge, new LinearLayout.LayoutParams(vf.dpToPx(38), vf.dpToPx(38)));
                    }
                    LinearLayout.LayoutParams weekdaysParams = new LinearLayout.LayoutParams(-1, -2);
                    weekdaysParams.topMargin = vf.dpToPx(8);
                    section.addView(weekdays, weekdaysParams);
                }
                // The timezone row appears for every repeating mode, but not for "single".
                if (!P2.i_2.b(d.repeatMode, "single")) {
                    LinearLayout timezoneRow = new LinearLayout(activity);
                    timezoneRow.setGravity(Gravity.CENTER_VERTICAL);
                    timezoneRow.setMinimumHeight(vf.dpToPx(48));
                    timezoneRow.addView(ViewFactory.createTextView(vf, "", 14, theme.inkSoft, false, false, null, 56), new LinearLayout.LayoutParams(0, -2, 1));
                    String timezoneText = d.timezone.length() == 0 ? "" : formatDate(d.timezone);
                    TextView timezoneLabel = ViewFactory.createTextView(vf, timezoneText, 14, theme.inkSoft, false, false, null, 56);
                    timezoneLabel.setOnClickListener(new EditorClickListener(this, 2));
                    timezoneRow.addView(timezoneLabel);
                    // The chevron icon is shown only while no timezone is set.
                    String iconName = d.timezone.length() == 0 ? "chevron-right" : "";
                    SvgIconView timezoneIcon = new SvgIconView(activity, iconName, theme.inkMute, 0, null, 24);
                    timezoneIcon.setOnClickListener(new EditorClickListener(this, 3));
                    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(vf.dpToPx(18), vf.dpToPx(18));
                    iconParams.leftMargin = vf.dpToPx(8);
                    timezoneRow.addView(timezoneIcon, iconParams);
                    LinearLayout.LayoutParams timezoneParams = new LinearLayout.LayoutParams(-1, -2);
                    timezoneParams.topMargin = vf.dpToPx(8);
                    section.addView(timezoneRow, timezoneParams);
                }
            }
        } else if (P2.i_2.b(kind, "anniversary")) {
            // Mask 56 sets bit 8, so the anniversary repeat row has no click action; because
            // addRow adds a chevron only when a click action is given, it also has no chevron.
            addRowTo(this, "repeat", "", "", null, null, 56);
        }
    }

    /**
     * Appends one row to container: an icon, a title, then a trailing area with an optional colour
     * swatch, the value and an optional chevron, and finally a divider. A click listener, content
     * description and chevron are added only when onClick is not null.
     */
    public void addRow(String iconName, String title, String value, O2.a_2 onClick, String chevronName, boolean color) {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(vf.dpToPx(56));
        row.setPadding(0, vf.dpToPx(10), 0, vf.dpToPx(10));
        if (onClick != null) {
            row.setContentDescription(title);
            row.setOnClickListener(new ClickHandler(this, 14, onClick));
        }
        row.addView(new SvgIconView(activity, iconName, theme.inkSoft, 0, null, 24), new LinearLayout.LayoutParams(vf.dpToPx(21), vf.dpToPx(21)));
        // The icon's layout params are read back from child 0 so its 12dp right margin can be set
        // after it is added.
        LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) row.getChildAt(0).getLayoutParams();
        iconParams.rightMargin = vf.dpToPx(12);
        row.addView(ViewFactory.createTextView(vf, title, 16, theme.ink, false, false, null, 56), new LinearLayout.LayoutParams(-2, -2));
        LinearLayout trailing = new LinearLayout(activity);
        trailing.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // The trailing area takes all the width left after the icon and title, so the value lines
        // up at the end of the row.
        LinearLayout.LayoutParams trailingParams = new LinearLayout.LayoutParams(0, -2, 1);
        trailingParams.leftMargin = vf.dpToPx(16);
        row.addView(trailing, trailingParams);
        if (color) {
            // With a swatch, a weighted spacer pushes the swatch and the value to the end, and the
            // value then wraps its content instead of taking the spare width.
            trailing.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1));
            View dotView = new View(activity);
            dotView.setBackground(ViewFactory.createBoxDrawable(vf, WidgetUtils.parseHexColor(draft.color), 9, null, 12));
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(vf.dpToPx(18), vf.dpToPx(18));
            dotParams.rightMargin = vf.dpToPx(8);
            trailing.addView(dotView, dotParams);
        }
        TextView valueView = ViewFactory.createTextView(vf, value, 14, theme.inkSoft, false, false, null, 56);
        valueView.setGravity(Gravity.END);
        if (title.equals("")) {
            valueView.setMaxLines(1);
            valueView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        }
        // Only the row with the "repeat" icon is stored, so other code can reach that value view
        // until the next rebuild.
        if (iconName.equals("repeat")) repeatView = valueView;
        trailing.addView(valueView, color ? new LinearLayout.LayoutParams(-2, -2) : new LinearLayout.LayoutParams(0, -2, 1));
        if (onClick != null) {
            SvgIconView chevron = new SvgIconView(activity, chevronName, theme.inkMute, 0, null, 24);
            LinearLayout.LayoutParams chevronParams = new LinearLayout.LayoutParams(vf.dpToPx(18), vf.dpToPx(18));
            chevronParams.leftMargin = vf.dpToPx(8);
            trailing.addView(chevron, chevronParams);
        }
        container.addView(row);
        container.addView(createDivider());
    }

    // Bit 8 drops the click action, bit 16 uses the default chevron.
    public static void addRowTo(DraftEditorView view, String icon, String label, String value, O2.a_2 onClick, String chevronName, int mask) {
        // Worked cases: mask 32 passes both onClick and chevronName through; mask 48 keeps onClick
        // but forces "chevron-right"; mask 56 drops onClick, so addRow adds no listener and no
        // chevron.
        view.addRow(icon, label, value, (mask & 8) != 0 ? null : onClick, (mask & 0x10) != 0 ? "chevron-right" : chevronName, false);
    }

    public String repeatSummary() {
        Map<String, String> labels = z_2.j0(
                new B2.d_2("daily", ""),
                new B2.d_2("weekly", ""),
                new B2.d_2("monthly", "")
        );
        EventDraft d = draft;
        // A mode that is not one of the three keys, such as "single", has no label and gets the
        // fixed early return.
        String label = labels.get(d.repeatMode);
        if (label == null) {
            return "";
        }
        int interval = d.repeatInterval;
        String days = "";
        // For weekly repeats the chosen days are collected in order from 1 to 7, so the summary
        // lists them in ascending order whatever order recDays holds them in.
        if (P2.i_2.b(d.repeatMode, "weekly")) {
            U2.a_2 range = new U2.c_2(1, 7, 1);
            ArrayList elements = new ArrayList();
            Iterator it = range.iterator();
            while (true) {
                U2.b_2 dayIterator = (U2.b_2) it;
                if (!dayIterator.c) break;
                Object value = dayIterator.next();
                int day = ((Number) value).intValue();
                if (d.recDays.contains(day)) {
                    elements.add(value);
                }
            }
            days = "" + o_2.s0(elements, "", null, null, new TaskDispatcher(6), 30);
        }
        // The result is the interval, then the mode label, then the weekday list for weekly
        // repeats.
        return "" + interval + label + days;
    }

    public EventDraft getDraft() {
        return draft;
    }

    /**
     * Saving is enabled only when nothing is saving, no attachment is busy, and the content has at
     * least one character that is neither whitespace nor U+FEFF. Content made only of spaces and
     * newlines leaves the button disabled.
     */
    public void updateSaveState() {
        boolean enabled = false;
        if (!saving && !attachmentBusy) {
            String text = draft.content;
            for (int index = 0; index < text.length(); index++) {
                char ch = text.charAt(index);
                // whitespace and byte order marks do not count as content
                if (!kotlin.text.CharsKt.isWhitespace(ch) && ch != '\ufeff') {
                    enabled = true;
                    break;
                }
            }
        }
        saveButton.setEnabled(enabled);
        // A disabled button is drawn at 34% opacity, and the spinner copies the button's alpha.
        saveButton.setAlpha(saveButton.isEnabled() ? 1f : 0.34f);
        saveButton.setText(saving ? "" : "");
        saveProgress.setVisibility(saving ? VISIBLE : GONE);
        saveProgress.setAlpha(saveButton.getAlpha());
        String content = draft.content;
        // Counting code points means a character made of a surrogate pair counts once: "a😀" has
        // length 3 but counts 2.
        int codePoints = content.codePointCount(0, content.length());
        // The counter shows only when the kind passes the P2.i_2.b check against "note" and the
        // count is at least 1800: 1850 shows "1850/2000", while 1799 hides it.
        boolean hide = !P2.i_2.b(draft.kind, "note") || codePoints < 1800;
        counterView.setVisibility(hide ? GONE : VISIBLE);
        counterView.setText(codePoints + "/2000");
    }

    public void setSaving(boolean saving) {
        // Each setter stores its flag and then refreshes the header at once, so the button never
        // shows a stale state.
        this.saving = saving;
        updateSaveState();
    }

    public void setAttachmentBusy(boolean busy) {
        attachmentBusy = busy;
        updateSaveState();
    }

    /**
     * This can be called at any time; when the location section is not built, all three views are
     * null and nothing changes. The text is chosen by priority: the loading message, then the
     * empty-state text, then the stored city, then a prompt.
     */
    public void updateCityState() {
        TextView city = cityView;
        if (city != null) {
            String text;
            if (cityLoading) {
                text = "\u6b63\u5728\u52a0\u8f7d\u57ce\u5e02\u76ee\u5f55";
            } else if (cityEmpty) {
                text = "";
            } else {
                text = draft.metadata.optString("city");
                if (text.length() == 0) {
                    text = "\u9009\u62e9\u57ce\u5e02\u6216\u5730\u533a";
                }
            }
            city.setText(text);
        }
        if (cityProgress != null) {
            // The spinner and the arrow have opposite visibility, so only one of them shows next
            // to the city text.
            cityProgress.setVisibility(cityLoading ? VISIBLE : GONE);
        }
        if (cityArrow != null) {
            cityArrow.setVisibility(cityLoading ? GONE : VISIBLE);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        BottomSheetDialog active = activeDialog;
        // Dismissing here keeps a sheet from outliving the view; clearing the field lets
        // showDialog open a new sheet if the view is attached again.
        if (active != null) active.dismiss();
        activeDialog = null;
        super.onDetachedFromWindow();
    }

}
