/*
 * Builds the voice note screen as a vertical layout: a fixed header with the back label and title,
 * over a scrolling column that refresh() empties and refills from the shared SessionState. The
 * phase decides what the column shows. Idle and recording get the record button; recorded gets
 * preview, draft and retake buttons; uploading gets a spinner; every other phase gets an editable
 * draft form. The panel reads the state but writes none of its fields. Touches, clicks and text
 * changes go through handler objects that wrap the constructor's callbacks, so the page only
 * changes when refresh() or registerService() runs again.
 */
package app.voice;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.api.RecordingInfo;
import app.imagecrop.BottomSheetDialog;
import app.imagecrop.ViewFactory;
import app.login.DeferredAction;
import app.login.InputWatcher;
import app.membership.MembershipAction;
import app.theme.ThemeTokens;
import app.timetable.ScheduleCatalog;
import cn.elrotro.tie.MainActivity;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The voice note page: hold the button to record (up to 30 s), listen, send it for a draft, check
 * the draft's fields and save it as a knot. It renders the controller's SessionState; every button
 * hands on to the controller's action for it. The actions keep the field names the controller's
 * helpers use: titleStyle press, bodyStyle release, captionStyle cancel, subtitleStyle preview,
 * labelStyle upload, hintStyle confirm, buttonStyle again, resultListener the quota page, clock and
 * onFieldChanged a field edit, dayFormat the repeat rule, repeatFormat a week day, sheetFormat details.
 */
public final class VoiceInputPanel extends LinearLayout {
    /**
     * Each row is {key kept in the draft, label shown}. addChips compares row[0] with the draft
     * value and displays row[1].
     */
    static final String[][] TYPES = {{"todo", "待办"}, {"note", "笔记"}, {"countdown", "倒计时"}, {"anniversary", "纪念日"}};
    /**
     * Same layout as TYPES, for the repeat rule; "single" is also the fallback when the draft has
     * no rule.
     */
    static final String[][] REPEATS = {{"single", "不重复"}, {"daily", "每天"}, {"weekly", "每周"}, {"monthly", "每月"}, {"yearly", "每年"}};
    /**
     * Indexed by day - 1, so the week days from ScheduleCatalog are taken as 1 to 7; any other
     * value would throw ArrayIndexOutOfBoundsException.
     */
    static final String[] DAY_NAMES = {"一", "二", "三", "四", "五", "六", "日"};

    public final MainActivity activity;
    public final SessionState state;
    public final ViewFactory viewFactory;
    public final ThemeTokens palette;
    public final O2.a_2 onBack;
    public final MembershipAction titleStyle;
    public final MembershipAction bodyStyle;
    public final O2.a_2 captionStyle;
    public final O2.a_2 subtitleStyle;
    public final O2.a_2 labelStyle;
    public final O2.a_2 hintStyle;
    public final O2.a_2 buttonStyle;
    public final O2.a_2 resultListener;
    public final Function2 clock;
    public final Function2 onFieldChanged;
    public final Function1 dayFormat;
    public final Function1 repeatFormat;
    public final Function1 sheetFormat;
    /**
     * Field key to its EditText, in the order the fields were added. Only renderDraft clears and
     * refills it, so after a non-draft render it still holds the last form's inputs.
     */
    public final Map<String, EditText> inputs = new LinkedHashMap<>();
    public final LinearLayout content;
    public BottomSheetDialog confirmSheet;
    /**
     * Once true, refresh() returns at once and the page stays as it is.
     */
    public boolean destroyed;
    /**
     * True only while renderDraft builds the form fields.
     */
    public boolean updatingInputs;

