/*
 * Builds the views of a settings screen from static helpers that receive the panel as h and a
 * ThemeTokens palette. The constructor stores the injected collaborators and a ViewFactory used
 * for dp sizing. It also creates a vertical content layout and parses design tokens from a bundled
 * asset. createSectionCard appends a header and a card to that content layout. The row, switch,
 * stepper, spinner and chip builders then add into whatever parent they are given, and they insert
 * a hairline divider after each row that is not marked last. The short alias methods forward to
 * these builders under the page's names, and three listener fields hold the clear, upload and
 * time-window handlers.
 */
package app.customization;

import app.account2.PlannerCommand;
import app.account2.PlannerPairHandler;
import app.bridera.ActionClickListener;
import app.bridera.ActionHandler;
import app.collect.CollectionUtils;
import app.collect.TaggedLambda;
import app.function.Callback;
import kotlin.jvm.functions.Function2;
import app.function.Clock;
import kotlin.io.TextStreamsKt;
import app.main.CallbackAdapter;
import app.overlay.DispatchTask;
import app.ranges.IntRange;
import app.ranges.IntIterator;
import app.text.Charsets;
import app.theme.ThemeTokens;
import app.timetable.SettingsStepper;
import app.util.TouchState;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import app.imagecrop.ButtonRoleDelegate;
import app.imagecrop.FlowLayout;
import app.imagecrop.PressAlphaTouchListener;
import app.imagecrop.SvgIconView;
import app.imagecrop.ViewFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置面板。
 */
public final class SettingsPanel extends LinearLayout {

    public final PlannerCommand strings;
    public final ActionHandler host;
    public final TaggedLambda styleSource;
    public final ActionHandler tokenHost;
    public final CallbackAdapter colorSet;
    public final PlannerPairHandler layoutSource;
    public final DispatchTask sizeRange;
    public final CallbackAdapter labelSet;
    public final DispatchTask spacingRange;
    public final DispatchTask iconRange;
    public final PlannerCommand resourceSource;
    /**
     * Built from the panel's context in the constructor and shared by every builder for
     * dp-to-pixel sizing; the views and viewFactory fields point to this same instance.
     */
    public final ViewFactory dimens;
    public final ScrollView scrollView;
    /**
     * createSectionCard appends each header and card here in call order, so sections appear in the
     * order the caller builds them.
     */
    public final LinearLayout contentLayout;
    /**
     * The parsed content of the design-tokens.json asset, also exposed as themeCatalog.
     */
    public final JSONObject tokens;
    /** Counts the page's rebuilds; a posted scroll restore applies only to the latest. */
    public int buildGeneration;

    /**
     * This field and the two below stay null until their setters at the end of the class are
     * called.
     */
    public Clock clearListener;
    public Clock uploadListener;
    public Function2 timeWindowListener;
    /** The names the settings page and its listeners use for the fields above. */
    public final ViewFactory views, viewFactory;
    public final LinearLayout content;
    public final JSONObject themeCatalog;
    public final PlannerCommand onBack, tabHost;
    public final DispatchTask progressUpdater, dimensionSource, extraAction;

    public SettingsPanel(
            Context ctx,
            PlannerCommand strings,
            ActionHandler host,
            TaggedLambda styleSource,
            ActionHandler tokenHost,
            CallbackAdapter colorSet,
            PlannerPairHandler layoutSource,
            DispatchTask sizeRange,
            CallbackAdapter labelSet,
            DispatchTask spacingRange,
            DispatchTask iconRange,
            PlannerCommand resourceSource
    ) throws IOException, JSONException {
        super(ctx);
        this.strings = strings;
        this.host = host;
        this.styleSource = styleSource;
        this.tokenHost = tokenHost;
        this.colorSet = colorSet;
        this.layoutSource = layoutSource;
        this.sizeRange = sizeRange;
        this.labelSet = labelSet;
        this.spacingRange = spacingRange;
        this.iconRange = iconRange;
        this.resourceSource = resourceSource;
        this.dimens = new ViewFactory(ctx);

        scrollView = new ScrollView(ctx);

        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setClipToPadding(false);
        contentLayout = new LinearLayout(ctx);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        // A missing asset makes open throw IOException, and malformed JSON makes the JSONObject
        // constructor throw JSONException, so either failure aborts construction of the panel.
        InputStream stream = ctx.getAssets().open("design-tokens.json");
        String text;
        // The try-with-resources block closes the reader, and with it the stream, once the whole
        // asset has been read into text.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charsets.DEFAULT), 8192)) {
            text = TextStreamsKt.readText(reader);
        }
        tokens = new JSONObject(text);

