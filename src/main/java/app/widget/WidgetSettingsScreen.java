/*
 * Builds and runs the settings screen for desktop and lock-screen widgets, with a live preview,
 * theme, photo, privacy, switch and pinned-date choices, and a save button. The constructor seeds
 * a ThemeDraft with a default config and empty date lists. It then binds WidgetSettingsView to
 * this screen's handler methods, registers with the store's broadcaster, draws once and starts the
 * load on the worker. applyData swaps in a new config and calls render, which rebuilds the whole
 * view tree from the draft and the view's catalog each time rather than patching it. The closed
 * flag and feedToken are shared by every entry point. After close, showAlert, applyData and render
 * return at once, and the bumped token marks any result already in flight as belonging to an older
 * feed.
 */
package app.widget;

import app.collect.CollectionsKt;
import app.collect.EmptyList;
import app.collect.Lists;

import app.config.ApiClient;
import app.config.AppConfig;

import app.main.CallbackAdapter;
import app.main.MainActionTask;
import app.main.TaskRunnable2;
import app.main.ThunkSupplier;

import app.util.Intrinsics;
import app.util.TouchState;

import app.bridera.ActionHandler;
import app.bridera.ThemedTitleBar;

import app.sync.SyncState;

import app.account.ItemJsonMapper;
import app.account.RegistrationHandle;

import app.theme.ThemeTokens;

import app.state2.ThemeDraft;

import app.membership.MembershipAction;

import app.voice.SwitchAction;

import app.account2.TaskRunnable;

import app.customization.CheckedChangeListener;
import app.customization.ScrollToRunnable;

import app.glance.support.WidgetUtils;

import app.hash.CommonUtils;


import app.picker2.MediaPicker;

import app.imagecrop.ButtonRoleDelegate;
import app.imagecrop.FlowLayout;
import app.imagecrop.PressAlphaTouchListener;
import app.imagecrop.SvgIconView;
import app.imagecrop.UrlImageView;
import app.imagecrop.ViewFactory;

import nameInput.Broadcaster;

import app.format.MessageFormatter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.elrotro.tie.MainActivity;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a broadcaster registration, an open dialog and a view that must be released, so the owner
 * has to call close once the screen goes away; close can safely be called again.
 */
public final class WidgetSettingsScreen implements Closeable {
    /**
     * The dialog currently on screen, if any; showAlert replaces it and close dismisses it, so at
     * most one dialog from this screen is open at a time.
     */
    public AlertDialog alertQueued;
    public final MainActivity context;
    /**
     * Set only by close and never cleared; every public entry point checks it first, so late
     * callbacks after teardown are dropped.
     */
    public boolean closed;
    /**
     * The constructor passes its current value to the load task; close increments it, so work
     * started under the old value can be told apart from anything newer.
     */
    public int feedToken;
    /**
     * Emptied by close, which passes what it held to a worker task before clearing it.
     */
    public final ArrayList pending;
    public final WidgetSettingsView scrollView;
    /**
     * The same object as draft; render reads its config, countdowns, anniversaries, busy, synced
     * and saving fields on every rebuild.
     */
    public final ThemeDraft state;
    public final ApiClient store;
    public final AppConfig theme;
    public final MediaPicker tracker;
    public final CallbackAdapter uiHandler;
    public final Executor worker;
    /**
     * Returned by the broadcaster when the constructor registers; close uses it to unregister, so
     * no updates reach a closed screen.
     */
    public final RegistrationHandle workerHandle;
    /** The names the screen's steps read the activity, worker and draft under. */
    public final MainActivity activity;
    public final Executor executor;
    public final ThemeDraft draft;

    public WidgetSettingsScreen(MainActivity activity, AppConfig theme, ApiClient store, MediaPicker tracker, ExecutorService executorService, CallbackAdapter callbackAdapter, MainActionTask mainActionTask) throws IOException, JSONException {
        Intrinsics.f("worker", executorService);
        this.context = activity;
        this.theme = theme;
        this.store = store;
        this.tracker = tracker;
        this.worker = executorService;
        this.uiHandler = callbackAdapter;
        ThemeDraft themeDraft = new ThemeDraft();
        // Gives render a complete config before any stored one arrives. render reads background
        // colours and other keys with getJSONObject and getString, which throw JSONException when
        // a key is absent.
        themeDraft.config = ItemJsonMapper.buildWidgetConfig(null);
        // Both date lists start as the same empty list, so the pinned-date section shows only the
        // automatic option until the loaded dates replace them.
        themeDraft.anniversaries = themeDraft.countdowns = EmptyList.a;
        // state and draft point at one object, so a change made through either name is seen by
        // render.
        this.state = this.draft = themeDraft;
        this.activity = activity;
        this.executor = executorService;
        this.pending = new ArrayList();
        // Each adapter names a handler method on this screen and its JVM descriptor. The first
        // argument matches the handler's parameter count: 1 for theme, privacy and date (one
        // String), 2 for toggle (String and boolean), and 0 for photo and save.
        this.scrollView = new WidgetSettingsView(activity, executorService, mainActionTask, new CallbackAdapter(1, this, WidgetSettingsScreen.class, "theme", "theme(Ljava/lang/String;)V", 0, 0, 28), new SettingUpdater(1, this, WidgetSettingsScreen.class, "privacy", "privacy(Ljava/lang/String;)V", 0, 0, 1), new ActionHandler(2, this, WidgetSettingsScreen.class, "toggle", "toggle(Ljava/lang/String;Z)V", 0, 0, 6), new SettingUpdater(1, this, WidgetSettingsScreen.class, "date", "date(Ljava/lang/String;)V", 0, 0, 0), new MembershipAction(0, this, WidgetSettingsScreen.class, "photo", "photo()V", 0, 0, 8), new MembershipAction(0, this, WidgetSettingsScreen.class, "save", "save()V", 0, 0, 9));
        ThunkSupplier thunkSupplier = new ThunkSupplier(21, this);
        Broadcaster broadcaster = (Broadcaster) store.broadcaster;
        // The handle is kept so close can undo this registration; without it the broadcaster would
        // keep calling into a closed screen.
        this.workerHandle = broadcaster.register(thunkSupplier);
        // Drawing before the load starts lets the screen show the default config at once instead
        // of an empty view.
        render();
        // Then the stored config and the dates that can be pinned load on the worker (TaskRunnable2's
        // last kind); the result comes back as ScheduledRunnable 28 under this feedToken.
        executorService.execute(new TaskRunnable2(this.feedToken, 9, this));
    }