    public VoiceInputPanel(MainActivity activity, SessionState state, O2.a_2 onBack, MembershipAction press, MembershipAction release,
                           O2.a_2 cancel, O2.a_2 togglePreview, O2.a_2 upload, Function2 edit, Function1 recurrence, Function1 toggleDay,
                           O2.a_2 confirm, O2.a_2 again, O2.a_2 quotaPage, Function1 details) {
        // The activity is also the Context for every child view.
        super(activity);
        this.activity = activity;
        this.state = state;
        this.viewFactory = new ViewFactory(activity);
        this.palette = activity.theme;
        this.onBack = onBack;
        this.titleStyle = press;
        this.bodyStyle = release;
        this.captionStyle = cancel;
        this.subtitleStyle = togglePreview;
        this.labelStyle = upload;
        this.hintStyle = confirm;
        this.buttonStyle = again;
        this.resultListener = quotaPage;
        // clock and onFieldChanged are the same edit callback under two names.
        this.clock = edit;
        this.onFieldChanged = edit;
        this.dayFormat = recurrence;
        this.repeatFormat = toggleDay;
        this.sheetFormat = details;
        setOrientation(VERTICAL);
        setBackgroundColor(palette.parchment);
        LinearLayout header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        // The 16 dp padding is used for the header's sides and for all four sides of the scrolling
        // column.
        int pad = viewFactory.dpToPx(16);
        header.setPadding(pad, 0, pad, 0);
        TextView back = viewFactory.createTextView("返回", 15f, palette.inkSoft);
        back.setOnClickListener(new ClickHandler(this, onBack));
        header.addView(back);
        TextView title = viewFactory.createTextView("语音记事", 17f, palette.ink, true);
        title.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 gives the title all the space the back label and the spacer leave.
        header.addView(title, new LayoutParams(0, -1, 1f));
        // An empty view 32 dp wide and 1 px high at the right end of the header.
        header.addView(new View(activity), new LayoutParams(viewFactory.dpToPx(32), 1));
        // -1 is MATCH_PARENT; the header has a fixed height of 56 dp.
        addView(header, new LayoutParams(-1, viewFactory.dpToPx(56)));
        ScrollView scroll = new ScrollView(activity);
        content = createColumn();
        content.setPadding(pad, pad, pad, pad);
        scroll.addView(content);
        // Height 0 with weight 1 lets the scroll view fill whatever height the header leaves.
        addView(scroll, new LayoutParams(-1, 0, 1f));
        // content must be assigned before this first render, because refresh() fills it.
        refresh();
    }

    public LinearLayout createColumn() {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(VERTICAL);
        return column;
    }

    /**
     * Adds child at full width (-1) and its own height (-2, WRAP_CONTENT), with the margin
     * converted from dp to pixels.
     */
    public void addWithTopMargin(LinearLayout parent, View child, int topDp) {
        LayoutParams params = new LayoutParams(-1, -2);
        params.topMargin = viewFactory.dpToPx(topDp);
        parent.addView(child, params);
    }

    /** A label; weight 0 is regular, lineHeightDp spaces the lines (mask: Kotlin defaults, unused). */
    public static TextView createTextLabel(VoiceInputPanel panel, String text, float size, int color, int weight, boolean monospace, int lineHeightDp, int mask) {
        // A weight of 600 or more makes the text bold. A weight of 0 is passed on as null; any
        // other weight is passed as it is. Every call in this class passes 0.
        TextView label = panel.viewFactory.createText(text, size, color, weight >= 600, monospace, weight == 0 ? null : weight);
        // setLineHeight takes pixels, so the dp value is converted first.
        label.setLineHeight(panel.viewFactory.dpToPx(lineHeightDp));
        return label;
    }

    public void registerService() {
        refresh();
    }

