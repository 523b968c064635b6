/*
 * Builds the check-in screen around an animated companion: a grid of category tags, a stage
 * holding the companion and a main action button, an optional row of secondary buttons, a skip
 * link for a saved record, and a preference panel for the companion's look. The constructor
 * derives three states from its arguments: idle when snapshot and elapsedMillis are both null,
 * running when elapsedMillis is set, and record when snapshot is set. Labels, colors, enabled
 * flags and which controls exist all branch on these states. The companion's actor role comes from
 * the snapshot first, then from CompanionCatalog and CategoryRoles, keyed by category and the
 * stored presentation preference. onActionClick maps the current state to exactly one supplied
 * callback, and toggleSettings adds or removes the preference panel using the same
 * SharedPreferences keys the constructor reads.
 */
package app.companion;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.account.CheckinCategory;
import app.account.CheckinManager;
import app.collect.CollectionUtils;
import app.collect.ListUtils;
import app.collect.Lists;
import app.collect.MapsKt;
import app.glance.support.WidgetUtils;
import app.overlay.ClickHandler;
import app.picker.PickerUtils;
import app.theme.ThemeTokens;
import app.timetable.ActivityDraft;
import app.tuple.ValuePair;
import app.imagecrop.SvgIconView;
import app.imagecrop.ViewFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CompanionCheckInView extends LinearLayout {
    /**
     * Maps eight category ids to partner titles; "other" has no entry, so a lookup for it finds
     * nothing.
     */
    public static final Object PARTNER_TITLES;
    /**
     * Checked first in onActionClick; while true, every action tap is ignored.
     */
    public boolean busy;
    /**
     * Non-null exactly while the preference panel is attached; toggleSettings uses it as its
     * on/off state.
     */
    public LinearLayout settingsPanel;
    public final ThemeTokens theme;
    public final ActivityDraft draft;
    public final JSONObject snapshot;
    public final Long elapsedMillis;
    public final ActionSupplier startAction;
    public final ValueConsumer finishAction;
    public final ActionSupplier pauseAction;
    public final ActionSupplier resumeAction;
    public final ActionSupplier skipAction;
    public final ValueConsumer assetStore;
    public final ActionSupplier onSaved;
    public final ActionSupplier onCancel;
    public final ViewFactory dpHelper;
    public final SharedPreferences prefs;
    /**
     * True when a saved snapshot was passed; a record locks the category tags and replaces the
     * start controls with finish and skip controls.
     */
    public final boolean hasRecord;
    /**
     * True when an elapsed time was passed. Both flags can be true together: the label prefers
     * hasRecord, while onActionClick prefers isRunning.
     */
    public final boolean isRunning;
    public final int textColor;
    public final int accentColor;
    public final int surfaceColor;
    public final int selectedColor;
    public final int selectedTextColor;
    public final FrameLayout stage;
    public final TextView clockView;
    public final LinearLayout actionButton;
    public final TextView actionLabel;
    public final String categoryId;
    public final CompanionView avatarView;
    /**
     * Collects the category tags, the secondary buttons and the skip link, in the order they are
     * created.
     */
    public final ArrayList<View> tagViews;
    /**
     * Creation time, which onActionClick uses to drop taps that arrive within 450 ms of it.
     */
    public final long startedAtMillis;

    static {
        Lists.setOf(new String[]{"focus", "study", "reading", "fitness", "running", "swimming", "hiking", "cycling",
                "other"});
        PARTNER_TITLES = MapsKt.mapOf(new ValuePair("focus", "专注伙伴"), new ValuePair("study", "学习伙伴"),
                new ValuePair("reading", "阅读伙伴"), new ValuePair("fitness", "健身伙伴"),
                new ValuePair("running", "跑步伙伴"), new ValuePair("swimming", "游泳伙伴"),
                new ValuePair("hiking", "徒步伙伴"), new ValuePair("cycling", "骑行伙伴"));
    }

    public CompanionCheckInView(Context context, ThemeTokens theme, ActivityDraft draft, JSONObject snapshot, Long elapsedMillis, ActionSupplier startAction, ValueConsumer finishAction, ActionSupplier pauseAction, ActionSupplier resumeAction, ActionSupplier skipAction, ValueConsumer assetStore, ActionSupplier onSaved, CompanionView avatarView, SharedPreferences preferences, ActionSupplier onCancel) {
        super(context);
        try {
            this.theme = theme;
            this.draft = draft;
            this.snapshot = snapshot;
            this.elapsedMillis = elapsedMillis;
            this.startAction = startAction;
            this.finishAction = finishAction;
            this.pauseAction = pauseAction;
            this.resumeAction = resumeAction;
            this.skipAction = skipAction;
            this.assetStore = assetStore;
            this.onSaved = onSaved;
            this.onCancel = onCancel;
            this.dpHelper = new ViewFactory(context);
            // Falls back to a fixed preferences file when the caller passes none, so every later
            // read of presentation, enabled and onboarded has a source.
            this.prefs = preferences == null ? context.getSharedPreferences("tie_checkin_companion", 0) : preferences;
            this.hasRecord = snapshot != null;
            this.isRunning = elapsedMillis != null;
            this.textColor = theme.darkMode ? Color.rgb(238, 241, 247) : Color.rgb(37, 42, 53);
            this.accentColor = theme.darkMode ? Color.rgb(178, 187, 200) : Color.rgb(105, 113, 125);
            // Computed but not used.
            if (theme.darkMode) {
                Color.rgb(65, 73, 84);
            } else {
                Color.rgb(230, 233, 238);
            }
            this.surfaceColor = theme.darkMode ? Color.rgb(43, 50, 61) : Color.rgb(244, 246, 249);
            this.selectedColor = theme.darkMode ? Color.rgb(46, 70, 98) : Color.rgb(217, 233, 255);
            this.selectedTextColor = theme.darkMode ? Color.rgb(165, 202, 255) : Color.rgb(52, 104, 186);
            FrameLayout stage = new FrameLayout(context);
            stage.setTag("companion-stage");
            this.stage = stage;
            // The clock starts with a zero placeholder in white (-1); the lines below restyle it
            // and fill it in once the state is known.
            this.clockView = createText("00:00:00", 18.0f, -1);
            this.actionButton = new LinearLayout(context);
            // The main label follows the state, checked in the order record, then running, then
            // idle.
            String actionLabelText = hasRecord ? "结束并保存" : isRunning ? "再来一次" : "开始打卡";
            // In the running state the button sits on a surfaceColor box, so its text takes
            // textColor; the other states keep white (-1) over the blue gradient.
            int i = isRunning ? this.textColor : -1;
            this.actionLabel = createText(actionLabelText, 14.0f, i);
            String categoryId;
            // A snapshot supplies its own categoryId; the draft's category is read only when there
            // is no snapshot.
            if (snapshot == null || (categoryId = snapshot.optString("categoryId")) == null) {
                categoryId = draft.categoryId;
            }
            this.categoryId = categoryId;
            String role;
            resolveRole: {
                if (snapshot != null) {
                    // A snapshot may pin an actor per presentation. A stored "female" reads
                    // female_actor; any other stored value, including "any", reads male_actor.
                    JSONObject next = snapshot.optJSONObject("companionSnapshot");
                    if (next != null) {
                        role = next.optString(Objects.equals(this.prefs.getString("presentation", "any"), "female") ? "female_actor" : "male_actor");
                        if (role != null) {
                            // An empty stored actor counts as missing and falls through to the
                            // catalog lookup.
                            if (role.length() <= 0) {
                                role = null;
                            }
                            if (role != null) {
                                break resolveRole;
                            }
                        }
                    }
                }
                String presentation = "any";
                String storedPresentation = this.prefs.getString("presentation", "any");
                if (storedPresentation != null) {
                    presentation = storedPresentation;
                }
                // The catalog is asked first, then CategoryRoles, for the same category and
                // presentation pair.
                role = CompanionCatalog.actorFor(categoryId, presentation);
                if (role == null) {
                    role = CategoryRoles.actorNameFor(categoryId, presentation);
                }
            }
            CompanionView companionView = avatarView == null ? new CompanionView(context, role) : avatarView;
            // A reused avatar may still sit in another layout. It is detached here because Android
            // refuses to add a view that already has a parent.
            ViewParent ownerCandidate = companionView.getParent();
            ViewGroup currentOwner = ownerCandidate instanceof ViewGroup ? (ViewGroup) ownerCandidate : null;
            if (currentOwner != null) {
                currentOwner.removeView(companionView);
            }
            JSONObject asset;
            findAsset: {
                JSONObject next;
                JSONArray assets;
                // When the snapshot has assets, the metadata is the first entry whose actor_id
                // equals the role, or null if none matches. Without snapshot assets, a catalog
                // copy for the role is used.
                if (snapshot != null && (next = snapshot.optJSONObject("companionSnapshot")) != null
                        && (assets = next.optJSONArray("assets")) != null) {
                    int count = assets.length();
                    for (int index = 0; index < count; index++) {
                        // getJSONObject throws the checked JSONException that is caught at the end
                        // of the constructor.
                        if (Objects.equals(assets.getJSONObject(index).optString("actor_id"), role)) {
                            asset = assets.getJSONObject(index);
                            break findAsset;
                        }
                    }
                    asset = null;
                } else {
                    asset = CompanionCatalog.assetCopyFor(role);
                }
            }
            // Reload the frames only when the role actually changes.
            if (!role.equals(companionView.role)) {
                // Playback is stopped before the role changes so no frame of the old role plays
                // under the new one.
                companionView.stopPlayback(false);
                companionView.role = role;
                companionView.poster = companionView.loadPoster(role);
                companionView.invalidate();
            }
            // Metadata and the repeat flag are set even when the role is unchanged, so a reused
            // avatar reflects this snapshot.
            companionView.metadata = asset;
            companionView.repeatActivity = hasRecord;
            // Asks the catalog to prefetch the chosen asset for the role before the view is
            // attached.
            CompanionCatalog.INSTANCE.prefetch(asset, role);
            this.avatarView = companionView;
            this.tagViews = new ArrayList();
            this.startedAtMillis = System.currentTimeMillis();
            setOrientation(1);
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(1);
            // Category ids are gathered in list order and split into rows of five; for example, 12
            // categories give rows of 5, 5 and 2.
            ArrayList categoryIds = new ArrayList(CollectionUtils.collectionSizeOrDefault(CheckinManager.categories));
            for (CheckinCategory category : CheckinManager.categories) {
                categoryIds.add(category.id);
            }
            ArrayList rows = ListUtils.chunked(5, categoryIds);
            for (Object rowItem : rows) {
                List<String> rowIds = (List<String>) rowItem;
                LinearLayout row = new LinearLayout(context);
                row.setGravity(17);
                nextId:
                for (String id : rowIds) {
                    // Each id is looked up again to get its display name; a missing match throws
                    // NoSuchElementException.
                    for (CheckinCategory category : CheckinManager.categories) {
                        if (Objects.equals(category.id, id)) {
                            String name = category.name;
                            // The current category gets selectedTextColor text on a selectedColor
                            // box; the others get accentColor text on a transparent (0) box.
                            TextView tag = createText(name, 12.0f, Objects.equals(this.categoryId, id) ? this.selectedTextColor : this.accentColor);
                            tag.setGravity(17);
                            tag.setBackground(ViewFactory.createBoxDrawable(this.dpHelper, Objects.equals(this.categoryId, id) ? this.selectedColor : 0, 16, null, 12));
                            tag.setContentDescription(name);
                            tag.setSelected(Objects.equals(this.categoryId, id));
                            // A saved record keeps its category, so the tags are disabled.
                            tag.setEnabled(!this.hasRecord);
                            tag.setTag("companion-category");
                            tag.setOnClickListener(new ClickHandler(this, 6, id));
                            // Width 0 with weight 1 splits the row evenly, so in a full row each
                            // tag takes a fifth of the width.
                            row.addView(tag, new LinearLayout.LayoutParams(0, this.dpHelper.dpToPx(36), 1.0f));
                            this.tagViews.add(tag);
                            continue nextId;
                        }
                    }
                    throw new NoSuchElementException("Collection contains no element matching the predicate.");
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, this.dpHelper.dpToPx(36));
                // Short rows get 26 dp side margins and a 4 dp top gap, so their tags share a
                // narrower width; with 7 categories, the 2-tag second row lays out inside those
                // margins.
                if (rowIds.size() < 5) {
                    lp.setMarginStart(this.dpHelper.dpToPx(26.0));
                    lp.setMarginEnd(this.dpHelper.dpToPx(26.0));
                    lp.topMargin = this.dpHelper.dpToPx(4);
                }
                column.addView(row, lp);
            }
            // Beyond 10 categories, which is more than two full rows, the grid scrolls inside a
            // fixed 76 dp window; otherwise the grid wraps its content.
            if (CheckinManager.categories.size() > 10) {
                ScrollView scroll = new ScrollView(context);
                scroll.addView(column);
                addView(scroll, new LinearLayout.LayoutParams(-1, this.dpHelper.dpToPx(76)));
            } else {
                addView(column, new LinearLayout.LayoutParams(-1, -2));
            }
            // When the companion is disabled, the fade and the avatar are set INVISIBLE (4) rather
            // than GONE, so the stage keeps its layout.
            boolean enabled = this.prefs.getBoolean("enabled", true);
            GradientFadeView fade = new GradientFadeView(context, this.theme.darkMode);
            fade.setVisibility(enabled ? 0 : 4);
            // Gravity 48 is TOP; the fade spans the full stage width and is 250 dp tall.
            this.stage.addView(fade, new FrameLayout.LayoutParams(-1, this.dpHelper.dpToPx(250), 48));
            this.avatarView.setContentDescription(WidgetUtils.roleLabel(this.avatarView.getRole()));
            this.avatarView.setVisibility(enabled ? 0 : 4);
            // Motion on attach is requested only in the running state.
            this.avatarView.setMotionOnAttach(isRunning ? Boolean.TRUE : Boolean.FALSE);
            // Gravity 49 centers the 240x237 dp avatar horizontally at the top of the stage.
            this.stage.addView(this.avatarView, new FrameLayout.LayoutParams(this.dpHelper.dpToPx(240), this.dpHelper.dpToPx(237), 49));
            this.clockView.setGravity(17);
            this.clockView.setTypeface(Typeface.MONOSPACE);
            this.clockView.setTextSize(isRunning ? 14.0f : 18.0f);
            this.clockView.setTextColor(isRunning ? this.textColor : -1);
            // The clock is GONE (8) only when idle, where the button shows just the start label.
            this.clockView.setVisibility(!hasRecord && !isRunning ? 8 : 0);
            // The clock is hidden from accessibility (2) because its text is published as the
            // button's state description further down.
            this.clockView.setImportantForAccessibility(2);
            this.clockView.setTag("companion-button-clock");
            this.actionButton.setOrientation(0);
            this.actionButton.setGravity(17);
            GradientDrawable drawable;
            // Running uses a flat surfaceColor box; the other states use a left-to-right blue
            // gradient with the same 25 dp corner radius.
            if (isRunning) {
                drawable = ViewFactory.createBoxDrawable(this.dpHelper, this.surfaceColor, 25, null, 12);
            } else {
                drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.rgb(57, 121, 223), Color.rgb(67, 138, 168)});
                drawable.setCornerRadius(this.dpHelper.dpToPx(25));
            }
            this.actionButton.setBackground(drawable);
            // The icon is a square for a record and a play icon otherwise, tinted like the label.
            SvgIconView icon = new SvgIconView(context, hasRecord ? "square" : "play", isRunning ? this.textColor : -1, 0.0f, null, 24);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(this.dpHelper.dpToPx(17.0), this.dpHelper.dpToPx(17.0));
            iconParams.rightMargin = this.dpHelper.dpToPx(9.0);
            this.actionButton.addView(icon, iconParams);
            // The button is disabled only when idle with no categories, matching the early return
            // in onActionClick.
            this.actionButton.setEnabled(hasRecord || isRunning || !CheckinManager.categories.isEmpty());
            LinearLayout.LayoutParams clockParams = new LinearLayout.LayoutParams(-2, -2);
            if (isRunning) {
                clockParams.rightMargin = this.dpHelper.dpToPx(9.0);
            }
            this.actionButton.addView(this.clockView, clockParams);
            // A record shows only the icon and the clock.
            this.actionLabel.setVisibility(hasRecord ? 8 : 0);
            this.actionButton.addView(this.actionLabel);
            // The spoken label follows the same state order as actionLabel.
            this.actionButton.setContentDescription(hasRecord ? "结束并保存" : !isRunning ? "开始打卡" : "再来一次");
            this.actionButton.setFocusable(true);
            this.actionButton.setOnClickListener(new ButtonClickListener(this, 0));
            // Gravity 81 pins the 224x45 dp button to the bottom center of the stage, 9 dp above
            // its edge.
            FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(this.dpHelper.dpToPx(224), this.dpHelper.dpToPx(45), 81);
            buttonParams.bottomMargin = this.dpHelper.dpToPx(9.0);
            this.stage.addView(this.actionButton, buttonParams);
            // The avatar is made non-interactive by default; only the idle branch below turns it
            // into a tap target.
            this.avatarView.setOnClickListener(null);
            this.avatarView.setFocusable(false);
            if (!hasRecord && !isRunning) {
                // When idle, taps on the empty stage or on the avatar also respond, and the
                // avatar's description gains a start suffix.
                this.stage.setOnClickListener(new ButtonClickListener(this, 1));
                this.avatarView.setOnClickListener(new ButtonClickListener(this, 2));
                this.avatarView.setFocusable(true);
                CompanionView companionView2 = this.avatarView;
                companionView2.setContentDescription(WidgetUtils.roleLabel(companionView2.getRole()).concat("，开始打卡"));
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, this.dpHelper.dpToPx(288));
            layoutParams.topMargin = this.dpHelper.dpToPx(11);
            addView(this.stage, layoutParams);
            // With an elapsed time, the clock shows it formatted, and the same text becomes the
            // button's state description.
            Long elapsed = this.elapsedMillis;
            if (elapsed != null) {
                this.clockView.setText(WidgetUtils.formatDuration(elapsed.longValue()));
                ViewCompat.setStateDescription(this.actionButton, this.clockView.getText());
            }
            // The secondary row exists in the idle and record states; its fourth entry uses the
            // ellipsis icon for a record and the history icon otherwise.
            if (!isRunning) {
                LinearLayout actionRow = new LinearLayout(context);
                actionRow.setGravity(17);
                ArrayList secondaryButtons = ListUtils.plus(Lists.asList(new ValuePair[]{new ValuePair("map-pin", "地点"),
                        new ValuePair("notebook-text", "备注"),
                        new ValuePair("sliders-horizontal", "形象偏好")}),
                        PickerUtils.toSingletonList(hasRecord ? new ValuePair("ellipsis", "更多")
                                : new ValuePair("history", "补录记录")));
                for (Object entry : secondaryButtons) {
                    ValuePair button = (ValuePair) entry;
                    String iconName = (String) button.first;
                    String label = (String) button.second;
                    // Only 地点 and 备注 carry a text title; they are 78 dp wide, and the icon-only
                    // entries are 48 dp.
                    boolean withText = Objects.equals(label, "地点") || Objects.equals(label, "备注");
                    LinearLayout item = new LinearLayout(context);
                    item.setGravity(17);
                    item.setContentDescription(label);
                    item.setTooltipText(label);
                    item.setFocusable(true);
                    item.addView(new SvgIconView(context, iconName, this.accentColor, 0.0f, null, 24),
                            new LinearLayout.LayoutParams(this.dpHelper.dpToPx(17.0), this.dpHelper.dpToPx(17.0)));
                    if (withText) {
                        TextView itemTitle = createText(label, 12.0f, this.accentColor);
                        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(-2, -2);
                        lp2.leftMargin = this.dpHelper.dpToPx(7);
                        item.addView(itemTitle, lp2);
                    }
                    item.setOnClickListener(new MultiClickListener(this, label, context, 1));
                    actionRow.addView(item, new LinearLayout.LayoutParams(this.dpHelper.dpToPx(withText ? 78 : 48), this.dpHelper.dpToPx(44)));
                    this.tagViews.add(item);
                }
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, this.dpHelper.dpToPx(44));
                layoutParams2.topMargin = this.dpHelper.dpToPx(10);
                addView(actionRow, layoutParams2);
            }
            // A record also gets a skip link below the stage.
            if (hasRecord) {
                TextView skip = createText("放弃本次", 12.0f, this.accentColor);
                skip.setGravity(17);
                skip.setContentDescription("放弃本次");
                skip.setOnClickListener(new ButtonClickListener(this, 3));
                LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(-1, this.dpHelper.dpToPx(44));
                lp3.topMargin = this.dpHelper.dpToPx(8);
                addView(skip, lp3);
                this.tagViews.add(skip);
            }
            // Until onboarded is true, an idle view opens the preference panel on creation; record
            // and running views never open it.
            if (!hasRecord && !isRunning && !this.prefs.getBoolean("onboarded", false)) {
                toggleSettings();
            }
        } catch (JSONException ex) {
            // JSON access errors propagate unchecked.
            throw rethrowUnchecked(ex);
        }
    }

    public final TextView createText(String text, float size, int color) {
        Integer weight = 400;
        return this.dpHelper.createText(text, size, color, false, false, weight);
    }

    /**
     * Guards run first: a busy view drops the tap, and an idle view with no categories has nothing
     * to start. Running is tested before record, so when both flags hold, resumeAction wins.
     */
    public final void onActionClick() {
        if (this.busy) {
            return;
        }
        if (!this.hasRecord && !this.isRunning) {
            if (CheckinManager.categories.isEmpty()) {
                return;
            }
        }
        if (this.isRunning) {
            // Ignore taps that arrive right after the view was created.
            if (System.currentTimeMillis() - this.startedAtMillis <= 450) {
                return;
            }
            this.resumeAction.invoke();
            return;
        }
        if (this.hasRecord) {
            // For a record, finishAction receives Boolean.FALSE.
            this.finishAction.accept(Boolean.FALSE);
        } else {
            this.startAction.invoke();
        }
    }

    /**
     * If a panel is attached, it is removed and the field is cleared. Otherwise a new panel with
     * three look tiles and a role checkbox is appended after all other children.
     */
    public final void toggleSettings() {
        LinearLayout currentPanel = this.settingsPanel;
        if (currentPanel != null) {
            removeView(currentPanel);
            this.settingsPanel = null;
            return;
        }
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(1);
        LinearLayout row = new LinearLayout(getContext());
        for (Object optionItem : Lists.asList(new ValuePair[]{new ValuePair("male", "男生形象"), new ValuePair("female", "女生形象"), new ValuePair("any", "不限")})) {
            ValuePair option = (ValuePair) optionItem;
            String key = (String) option.first;
            String label = (String) option.second;
            LinearLayout tile = new LinearLayout(getContext());
            tile.setOrientation(1);
            tile.setGravity(17);
            tile.setContentDescription(label);
            tile.setFocusable(true);
            // A tile shows as selected only after onboarding and only when its key equals the
            // stored presentation, so before onboarding no tile is selected, even though
            // presentation defaults to any.
            tile.setSelected(this.prefs.getBoolean("onboarded", false) && Objects.equals(this.prefs.getString("presentation", "any"), key));
            tile.setBackground(ViewFactory.createBoxDrawable(this.dpHelper, this.prefs.getBoolean("onboarded", false) && Objects.equals(this.prefs.getString("presentation", "any"), key) ? this.selectedColor : this.surfaceColor, 10, null, 12));
            if (!Objects.equals(key, "any")) {
                // The male and female tiles preview the companion under the role key plus
                // "-other"; the any tile has only its title.
                CompanionView preview = new CompanionView(tile.getContext(), key + "-other");
                tile.addView(preview, new LinearLayout.LayoutParams(this.dpHelper.dpToPx(72.0), this.dpHelper.dpToPx(72.0)));
            }
            TextView title = createText(label, 12.0f, this.textColor);
            tile.addView(title, new LinearLayout.LayoutParams(-2, this.dpHelper.dpToPx(28)));
            // The tile's key and this panel are passed to the click listener.
            tile.setOnClickListener(new MultiClickListener(this, key, panel, 2));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, this.dpHelper.dpToPx(108), 1.0f);
            lp.setMarginStart(this.dpHelper.dpToPx(3.0));
            lp.setMarginEnd(this.dpHelper.dpToPx(3.0));
            row.addView(tile, lp);
        }
        panel.addView(row);
        CheckBox toggle = new CheckBox(getContext());
        toggle.setText("角色");
        toggle.setTextSize(12.0f);
        toggle.setTextColor(this.accentColor);
        // The checkbox starts from the enabled preference, defaulting to true as the constructor
        // does.
        toggle.setChecked(this.prefs.getBoolean("enabled", true));
        toggle.setOnCheckedChangeListener(new ToggleListener(this, 0));
        panel.addView(toggle);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams2.topMargin = this.dpHelper.dpToPx(12);
        // Because it is added last, the panel sits below the secondary row and the skip link.
        addView(panel, layoutParams2);
        this.settingsPanel = panel;
    }

    /**
     * Throws any Throwable without a checked-exception declaration: the cast to T is erased at
     * runtime, so the original exception escapes unchanged. The RuntimeException return type only
     * lets callers write throw; the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