    /**
     * Shows a titled message with a single confirm button. A button with a null listener still
     * dismisses an AlertDialog, so no handler is needed. Calls after close are ignored.
     */
    public final void showAlert(String str, String str2) {
        if (this.closed) {
            return;
        }
        // Any earlier dialog is dismissed first so repeated messages do not stack.
        AlertDialog alertDialog = this.alertQueued;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        this.alertQueued = new AlertDialog.Builder(this.context).setTitle(str).setMessage(str2).setPositiveButton("确定", null).show();
    }

    /**
     * Replaces the draft's config with the given object and rebuilds the screen. Calls after close
     * are ignored.
     */
    public final void applyData(JSONObject jSONObject) {
        if (this.closed) {
            return;
        }
        ThemeDraft themeDraft = this.state;
        // A new config clears the synced flag, so render drops the synced row until something sets
        // the flag again.
        themeDraft.synced = false;
        themeDraft.config = jSONObject;
        render();
    }

    /**
     * Same as applyData under the name used for configs.
     */
    public final void applyConfig(JSONObject config) {
        applyData(config);
    }

    /**
     * Same as showAlert.
     */
    public final void showMessage(String title, String message) {
        showAlert(title, message);
    }

    /**
     * Redraws from the current draft with no change to it.
     */
    public final void refresh() {
        render();
    }