    /** Rebuilds the page for the state's phase. */
    public void refresh() {
        if (destroyed) return;
        // Every render starts from an empty column, so the views and listeners of the previous
        // phase are dropped.
        content.removeAllViews();
        RecordingInfo quota = state.recordingInfo;
        // The checks run in order. If canRecord is true, the loading text wins whatever the quota
        // holds. Otherwise a null quota gives empty text, and a disabled quota gives the
        // not-enabled text. If neither applies, remaining 3 and limit 10 give "本期剩余 3 / 10 次".
        String quotaText = state.canRecord ? "正在读取语音额度…" : quota == null ? "" : !quota.enabled ? "当前账号暂未开通语音记事"
                : "本期剩余 " + quota.remaining + " / " + quota.limit + " 次";
        TextView quotaLabel = createTextLabel(this, quotaText, 13f, palette.inkSoft, 0, false, 20, 0);
        // The quota line is clickable and runs PanelAction code 5; the buttons below use codes 0
        // to 4.
        quotaLabel.setOnClickListener(new ClickHandler(this, new PanelAction(this, 5)));
        addWithTopMargin(content, quotaLabel, 0);
        // Switching on a null status would throw NullPointerException. DRAFT and CONFIRMING have
        // no case of their own and reach the default branch.
        switch (state.status) {
            case IDLE:
            case RECORDING: {
                boolean recording = state.status == RecordPhase.RECORDING;
                // For example, a progress of 12 shows "已录 12 秒，最长 30 秒".
                addWithTopMargin(content, createTextLabel(this, recording ? "已录 " + state.progress + " 秒，最长 30 秒" : "按住按钮说出事项，最长 30 秒",
                        15f, palette.ink, 0, false, 22, 0), 24);
                // A color of -1 is opaque white (ARGB 0xFFFFFFFF).
                TextView record = viewFactory.createTextView(recording ? "松开结束" : "按住说话", 17f, -1, true);
                record.setGravity(Gravity.CENTER);
                // The content description copies the visible text for screen readers.
                record.setContentDescription(record.getText());
                record.setBackground(viewFactory.createBoxDrawable(recording ? palette.vermillion : palette.sage, 60));
                // A new instance is made on each render and passed to both the touch handler and
                // the click handler of this button, so the two share it.
                P2.n_2 pressed = new P2.n_2();
                record.setOnTouchListener(new TouchRecordHandler(pressed, this));
                record.setOnClickListener(new ClickHandler(pressed, this));
                // A 120 dp square, centred horizontally, 32 dp below the line above it.
                LayoutParams params = new LayoutParams(viewFactory.dpToPx(120), viewFactory.dpToPx(120));
                params.gravity = Gravity.CENTER_HORIZONTAL;
                params.topMargin = viewFactory.dpToPx(32);
                content.addView(record, params);
                break;
            }
            case RECORDED:
                addWithTopMargin(content, createTextLabel(this, "已录好 " + state.retries + " 秒", 15f, palette.ink, 0, false, 22, 0), 24);
                // When state.autoStart is true, the label offers to stop the preview instead of
                // starting it.
                addButton(state.autoStart ? "停止试听" : "试听", new PanelAction(this, 1));
                addButton("生成事项草稿", new PanelAction(this, 2));
                addButton("重新录制", new PanelAction(this, 0));
                break;
            case UPLOADING: {
                // The default ProgressBar constructor gives an indeterminate spinner.
                ProgressBar spinner = new ProgressBar(getContext());
                addWithTopMargin(content, spinner, 32);
                addWithTopMargin(content, createTextLabel(this, "正在识别并整理事项…", 15f, palette.inkSoft, 0, false, 22, 0), 12);
                break;
            }
            default:
                // Reached by DRAFT and CONFIRMING.
                renderDraft();
                break;
        }
    }

    private void renderDraft() {
        JSONObject draft = state.draftJson == null ? new JSONObject() : state.draftJson;
        // While the draft is being saved, the form is still shown, but its two buttons below are
        // disabled.
        boolean saving = state.status == RecordPhase.CONFIRMING;
        addChips("类型", TYPES, draft.optString("type", "todo"), 1);
        // The flag is raised before the old inputs are cleared and lowered only after the last
        // field, detail, has been added.
        updatingInputs = true;
        inputs.clear();
        addField("title", "标题", draft.optString("title"), false);
        addField("date", "日期（YYYY-MM-DD）", draft.optString("date"), false);
        addField("start_time", "时间（HH:MM，可空）", draft.optString("start_time"), false);
        // optJSONObject returns null when the key is missing or does not hold an object, and both
        // cases count as "single".
        JSONObject rule = draft.optJSONObject("recurrence_rule");
        String repeat = rule == null ? "single" : rule.optString("type", "single");
        addChips("重复", REPEATS, repeat, 2);
        if (repeat.equals("weekly")) {
            // The days shown as selected come from the rule, the draft date and today's date.
            List<Integer> days = ScheduleCatalog.weekDays(rule, draft.optString("date"), LocalDate.now());
            LinearLayout row = new LinearLayout(getContext());
            for (int day : ScheduleCatalog.WEEK_DAYS) {
                TextView chip = chip(DAY_NAMES[day - 1], days.contains(day));
                // Reports each day chip's selected state to accessibility services.
                chip.setAccessibilityDelegate(new CheckableAccessibilityDelegate(days.contains(day)));
                // Each click makes a new DeferredAction for that day, with code 5, and invokes it
                // right away.
                chip.setOnClickListener(v -> new DeferredAction(day, 5, this).invoke());
                row.addView(chip, new LayoutParams(0, viewFactory.dpToPx(36), 1f));
            }
            addWithTopMargin(content, row, 8);
        }
        addField("detail", "详情（可空）", draft.optString("detail"), true);
        updatingInputs = false;
        LinearLayout links = new LinearLayout(getContext());
        // Two links whose keys reach TextAction with kind 0; the chip rows use kinds 1 and 2.
        for (String[] link : new String[][]{{"transcript", "识别文字"}, {"response", "返回数据"}}) {
            TextView view = viewFactory.createTextView(link[1], 13f, palette.accent);
            view.setPadding(0, 0, viewFactory.dpToPx(16), 0);
            view.setOnClickListener(new ClickHandler(this, new TextAction(this, link[0], 0)));
            links.addView(view);
        }
        addWithTopMargin(content, links, 16);
        // addButton returns the view so it can be disabled here; while saving, the label also
        // changes to the saving text.
        addButton(saving ? "正在保存…" : "保存事项", new PanelAction(this, 3)).setEnabled(!saving);
        addButton("重新录一条", new PanelAction(this, 4)).setEnabled(!saving);
    }

