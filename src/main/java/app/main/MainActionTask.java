/*
 * Runs one of 24 operations on the main activity, chosen by an integer action code fixed at
 * construction, each time `invoke` is called. The operations include closing pages and navigating,
 * showing the agreement overlay, and building the jump-to-date bottom sheet. Others open the
 * shortcut drawer and start the dialog controller's loading. Two codes form a pair: 8 only reports
 * whether a back press would be consumed, and 9 performs that back step. Case 7 builds another
 * instance with code 14 as the agreement panel's callback, so instances can be chained as
 * callbacks for one another.
 */
package app.main;

import app.dispatch.Api26WindowController;
import app.dispatch.Api30WindowController;
import app.dispatch.InsetsControllerLegacy;
import app.dispatch.ReflectionCache;
import app.dispatch.ViewPatcher;

import app.timetable.EntryRoute;
import app.timetable.WeekCursor;

import kotlin.Unit;
import app.function.Clock;

import app.drawer.CheckedVisibilityListener;
import app.drawer.DateChangeListener;
import app.drawer.DialogController;
import app.drawer.ImportClickListener;
import app.drawer.PopupPanel;
import app.drawer.ActionHost;
import app.drawer.ShortcutDrawer;
import app.drawer.TimetableWidget;

import app.account2.AccountController;
import app.account2.ActivityBinding;
import app.account2.AppFooterManager;
import app.account2.DialogNavigator;
import app.account2.KnotFormController;
import app.account2.SettingsPage;

import app.picker2.ActionInboxSync;
import app.picker2.SettingsReader;

import app.theme.ThemeTokens;
import app.sync.SyncState;

import app.account.AuthSession;
import app.account.ItemJsonMapper;
import app.account.LegalDocument;
import app.account.SyncTask;

import app.agreement.AgreementPanel;
import app.config.AppConfig;
import app.insets.InsetsCallback;
import app.picker.PickerUtils;
import app.feedback.FeedbackController2;
import app.login.ControllerStack;
import app.companion.CheckinPresenter;
import app.imagecrop.BottomSheetDialog;
import app.imagecrop.ViewFactory;
import app.widget.support.AppHelper;
import app.ranges.IntRange;
import app.bridera.ActivityActionHandler;
import app.collect.CollectionUtils;
import app.collect.Lists;
import app.util.BoolCell;
import app.util.DateField;
import app.util.Intrinsics;
import app.text.StringSplitter;
import app.glance.support.WidgetUtils;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.elrotro.tie.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Each instance holds one activity and one code and reads both on every `invoke`, so the same task
 * may be run repeatedly as a callback.
 */
public final class MainActionTask implements Clock {
    /**
     * Selects the switch branch. Codes 0 through 23 are handled, and any other value makes
     * `invoke` throw `IllegalArgumentException`.
     */
    public final int action;
    public final MainActivity activity;