    @Override
    public final void close() {
        // Idempotent: the first call sets closed and later calls return at once. Any throwable,
        // checked or not, is passed on unchanged through rethrow.
        try {
            if (this.closed) {
                return;
            }
            // The flag is set before any teardown so callbacks fired while tearing down see a
            // closed screen and do nothing.
            this.closed = true;
            // Bumping the token makes the value held by the load task from the constructor differ
            // from the current one.
            this.feedToken++;
            this.workerHandle.close();
            AlertDialog alertDialog = this.alertQueued;
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            this.alertQueued = null;
            this.scrollView.close();
            // The list is given to CollectionsKt.F0 before clear runs, and the worker gets F0's
            // result only when that result is not empty.
            ArrayList arrayList = this.pending;
            Collection collection = CollectionsKt.F0(arrayList);
            arrayList.clear();
            if (!collection.isEmpty()) {
                // Hands the result to the worker as a TaskRunnable of kind 12 rather than running
                // it on the calling thread.
                this.worker.execute(new TaskRunnable(this, 12, collection));
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Tears down and rebuilds every view on each call, in order: title bar, profile header, live
     * preview, recommended components, theme grid, photo row, privacy choices, switches, pinned
     * dates, add steps, extra note, synced row and save button. Colours come from a ThemeTokens
     * built fresh from the store's sync snapshot. The scroll offset is saved first and restored by
     * a posted runnable at the end. Any JSONException from missing catalog or config keys is
     * rethrown unchecked.
     */
    public final void render() {
        try {
            if (this.closed) {
                return;
            }
            ThemeTokens themeTokens = new ThemeTokens(this.context, ((SyncState) this.store.syncState).snapshot());
            WidgetSettingsView widgetSettingsView = this.scrollView;
            JSONObject catalog = widgetSettingsView.catalog;
            ViewFactory viewFactory = widgetSettingsView.styler;
            View scroll = widgetSettingsView.scroll;
            LinearLayout content = widgetSettingsView.content;
            ThemeDraft themeDraft = this.state;
            Intrinsics.f("state", themeDraft);
            JSONObject config = (JSONObject) themeDraft.config;
            // The view's closeCount is bumped and read as this render's token; it is passed to the
            // scroll-restoring runnable at the end together with the saved offset.
            int renderToken = ++widgetSettingsView.closeCount;
            int scrollY = scroll.getScrollY();
            // The reusable image view is detached from its old parent before the rebuild. An
            // Android View can have only one parent, and adding it to the new preview frame while
            // still attached would throw IllegalStateException.
            View session = widgetSettingsView.session;
            if (session != null) {
                ViewParent parent = session.getParent();
                ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                if (viewGroup != null) {
                    viewGroup.removeView(session);
                }
            }
            // Both the root and the content container are cleared, so nothing from the previous
            // render survives except the detached image view kept in session.
            widgetSettingsView.removeAllViews();
            content.removeAllViews();
            widgetSettingsView.setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR, themeTokens.gradient("primary")));
            Context context = widgetSettingsView.getContext();
            Intrinsics.e("getContext(...)", context);
            ThemedTitleBar themedTitleBar = new ThemedTitleBar(context, themeTokens, "桌面与锁屏组件", widgetSettingsView.callbacks);
            // The title bar has a fixed 44dp height. The scroll area gets height 0 with weight 1,
            // so it fills whatever height is left below the bar.
            int titleHeight = viewFactory.dpToPx(44.0);
            widgetSettingsView.addView(themedTitleBar, new LinearLayout.LayoutParams(-1, titleHeight));
            int horizontalPadding = viewFactory.dpToPx(16.0);
            content.setPadding(horizontalPadding, 0, horizontalPadding, viewFactory.dpToPx(40));
            widgetSettingsView.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0f));
            // The catalog must hold profiles.android. Its name, summary, components, addSteps,
            // extraTitle and extraDescription feed the header, the component list, the steps card
            // and the extra card below.
            JSONObject profile = catalog.getJSONObject("profiles").getJSONObject("android");
            ViewGroup headerCard = WidgetSettingsView.buildCard(widgetSettingsView, themeTokens, true, 16);
            String profileName = profile.getString("name");
            Intrinsics.e("getString(...)", profileName);
            TextView profileBadge = ViewFactory.createTextView(viewFactory, profileName, 10.0f, themeTokens.inkWhite, false, false, 800, 24);
            profileBadge.setGravity(17);
            profileBadge.setPadding(viewFactory.dpToPx(9.0), 0, viewFactory.dpToPx(9.0), 0);
            int softBackground = themeTokens.parchmentSoft;
            boolean whiteStyle = themeTokens.whiteStyle;
            int badgeBackground;
            // With whiteStyle the badge uses parchmentSoft; otherwise it is white at alpha
            // (int)(255 × 0.18) = 45, that is argb(45, 255, 255, 255), since Color.red/green/blue
            // of -1 are each 255.
            if (whiteStyle) {
                badgeBackground = softBackground;
            } else {
                badgeBackground = Color.argb((int) (255 * kotlin.ranges.RangesKt.coerceIn(0.18, 0.0, 1.0)), Color.red(-1), Color.green(-1), Color.blue(-1));
            }
            profileBadge.setBackground(ViewFactory.createBoxDrawable(viewFactory, badgeBackground, 12, null, 12));
            headerCard.addView(profileBadge, new LinearLayout.LayoutParams(-2, viewFactory.dpToPx(24.0)));
            headerCard.addView(ViewFactory.createTextView(viewFactory, "让重要内容留在抬眼可见处", 19.0f, themeTokens.inkWhite, false, false, 800, 24), widgetSettingsView.layoutParams(12, 0));
            String summary = profile.getString("summary");
            Intrinsics.e("getString(...)", summary);
            int summaryColor;
            // Summary colour follows the same split: mutedText with whiteStyle, otherwise white at
            // alpha (int)(0.76 × 255) = 193.
            if (whiteStyle) {
                summaryColor = themeTokens.mutedText();
            } else {
                summaryColor = Color.argb((int) (kotlin.ranges.RangesKt.coerceIn(0.76, 0.0, 1.0) * 255), Color.red(-1), Color.green(-1), Color.blue(-1));
            }
            TextView summaryView = ViewFactory.createTextView(viewFactory, summary, 12.0f, summaryColor, false, false, null, 56);
            summaryView.setLineSpacing(viewFactory.dpToPx(5.0), 1.0f);
            headerCard.addView(summaryView, widgetSettingsView.layoutParams(6, 0));
            content.addView(headerCard, widgetSettingsView.layoutParams(8, 0));
            WidgetSettingsView.addSection(widgetSettingsView, themeTokens, "样式预览", "选择主题或显示设置后，这里会立即反映变化。");
            // Every preview colour comes from the config's background object; textColor is parsed
            // once and used for all preview text.
            JSONObject background = config.getJSONObject("background");
            String textColor = background.getString("textColor");
            Intrinsics.e("getString(...)", textColor);
            int hexColor = WidgetUtils.parseHexColor(textColor);
            FrameLayout preview = new FrameLayout(widgetSettingsView.getContext());
            String startColor = background.getString("startColor");
            Intrinsics.e("getString(...)", startColor);
            String endColor = background.getString("endColor");
            Intrinsics.e("getString(...)", endColor);
            // The preview frame draws the start-to-end gradient and clips its children to its
            // outline, so a photo inside keeps the frame's shape.
            preview.setBackground(widgetSettingsView.gradient(25, startColor, endColor));
            preview.setClipToOutline(true);
            preview.setElevation(viewFactory.dpToPx(6));
            String imageUri = background.optString("imageUri");
            Intrinsics.e("optString(...)", imageUri);
            // A photo is shown only when imageUri is non-empty. The image view is created on first
            // use and stored in session, so later renders reuse it instead of building a new one.
            if (imageUri.length() > 0) {
                UrlImageView urlImageView = widgetSettingsView.session;
                if (urlImageView == null) {
                    Context imageContext = widgetSettingsView.getContext();
                    Intrinsics.e("getContext(...)", imageContext);
                    urlImageView = new UrlImageView(imageContext, widgetSettingsView.worker, 2048);
                }
                urlImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String imageUrl = background.getString("imageUri");
                Intrinsics.e("getString(...)", imageUrl);
                urlImageView.loadUrl(imageUrl);
                preview.addView(urlImageView, new FrameLayout.LayoutParams(-1, -1));
                widgetSettingsView.session = urlImageView;
            }
            LinearLayout previewContent = new LinearLayout(widgetSettingsView.getContext());
            previewContent.setOrientation(1);
            int previewPadding = viewFactory.dpToPx(17.0);
            previewContent.setPadding(previewPadding, previewPadding, previewPadding, previewPadding);
            // The dark overlay is added only over a photo, with opacity from the config's overlay
            // value, defaulting to 0.2 when absent.
            if (CommonUtils.requireJsonStringLength(background, "imageUri", "optString(...)") > 0) {
                previewContent.setBackgroundColor(WidgetUtils.withAlpha(background.optDouble("overlay", 0.2), -16777216));
            }
            LinearLayout todayRow = new LinearLayout(widgetSettingsView.getContext());
            todayRow.setGravity(16);
            // The preview shows fixed sample content, not the user's data; only its colours and
            // the next-items row respond to the config.
            todayRow.addView(ViewFactory.createTextView(viewFactory, "今天", 13.0f, hexColor, false, false, 800, 24), new LinearLayout.LayoutParams(0, -2, 1.0f));
            TextView todayHint = ViewFactory.createTextView(viewFactory, "今天", 10.0f, hexColor, false, true, null, 40);
            todayHint.setAlpha(0.72f);
            todayRow.addView(todayHint);
            previewContent.addView(todayRow);
            LinearLayout countRow = new LinearLayout(widgetSettingsView.getContext());
            countRow.setGravity(16);
            LinearLayout countColumn = new LinearLayout(widgetSettingsView.getContext());
            countColumn.setOrientation(1);
            countColumn.addView(ViewFactory.createTextView(viewFactory, "3", 34.0f, hexColor, false, false, 800, 24));
            TextView pendingLabel = ViewFactory.createTextView(viewFactory, "件待完成", 10.0f, hexColor, false, false, null, 56);
            pendingLabel.setAlpha(0.72f);
            countColumn.addView(pendingLabel);
            countRow.addView(countColumn, new LinearLayout.LayoutParams(0, -2, 1.0f));
            TextView progressBadge = ViewFactory.createTextView(viewFactory, "60%", 10.0f, hexColor, false, true, 800, 8);
            progressBadge.setGravity(17);
            progressBadge.setBackground(viewFactory.createDrawable(0, 27, WidgetUtils.withAlpha(0.25882352941176473, hexColor), 6));
            countRow.addView(progressBadge, new LinearLayout.LayoutParams(viewFactory.dpToPx(54.0), viewFactory.dpToPx(54.0)));
            previewContent.addView(countRow, new LinearLayout.LayoutParams(-1, 0, 1.0f));
            // The sample next-item row appears only when showNextItems is true and privacy is not
            // counts_only. Otherwise a hidden-content note takes its place. For example,
            // showNextItems true with privacy counts_only gives the items-hidden text, and
            // showNextItems false with any other privacy gives the schedule-hidden text.
            if (config.optBoolean("showNextItems") && !Intrinsics.b(config.optString("privacy"), "counts_only")) {
                LinearLayout nextRow = new LinearLayout(widgetSettingsView.getContext());
                nextRow.setGravity(16);
                TextView timeLabel = ViewFactory.createTextView(viewFactory, "09:30", 10.0f, hexColor, false, true, null, 40);
                timeLabel.setAlpha(0.65f);
                nextRow.addView(timeLabel, new LinearLayout.LayoutParams(viewFactory.dpToPx(44.0), -2));
                TextView itemLabel = ViewFactory.createTextView(viewFactory, "完成产品方案", 11.0f, hexColor, false, false, null, 56);
                itemLabel.setAlpha(0.86f);
                itemLabel.setMaxLines(1);
                nextRow.addView(itemLabel, new LinearLayout.LayoutParams(0, -2, 1.0f));
                previewContent.addView(nextRow);
            } else {
                String hiddenText = Intrinsics.b(config.optString("privacy"), "counts_only") ? "事项内容已隐藏" : "后续日程已隐藏";
                TextView hiddenLabel = ViewFactory.createTextView(viewFactory, hiddenText, 11.0f, hexColor, false, false, null, 56);
                hiddenLabel.setAlpha(0.86f);
                previewContent.addView(hiddenLabel);
            }
            preview.addView(previewContent, new FrameLayout.LayoutParams(-1, -1));
            content.addView(preview, new LinearLayout.LayoutParams(-1, viewFactory.dpToPx(174)));
            WidgetSettingsView.addSection(widgetSettingsView, themeTokens, "推荐使用 · 5 款", "旧组件为兼容已添加用户继续保留，新添加时优先选择下列核心组件。");
            LinearLayout componentsCard = WidgetSettingsView.buildCardDefaults(widgetSettingsView, themeTokens, 14, 4);
            int cardPadding = viewFactory.dpToPx(14.0);
            componentsCard.setPadding(cardPadding, 0, cardPadding, 0);
            // Each component is a JSON array read by position: index 0 is the icon name, 1 the
            // title, 2 the description.
            JSONArray components = profile.getJSONArray("components");
            int componentCount = components.length();
            int iconBackground = themeTokens.iconBackground;
            for (int index = 0; index < componentCount; index++) {
                JSONArray component = components.getJSONArray(index);
                LinearLayout componentRow = new LinearLayout(widgetSettingsView.getContext());
                componentRow.setGravity(16);
                componentRow.setMinimumHeight(viewFactory.dpToPx(72));
                int rowPadding = viewFactory.dpToPx(12.0);
                componentRow.setPadding(0, rowPadding, 0, rowPadding);
                FrameLayout iconBox = new FrameLayout(widgetSettingsView.getContext());
                iconBox.setBackground(ViewFactory.createBoxDrawable(viewFactory, iconBackground, 12, null, 12));
                Object icons = SvgIconView.icons;
                Context iconContext = iconBox.getContext();
                Intrinsics.e("getContext(...)", iconContext);
                String iconName = component.getString(0);
                Intrinsics.e("getString(...)", iconName);
                SvgIconView svgIconView = new SvgIconView(iconContext, iconName, themeTokens.darkerAccent(), 0.0f, null, 24);
                iconBox.addView(svgIconView, new FrameLayout.LayoutParams(viewFactory.dpToPx(18.0), viewFactory.dpToPx(18.0), 17));
                componentRow.addView(iconBox, new LinearLayout.LayoutParams(viewFactory.dpToPx(38.0), viewFactory.dpToPx(38.0)));
                LinearLayout textColumn = new LinearLayout(widgetSettingsView.getContext());
                textColumn.setOrientation(1);
                String componentTitle = component.getString(1);
                Intrinsics.e("getString(...)", componentTitle);
                textColumn.addView(ViewFactory.createTextView(viewFactory, componentTitle, 12.0f, themeTokens.ink, false, false, 800, 24));
                String componentDescription = component.getString(2);
                Intrinsics.e("getString(...)", componentDescription);
                TextView descriptionView = ViewFactory.createTextView(viewFactory, componentDescription, 9.0f, themeTokens.inkMute, false, false, null, 56);
                descriptionView.setLineSpacing(viewFactory.dpToPx(3), 1.0f);
                textColumn.addView(descriptionView, widgetSettingsView.layoutParams(4, 0));
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                textParams.leftMargin = viewFactory.dpToPx(12.0);
                textParams.rightMargin = viewFactory.dpToPx(10);
                componentRow.addView(textColumn, textParams);
                TextView desktopBadge = ViewFactory.createTextView(viewFactory, "桌面", 9.0f, themeTokens.darkerAccent(), false, false, 700, 24);
                desktopBadge.setGravity(17);
                desktopBadge.setPadding(viewFactory.dpToPx(8.0), 0, viewFactory.dpToPx(8.0), 0);
                desktopBadge.setBackground(ViewFactory.createBoxDrawable(viewFactory, iconBackground, 12, null, 12));
                componentRow.addView(desktopBadge, new LinearLayout.LayoutParams(-2, viewFactory.dpToPx(24.0)));
                componentsCard.addView(componentRow);
                // A hairline divider goes between rows but not after the last, so 5 components
                // give 4 dividers.
                if (index < components.length() - 1) {
                    View divider = new View(widgetSettingsView.getContext());
                    divider.setBackgroundColor(themeTokens.hairline);
                    componentsCard.addView(divider, new LinearLayout.LayoutParams(-1, 1));
                }
            }
            content.addView(componentsCard);
            WidgetSettingsView.addSection(widgetSettingsView, themeTokens, "背景主题", "主题会应用到所有已添加的组件。");
            JSONArray themeChoices = catalog.getJSONArray("themeChoices");
            // Four theme choices laid out as two rows of two.
            for (int rowIndex = 0; rowIndex < 2; rowIndex++) {
                LinearLayout themeRow = new LinearLayout(widgetSettingsView.getContext());
                // Row 0 draws choices 0 and 1 and row 1 draws choices 2 and 3, so themeChoices
                // must hold at least four entries or getJSONObject throws. Each id must also be a
                // key in the catalog's themes object.
                int first = rowIndex * 2;
                int end = first + 2;
                for (int choiceIndex = first; choiceIndex < end; choiceIndex++) {
                    JSONObject choice = themeChoices.getJSONObject(choiceIndex);
                    String themeId = choice.getString("id");
                    JSONObject themeColors = catalog.getJSONObject("themes").getJSONObject(themeId);
                    // Compares the config's theme with this choice's id through Intrinsics.b; the
                    // result sets the accent border, the selected state and the check frame.
                    boolean selected = Intrinsics.b(config.optString("theme"), themeId);
                    LinearLayout option = new LinearLayout(widgetSettingsView.getContext());
                    option.setGravity(16);
                    int optionPadding = viewFactory.dpToPx(9.0);
                    option.setPadding(optionPadding, optionPadding, optionPadding, optionPadding);
                    option.setBackground(ViewFactory.createBoxDrawable(viewFactory, softBackground, 16, selected ? themeTokens.accent : themeTokens.hairlineOrSurface, 8));
                    option.setSelected(selected);
                    option.setContentDescription(choice.getString("name"));
                    option.setFocusable(true);
                    option.setAccessibilityDelegate(new ButtonRoleDelegate(0));
                    TouchState touchState = new TouchState();
                    touchState.value = 1.0f;
                    // Each touchable gets its own TouchState starting at 1.0, paired with a 0.7
                    // press alpha for PressAlphaTouchListener.
                    option.setOnTouchListener(new PressAlphaTouchListener(touchState, 0.7f));
                    // The listener carries the theme id, so a tap identifies which of the four
                    // choices was picked.
                    option.setOnClickListener(new OptionClickListener(widgetSettingsView, themeId, 0));
                    View swatch = new View(option.getContext());
                    String swatchStart = themeColors.getString("startColor");
                    Intrinsics.e("getString(...)", swatchStart);
                    String swatchEnd = themeColors.getString("endColor");
                    Intrinsics.e("getString(...)", swatchEnd);
                    swatch.setBackground(widgetSettingsView.gradient(12, swatchStart, swatchEnd));
                    option.addView(swatch, new LinearLayout.LayoutParams(viewFactory.dpToPx(44.0), viewFactory.dpToPx(54.0)));
                    LinearLayout optionText = new LinearLayout(option.getContext());
                    optionText.setOrientation(1);
                    String choiceName = choice.getString("name");
                    Intrinsics.e("getString(...)", choiceName);
                    optionText.addView(ViewFactory.createTextView(viewFactory, choiceName, 11.0f, themeTokens.ink, false, false, 800, 24));
                    String choiceDescription = choice.getString("description");
                    Intrinsics.e("getString(...)", choiceDescription);
                    optionText.addView(ViewFactory.createTextView(viewFactory, choiceDescription, 8.0f, themeTokens.inkMute, false, false, null, 56), widgetSettingsView.layoutParams(3, 0));
                    LinearLayout.LayoutParams optionTextParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                    optionTextParams.leftMargin = viewFactory.dpToPx(9.0);
                    option.addView(optionText, optionTextParams);
                    FrameLayout frame = WidgetSettingsView.buildFrame(widgetSettingsView, themeTokens, selected);
                    option.addView(frame, new LinearLayout.LayoutParams(viewFactory.dpToPx(20.0), viewFactory.dpToPx(20.0)));
                    LinearLayout.LayoutParams optionParams = new LinearLayout.LayoutParams(0, viewFactory.dpToPx(76), 1.0f);
                    // Odd indexes are the right-hand cell of a row and get a 10dp left margin to
                    // separate the pair.
                    if (choiceIndex % 2 == 1) {
                        optionParams.leftMargin = viewFactory.dpToPx(10);
                    }
                    themeRow.addView(option, optionParams);
                }
                // Only the second row gets a 10dp top margin, which puts space between the two
                // rows.
                content.addView(themeRow, widgetSettingsView.layoutParams(rowIndex == 1 ? 10 : 0, 0));
            }
            LinearLayout photoRow = WidgetSettingsView.buildCardDefaults(widgetSettingsView, themeTokens, 0, 12);
            photoRow.setOrientation(0);
            photoRow.setGravity(16);
            // The photo row is disabled while the draft is busy, so the picker cannot be reopened
            // during that time.
            photoRow.setEnabled(!themeDraft.busy);
            photoRow.setFocusable(true);
            photoRow.setAccessibilityDelegate(new ButtonRoleDelegate(0));
            TouchState touchState2 = new TouchState();
            touchState2.value = 1.0f;
            photoRow.setOnTouchListener(new PressAlphaTouchListener(touchState2, 0.7f));
            // Uses the same listener class as the save button but with second argument 0 instead
            // of 1.
            photoRow.setOnClickListener(new ActionClickListener(widgetSettingsView, 0));
            FrameLayout photoIconBox = new FrameLayout(widgetSettingsView.getContext());
            photoIconBox.setBackground(ViewFactory.createBoxDrawable(viewFactory, iconBackground, 12, null, 12));
            Object icons = SvgIconView.icons;
            Context photoIconContext = photoIconBox.getContext();
            Intrinsics.e("getContext(...)", photoIconContext);
            SvgIconView photoIcon = new SvgIconView(photoIconContext, "image-plus", themeTokens.darkerAccent(), 0.0f, null, 24);
            photoIconBox.addView(photoIcon, new FrameLayout.LayoutParams(viewFactory.dpToPx(19.0), viewFactory.dpToPx(19.0), 17));
            photoRow.addView(photoIconBox, new LinearLayout.LayoutParams(viewFactory.dpToPx(38.0), viewFactory.dpToPx(38.0)));
            LinearLayout photoText = new LinearLayout(widgetSettingsView.getContext());
            photoText.setOrientation(1);
            // The title depends on whether imageUri is non-empty, matching the check that adds the
            // photo overlay.
            photoText.addView(ViewFactory.createTextView(viewFactory, CommonUtils.requireJsonStringLength(background, "imageUri", "optString(...)") > 0 ? "已选择照片背景" : "选择照片背景", 12.0f, themeTokens.ink, false, false, 800, 24));
            photoText.addView(ViewFactory.createTextView(viewFactory, "自动增加遮罩，保证组件文字清晰", 9.0f, themeTokens.inkMute, false, false, null, 56), widgetSettingsView.layoutParams(4, 0));
            LinearLayout.LayoutParams photoTextParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
            photoTextParams.leftMargin = viewFactory.dpToPx(11.0);
            photoRow.addView(photoText, photoTextParams);
            Context chevronContext = widgetSettingsView.getContext();
            Intrinsics.e("getContext(...)", chevronContext);
            SvgIconView chevron = new SvgIconView(chevronContext, "chevron-right", themeTokens.inkMute, 0.0f, null, 24);
            photoRow.addView(chevron, new LinearLayout.LayoutParams(viewFactory.dpToPx(19.0), viewFactory.dpToPx(19.0)));
            content.addView(photoRow, widgetSettingsView.layoutParams(10, 0));
            WidgetSettingsView.addSection(widgetSettingsView, themeTokens, "隐私与显示", "锁屏可能被他人看到，请按使用场景选择。");
            LinearLayout privacyCard = WidgetSettingsView.buildCardDefaults(widgetSettingsView, themeTokens, 0, 12);
            privacyCard.setPadding(viewFactory.dpToPx(14.0), 0, viewFactory.dpToPx(14.0), 0);
            JSONArray privacyChoices = catalog.getJSONArray("privacyChoices");
            int privacyCount = privacyChoices.length();
            for (int index = 0; index < privacyCount; index++) {
                JSONObject privacyChoice = privacyChoices.getJSONObject(index);
                String privacyId = privacyChoice.getString("id");
                String privacyTitle = privacyChoice.getString("title");
                Intrinsics.e("getString(...)", privacyTitle);
                String privacyDescription = privacyChoice.getString("description");
                Intrinsics.e("getString(...)", privacyDescription);
                // Each privacy row gets a radio-style frame, checked when its id matches the
                // config's privacy value.
                View privacyFrame = WidgetSettingsView.buildFrame(widgetSettingsView, themeTokens, Intrinsics.b(config.optString("privacy"), privacyId));
                privacyFrame.setLayoutParams(new LinearLayout.LayoutParams(viewFactory.dpToPx(20.0), viewFactory.dpToPx(20.0)));
                // notFirst is false only for index 0 and is passed to addRow; the switch card
                // passes its second row's flag in the same position.
                boolean notFirst = index > 0;
                // The SwitchAction carries the privacy id, so a tap on the row refers to that
                // choice.
                WidgetSettingsView.addRow(widgetSettingsView, themeTokens, privacyCard, privacyTitle, privacyDescription, privacyFrame, notFirst, new SwitchAction(widgetSettingsView, 2, privacyId));
            }
            content.addView(privacyCard, widgetSettingsView.layoutParams(0, 10));
            LinearLayout switchCard = WidgetSettingsView.buildCardDefaults(widgetSettingsView, themeTokens, 0, 12);
            switchCard.setPadding(viewFactory.dpToPx(14.0), 0, viewFactory.dpToPx(14.0), 0);
            // The two config keys are walked in a fixed order, and switchIndex picks the label and
            // hint for each: 0 for the next-items pair, 1 for the check-in pair.
            Iterator it = Lists.K(new String[]{"showNextItems", "showActiveCheckin"}).iterator();
            int switchIndex = 0;
            while (it.hasNext()) {
                int nextIndex = switchIndex + 1;
                String key = (String) it.next();
                String label = switchIndex == 0 ? "显示后续日程" : "显示正在打卡";
                Switch switchView = new Switch(widgetSettingsView.getContext());
                // A missing key reads as false through optBoolean, so the switch starts off.
                switchView.setChecked(config.optBoolean(key));
                switchView.setContentDescription(label);
                // ColorStateList takes the first entry whose states match, so checked switches get
                // the first track colour and the empty state set catches every other case.
                switchView.setTrackTintList(new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked}, new int[0]}, new int[]{WidgetUtils.parseHexColor("#78988F"), WidgetUtils.parseHexColor("#D4D0C7")}));
                switchView.setThumbTintList(ColorStateList.valueOf(-1));
                // The listener is given the config key, so the change is tied to the right
                // setting.
                switchView.setOnCheckedChangeListener(new CheckedChangeListener(widgetSettingsView, key, 2));
                String hint = switchIndex == 0 ? "在支持的组件中展示接下来的安排" : "同时用于锁屏常驻打卡状态";
                boolean isSecond = switchIndex == 1;
                WidgetSettingsView.addRow(widgetSettingsView, themeTokens, switchCard, label, hint, switchView, isSecond, null);
                switchIndex = nextIndex;
            }
            content.addView(switchCard, widgetSettingsView.layoutParams(0, 10));
            WidgetSettingsView.addSection(widgetSettingsView, themeTokens, "重要日子", "统一选择桌面上展示的倒计时或纪念日；自动模式会展示最近到来的日期。");
            Context flowContext = widgetSettingsView.getContext();
            Intrinsics.e("getContext(...)", flowContext);
            FlowLayout flowLayout = new FlowLayout(flowContext, 9);
            // The automatic option comes first, then one button per countdown and then one per
            // anniversary, with values prefixed countdown: or anniversary: plus the uuid. A
            // missing title reads as empty, but a missing uuid throws.
            WidgetSettingsView.addOptionButton(config, flowLayout, widgetSettingsView, themeTokens, "自动选择最近一项", "auto");
            Iterator it2 = ((List) themeDraft.countdowns).iterator();
            while (it2.hasNext()) {
                JSONObject countdown = (JSONObject) it2.next();
                WidgetSettingsView.addOptionButton(config, flowLayout, widgetSettingsView, themeTokens, MessageFormatter.concat("倒计时 · ", countdown.optString("title")), MessageFormatter.concat("countdown:", countdown.getString("uuid")));
            }
            Iterator it3 = ((List) themeDraft.anniversaries).iterator();
            while (it3.hasNext()) {
                JSONObject anniversary = (JSONObject) it3.next();
                WidgetSettingsView.addOptionButton(config, flowLayout, widgetSettingsView, themeTokens, MessageFormatter.concat("纪念日 · ", anniversary.optString("title")), MessageFormatter.concat("anniversary:", anniversary.getString("uuid")));
            }
            content.addView(flowLayout);
            WidgetSettingsView.addSection(widgetSettingsView, themeTokens, "如何添加", "组件由系统桌面管理，按以下步骤添加。");
            LinearLayout stepsCard = WidgetSettingsView.buildCardDefaults(widgetSettingsView, themeTokens, 16, 4);
            JSONArray addSteps = profile.getJSONArray("addSteps");
            int stepCount = addSteps.length();
            // Steps are numbered from 1, and every step but the last gets a 14dp bottom margin.
            // Three steps give margins 14, 14 and 0.
            for (int step = 0; step < stepCount; step++) {
                LinearLayout stepRow = new LinearLayout(widgetSettingsView.getContext());
                stepRow.setGravity(16);
                TextView stepNumber = ViewFactory.createTextView(viewFactory, String.valueOf(step + 1), 10.0f, themeTokens.darkerAccent(), false, true, 800, 8);
                stepNumber.setGravity(17);
                stepNumber.setBackground(ViewFactory.createBoxDrawable(viewFactory, iconBackground, 13, null, 12));
                stepRow.addView(stepNumber, new LinearLayout.LayoutParams(viewFactory.dpToPx(26.0), viewFactory.dpToPx(26.0)));
                String stepText = addSteps.getString(step);
                Intrinsics.e("getString(...)", stepText);
                TextView stepView = ViewFactory.createTextView(viewFactory, stepText, 11.0f, themeTokens.inkSoft, false, false, null, 56);
                stepView.setLineSpacing(viewFactory.dpToPx(4), 1.0f);
                LinearLayout.LayoutParams stepParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                stepParams.leftMargin = viewFactory.dpToPx(11.0);
                stepRow.addView(stepView, stepParams);
                stepsCard.addView(stepRow, widgetSettingsView.layoutParams(0, step < addSteps.length() - 1 ? 14 : 0));
            }
            content.addView(stepsCard);
            LinearLayout extraCard = WidgetSettingsView.buildCardDefaults(widgetSettingsView, themeTokens, 0, 8);
            String extraTitle = profile.getString("extraTitle");
            Intrinsics.e("getString(...)", extraTitle);
            extraCard.addView(ViewFactory.createTextView(viewFactory, extraTitle, 11.0f, themeTokens.inkWhite, false, false, 800, 24));
            String extraDescription = profile.getString("extraDescription");
            Intrinsics.e("getString(...)", extraDescription);
            // Same colour split as the header summary, here with alpha (int)(0.72 × 255) = 183
            // when not whiteStyle.
            TextView extraView = ViewFactory.createTextView(viewFactory, extraDescription, 10.0f, whiteStyle ? themeTokens.mutedText() : Color.argb((int) (kotlin.ranges.RangesKt.coerceIn(0.72, 0.0, 1.0) * 255), Color.red(-1), Color.green(-1), Color.blue(-1)), false, false, null, 56);
            extraView.setLineSpacing(viewFactory.dpToPx(5.0), 1.0f);
            extraCard.addView(extraView, widgetSettingsView.layoutParams(5, 0));
            content.addView(extraCard, widgetSettingsView.layoutParams(10, 0));
            // The synced row appears only while the draft's synced flag is true; applyData clears
            // that flag.
            if (themeDraft.synced) {
                LinearLayout syncedRow = new LinearLayout(widgetSettingsView.getContext());
                syncedRow.setGravity(17);
                Context checkContext = widgetSettingsView.getContext();
                Intrinsics.e("getContext(...)", checkContext);
                SvgIconView checkIcon = new SvgIconView(checkContext, "check-circle", themeTokens.mutedText(), 0.0f, null, 24);
                syncedRow.addView(checkIcon, new LinearLayout.LayoutParams(viewFactory.dpToPx(15.0), viewFactory.dpToPx(15.0)));
                TextView syncedText = ViewFactory.createTextView(viewFactory, "当前设置已同步", 11.0f, themeTokens.mutedText(), false, false, 700, 24);
                LinearLayout.LayoutParams syncedParams = new LinearLayout.LayoutParams(-2, -2);
                syncedParams.leftMargin = viewFactory.dpToPx(5.0);
                syncedRow.addView(syncedText, syncedParams);
                content.addView(syncedRow, widgetSettingsView.layoutParams(18, 0));
            }
            // While saving, the button shows the in-progress text, is disabled and drawn at 0.55
            // alpha; otherwise it is enabled at full alpha.
            TextView saveButton = ViewFactory.createTextView(viewFactory, themeDraft.saving ? "正在保存并刷新…" : "保存并刷新组件", 14.0f, -1, false, false, 800, 24);
            saveButton.setGravity(17);
            saveButton.setBackground(ViewFactory.createBoxDrawable(viewFactory, themeTokens.ink, 18, null, 12));
            saveButton.setEnabled(!themeDraft.saving);
            saveButton.setAlpha(themeDraft.saving ? 0.55f : 1.0f);
            saveButton.setFocusable(true);
            saveButton.setAccessibilityDelegate(new ButtonRoleDelegate(0));
            TouchState touchState3 = new TouchState();
            touchState3.value = 1.0f;
            saveButton.setOnTouchListener(new PressAlphaTouchListener(touchState3, 0.7f));
            saveButton.setOnClickListener(new ActionClickListener(widgetSettingsView, 1));
            LinearLayout.LayoutParams saveParams = new LinearLayout.LayoutParams(-1, viewFactory.dpToPx(54.0));
            saveParams.topMargin = viewFactory.dpToPx(14.0);
            content.addView(saveButton, saveParams);
            // Posting defers the scroll until after the new content is laid out. Scrolling right
            // away would hit a view tree that had just been cleared and so had no height yet.
            scroll.post(new ScrollToRunnable(renderToken, widgetSettingsView, scrollY, 2));
        } catch (Throwable throwable) {
            // Rethrows without wrapping, so JSONException and other checked exceptions pass
            // through a method that declares none.
            throw rethrow(throwable);
        }
    }

    /** Rethrows any throwable, checked or not, without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The type parameter is erased, so the cast does nothing at runtime and the original
        // throwable leaves unchanged. At the call sites T is inferred as RuntimeException, so
        // nothing checked has to be declared, and the return type lets callers write throw
        // rethrow(...) so the compiler sees the block end there.
        throw (T) thrown;
    }
}