    private void addField(String key, String label, String value, boolean multiline) {
        addWithTopMargin(content, createTextLabel(this, label, 12f, palette.inkSoft, 0, false, 18, 0), 14);
        EditText input = new EditText(getContext());
        input.setText(value);
        input.setTextSize(15f);
        input.setTextColor(palette.ink);
        input.setContentDescription(label);
        // Fills the input with the deeper parchment color and uses 10 for the shape.
        input.setBackground(viewFactory.inputBackground(palette.parchmentDeep, 10));
        int pad = viewFactory.dpToPx(12);
        input.setPadding(pad, pad, pad, pad);
        // Only detail is multiline; every other field keeps to one line.
        if (multiline) input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        else input.setSingleLine(true);
        // The watcher is added after setText, so the text filled in from the draft does not reach
        // it; only later edits do.
        input.addTextChangedListener(new InputWatcher(this, key, 5));
        // A repeated key would replace the earlier EditText in the map, though both views stay on
        // the page.
        inputs.put(key, input);
        addWithTopMargin(content, input, 6);
    }

    /**
     * kind tells the handler which choice a chip sets: 1 for type, 2 for repeat.
     */
    private void addChips(String label, String[][] options, String selected, int kind) {
        addWithTopMargin(content, createTextLabel(this, label, 12f, palette.inkSoft, 0, false, 18, 0), 14);
        LinearLayout row = new LinearLayout(getContext());
        for (String[] option : options) {
            // A chip is selected only when its key equals the draft value exactly; an unknown
            // value, such as a type of "memo", leaves every chip unselected.
            TextView chip = chip(option[1], option[0].equals(selected));
            chip.setOnClickListener(new ClickHandler(this, new TextAction(this, option[0], kind)));
            row.addView(chip, new LayoutParams(0, viewFactory.dpToPx(36), 1f));
        }
        addWithTopMargin(content, row, 6);
    }

    private TextView chip(String text, boolean selected) {
        TextView chip = viewFactory.createTextView(text, 13f, selected ? palette.accent : palette.inkSoft);
        chip.setGravity(Gravity.CENTER);
        chip.setSelected(selected);
        chip.setContentDescription(text);
        // Only the selected chip gets the boxed background; the others keep the factory's default.
        if (selected) chip.setBackground(viewFactory.createBoxDrawable(palette.parchmentDeep, 16));
        return chip;
    }

    private TextView addButton(String text, O2.a_2 action) {
        TextView button = viewFactory.createTextView(text, 15f, palette.ink, true);
        button.setGravity(Gravity.CENTER);
        button.setContentDescription(text);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setBackground(viewFactory.createBoxDrawable(palette.parchmentDeep, 22));
        button.setOnClickListener(new ClickHandler(this, action));
        // Full width and 46 dp high, with 12 dp above each button.
        LayoutParams params = new LayoutParams(-1, viewFactory.dpToPx(46));
        params.topMargin = viewFactory.dpToPx(12);
        content.addView(button, params);
        return button;
    }
}