    public MainActionTask(MainActivity mainActivity, int i) {
        this.action = i;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        int i = this.action;
        // Side-effect-only branches return `Unit`. Code 8 and code 9 return a `Boolean`, code 10
        // returns the pending overlay and code 13 returns the theme.
        Unit unit = Unit.INSTANCE;
        MainActivity mainActivity = this.activity;
        switch (i) {
            case 0:
                int i2 = MainActivity.companionMarker;
                mainActivity.closeOverlayPage();
                return unit;
            case 1:
                int i3 = MainActivity.companionMarker;
                mainActivity.closeEditorPage();
                return unit;
            case 2:
                int i4 = MainActivity.companionMarker;
                mainActivity.closeListPage();
                return unit;
            case 3:
                // The footer reference is cleared before the settings page is rebuilt and the
                // binding refreshed. Otherwise the back checks in cases 8 and 9, which read the
                // footer, would still see it.
                mainActivity.footer = null;
                SettingsPage currentSettingsPage = mainActivity.settingsPage;
                if (currentSettingsPage != null) {
                    currentSettingsPage.rebuildPage();
                }
                ActivityBinding activityBinding = mainActivity.binding;
                if (activityBinding != null) {
                    activityBinding.refresh();
                }
                return unit;
            case 4:
                int i5 = MainActivity.companionMarker;
                mainActivity.navigate(new EntryRoute("VipPage"));
                return unit;
            case 5:
                int i6 = MainActivity.companionMarker;
                mainActivity.closeSheetPage();
                return unit;
            case 6:
                int i7 = MainActivity.companionMarker;
                mainActivity.closeAccountPage();
                return unit;
            case 7:
                // The agreement panel is built only when an account page and account sync exist,
                // the activity is not destroyed and no agreement panel is already set. The last
                // test stops a second panel from stacking on the first.
                if (mainActivity.accountPage != null) {
                    ActionInboxSync actionInboxSync = mainActivity.account;
                    if (actionInboxSync != null && !mainActivity.destroyed && mainActivity.agreementPanel == null) {
                        ThemeTokens themeTokens = mainActivity.theme;
                        Intrinsics.checkNotNull(themeTokens);
                        // Code 14 closes the account page, so handing this task to the panel gives
                        // it a way to close that page.
                        MainActionTask mainActionTask = new MainActionTask(mainActivity, 14);
                        SyncState syncState = actionInboxSync.prefs;
                        AuthSession authSession = actionInboxSync.messageQueue;
                        Intrinsics.checkNotNullParameter("accounts", authSession);
                        SettingsReader settingsReader = new SettingsReader(syncState, 3);
                        // Wraps the session's `observe` method, referenced by name and JVM
                        // signature, so `AppConfig` can call it together with the settings reader.
                        CallbackAdapter functionReference = new CallbackAdapter(1, authSession, AuthSession.class, "observe", "observe(Lkotlin/jvm/functions/Function0;)Ljava/lang/AutoCloseable;", 0, 0, 13);
                        AppConfig appConfig = new AppConfig(settingsReader, functionReference);
                        app.customization.InsetsListener constantSupplier = new app.customization.InsetsListener(27);
                        LegalDocument legalDocument = ItemJsonMapper.privacyDocument;
                        AgreementPanel agreementPanel = new AgreementPanel(mainActivity, themeTokens, legalDocument, mainActionTask, constantSupplier, appConfig);
                        // The panel is stored before it is shown. A repeated case 7 call made
                        // during showing therefore already sees it and does nothing.
                        mainActivity.agreementPanel = agreementPanel;
                        mainActivity.overlayCount++;
                        MainActivity.prepareOverlay(agreementPanel);
                        mainActivity.showOverlay(agreementPanel);
                        // Records the legal document name in the account sync's push registry once
                        // the panel is on screen.
                        actionInboxSync.pushRegistry.record("LegalDocument");
                        Window window = mainActivity.getWindow();
                        InsetsCallback insetsCallback = new InsetsCallback(agreementPanel);
                        int i8 = Build.VERSION.SDK_INT;
                        // Chooses the window controller by SDK level: 30 and up gets the API 30
                        // controller, 26 to 29 gets the API 26 one, and older versions get the
                        // legacy one. For example, SDK 28 gets `Api26WindowController`.
                        PickerUtils c = i8 >= 30 ? new Api30WindowController(window, insetsCallback) : i8 >= 26 ? new Api26WindowController(window, insetsCallback) : new InsetsControllerLegacy(window, insetsCallback);
                        ThemeTokens themeTokens2 = mainActivity.theme;
                        Intrinsics.checkNotNull(themeTokens2);
                        // The first controller receives `onToggled` with the theme's white-style
                        // flag.
                        c.onToggled(themeTokens2.whiteStyle);
                        Window window2 = mainActivity.getWindow();
                        InsetsCallback insetsCallback2 = new InsetsCallback(agreementPanel);
                        int i9 = Build.VERSION.SDK_INT;
                        // A second controller is built for the same window and panel, and it
                        // receives `onEnabledChanged` with the same flag.
                        PickerUtils c2 = i9 >= 30 ? new Api30WindowController(window2, insetsCallback2) : i9 >= 26 ? new Api26WindowController(window2, insetsCallback2) : new InsetsControllerLegacy(window2, insetsCallback2);
                        ThemeTokens themeTokens3 = mainActivity.theme;
                        Intrinsics.checkNotNull(themeTokens3);
                        c2.onEnabledChanged(themeTokens3.whiteStyle);
                    }
                }
                return unit;
            case 8:
                // Reports whether a back press would be consumed and changes nothing. An active
                // time selection on the home widget counts as consumed. If `homeReady` is set
                // while `home` is null, the uninitialized-property error is thrown.
                if (mainActivity.homeReady) {
                    TimetableWidget timetableWidget = mainActivity.home;
                    if (timetableWidget == null) {
                        Intrinsics.throwUninitializedProperty("home");
                        throw null;
                    }
                    if (timetableWidget.getHasTimeSelection()) {
                        return Boolean.TRUE;
                    }
                }
                // `FALSE` comes only from the innermost branch, when every listed surface is
                // absent or closed. Any single open surface falls through to the final `TRUE`. For
                // example, if everything is closed except a non-null `editorPage`, the result is
                // `TRUE`.
                if (mainActivity.overlayPage == null && mainActivity.sheetPage == null && mainActivity.accountPage == null) {
                    FeedbackController2 feedbackController2 = mainActivity.feedbackController;
                    if ((feedbackController2 == null || !feedbackController2.hasPending()) && mainActivity.editorPage == null && mainActivity.listPage == null) {
                        AppFooterManager appFooterManager2 = mainActivity.footer;
                        // The footer counts as open only when it is not closed and its panel view
                        // is still attached to a window.
                        if (appFooterManager2 == null || appFooterManager2.closed || !appFooterManager2.panelView.isAttachedToWindow()) {
                            SettingsPage settingsPage = mainActivity.settingsPage;
                            if (settingsPage == null || !settingsPage.isAttached()) {
                                PopupPanel popupPanel = mainActivity.popupPanel;
                                if (popupPanel == null || (popupPanel.openPanel == null && popupPanel.currentPanel == null)) {
                                    AccountController accountController = mainActivity.accountController;
                                    if (accountController != null) {
                                        ControllerStack controllerStack = accountController.loginSession;
                                        // The account controller keeps back for itself when its
                                        // login stack holds controllers or a user center is set.
                                        if ((controllerStack != null && !controllerStack.controllers.isEmpty()) || accountController.userCenter != null) {
                                            return Boolean.TRUE;
                                        }
                                    }
                                    KnotFormController knotFormController = mainActivity.knotForm;
                                    if (knotFormController == null || !knotFormController.isOpen()) {
                                        DialogNavigator dialogNavigator = mainActivity.dialogNavigator;
                                        if (dialogNavigator == null || dialogNavigator.activeDialog == null) {
                                            return Boolean.FALSE;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return Boolean.TRUE;
            case 9:
                // Performs the back step: each stage is tried in order, and the first one that
                // acts ends it with `TRUE`. Clearing a home time selection comes first.
                if (mainActivity.homeReady) {
                    TimetableWidget timetableWidget2 = mainActivity.home;
                    if (timetableWidget2 == null) {
                        Intrinsics.throwUninitializedProperty("home");
                        throw null;
                    }
                    if (timetableWidget2.clearSelection()) {
                        return Boolean.TRUE;
                    }
                }
                Boolean valueOf2;
                AccountController accountController2 = mainActivity.accountController;
                ControllerStack controllerStack2;
                // When the login stack holds controllers, only the account controller's
                // `handleBack` decides the result, and every later stage is skipped.
                if (accountController2 == null || (controllerStack2 = accountController2.loginSession) == null || controllerStack2.controllers.isEmpty()) {
                    KnotFormController knotFormController2 = mainActivity.knotForm;
                    KnotFormController knotFormController3;
                    // The knot form is handled here, ahead of the page closes, only when the list
                    // page is also open. Otherwise it is reached later, after the settings page.
                    if (knotFormController2 != null && knotFormController2.isOpen() && mainActivity.listPage != null && (knotFormController3 = mainActivity.knotForm) != null && knotFormController3.isOpen()) {
                        CheckinPresenter checkinPresenter = knotFormController3.searchScreen;
                        // If a search screen exists and `switchToLive` returns true, the form
                        // stays open. Otherwise it is closed and its `onClosed` callback runs.
                        // Either way the back press is consumed.
                        if (checkinPresenter == null || !checkinPresenter.view.switchToLive()) {
                            knotFormController3.close();
                            knotFormController3.onClosed.invoke();
                        }
                        valueOf2 = Boolean.TRUE;
                    } else if (mainActivity.closeOverlayPage() || mainActivity.closeSheetPage() || mainActivity.closeAccountPage()) {
                        valueOf2 = Boolean.TRUE;
                    } else {
                        FeedbackController2 feedbackController22 = mainActivity.feedbackController;
                        // Next come the top feedback item, then the editor page, then the list
                        // page. The first one that reports a dismissal or close ends the chain
                        // with `TRUE`.
                        if ((feedbackController22 == null || !feedbackController22.dismissTop()) && !mainActivity.closeEditorPage() && !mainActivity.closeListPage()) {
                            AppFooterManager appFooterManager3 = mainActivity.footer;
                            // Unlike case 8, this closes any footer that is not marked closed,
                            // without checking whether its view is attached. `onClose` runs after
                            // `close`.
                            if (appFooterManager3 != null && !appFooterManager3.closed) {
                                appFooterManager3.close();
                                appFooterManager3.onClose.invoke();
                                valueOf2 = Boolean.TRUE;
                            } else {
                                PopupPanel popupPanel2 = mainActivity.popupPanel;
                                if (popupPanel2 != null) {
                                    // A current panel is closed before an open panel is
                                    // considered, and each returns immediately.
                                    if (popupPanel2.currentPanel != null) {
                                        popupPanel2.closeCurrent();
                                        return Boolean.TRUE;
                                    }
                                    if (popupPanel2.openPanel != null) {
                                        popupPanel2.closeOpen(true);
                                        return Boolean.TRUE;
                                    }
                                }
                                SettingsPage settingsPage2 = mainActivity.settingsPage;
                                // The settings page gets its own back handling next. After it come
                                // the knot form, the account controller and finally the dialog
                                // navigator. The result is `FALSE` only when the navigator is
                                // absent or declines.
                                if (settingsPage2 == null || !settingsPage2.onBack()) {
                                    KnotFormController knotFormController4 = mainActivity.knotForm;
                                    if (knotFormController4 == null || !knotFormController4.isOpen()) {
                                        AccountController accountController3 = mainActivity.accountController;
                                        if (accountController3 == null || !accountController3.handleBack()) {
                                            DialogNavigator dialogNavigator2 = mainActivity.dialogNavigator;
                                            valueOf2 = Boolean.valueOf(dialogNavigator2 != null && dialogNavigator2.handleBack());
                                        } else {
                                            valueOf2 = Boolean.TRUE;
                                        }
                                    } else {
                                        CheckinPresenter checkinPresenter2 = knotFormController4.searchScreen;
                                        if (checkinPresenter2 == null || !checkinPresenter2.view.switchToLive()) {
                                            knotFormController4.close();
                                            knotFormController4.onClosed.invoke();
                                        }
                                        valueOf2 = Boolean.TRUE;
                                    }
                                } else {
                                    valueOf2 = Boolean.TRUE;
                                }
                            }
                        } else {
                            valueOf2 = Boolean.TRUE;
                        }
                    }
                } else {
                    AccountController accountController4 = mainActivity.accountController;
                    valueOf2 = Boolean.valueOf(accountController4 != null && accountController4.handleBack());
                }
                return valueOf2;
            case 10:
                // Returns the pending overlay as it stands, which may be null.
                return mainActivity.pendingOverlay;
            case 11:
                TimetableWidget timetableWidget3 = mainActivity.home;
                if (timetableWidget3 != null) {
                    PopupPanel popupPanel3 = mainActivity.popupPanel;
                    // Tells the home widget whether the popup panel currently shows a panel, then
                    // refreshes the binding. `updateBackCallback` runs last so back handling sees
                    // the new state. A null `home` throws the uninitialized-property error.
                    timetableWidget3.applySelected((popupPanel3 != null ? popupPanel3.currentPanel : null) != null);
                    ActivityBinding activityBinding2 = mainActivity.binding;
                    if (activityBinding2 != null) {
                        activityBinding2.refresh();
                    }
                    mainActivity.updateBackCallback();
                    return unit;
                }
                Intrinsics.throwUninitializedProperty("home");
                throw null;
            case 12:
                // Does nothing after destroy. Otherwise it clears the pending overlay and unbinds
                // the overlay from the home widget before refreshing home, so the refresh sees no
                // overlay.
                if (!mainActivity.destroyed) {
                    mainActivity.pendingOverlay = null;
                    TimetableWidget timetableWidget4 = mainActivity.home;
                    if (timetableWidget4 != null) {
                        int i24 = TimetableWidget.companionMarker;
                        timetableWidget4.bindOverlay(null, false);
                        mainActivity.refreshHome();
                    } else {
                        Intrinsics.throwUninitializedProperty("home");
                        throw null;
                    }
                }
                return unit;
            case 13:
                ThemeTokens themeTokens4 = mainActivity.theme;
                // Throws if the theme has not been set yet, so callers get a non-null theme or an
                // exception.
                Intrinsics.checkNotNull(themeTokens4);
                return themeTokens4;
            case 14:
                int i10 = MainActivity.companionMarker;
                mainActivity.closeAccountPage();
                return unit;
            case 15:
                int i11 = MainActivity.companionMarker;
                // `runOnUiThread` runs the activity task immediately when already on the UI thread
                // and posts it otherwise. This lets code 15 be invoked from any thread.
                mainActivity.runOnUiThread(new MainActivityTask(mainActivity, 3));
                return unit;
            case 16:
                int i12 = MainActivity.companionMarker;
                // Same as code 15, for activity task 4.
                mainActivity.runOnUiThread(new MainActivityTask(mainActivity, 4));
                return unit;
            case 17:
                ThemeTokens themeTokens5 = mainActivity.theme;
                if (themeTokens5 != null) {
                    Dialog dialog = mainActivity.dialog;
                    // The date sheet is built only when a theme is set and no stored dialog is
                    // showing. Because the sheet is stored in `dialog`, it cannot be opened twice.
                    if (dialog == null || !dialog.isShowing()) {
                        WeekCursor weekCursor = mainActivity.week;
                        ActionHandler actionHandler = new ActionHandler(mainActivity, 10);
                        ActionHandler actionHandler2 = new ActionHandler(mainActivity, 11);
                        int i13 = themeTokens5.textColor;
                        int i14 = themeTokens5.contrastColor;
                        int i15 = themeTokens5.primaryColor;
                        Intrinsics.checkNotNullParameter("current", weekCursor);
                        ViewFactory viewFactory = new ViewFactory(mainActivity);
                        boolean z = themeTokens5.dark;
                        // In dark themes the dark accent fills the confirm button and the contrast
                        // color marks selections. Light themes use the primary color for both. The
                        // light highlight is the primary color at alpha `(int)(0.14 × 255) = 35`.
                        int i16 = z ? themeTokens5.darkAccentColor : i15;
                        int i17 = z ? i14 : i15;
                        int argb = z ? i16 : Color.argb((int) (kotlin.ranges.RangesKt.coerceIn(0.14d, 0.0d, 1.0d) * 255), Color.red(i15), Color.green(i15), Color.blue(i15));
                        // The date picker and radio buttons use a Material dark or light theme to
                        // match.
                        int i18 = z ? android.R.style.Theme_Material : android.R.style.Theme_Material_Light;
                        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(mainActivity, i18);
                        // Two mutable fields start from the cursor's year and week and hold the
                        // user's choice. Both picker listeners and the confirm listener share
                        // them.
                        DateField dateField = new DateField();
                        dateField.value = weekCursor.year;
                        DateField dateField2 = new DateField();
                        dateField2.value = weekCursor.week;
                        LinearLayout linearLayout = new LinearLayout(mainActivity);
                        linearLayout.setOrientation(1);
                        LinearLayout linearLayout2 = new LinearLayout(mainActivity);
                        LinkedHashMap linkedHashMap = new LinkedHashMap();
                        LinkedHashMap linkedHashMap2 = new LinkedHashMap();
                        TextView createTextView = ViewFactory.createTextView(viewFactory, "", 12.0f, themeTokens5.hintColor, false, false, null, 56);
                        createTextView.setGravity(17);
                        createTextView.setVisibility(8);
                        // The year column spans the current calendar year minus five to plus five,
                        // which is eleven values. The week column spans 1 to 53.
                        int i21 = Calendar.getInstance().get(1);
                        Object obj = IntRange.EMPTY;
                        // The two listeners get the same fields in opposite order, flags 0 and 1,
                        // and each its own button map. Each picker therefore updates its own field
                        // while seeing the other.
                        linearLayout2.addView(AppHelper.buildDayPicker(mainActivity, viewFactory, themeTokens5, "年份", new IntRange(i21 - 5, i21 + 5, 1), linkedHashMap, new DateChangeListener(i17, argb, 0, dateField, dateField2, createTextView, linkedHashMap, themeTokens5)), new LinearLayout.LayoutParams(0, -2, 1.0f));
                        View view = new View(mainActivity);
                        int dpToPx = viewFactory.dpToPx(16);
                        linearLayout2.addView(view, new LinearLayout.LayoutParams(dpToPx, 1));
                        linearLayout2.addView(AppHelper.buildDayPicker(mainActivity, viewFactory, themeTokens5, "周次", new IntRange(1, 53, 1), linkedHashMap2, new DateChangeListener(i17, argb, 1, dateField2, dateField, createTextView, linkedHashMap2, themeTokens5)), new LinearLayout.LayoutParams(0, -2, 1.0f));
                        DatePicker datePicker = new DatePicker(contextThemeWrapper);
                        int i22 = TimetableWidget.companionMarker;
                        // Date parts "yyyy-MM-dd": today's date when the current week is this week, otherwise the week's title date
                        Iterable split = StringSplitter.split(WidgetUtils.isoWeekOf(PickerUtils.today()).equals(weekCursor) ? PickerUtils.today() : weekCursor.weekTitle(), new String[]{"-"});
                        // Each part is parsed as an integer. A non-numeric part throws
                        // `NumberFormatException`, and fewer than three parts makes the `get`
                        // calls below throw.
                        ArrayList arrayList = new ArrayList(CollectionUtils.collectionSizeOrDefault(split));
                        for (String part : (Iterable<String>) split) {
                            arrayList.add(Integer.valueOf(Integer.parseInt(part)));
                        }
                        // `DatePicker` months are zero-based, so a month part of 3 becomes index
                        // 2. The null listener means date changes are read only when confirm is
                        // clicked.
                        datePicker.init(((Number) arrayList.get(0)).intValue(), ((Number) arrayList.get(1)).intValue() - 1, ((Number) arrayList.get(2)).intValue(), null);
                        RadioGroup radioGroup = new RadioGroup(mainActivity);
                        radioGroup.setOrientation(0);
                        RadioButton radioButton = new RadioButton(contextThemeWrapper);
                        radioButton.setTextColor(i13);
                        radioButton.setText("按日期");
                        radioButton.setId(View.generateViewId());
                        radioGroup.addView(radioButton);
                        RadioButton radioButton2 = new RadioButton(contextThemeWrapper);
                        radioButton2.setTextColor(i13);
                        radioButton2.setText("按周");
                        radioButton2.setId(View.generateViewId());
                        radioGroup.addView(radioButton2);
                        // Date mode is checked at start, so the year/week row and the hint text
                        // start hidden. The checked-change listener switches which of them is
                        // visible.
                        radioGroup.check(radioButton.getId());
                        radioGroup.setOnCheckedChangeListener(new CheckedVisibilityListener(datePicker, radioButton, createTextView, linearLayout2));
                        linearLayout2.setVisibility(8);
                        linearLayout.addView(radioGroup);
                        linearLayout.addView(datePicker);
                        linearLayout.addView(linearLayout2);
                        linearLayout.addView(createTextView);
                        // The confirm label uses the contrast color in dark themes and white
                        // (`-1`) in light themes.
                        TextView createTextView2 = ViewFactory.createTextView(viewFactory, "确认", 16.0f, z ? i14 : -1, true, false, null, 48);
                        createTextView2.setGravity(17);
                        createTextView2.setBackground(ViewFactory.createBoxDrawable(viewFactory, i16, 12, null, 12));
                        int dpToPx2 = viewFactory.dpToPx(46);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, dpToPx2);
                        layoutParams.topMargin = viewFactory.dpToPx(24);
                        linearLayout.addView(createTextView2, layoutParams);
                        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mainActivity, themeTokens5, "跳转日期", linearLayout, null);
                        BoolCell boolCell = new BoolCell();
                        // A fresh flag cell is handed to the confirm listener with both handlers,
                        // the date-mode button, the picker, the sheet and the two selection
                        // fields.
                        createTextView2.setOnClickListener(new ImportClickListener(boolCell, actionHandler, radioButton, datePicker, bottomSheetDialog, actionHandler2, dateField, dateField2));
                        // Styles the buttons of both columns from the initial year and week, so
                        // the current values appear selected before any touch.
                        AppHelper.styleDayButtons(i17, argb, dateField.value, dateField, dateField2, createTextView, linkedHashMap, themeTokens5);
                        AppHelper.styleDayButtons(i17, argb, dateField2.value, dateField, dateField2, createTextView, linkedHashMap2, themeTokens5);
                        mainActivity.dialog = bottomSheetDialog;
                        // The dismiss action receives the sheet itself, so it can act on this
                        // specific sheet.
                        bottomSheetDialog.onDismiss = new DeferredAction(mainActivity, 1, bottomSheetDialog);
                        bottomSheetDialog.show();
                    }
                }
                return unit;
            case 18:
                MainActivity.openEditor(mainActivity, null, 6);
                return unit;
            case 19:
                ActivityBinding activityBinding3 = mainActivity.binding;
                if (activityBinding3 != null) {
                    activityBinding3.refresh();
                }
                return unit;
            case 20:
                KnotFormController knotFormController6 = mainActivity.knotForm;
                if (knotFormController6 != null) {
                    // The form opens on a new knot.
                    knotFormController6.open(null);
                }
                return unit;
            case 21:
                DialogController dialogController = mainActivity.dialogController;
                // Runs at most once per controller. `started` is set before any work, so repeated
                // invokes are ignored, and a finished controller is skipped. Loading is posted as
                // true, then the delay from the supplier is passed to the sync task on the
                // executor.
                if (dialogController != null && !dialogController.finished && !dialogController.started) {
                    dialogController.started = true;
                    dialogController.loading.postValue(Boolean.TRUE);
                    long longValue = ((Number) dialogController.delaySupplier.invoke()).longValue();
                    dialogController.executor.execute(new SyncTask(dialogController, longValue, 1));
                }
                return unit;
            case 22:
                PopupPanel popupPanel4 = mainActivity.popupPanel;
                if (popupPanel4 != null) {
                    Integer integer = 0;
                    // Opens the shortcut drawer only when the panel is not busy and no drawer is
                    // open. Any current panel is closed first. The incremented request id is
                    // captured for the background task.
                    if (!popupPanel4.busy && popupPanel4.openPanel == null) {
                        popupPanel4.closeCurrent();
                        int i23 = ++popupPanel4.requestId;
                        Object obj4 = ShortcutDrawer.sharedLock;
                        MainActivity mainActivity3 = popupPanel4.activity;
                        ThemeTokens themeTokens6 = (ThemeTokens) popupPanel4.cache.invoke();
                        Executor executor = popupPanel4.uiExecutor;
                        ActivityActionHandler activityActionHandler = new ActivityActionHandler(5, popupPanel4);
                        ActionHost refreshAction = new ActionHost(mainActivity3, 1);
                        ShortcutDrawer shortcutDrawer = new ShortcutDrawer(mainActivity3, themeTokens6, executor, activityActionHandler, refreshAction);
                        // The drawer is recorded as the open panel before it is populated. A
                        // second code 22 call then sees it and returns without creating another.
                        popupPanel4.openPanel = shortcutDrawer;
                        shortcutDrawer.bindUser(popupPanel4.dataSource.getUser());
                        // All four insets start at zero. `requestInsets` then asks the view system
                        // to dispatch the real window insets to the drawer once it is attached.
                        shortcutDrawer.applyInsets(Lists.of(new Integer[]{integer, integer, integer, integer}), true);
                        popupPanel4.container.addView(shortcutDrawer, new FrameLayout.LayoutParams(-1, -1));
                        Field field = ReflectionCache.cachedField;
                        ViewPatcher.requestInsets(shortcutDrawer);
                        // `onOpened` fires before the background load starts. The task receives
                        // the panel, the request id and the drawer, so its result is tied to this
                        // opening.
                        popupPanel4.onOpened.invoke();
                        popupPanel4.ioExecutor.execute(new TaskRunnable(popupPanel4, i23, shortcutDrawer, 17));
                    }
                }
                return unit;
            case 23:
                PopupPanel popupPanel5 = mainActivity.popupPanel;
                if (popupPanel5 != null) {
                    // Clears the popup panel's current panel by setting it to null.
                    popupPanel5.setCurrent(null);
                }
                return unit;
            default:
                // An unknown action code is an error.
                throw new IllegalArgumentException("unknown action " + i);
        }
    }
}
