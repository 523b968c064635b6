/*
 * Builds the check-in screen: a fixed header with a back button and title, and a body that shows a
 * spinner while loading, a companion card for live or running check-ins, or a full form with
 * category chips, a detail panel and a submit button. Every layout change goes through rebuild,
 * which discards and recreates all child views from the fields draft, activeRecord, lastDuration,
 * loading and submitting. The public setters change that state and then call rebuild, or
 * updateControls when only enabled state and labels change. updateControls and updateCityLabel
 * work on view references that rebuild stores and clears, so they refresh the current layout
 * without recreating it.
 */
package app.companion;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.account.CheckinCategory;
import app.account.CheckinManager;
import app.audio.ValueFactory;
import app.codec.CheckinCodec;
import app.collect.CollectionUtils;
import app.collect.CollectionsKt;
import app.collect.EmptyList;
import app.collect.ListOps;
import app.function.Callback;
import app.function.Clock;
import app.dispatch.ReflectionCache;
import app.glance.support.WidgetUtils;
import app.hash.CommonUtils;
import app.imagecrop.SvgIconView;
import app.imagecrop.ViewFactory;
import app.overlay.ClickHandler;
import app.picker.PickerUtils;
import app.ranges.IntIterator;
import app.ranges.IntRange;
import app.theme.ThemeTokens;
import app.timetable.ActivityDraft;
import app.util.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vertical root with two children: a 56dp header and a body that takes all remaining height. The
 * body's contents are replaced on every rebuild.
 */
public final class CheckInView extends LinearLayout {
    public static final int DEFAULT_MODE = 0;
    public final ThemeTokens theme;
    public final ActivityDraft draft;
    public final ActionTask onCategoryChanged;
    public final CheckinStepHandler onDraftSaved;
    public final ActionTask onStartChanged;
    public final ActionTask onEndChanged;
    public final ActionTask onPlaceChanged;
    public final ActionTask onNoteChanged;
    public final ActionTask onLocationChanged;
    public final SharedPreferences partnerPreferences;
    public final ViewFactory dimens;
    public final LinearLayout header;
    public final FrameLayout body;
    /**
     * Running check-in shown on the card. It is a private copy made in setActive, and when
     * non-null it forces the card layout for new drafts.
     */
    public JSONObject activeRecord;
    /**
     * When non-null, new drafts show the card and the collapsed panel is suppressed. setActive
     * resets it to null.
     */
    public Long lastDuration;
    /**
     * True only while an existing record (draft.source set) waits for loadFromJson; rebuild then
     * shows just a spinner.
     */
    public boolean loading;
    public boolean submitting;
    public ScrollView scrollView;
    /**
     * References into the current layout, reset to null at the start of each rebuild so that
     * updateControls and updateCityLabel skip views the new layout does not contain.
     */
    public CompanionCheckInView cardView;
    public TextView cityText;
    public FrameLayout cityIcon;
    public EditText noteInput;
    public TextView submitButton;
    public ProgressBar submitProgress;
    public final CompanionView fontProvider = new CompanionView(getContext(), "royal");
    /**
     * Captured once at construction. updateControls uses it as the end point of the card's
     * elapsed-time display.
     */
    public long startTime;
    /**
     * Starts true, so the city row shows its loading text and spinner until this flag is cleared
     * and updateCityLabel runs again.
     */
    public boolean cityLoading = true;
    public boolean cityReloading;
    public Clock onPartnerChanged = new ValueFactory(9);