        setOrientation(LinearLayout.VERTICAL);
        // The alias fields are assigned only after dimens, contentLayout and tokens exist, so each
        // alias refers to the same object as its source field.
        views = viewFactory = dimens;
        content = contentLayout;
        themeCatalog = tokens;
        onBack = strings;
        tabHost = resourceSource;
        progressUpdater = sizeRange;
        dimensionSource = spacingRange;
        extraAction = iconRange;
    }

    // The settings page's names for the row builders below.

    public static LinearLayout section(String title, SettingsPanel h, ThemeTokens t) {
        return createSectionCard(title, h, t);
    }

    public static void addPickerRow(SettingsPanel h, boolean unlocked, ThemeTokens t, LinearLayout parent, String label, boolean isLast, Callback content) {
        // Forwards with the arguments in the same order.
        addBlockRow(h, unlocked, t, parent, label, isLast, content);
    }

    public static FrameLayout stepButton(SettingsPanel h, int value, SettingsStepper spec, ThemeTokens t, boolean increment) {
        return createStepperButton(h, value, spec, t, increment);
    }

    public static TextView valueText(String s, SettingsPanel h, ThemeTokens t) {
        return createLabel(s, h, t);
    }

    public static LinearLayout addRow(SettingsPanel h, ThemeTokens t, LinearLayout p, String l, View c, int i) {
        return addSettingRowSimple(h, t, p, l, c, i);
    }

    public static void addSwitchRow(SettingsPanel h, JSONObject activeGroup, ThemeTokens t, LinearLayout parent, String label, String key, int i) {
        addSwitchRowSimple(h, activeGroup, t, parent, label, key, i);
    }

    public static void addHintSwitchRow(SettingsPanel h, JSONObject activeGroup, ThemeTokens t, LinearLayout parent, String label, String key, String hint, boolean isLast) {
        // Resolves to the eight-argument addSwitchRow overload, which takes an explicit hint and
        // isLast, not to the seven-argument alias above.
        addSwitchRow(h, activeGroup, t, parent, label, key, hint, isLast);
    }

    public static LinearLayout addDetailRow(SettingsPanel h, ThemeTokens t, LinearLayout p, String l, String sub, View c, boolean isLast) {
        return addSettingRow(h, t, p, l, sub, c, isLast);
    }

    public static FlowLayout createFlowRow(SettingsPanel h, LinearLayout parent, int gap) {
        return createProgressView(h, parent, gap);
    }

    public static TextView createOptionChip(SettingsPanel h, ThemeTokens t, String label, boolean selected, Clock onTap) {
        return createSelectableChip(h, t, label, selected, onTap);
    }

    /**
     * A labelled block: the label (with a lock icon for "字体样式" when not unlocked) on top,
     * the rest filled in by {@code content}; a divider follows unless it is the last one.
     */
    public static final void addBlockRow(SettingsPanel h, boolean unlocked, ThemeTokens t, LinearLayout parent,
                                         String label, boolean isLast, Callback content) {
        // The 12dp top and bottom padding on the block separates stacked blocks from the dividers
        // between them.
        LinearLayout block = new LinearLayout(h.getContext());
        block.setOrientation(LinearLayout.VERTICAL);
        block.setPadding(0, h.dimens.dpToPx((double) 12), 0, h.dimens.dpToPx((double) 12));
        // Only this exact label is given the lock treatment, and only while unlocked is false;
        // every other label, and this one once unlocked is true, gets the plain createLabel title.
        if (label.equals("字体样式") && !unlocked) {
            LinearLayout titleRow = new LinearLayout(block.getContext());
            titleRow.setGravity(Gravity.CENTER_VERTICAL);
            titleRow.addView(ViewFactory.createTextView(
                    h.dimens, label, 15.0f, t.inkMute, false, false, (Integer) null, 56));
            SvgIconView lock = new SvgIconView(titleRow.getContext(), "lock", t.inkMute, 0.0f, null, 24);
            LinearLayout.LayoutParams lockLp = new LinearLayout.LayoutParams(
                    h.dimens.dpToPx((double) 14), h.dimens.dpToPx((double) 14));
            lockLp.leftMargin = h.dimens.dpToPx((double) 6);
            titleRow.addView(lock, lockLp);
            block.addView(titleRow);
        } else {
            block.addView(createLabel(label, h, t));
        }
        // The callback fills the block before the block is attached to parent, so the label always
        // comes first and the callback's views follow it.
        content.call(block);
        parent.addView(block);
        if (!isLast) {
            addDivider(h, t, parent);
        }
    }

    public static LinearLayout addSettingRowSimple(SettingsPanel h, ThemeTokens t, LinearLayout p, String l, View c, int i) {
        // The 0x40 bit means "last": i = 0x40 gives isLast true and no divider, while i = 0 gives
        // a divider after the row; the subtitle is always null here.
        return addSettingRow(h, t, p, l, (String) null, c, (i & 0x40) == 0);
    }

    public static final LinearLayout addSettingRow(SettingsPanel h, ThemeTokens t, LinearLayout p, String l, String sub, View c, boolean isLast) {
        LinearLayout row = new LinearLayout(h.getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(h.dimens.dpToPx((double) 52));
        row.setPadding(0, h.dimens.dpToPx((double) 8), 0, h.dimens.dpToPx((double) 8));
        LinearLayout textCol = new LinearLayout(h.getContext());
        textCol.setOrientation(LinearLayout.VERTICAL);
        textCol.setPadding(0, 0, h.dimens.dpToPx((double) 12), 0);
        textCol.addView(createLabel(l, h, t));
        // A null or empty sub adds no subtitle view at all, so single-line rows keep only the
        // label in the text column.
        if (sub != null && !sub.isEmpty()) {
            LinearLayout.LayoutParams subLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            subLp.topMargin = h.dimens.dpToPx((double) 2);
            textCol.addView(ViewFactory.createTextView(
                    h.dimens, sub, 12.0f, t.inkMute, false, false, (Integer) null, 56),
                    subLp);
        }
        // A width of 0 with weight 1 lets the text column take all the width the control does not
        // use, which keeps the control pinned to the right edge.
        row.addView(textCol, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        // Icons are sized to an 18dp square and progress bars to a 20dp square, while any other
        // control, such as a Switch, wraps its own content.
        int cw = c instanceof SvgIconView ? h.dimens.dpToPx((double) 18) : (c instanceof ProgressBar ? h.dimens.dpToPx((double) 20) : ViewGroup.LayoutParams.WRAP_CONTENT);
        int ch = c instanceof SvgIconView ? h.dimens.dpToPx((double) 18) : (c instanceof ProgressBar ? h.dimens.dpToPx((double) 20) : ViewGroup.LayoutParams.WRAP_CONTENT);
        row.addView(c, new LinearLayout.LayoutParams(cw, ch));
        p.addView(row);
        if (!isLast) {
            addDivider(h, t, p);
        }
        return row;
    }

    public static final void addDivider(SettingsPanel h, ThemeTokens t, LinearLayout p) {
        View v = new View(h.getContext());
        v.setBackgroundColor(t.hairline);
        // The height is a raw 1 pixel and is not converted from dp, so the line stays one pixel
        // thick on every screen density.
        p.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    public static final Spinner createTimeSpinner(SettingsPanel h, LinearLayout parent, int from, int to, int selected) {
        Spinner spinner = new Spinner(h.getContext());
        IntRange hours = new IntRange(from, to, 1);
        // The list is pre-sized from the range's size to hold one label per hour.
        ArrayList<String> labels = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(hours));
        Iterator iterator = hours.iterator();
        while (true) {
            IntIterator hourIterator = (IntIterator) iterator;
            if (!hourIterator.hasNext) {
                break;
            }
            // Each hour is zero-padded to two digits, so 7 becomes "07:00".
            labels.add(String.format("%02d:00", hourIterator.nextInt()));
        }
        spinner.setAdapter(new ArrayAdapter<String>(spinner.getContext(),
                android.R.layout.simple_spinner_dropdown_item,
                labels));

        // The position is an offset from the first label, so selected should lie within from..to;
        // with from 6 and selected 9 this selects position 3, which is the "09:00" label when the
        // range counts up by one from 6.
        spinner.setSelection(selected - from);
        parent.addView(spinner, new LinearLayout.LayoutParams(
                0, h.dimens.dpToPx((double) 48), 1.0f));
        return spinner;
    }

    public static final FrameLayout createStepperButton(SettingsPanel h, int value, SettingsStepper spec, ThemeTokens t, boolean increment) {
        FrameLayout btn = new FrameLayout(h.getContext());
        // Increment stays enabled only while value is below spec.maximum, and decrement only while
        // it is above spec.minimum; with a minimum of 0, a maximum of 10 and a value of 10, plus
        // is disabled and minus is enabled.
        btn.setEnabled(increment ? value < spec.maximum : value > spec.minimum);
        // Disabled buttons are dimmed to 40% alpha, and Android does not deliver clicks to a
        // disabled view.
        btn.setAlpha(btn.isEnabled() ? 1.0f : 0.4f);
        btn.setBackground(ViewFactory.createBoxDrawable(
                h.dimens, 0, (int) 6, t.hairline, (int) 8));
        // The spoken description puts the increase or decrease word before spec.label, so screen
        // readers can tell the two buttons apart.
        btn.setContentDescription((increment ? "增加" : "减少") + spec.label);
        SvgIconView icon = new SvgIconView(
                btn.getContext(), increment ? "plus" : "minus", t.ink, 0.0f, null, 24);
        int iconSize = h.dimens.dpToPx((double) 17);
        btn.addView(icon, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
        btn.setOnClickListener(new DispatchClickListener(h, spec, increment));
        btn.setFocusable(true);
        btn.setAccessibilityDelegate(new ButtonRoleDelegate(0));
        // Each button gets its own TouchState starting at 1.0f, so the pressed state of one button
        // never affects another.
        TouchState pressState = new TouchState();
        pressState.value = 1.0f;
        btn.setOnTouchListener(new PressAlphaTouchListener(pressState, 0.7f));
        return btn;
    }

    /** A selectable chip button, filled with the accent color when selected. */
    public static final TextView createSelectableChip(SettingsPanel h, ThemeTokens t, String label, boolean selected, Clock onTap) {
        int selectionColor = t.accent;
        TextView view = ViewFactory.createTextView(
                h.dimens, label, 13.0f,
                selected ? 0xFFFFFFFF : t.inkSoft,
                false, false, (Integer) null, 56
        );
        view.setGravity(Gravity.CENTER);
        view.setPadding(h.dimens.dpToPx((double) 14),
                h.dimens.dpToPx((double) 7),
                h.dimens.dpToPx((double) 14),
                h.dimens.dpToPx((double) 7));
        view.setBackground(ViewFactory.createBoxDrawable(
                h.dimens,
                selected ? selectionColor : 0,
                (int) 6,
                selected ? selectionColor : t.hairline,
                (int) 8
        ));
        // Marking the view as selected also exposes that state to selector drawables and
        // accessibility services.
        view.setSelected(selected);
        view.setContentDescription(label);
        view.setOnClickListener(new ActionClickListener(onTap, 13));
        view.setFocusable(true);
        view.setAccessibilityDelegate(new ButtonRoleDelegate(0));
        TouchState pressState = new TouchState();
        pressState.value = 1.0f;
        view.setOnTouchListener(new PressAlphaTouchListener(pressState, 0.8f));
        return view;
    }

    /** Adds a section title and a content card below it; returns the card. */
    public static final LinearLayout createSectionCard(String title, SettingsPanel h, ThemeTokens t) {
        // Both the header and the card are appended to the panel's single content layout, whatever
        // the caller's context, so each call adds one more section at the bottom.
        LinearLayout section = h.contentLayout;
        TextView header = ViewFactory.createTextView(
                h.dimens, title, 12.0f, t.inkWhite,
                false, false, (Integer) 600, 24);
        header.setLetterSpacing(0.1f);
        header.setPadding(
                h.dimens.dpToPx((double) 4), 0,
                h.dimens.dpToPx((double) 4), 0
        );
        LinearLayout.LayoutParams headerLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerLp.topMargin = h.dimens.dpToPx((double) 24);
        headerLp.bottomMargin = h.dimens.dpToPx((double) 8);
        section.addView(header, headerLp);

        LinearLayout card = new LinearLayout(h.getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(
                h.dimens.dpToPx((double) 14), 0,
                h.dimens.dpToPx((double) 14), 0
        );
        ViewFactory cardDimens = new ViewFactory(card.getContext());
        GradientDrawable cardBackground = ViewFactory.createBoxDrawable(
                cardDimens, t.parchmentSoft, (int) 10, (Integer) null, (int) 12);
        // Only the white style adds a 1px stroke and a 1dp elevation; other styles rely on the
        // card's fill colour alone to stand out.
        boolean whiteStyle = t.whiteStyle;
        if (whiteStyle) {
            cardBackground.setStroke(1, t.hairlineOrSurface);
        }
        card.setBackground(cardBackground);
        // Clipping to the outline keeps row backgrounds inside the card's rounded corners.
        card.setClipToOutline(true);
        card.setElevation(whiteStyle ? cardDimens.dpToPx((double) 1) : 0f);
        h.contentLayout.addView(card, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return card;
    }

    /** Switch row whose subtitle and divider come from the flag bits {@code i}. */
    public static void addSwitchRowSimple(SettingsPanel h, JSONObject activeGroup, ThemeTokens t,
                                          LinearLayout parent, String label, String key, int i) {
        // 0x40 drops the fixed hint subtitle and 0x80 marks the row as last; for example i = 0x40
        // gives no subtitle but a divider, 0x80 gives the hint and no divider, and 0xC0 gives
        // neither.
        addSwitchRow(h, activeGroup, t, parent, label, key,
                (i & 0x40) != 0 ? null : "减少间距，显示更多内容", (i & 0x80) == 0);
    }

    /** A row with a Switch bound to the boolean {@code key} of {@code activeGroup}. */
    public static final void addSwitchRow(SettingsPanel h, JSONObject activeGroup, ThemeTokens t,
                                          LinearLayout parent, String label, String key,
                                          String subtext, boolean isLast) {
        Switch sw = new Switch(h.getContext());
        // optBoolean returns false when the key is absent or not a boolean, so a missing setting
        // shows as off.
        sw.setChecked(activeGroup.optBoolean(key));
        sw.setContentDescription(label);
        // Switch thumb/track theme colors.
        sw.setThumbTintList(android.content.res.ColorStateList.valueOf(0xFFFFFFFF));
        // A ColorStateList uses the first state set that matches, so the checked entry must come
        // before the empty set, which matches every state: the track is accent when checked and
        // hairline otherwise.
        sw.setTrackTintList(new android.content.res.ColorStateList(
                new int[][]{ new int[]{android.R.attr.state_checked}, new int[0] },
                new int[]{ t.accent, t.hairline }
        ));
        // The listener is attached only after setChecked, so loading the initial value does not
        // trigger it.
        sw.setOnCheckedChangeListener(new CheckedChangeListener(h, key, 1));
        addSettingRow(h, t, parent, label, subtext, sw, isLast);
    }

    /** Adds a FlowLayout below the existing content of {@code parent}. */
    public static final FlowLayout createProgressView(SettingsPanel h, LinearLayout parent, int minH) {
        // minH is handed unchanged to the FlowLayout constructor; the createFlowRow alias passes
        // its gap argument in this position.
        FlowLayout wrap = new FlowLayout(h.getContext(), minH);
        LinearLayout.LayoutParams wLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 10dp top margin separates the flow area from the block's label or previous content.
        wLp.topMargin = h.dimens.dpToPx((double) 10);
        parent.addView(wrap, wLp);
        return wrap;
    }

    public static TextView createLabel(String s, SettingsPanel h, ThemeTokens t) {
        return ViewFactory.createTextView(h.dimens, s, 15.0f, t.ink, false, false, (Integer) null, 56);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Listeners
    // ─────────────────────────────────────────────────────────────────────────

    public final Clock getOnClear() {return clearListener;}
    /**
     * Replaces any earlier handler; passing null clears it.
     */
    public final void setOnClear(Clock handler) {clearListener = handler;}

    public final Clock getOnUpload() {return uploadListener;}
    /**
     * Same replace-on-set rule as the clear handler.
     */
    public final void setOnUpload(Clock handler) {uploadListener = handler;}

    public final Function2 getOnTimeWindow() {return timeWindowListener;}
    /**
     * Same replace-on-set rule; this handler is a two-argument function.
     */
    public final void setOnTimeWindow(Function2 handler) {timeWindowListener = handler;}
}