    /**
     * For a new draft (no source), restores the category saved under the preference key "category"
     * if it still exists in CheckinManager.categories. Otherwise it falls back to the first
     * category, or to "focus" when the list is empty. The first rebuild happens here, so the view
     * is complete once constructed.
     */
    public CheckInView(Activity activity, ThemeTokens theme, ActivityDraft draft,
                       ActionTask onSubmit, CheckinStepHandler onDraftSaved,
                       ActionTask onStartChanged, ActionTask onEndChanged,
                       ActionTask onPlaceChanged, ActionTask onNoteChanged,
                       ActionTask onLocationChanged, SharedPreferences partnerPreferences) {
        super(activity);
        this.theme = theme;
        this.draft = draft;
        onCategoryChanged = onSubmit;
        this.onDraftSaved = onDraftSaved;
        this.onStartChanged = onStartChanged;
        this.onEndChanged = onEndChanged;
        this.onPlaceChanged = onPlaceChanged;
        this.onNoteChanged = onNoteChanged;
        this.onLocationChanged = onLocationChanged;
        this.partnerPreferences = partnerPreferences;
        dimens = new ViewFactory(activity);
        header = new LinearLayout(activity);
        body = new FrameLayout(activity);
        // Editing an existing record starts in the loading state and waits for loadFromJson; new
        // drafts build their form immediately.
        loading = draft.source != null;
        startTime = System.currentTimeMillis();
        if (draft.source == null) {
            String storedCategory = partnerPreferences.getString("category", "focus");
            String categoryId = null;
            for (CheckinCategory cat : CheckinManager.categories) {
                if (Intrinsics.areEqualValues(cat.id, storedCategory)) {
                    categoryId = cat.id;
                    break;
                }
            }
            if (categoryId == null) {
                CheckinCategory first = CollectionsKt.firstOrNull(CheckinManager.categories);
                categoryId = first != null ? first.id : "focus";
            }
            draft.changeCategory(categoryId);
        }
        setOrientation(VERTICAL);
        setBackgroundColor(theme.parchment);
        // The body's height is 0 with weight 1, so it fills whatever the 56dp header leaves.
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimens.dpToPx(56)));
        addView(body, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        rebuild();
    }

    public final void setActive(JSONObject record) throws JSONException {
        // Any incoming record clears lastDuration, so showActiveCard then depends on activeRecord or
        // live mode.
        lastDuration = null;
        // Round-tripping through toString gives an independent JSONObject, so later edits to the
        // caller's object do not change what the card shows.
        activeRecord = record != null ? new JSONObject(record.toString()) : null;
        loading = false;
        rebuild();
    }

    public final void setSubmitting(boolean value) {
        submitting = value;
        updateControls();
    }

    /**
     * Fills the draft from a stored record and forces manual mode, so the panel includes the start
     * and end date/time rows. getString throws JSONException if any required key is missing. A
     * null record still clears loading and rebuilds, which leaves the draft's current values on
     * screen.
     */
    public final void loadFromJson(JSONObject record) throws JSONException {
        if (record != null) {
            draft.mode = "manual";
            draft.categoryId = record.getString("categoryId");
            draft.title = record.getString("title");
            draft.note = record.getString("note");
            JSONObject place = record.optJSONObject("place");
            String placeJson;
            // A missing "place" object becomes an empty JSONObject, so later optString calls on
            // draft.location return empty strings instead of failing.
            if (place == null || (placeJson = place.toString()) == null) {
                placeJson = "{}";
            }
            draft.location = new JSONObject(placeJson);
            draft.startDate = record.getString("startDate");
            draft.startTime = record.getString("startTime");
            draft.endDate = record.getString("endDate");
            draft.endTime = record.getString("endTime");
            draft.timezone = record.getString("timezone");
        }
        loading = false;
        rebuild();
    }

    public final ActivityDraft getDraft() {
        return draft;
    }

    public final Clock getOnPartnerChanged() {
        return onPartnerChanged;
    }

    public final SharedPreferences getPartnerPreferences() {
        return partnerPreferences;
    }

    /**
     * Does nothing while a check-in is active. With an empty category list it only rebuilds.
     * Otherwise it keeps the draft's category if that category still exists, and if not it
     * switches to the last category (the constructor falls back to the first).
     */
    public final void selectDefaultCategory() {
        if (activeRecord != null) return;
        if (activeRecord == null && !CheckinManager.categories.isEmpty()
                && CheckinManager.categories != null && !CheckinManager.categories.isEmpty()) {
            boolean found = false;
            for (CheckinCategory cat : CheckinManager.categories) {
                if (Intrinsics.areEqualValues(cat.id, draft.categoryId)) { found = true; break; }
            }
            if (found) { rebuild(); return; }
            draft.changeCategory(CollectionsKt.<CheckinCategory>last(CheckinManager.categories).id);
        }
        rebuild();
    }

    /**
     * Scroll offset, the focused EditText's content description and its cursor start are captured
     * before the views are destroyed. Inputs are recreated, so the content description is the only
     * value kept that can identify the focused field in the new layout.
     */
    public final void rebuild() {
        int savedScrollY = scrollView != null ? scrollView.getScrollY() : 0;
        View focused = findFocus();
        EditText focusedEditText = focused instanceof EditText ? (EditText) focused : null;
        CharSequence focusedDesc = focusedEditText != null ? focusedEditText.getContentDescription() : null;
        int focusStart = focusedEditText != null ? focusedEditText.getSelectionStart() : 0;
        header.removeAllViews();
        body.removeAllViews();
        // Clearing these before building means a layout without the card or the form leaves them
        // null, and the later update methods skip them.
        cardView = null;
        submitButton = null;
        submitProgress = null;
        cityText = null;
        cityIcon = null;
        noteInput = null;
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dimens.dpToPx(15.0), 0, dimens.dpToPx(15.0), 0);
        FrameLayout backLayout = new FrameLayout(getContext());
        FrameLayout backBtn = new FrameLayout(getContext());
        backBtn.setBackground(ViewFactory.createBoxDrawable(dimens, theme.parchmentDeep, 18, null, 12));
        // New manual drafts get a different back-button description from edits and live drafts.
        // The same source/mode test picks the header title below.
        backBtn.setContentDescription(draft.source != null || !draft.mode.equals("manual") ? "返回" : "返回打卡");
        backBtn.setOnClickListener(new PanelClickListener(this, 2));
        View arrow = new SvgIconView(backBtn.getContext(), "arrow-left", theme.ink, 0f, null, 24);
        backBtn.addView(arrow, new FrameLayout.LayoutParams(dimens.dpToPx(22.0), dimens.dpToPx(22.0), Gravity.CENTER));
        backLayout.addView(backBtn, new FrameLayout.LayoutParams(dimens.dpToPx(36.0), dimens.dpToPx(36.0), Gravity.CENTER_VERTICAL));
        header.addView(backLayout, new LinearLayout.LayoutParams(dimens.dpToPx(64.0), ViewGroup.LayoutParams.MATCH_PARENT));
        String titleStr = draft.source != null ? "修正打卡记录" : (draft.mode.equals("manual") ? "补录记录" : "活动打卡");
        TextView titleText = createText(this, titleStr, 17f, 0, 600, 28);
        titleText.setGravity(Gravity.CENTER);
        titleText.setMaxLines(1);
        header.addView(titleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        header.addView(new View(getContext()), new LinearLayout.LayoutParams(dimens.dpToPx(64.0), ViewGroup.LayoutParams.MATCH_PARENT));
        // The loading branch returns before updateControls and before a new scroll view is stored,
        // so only the header and the spinner exist until loadFromJson or setActive rebuilds.
        if (loading) {
            ProgressBar spinner = new ProgressBar(getContext());
            spinner.setIndeterminateTintList(ColorStateList.valueOf(theme.sage));
            body.addView(spinner, new FrameLayout.LayoutParams(dimens.dpToPx(32.0), dimens.dpToPx(32.0), Gravity.CENTER));
            return;
        }
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(false);
        // Fill-viewport is turned on only when a record is active, so the card's content is
        // stretched to at least the visible height.
        scrollView.setFillViewport(activeRecord != null);
        LinearLayout content = createColumn();
        this.scrollView = scrollView;
        boolean isManualNewRecord = draft.source == null && activeRecord != null;
        // The card layout is used only for new drafts, and only when there is an active record,
        // live mode or a lastDuration. Editing an existing record (source set) always shows the full
        // form.
        boolean showActiveCard = draft.source == null && (isManualNewRecord || draft.mode.equals("live") || lastDuration != null);
        // Card layouts use tighter padding (15/18/15/20 dp) than the form (20/8/20/32 dp).
        content.setPadding(dimens.dpToPx(showActiveCard ? 15.0 : 20.0),
                dimens.dpToPx(showActiveCard ? 18 : 8),
                dimens.dpToPx(showActiveCard ? 15.0 : 20.0),
                dimens.dpToPx(showActiveCard ? 20 : 32));
        scrollView.addView(content);
        body.addView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (showActiveCard) {
            CompanionCheckInView viewer = new CompanionCheckInView(getContext(), theme, draft, activeRecord, lastDuration,
                    new ActionSupplier(this, 1), new ValueConsumer(this, 7),
                    new ActionSupplier(this, 2), new ActionSupplier(this, 3),
                    new ActionSupplier(this, 4), new ValueConsumer(this, 8),
                    new ActionSupplier(this, 5), fontProvider, partnerPreferences, new ActionSupplier(this, 6));
            cardView = viewer;
            addSpaced(this, content, viewer, 0, 12);
            // The extra panel below the card is built in its collapsed form and appears only for a
            // saved draft with neither an active record nor a lastDuration.
            if (draft.saved && !isManualNewRecord && lastDuration == null) {
                // bottomDp 12 has bit 4 set, so this panel gets no top margin; see addSpaced.
                addSpaced(this, content, buildPanel(true), 12, 8);
            }
        } else {
            LinearLayout categories = createColumn();
            List<String> allIds = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(CheckinManager.categories));
            for (CheckinCategory cat : CheckinManager.categories) {
                allIds.add(cat.id);
            }
            // Chips are laid out five per row. Each chip has weight 1, so a short row's chips
            // widen to share its width. For example, seven categories give a full row of 5 and a
            // row of 2; the second row is inset 26dp on each side and pushed down 4dp.
            for (List<String> row : CollectionsKt.chunked(5, allIds)) {
                LinearLayout chipRow = createRow();
                chipRow.setGravity(Gravity.CENTER);
                for (String catId : row) {
                    CheckinCategory category = null;
                    // Each chip looks its id up again in the category list. An id missing from the
                    // list raises NoSuchElementException, which aborts the rebuild.
                    for (CheckinCategory cat : CheckinManager.categories) {
                        if (Intrinsics.areEqualValues(cat.id, catId)) {
                            category = cat;
                            break;
                        }
                    }
                    if (category == null) {
                        throw new NoSuchElementException("Collection contains no element matching the predicate.");
                    }
                    boolean selected = Intrinsics.areEqualValues(catId, draft.categoryId);
                    TextView chipText = createText(this,
                            category.name, 12f,
                            selected ? WidgetUtils.parseHexColor("#3468ba") : theme.inkSoft,
                            0, 56);
                    chipText.setGravity(Gravity.CENTER);
                    chipText.setContentDescription(category.name);
                    chipText.setSelected(selected);
                    // Only the selected chip gets a tinted pill background and the accent text
                    // color; the others keep inkSoft with no background.
                    if (chipText.isSelected()) {
                        chipText.setBackground(ViewFactory.createBoxDrawable(dimens,
                                WidgetUtils.withAlpha(0.12, WidgetUtils.parseHexColor("#3979df")), 16, null, 12));
                    }
                    chipText.setOnClickListener(new MultiClickListener(this, catId, chipText, 0));
                    chipRow.addView(chipText, new LinearLayout.LayoutParams(0, dimens.dpToPx(36.0), 1f));
                }
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimens.dpToPx(36.0));
                if (row.size() < 5) {
                    rowParams.setMarginStart(dimens.dpToPx(26.0));
                    rowParams.setMarginEnd(dimens.dpToPx(26.0));
                    rowParams.topMargin = dimens.dpToPx(4);
                }
                categories.addView(chipRow, rowParams);
            }
            addSpaced(this, content, categories, 16, 8);
            addSpaced(this, content, buildPanel(false), 16, 8);
            String submitLabel = draft.source != null ? "保存修正" : "保存补录";
            FrameLayout submitLayout = new FrameLayout(getContext());
            // The submit button's background is the theme's sage in dark mode and a fixed green
            // otherwise. Its text color -1 is Color.WHITE.
            int submitBgColor = theme.darkMode ? theme.sage : WidgetUtils.parseHexColor("#356d63");
            submitLayout.setBackground(ViewFactory.createBoxDrawable(dimens, submitBgColor, 27, null, 12));
            submitLayout.setElevation(dimens.dpToPx(5));
            TextView submitText = createText(this, submitLabel, 17f, -1, 0, 48);
            submitText.setGravity(Gravity.CENTER);
            // Letter spacing is in ems, so 1/17 em at 17sp text comes to about 1sp between
            // letters.
            submitText.setLetterSpacing(0.05882353f);
            submitText.setContentDescription(submitLabel);
            submitText.setOnClickListener(new ClickHandler(this, 5, new ActionSupplier(this, 0)));
            submitButton = submitText;
            submitLayout.addView(submitText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The spinner starts hidden and is excluded from accessibility. updateControls shows
            // it and blanks the label while submitting, so the spinner appears alone inside the
            // button.
            ProgressBar progressBar = new ProgressBar(submitLayout.getContext());
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(-1));
            progressBar.setVisibility(GONE);
            progressBar.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            submitProgress = progressBar;
            submitLayout.addView(progressBar, new FrameLayout.LayoutParams(dimens.dpToPx(24.0), dimens.dpToPx(24.0), Gravity.CENTER));
            LinearLayout.LayoutParams submitParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimens.dpToPx(54));
            submitParams.topMargin = dimens.dpToPx(24.0);
            content.addView(submitLayout, submitParams);
            // The delete action appears only when editing an existing record, never for a new
            // draft.
            if (draft.source != null) {
                TextView delText = createText(this, "删除这条打卡记录", 14f, theme.vermillion, 0, 56);
                delText.setGravity(Gravity.CENTER);
                delText.setPadding(0, dimens.dpToPx(16.0), 0, dimens.dpToPx(16.0));
                delText.setOnClickListener(new PanelClickListener(this, 3));
                addSpaced(this, content, delText, 16, 8);
            }
        }
        // Controls are synced immediately so a rebuild during submission keeps the button disabled
        // and the spinner visible.
        updateControls();
        // Restoration is posted to the scroll view's message queue, so it runs after this pass has
        // attached the new views. It receives the scroll offset, focus description and cursor
        // position captured at the start.
        scrollView.post(new FieldFocusTask(scrollView, savedScrollY, content, focusedDesc, focusStart));
    }

    // bit 4 of bottomDp marks the top margin as not given, so it stays zero
    public static void addSpaced(CheckInView view, LinearLayout container, View child, int topDp, int bottomDp) {
        // Only the top margin is set, and bottomDp is read only for that flag. For example, (16,
        // 8) gives 8 & 4 = 0, so the top margin is 16dp; (0, 12) gives 12 & 4 = 4, so it is 0.
        int top = (bottomDp & 4) != 0 ? 0 : topDp;
        ViewFactory dimens = view.dimens;
        LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dimens.dpToPx(top);
        container.addView(child, params);
    }

    /**
     * The panel has two forms. collapsed=true gives a clickable collapse label in the corner and
     * is used below the card. collapsed=false shows the current category name on a tinted pill and
     * is used in the full form. Both forms contain the title, city, place and note fields, plus
     * start/end rows in manual mode.
     */
    public final LinearLayout buildPanel(boolean collapsed) {
        LinearLayout panel = createColumn();
        panel.setBackground(ViewFactory.createBoxDrawable(dimens, theme.parchmentSoft, 18, theme.hairlineOrSurface, 8));
        panel.setElevation(dimens.dpToPx(3));
        panel.setPadding(dimens.dpToPx(16.0), dimens.dpToPx(16.0), dimens.dpToPx(16.0), dimens.dpToPx(16.0));
        LinearLayout headerRow = createRow();
        LinearLayout labelCol = createColumn();
        headerRow.addView(labelCol, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        String catName = collapsed ? "收起" : CheckinCodec.categoryOf(draft.categoryId).name;
        float catTextSize = collapsed ? 12f : 11f;
        // Flag 24 keeps the given sage color and makes the text non-bold, leaving the style value
        // (600 collapsed, 700 expanded) unchanged.
        TextView catLabel = createText(this, catName, catTextSize, theme.sage, collapsed ? 600 : 700, 24);
        catLabel.setPadding(dimens.dpToPx(collapsed ? 8 : 11), dimens.dpToPx(collapsed ? 7 : 6),
                dimens.dpToPx(collapsed ? 8 : 11), dimens.dpToPx(collapsed ? 7 : 6));
        if (collapsed) {
            catLabel.setOnClickListener(new PanelClickListener(this, 0));
        } else {
            int sageColor = theme.sage;
            // The pill tint is sage at alpha (int)(0.0941 × 255) = 24 out of 255; coerceIn leaves
            // 0.0941 unchanged, since it already lies in 0–1.
            catLabel.setBackground(ViewFactory.createBoxDrawable(dimens,
                    Color.argb((int) (kotlin.ranges.RangesKt.coerceIn(0.09411764705882353, 0.0, 1.0) * 255),
                            Color.red(sageColor), Color.green(sageColor), Color.blue(sageColor)), 16, null, 12));
        }
        headerRow.addView(catLabel);
        addSpaced(this, panel, headerRow, 0, 12);
        View sep = new View(getContext());
        // A 1px-wide, 2dp-tall empty view serves only as vertical spacing under the header row.
        panel.addView(sep, new LayoutParams(1, dimens.dpToPx(2)));
        String title = draft.title;
        ValueConsumer titleChanged = new ValueConsumer(this, 0);
        addSectionLabel(panel, "名称");
        EditText titleInput = createInput(title, "例如：晚间跑步", 80, false, titleChanged);
        titleInput.setContentDescription("名称");
        addSpaced(this, panel, titleInput, 0, 12);
        // Date and time rows exist only in manual mode; live drafts never show start or end
        // fields.
        if (draft.mode.equals("manual")) {
            String startDate = draft.startDate;
            String startTime = draft.startTime;
            addDateTimeRow(panel, "实际开始", startDate, startTime,
                    new ValueConsumer(this, 1), new ValueConsumer(this, 2));
            String endDate = draft.endDate;
            String endTime = draft.endTime;
            addDateTimeRow(panel, "实际结束", endDate, endTime,
                    new ValueConsumer(this, 3), new ValueConsumer(this, 4));
        }
        addSectionLabel(panel, "城市 / 地区（可选）");
        LinearLayout cityRow = createRow();
        cityRow.setMinimumHeight(dimens.dpToPx(48));
        cityRow.setBackground(ViewFactory.createBoxDrawable(dimens, theme.parchmentDeep, 10, theme.hairline, 8));
        cityRow.setPadding(dimens.dpToPx(16.0), 0, dimens.dpToPx(16.0), 0);
        cityRow.setContentDescription("城市 / 地区（可选）");
        // The whole city row is the tap target. cityText and cityIcon are kept so updateCityLabel
        // can change the text and icon later without a rebuild.
        cityRow.setOnClickListener(new PanelClickListener(this, 1));
        TextView cityLabel = createText(this, "", 15f, 0, 0, 60);
        cityText = cityLabel;
        cityRow.addView(cityLabel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        FrameLayout iconContainer = new FrameLayout(getContext());
        cityIcon = iconContainer;
        cityRow.addView(iconContainer, new LinearLayout.LayoutParams(dimens.dpToPx(22), dimens.dpToPx(24)));
        addSpaced(this, panel, cityRow, 0, 12);
        updateCityLabel();
        // optString returns "" for a missing "location" key, so a draft without a place shows an
        // empty input with its hint.
        String placeText = draft.location.optString("location");
        ValueConsumer placeChanged = new ValueConsumer(this, 5);
        addSectionLabel(panel, "具体地点（可选）");
        EditText placeInput = createInput(placeText, "例如：世纪公园、学校图书馆", 100, false, placeChanged);
        placeInput.setContentDescription("具体地点（可选）");
        addSpaced(this, panel, placeInput, 0, 12);
        String noteText = draft.note;
        ValueConsumer noteChanged = new ValueConsumer(this, 6);
        addSectionLabel(panel, "备注（可选）");
        EditText noteInputView = createInput(noteText, "记录目标、感受或成果", 500, true, noteChanged);
        noteInputView.setContentDescription("备注（可选）");
        addSpaced(this, panel, noteInputView, 0, 12);
        noteInput = noteInputView;
        return panel;
    }

    /**
     * The single-line and multiline variants differ in input type, minimum height (48 vs 82 dp)
     * and gravity. The LengthFilter caps text at maxLength characters.
     */
    public final EditText createInput(String text, String hint, int maxLength, boolean multiline,
                                      Callback onChange) {
        EditText input = new EditText(getContext());
        input.setText(text);
        input.setHint(hint);
        input.setContentDescription(hint);
        input.setTextSize(15f);
        input.setTextColor(theme.ink);
        input.setHintTextColor(theme.inkMute);
        input.setBackground(ViewFactory.createBoxDrawable(dimens, theme.parchmentDeep, 10, theme.hairline, 8));
        if (!multiline) {
            input.setSingleLine(true);
        } else {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }
        input.setMinimumHeight(dimens.dpToPx(multiline ? 82 : 48));
        input.setGravity(multiline ? Gravity.TOP : Gravity.CENTER_VERTICAL);
        input.setPadding(dimens.dpToPx(16.0), dimens.dpToPx(12.0), dimens.dpToPx(16.0), dimens.dpToPx(12.0));
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // The watcher is attached after setText, so filling in the initial value does not fire
        // onChange.
        input.addTextChangedListener(new TextChangeWatcher(onChange, 0));
        return input;
    }

    public final void addDateTimeRow(LinearLayout panel, String label, String dateValue, String timeValue,
                                     Callback onDateChange, Callback onTimeChange) {
        addSectionLabel(panel, label);
        LinearLayout row = createRow();
        // The caps of 10 and 5 match the lengths of the "YYYY-MM-DD" and "HH:MM" hints. The 1.5 :
        // 1 weights give the date field 60% of the row width, less the 8dp gap.
        EditText dateInput = createInput(dateValue, "YYYY-MM-DD", 10, false, onDateChange);
        dateInput.setTypeface(Typeface.MONOSPACE);
        dateInput.setContentDescription(label + " 日期");
        row.addView(dateInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.5f));
        EditText timeInput = createInput(timeValue, "HH:MM", 5, false, onTimeChange);
        timeInput.setTypeface(Typeface.MONOSPACE);
        timeInput.setContentDescription(label + " 时间");
        LinearLayout.LayoutParams timeParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        timeParams.leftMargin = dimens.dpToPx(8);
        row.addView(timeInput, timeParams);
        addSpaced(this, panel, row, 0, 12);
    }

    public final void addSectionLabel(LinearLayout container, String text) {
        // Flag 24 leaves bit 4 clear, so the label gets a 24dp top margin. A separate 8dp spacer
        // view follows it, since addSpaced never sets a bottom margin.
        addSpaced(this, container, createText(this, text, 11f, theme.inkSoft, 600, 24), 24, 8);
        container.addView(new View(getContext()), new LayoutParams(1, dimens.dpToPx(8)));
    }

    // margin bits: 4 = use the ink color, 8 = not bold, 0x20 = weight from boldness
    public static TextView createText(CheckInView view, String text, float textSize, int color, int style, int margin) {
        // For example, flag 56 (0x20|0x10|8) keeps the passed color, makes the text non-bold and
        // forces style 400. Flag 48 is bold with style 700. Flag 28 switches to ink, non-bold, and
        // keeps the passed style.
        if ((margin & 4) != 0) color = view.theme.ink;
        boolean bold = (margin & 8) == 0;
        if ((margin & 0x20) != 0) {
            style = bold ? 700 : 400;
        }
        return view.dimens.createText(text, textSize, color, bold, false, style);
    }

    /**
     * Text priority is loading, then reloading, then the draft's city, then a placeholder. The
     * text color is muted whenever the helper reports a zero length for the city key, including
     * while the loading messages are shown.
     */
    public final void updateCityLabel() {
        if (cityText != null) {
            String cityLabelText;
            if (cityLoading) {
                cityLabelText = "正在加载城市目录";
            } else if (cityReloading) {
                cityLabelText = "重新加载城市目录";
            } else {
                cityLabelText = draft.location.optString("city");
                if (cityLabelText.length() == 0) {
                    cityLabelText = "选择城市或地区";
                }
            }
            cityText.setText(cityLabelText);
            cityText.setTextColor(CommonUtils.requireJsonStringLength(draft.location, "city", "optString(...)") == 0
                    ? theme.inkMute : theme.ink);
        }
        if (cityIcon != null) {
            cityIcon.removeAllViews();
            View iconView;
            // The icon slot holds a spinner only while the city directory is loading; otherwise it
            // holds a chevron, including in the reloading state.
            if (cityLoading) {
                ProgressBar spinner = new ProgressBar(cityIcon.getContext());
                spinner.setIndeterminateTintList(ColorStateList.valueOf(theme.sage));
                iconView = spinner;
            } else {
                iconView = new SvgIconView(cityIcon.getContext(), "chevron-right", theme.inkMute, 0f, null, 24);
            }
            cityIcon.addView(iconView, new FrameLayout.LayoutParams(dimens.dpToPx(18.0), dimens.dpToPx(18.0), Gravity.CENTER));
        }
    }

    /**
     * Depth-first in child order. An EditText returns itself without its children being searched,
     * and any other non-group view contributes nothing.
     */
    public static final List collectEditTexts(View view) {
        if (view instanceof EditText) return PickerUtils.toSingletonList(view);
        if (!(view instanceof ViewGroup)) return EmptyList.INSTANCE;
        ViewGroup group = (ViewGroup) view;
        IntRange range = app.ranges.RangesKt.until(0, group.getChildCount());
        List result = new ArrayList<>();
        Iterator it = range.iterator();
        while (((IntIterator) it).hasNext) {
            View child = group.getChildAt(((IntIterator) it).nextInt());
            ListOps.appendAll(result, collectEditTexts(child));
        }
        return result;
    }

    public final LinearLayout createColumn() {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(VERTICAL);
        return column;
    }

    public final LinearLayout createRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        return row;
    }

    /**
     * Only a new manual draft with no running record can switch. Clearing saved means the next
     * rebuild shows the card without the collapsed panel below it. Returns false and leaves
     * everything unchanged otherwise.
     */
    public final boolean switchToLive() {
        if (draft.source == null && draft.mode.equals("manual") && activeRecord == null) {
            draft.mode = "live";
            draft.saved = false;
            rebuild();
            return true;
        }
        return false;
    }

    public final void updateControls() {
        try {
            if (cardView != null) {
                long now = startTime;
                CompanionCheckInView viewer = cardView;
                boolean busy = submitting;
                viewer.busy = busy;
                View actionBtn = viewer.actionButton;
                boolean enabled;
                // The card's action button is disabled while busy. When nothing is recorded and
                // nothing is running, it is enabled only if at least one category exists.
                if (busy) {
                    enabled = false;
                } else if (!viewer.hasRecord && !viewer.isRunning) {
                    enabled = !CheckinManager.categories.isEmpty();
                } else {
                    enabled = true;
                }
                actionBtn.setEnabled(enabled);
                viewer.avatarView.setEnabled(!busy);
                viewer.actionLabel.setVisibility(viewer.hasRecord && !busy ? GONE : VISIBLE);
                // The clock is larger (18sp, no right margin) only when idle and not busy.
                // Otherwise it uses 14sp and a 9dp right margin.
                float clockSize = !viewer.isRunning && !busy ? 18f : 14f;
                viewer.clockView.setTextSize(clockSize);
                ViewGroup.LayoutParams clockParams = viewer.clockView.getLayoutParams();
                if (!(clockParams instanceof LayoutParams)) clockParams = null;
                LayoutParams params = (LayoutParams) clockParams;
                if (params != null) {
                    int targetMargin = !viewer.isRunning && !busy ? 0 : viewer.dpHelper.dpToPx(9);
                    // Layout params are written back only when the margin actually changes, so
                    // repeated calls do not trigger extra layout requests.
                    if (params.rightMargin != targetMargin) {
                        params.rightMargin = targetMargin;
                        viewer.clockView.setLayoutParams(params);
                    }
                }
                TextView label = viewer.actionLabel;
                String labelText;
                if (busy) {
                    labelText = viewer.hasRecord ? "保存中…" : "开始中…";
                } else {
                    labelText = viewer.hasRecord ? "结束并保存" : viewer.isRunning ? "再来一次" : "开始打卡";
                }
                label.setText(labelText);
                for (View tagView : viewer.tagViews) {
                    boolean tagEnabled = !busy;
                    // While a record is running, the category tag and the view whose description
                    // is the manual-entry label stay disabled, so neither can be used mid-record;
                    // all tags are disabled while busy.
                    if (tagEnabled && viewer.hasRecord) {
                        tagEnabled = !Intrinsics.areEqualValues(tagView.getTag(), "companion-category")
                                && !Intrinsics.areEqualValues(tagView.getContentDescription(), "补录记录");
                    }
                    tagView.setEnabled(tagEnabled);
                }
                if (viewer.snapshot != null) {
                    TextView clock = viewer.clockView;
                    // Elapsed time is startTime minus the snapshot's startedAt, clamped at zero.
                    // For example, startedAt 1,000 and startTime 61,000 display 60,000 ms. getLong
                    // throws JSONException if the key is missing.
                    clock.setText(WidgetUtils.formatDuration(Math.max(0L,
                            now - viewer.snapshot.getLong("startedAt"))));
                    ReflectionCache.announceText(viewer.actionButton, viewer.clockView.getText());
                }
            }
            if (submitButton != null) {
                boolean enabled;
                if (submitting) {
                    enabled = false;
                } else {
                    enabled = true;
                    // Edits of an existing record can always be submitted when not busy. New
                    // drafts also need at least one category.
                    if (draft.source == null) {
                        enabled = !CheckinManager.categories.isEmpty();
                    }
                }
                submitButton.setEnabled(enabled);
                String buttonText;
                if (submitting) {
                    // The label is blanked while submitting so that only the spinner shows inside
                    // the button.
                    buttonText = "";
                } else if (draft.mode.equals("live")) {
                    buttonText = "开始计时";
                } else {
                    buttonText = draft.source != null ? "保存修正" : "保存补录";
                }
                submitButton.setText(buttonText);
            }
            if (submitProgress != null) {
                submitProgress.setVisibility(submitting ? VISIBLE : GONE);
            }
        } catch (JSONException e) {
            // JSONException from the snapshot read is rethrown unchecked, so callers of
            // updateControls need no throws clause.
            throw sneakyThrow(e);
        }
    }

    public final void setOnPartnerChanged(Clock clock) {
        onPartnerChanged = clock;
    }

    // rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so no ClassCastException occurs. The
        // RuntimeException return type lets callers write throw sneakyThrow(e) so the compiler
        // sees the path end.
        throw (T) thrown;
    }
}
