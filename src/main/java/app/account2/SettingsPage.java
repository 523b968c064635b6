/*
 * Drives the native settings screen. The constructor wires a SettingsPanel with callbacks bound to
 * this page, subscribes to three change sources and builds the list once through rebuildPage,
 * which clears and re-renders every section from the current settings snapshot. A single
 * legal-document overlay can sit on top of the list. onBack closes that overlay and re-shows the
 * settings, or else closes the page and moves the activity to the user center or a section. The
 * shared closed flag is set once by close(), after which onBack, sendToWeb, showConfirmDialog,
 * runInBackground, openSettings, openLegalDocument and isAttached stop acting.
 */
package app.account2;

import app.dispatch.Api26WindowController;
import app.dispatch.Api30WindowController;
import app.customization.InsetsListener;
import app.dispatch.InsetsControllerLegacy;

import app.main.CallbackAdapter;

import app.bridera.ActionHandler;
import app.bridera.DialogClickHandler;
import app.bridera.ThemedTitleBar;

import app.timetable.EntryRoute;
import app.timetable.HomeTimeWindow;
import app.timetable.SettingsDefaults;
import app.timetable.SettingsStepper;

import app.account.AppState;
import app.account.AuthSession;
import app.account.ItemJsonMapper;
import app.account.LegalDocument;
import app.account.ReminderStatus;
import app.account.RegistrationHandle;

import app.imagecrop.ButtonRoleDelegate;
import app.imagecrop.PressAlphaTouchListener;
import app.imagecrop.SvgIconView;
import app.imagecrop.ViewFactory;

import app.glance.support.WidgetUtils;

import app.agreement.AgreementPanel;
import app.agreement.PageLoader;

import app.picker2.ActionInboxSync;
import app.picker2.SettingsReader;

import app.theme.ThemeTokens;

import app.customization.AccentFontRenderer;
import app.customization.LinkClickListener;
import app.customization.ScrollToRunnable;
import app.customization.SettingsItemRenderer;
import app.customization.SettingsPanel;
import app.customization.TabActionClickListener;

import app.util.Intrinsics;
import app.util.TouchState;

import app.picker.PickerUtils;

import app.overlay.ClickHandler;
import app.overlay.DispatchTask;

import app.collect.Lists;
import app.collect.TaggedLambda;

import app.companion.ToggleListener;

import app.sync.SyncState;

import app.config.ApiClient;
import app.config.AppConfig;

import app.function.Callback;

import app.insets.InsetsCallback;

import app.core.Pair2;


import nameInput.Broadcaster;

import cn.elrotro.tie.MainActivity;

import java.io.Closeable;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

// Native settings page: builds the settings list and manages the legal document overlay.
public final class SettingsPage implements Closeable {
	/**
	 * Its value is cast to MainActivity wherever the page needs the activity, and its payload is
	 * the section handed to openSection when back leaves the page.
	 */
	public final ApiClient host;
	/**
	 * Its value is the SyncState whose snapshot feeds the theme and every row in rebuildPage, and
	 * its events broadcaster drives themeSubscription.
	 */
	public final ApiClient userCenterHost;
	/**
	 * Source of the login token for isLoggedIn and the vip number for isVip, and wrapped in a
	 * reader for each legal overlay.
	 */
	public final SyncState profileStore;
	public final AuthSession accounts;
	public final AppState appState;
	public final ApiClient dialogHost;
	public final Executor dataWorker;
	public final Executor networkWorker;
	public final Callback analytics;
	public final PageLoader legalLoader;
	/**
	 * Replaced on every rebuildPage. applyStatusBarStyle reads whiteStyle and darkMode from it, so
	 * it must be current before the bars are restyled.
	 */
	public ThemeTokens theme;
	public final SettingsPanel settingsView;
	/**
	 * The one confirmation dialog currently tracked, or null. showConfirmDialog dismisses the
	 * previous one before storing the next.
	 */
	public AlertDialog dialog;
	/**
	 * Non-null while a legal overlay is shown. openLegalDocument refuses a second one, and onBack
	 * and close clear it.
	 */
	public AgreementPanel legalPage;
	/**
	 * Read by rebuildPage to swap the download row's chevron for a spinner and to disable that
	 * row.
	 */
	public boolean downloading;
	public boolean ready;
	/**
	 * Set by close and never reset.
	 */
	public boolean closed;
	/**
	 * The three handles are released by close in this order: theme, account, vip.
	 */
	public final RegistrationHandle themeSubscription;
	public final RegistrationHandle accountSubscription;
	public final RegistrationHandle vipSubscription;
	/** The settings store (userCenterHost) under the name the row handlers use. */
	public final ApiClient store;
	/** Set once notifications were asked for from this page. */
	public boolean notificationRequested;

	/**
	 * host.value must be a MainActivity and userCenterHost.value a SyncState, because both are
	 * cast without checks. accounts and both workers are checked by name before any field is set.
	 */
	public SettingsPage(final ApiClient host, final ApiClient userCenterHost, final SyncState profileStore, final AuthSession accounts, final AppState appState, final ApiClient dialogHost, final ExecutorService dataWorker, final ExecutorService networkWorker, final CallbackAdapter analytics) throws IOException, JSONException {
		super();
		// Loader handed to every legal overlay opened later.
		final PageLoader legalLoader = new InsetsListener(29);
		Intrinsics.checkParameter("accounts", accounts);
		Intrinsics.checkParameter("dataWorker", dataWorker);
		Intrinsics.checkParameter("networkWorker", networkWorker);
		this.host = host;
		this.userCenterHost = userCenterHost;
		this.profileStore = profileStore;
		this.accounts = accounts;
		this.appState = appState;
		this.dialogHost = dialogHost;
		this.dataWorker = dataWorker;
		this.networkWorker = networkWorker;
		this.analytics = analytics;
		this.legalLoader = legalLoader;
		// store and userCenterHost hold the same object.
		this.store = userCenterHost;
		final MainActivity mainActivity = (MainActivity)host.value;
		// Initial theme from the settings snapshot. rebuildPage replaces it at the end of
		// construction.
		this.theme = new ThemeTokens(mainActivity, ((SyncState)userCenterHost.value).snapshot());
		// Each callback is bound to this page with either a method name and descriptor or an
		// integer tag. The panel must exist before the subscriptions and rebuildPage below,
		// because they all use settingsView.
		this.settingsView = new SettingsPanel(mainActivity, new PlannerCommand(this, 5), new ActionHandler(2, this, SettingsPage.class, "set", "set(Ljava/lang/String;Ljava/lang/Object;)V", 0, 0, 3), new TaggedLambda(15, this), new ActionHandler(2, this, SettingsPage.class, "accent", "accent(Ljava/lang/String;Z)V", 0, 0, 4), new CallbackAdapter(1, this, SettingsPage.class, "font", "font(Ljava/lang/String;)V", 0, 0, 18), new PlannerPairHandler(this, 1), new DispatchTask(0, this, SettingsPage.class, "customization", "customization()V", 0, 0, 25), new CallbackAdapter(1, this, SettingsPage.class, "openLegal", "openLegal(Ljava/lang/String;)V", 0, 0, 19), new DispatchTask(0, this, SettingsPage.class, "download", "download()V", 0, 0, 26), new DispatchTask(0, this, SettingsPage.class, "reset", "reset()V", 0, 0, 24), new PlannerCommand(this, 6));
		final PlannerCommand plannerCommand = new PlannerCommand(this, 7);
		// Subscribes to the settings store's broadcaster, then the account session, then the app
		// state's settings channel. The handles are kept so close can release them.
		this.themeSubscription = ((Broadcaster)userCenterHost.events).subscribe(plannerCommand);
		this.accountSubscription = accounts.subscribe(new PlannerCommand(this, 8));
		final PlannerCommand plannerCommand2 = new PlannerCommand(this, 9);
		this.vipSubscription = appState.settingsChannel.subscribe(plannerCommand2);
		// The clear, upload and time-window hooks use PlannerCommand tags 10 and 1 and the pair
		// handler with tag 0.
		this.settingsView.setOnClear(new PlannerCommand(this, 10));
		this.settingsView.setOnUpload(new PlannerCommand(this, 1));
		this.settingsView.setOnTimeWindow(new PlannerPairHandler(this, 0));
		// Populates the panel now, so openSettings has a built list to attach.
		this.rebuildPage();
	}

	/**
	 * Picks an insets controller by SDK level (30 and up, 26 and up, or the legacy one) twice. The
	 * first pass sets light status bars to theme.whiteStyle and the second sets light navigation
	 * bars to the negation of theme.darkMode. For example, darkMode true passes false for the
	 * navigation bar.
	 */
	public final void applyStatusBarStyle(final View insetsTarget) {
		final Activity activity = (MainActivity)this.host.value;
		Label_0095: {
			if (Build.VERSION.SDK_INT >= 30) {
				new Api30WindowController(activity.getWindow(), new InsetsCallback(insetsTarget)).setLightStatusBars(this.theme.whiteStyle);
				// The labeled break skips the lower-level fallbacks once one controller has
				// applied the status-bar setting.
				break Label_0095;
			}
			if (Build.VERSION.SDK_INT >= 26) {
				new Api26WindowController(activity.getWindow(), new InsetsCallback(insetsTarget)).setLightStatusBars(this.theme.whiteStyle);
				break Label_0095;
			}
			new InsetsControllerLegacy(activity.getWindow(), new InsetsCallback(insetsTarget)).setLightStatusBars(this.theme.whiteStyle);
		}
		if (Build.VERSION.SDK_INT >= 30) {
			// darkMode ^ true is the negation of darkMode.
			new Api30WindowController(activity.getWindow(), new InsetsCallback(insetsTarget)).setLightNavigationBars(this.theme.darkMode ^ true);
			return;
		}
		if (Build.VERSION.SDK_INT >= 26) {
			new Api26WindowController(activity.getWindow(), new InsetsCallback(insetsTarget)).setLightNavigationBars(this.theme.darkMode ^ true);
			return;
		}
		new InsetsControllerLegacy(activity.getWindow(), new InsetsCallback(insetsTarget)).setLightNavigationBars(this.theme.darkMode ^ true);
	}

	/**
	 * Returns false only when the page is already closed, which leaves back handling to the
	 * caller. Every other path consumes the event.
	 */
	public final boolean onBack() {
		if (this.closed) {
			return false;
		}
		final AgreementPanel legalPage = this.legalPage;
		// With an overlay open, back closes only the overlay. The list is rebuilt from the latest
		// snapshot and reattached through openSettings, and the page stays open.
		if (legalPage != null) {
			legalPage.close();
			this.legalPage = null;
			this.rebuildPage();
			this.openSettings();
			return true;
		}
		// Otherwise the page closes itself before navigating, so its subscriptions, dialog and
		// overlay are released first.
		this.close();
		final ApiClient host = this.host;
		final MainActivity mainActivity = (MainActivity)host.value;
		// Clears the activity's pendingRoute before a destination is chosen.
		mainActivity.pendingRoute = null;
		// The user center is reopened only when the activity is resumed and its account controller
		// already holds a userCenter. In every other case the activity opens the section stored in
		// host.payload.
		if (mainActivity.resumed) {
			final AccountController accountController = mainActivity.accountController;
			// Return to the user center when it is already shown.
			if ((accountController != null ? accountController.userCenter : null) != null) {
				if (accountController != null) {
					AccountController.openScreen(accountController, "UserCenter");
				}
				return true;
			}
		}
		mainActivity.openSection((ActionInboxSync)host.payload, false);
		return true;
	}

	@Override
	public final void close() {
		try {
			// closed is set before anything is released. A second call returns at once, including
			// a call made after an earlier release threw.
			if (this.closed) {
				return;
			}
			this.closed = true;
			// Each handle is closed, or shut down and awaited when it is an executor.
			final AutoCloseable themeSubscription = this.themeSubscription;
			if (themeSubscription instanceof AutoCloseable) {
				themeSubscription.close();
			}
			else {
				if (!(themeSubscription instanceof ExecutorService)) {
					throw new IllegalArgumentException();
				}
				final ExecutorService executorService = (ExecutorService)themeSubscription;
				if (executorService != ForkJoinPool.commonPool()) {
					boolean terminated = executorService.isTerminated();
					if (!terminated) {
						executorService.shutdown();
						boolean b = false;
						while (!terminated) {
							try {
								terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
							}
							catch (InterruptedException e) {
								if (!b) {
									executorService.shutdownNow();
									b = true;
								}
							}
						}
						if (b) {
							Thread.currentThread().interrupt();
						}
					}
				}
			}
			// Released after the theme handle. Nothing catches per handle, so an exception from
			// one close skips the handles, dialog and overlay after it.
			final AutoCloseable accountSubscription = this.accountSubscription;
			if (accountSubscription instanceof AutoCloseable) {
				accountSubscription.close();
			}
			else {
				if (!(accountSubscription instanceof ExecutorService)) {
					throw new IllegalArgumentException();
				}
				final ExecutorService executorService2 = (ExecutorService)accountSubscription;
				if (executorService2 != ForkJoinPool.commonPool()) {
					boolean terminated2 = executorService2.isTerminated();
					if (!terminated2) {
						executorService2.shutdown();
						boolean b2 = false;
						while (!terminated2) {
							try {
								terminated2 = executorService2.awaitTermination(1L, TimeUnit.DAYS);
							}
							catch (InterruptedException e2) {
								if (!b2) {
									executorService2.shutdownNow();
									b2 = true;
								}
							}
						}
						if (b2) {
							Thread.currentThread().interrupt();
						}
					}
				}
			}
			final AutoCloseable vipSubscription = this.vipSubscription;
			if (vipSubscription instanceof AutoCloseable) {
				vipSubscription.close();
			}
			else {
				if (!(vipSubscription instanceof ExecutorService)) {
					throw new IllegalArgumentException();
				}
				final ExecutorService executorService3 = (ExecutorService)vipSubscription;
				if (executorService3 != ForkJoinPool.commonPool()) {
					boolean terminated3 = executorService3.isTerminated();
					if (!terminated3) {
						executorService3.shutdown();
						boolean b3 = false;
						while (!terminated3) {
							try {
								terminated3 = executorService3.awaitTermination(1L, TimeUnit.DAYS);
							}
							catch (InterruptedException e3) {
								if (!b3) {
									executorService3.shutdownNow();
									b3 = true;
								}
							}
						}
						if (b3) {
							Thread.currentThread().interrupt();
						}
					}
				}
			}
			// The dialog and overlay go last and their fields are nulled, so isAttached no longer
			// sees an overlay.
			final Dialog dialog = this.dialog;
			if (dialog != null) {
				dialog.dismiss();
			}
			this.dialog = null;
			final AgreementPanel legalPage = this.legalPage;
			if (legalPage != null) {
				legalPage.close();
			}
			this.legalPage = null;
		}
		catch (Throwable error) {
			// Any Throwable, including checked ones from AutoCloseable.close, is rethrown
			// unchanged even though this close declares no throws.
			throw sneakyThrow(error);
		}
	}

	/**
	 * Hands a named route with its JSON params to the activity, and does nothing after close. When
	 * openRoute returns false, a long toast (duration 1) is shown and the call still returns
	 * normally.
	 */
	public final void sendToWeb(final JSONObject jsonObject, final String s) {
		final MainActivity mainActivity = (MainActivity)this.host.value;
		if (this.closed) {
			return;
		}
	
		// These argument checks run only when the page is open, because the closed test comes
		// first.
		Intrinsics.checkParameter("name", s);
		Intrinsics.checkParameter("params", jsonObject);
		EntryRoute route = new EntryRoute(jsonObject, s);
		if (!mainActivity.openRoute(route)) {
			Toast.makeText(mainActivity, "该页面尚未完成原生迁移", 1).show();
		}
	}

	/**
	 * True only when the page is open and either the panel or an open overlay is attached to a
	 * window. For example, a detached panel under an attached overlay still gives true.
	 */
	public final boolean isAttached() {
		if (!this.closed) {
			if (this.settingsView.isAttachedToWindow() || this.legalPage != null && this.legalPage.isAttachedToWindow()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds one alert from the title, message, optional negative label and positive label. Any
	 * earlier dialog is dismissed first, so only one is ever tracked. Does nothing after close.
	 */
	public final void showConfirmDialog(final O2.a_2 ci, final String s, final String s2, final String s3, final String s4) {
		if (this.closed) {
			return;
		}
		final Dialog dialog = this.dialog;
		if (dialog != null) {
			dialog.dismiss();
		}
		final AlertDialog.Builder setMessage = new AlertDialog.Builder((MainActivity)this.host.value).setTitle(s).setMessage(s2);
		// A null negative label means no cancel button. The one added here has no listener, so
		// tapping it only dismisses the dialog.
		if (s3 != null) {
			setMessage.setNegativeButton(s3, null);
		}
		// The positive button's handler gets this page, tag 9 and the given action.
		setMessage.setPositiveButton(s4, new DialogClickHandler(this, 9, ci));
		// show() returns the dialog, which is kept so close and the next call can dismiss it.
		this.dialog = setMessage.show();
	}

	/**
	 * Wraps the handler with this page in a TaskRunnable and queues it on dataWorker, then returns
	 * at once. Nothing is queued after close.
	 */
	public final void runInBackground(final O2.a_2 progressHandler) {
		if (this.closed) {
			return;
		}
		final TaskRunnable command = new TaskRunnable(progressHandler, 0, this);
		this.dataWorker.execute(command);
	}

	/**
	 * Attaches the panel and restyles the bars for it, logs a Settings view and asks appState to
	 * refresh. pageCount grows on every call, including the call onBack makes after closing an
	 * overlay.
	 */
	public final void openSettings() {
		if (this.closed) {
			return;
		}
		final SettingsPanel view = this.settingsView;
		Intrinsics.checkParameter("view", view);
		final MainActivity mainActivity = (MainActivity)this.host.value;
		mainActivity.pageCount++;
		MainActivity.attachView(view);
		mainActivity.attachPage(view);
		this.applyStatusBarStyle(view);
		this.analytics.invoke("Settings");
		this.appState.refresh();
	}

	/**
	 * Opens one of three known documents as an overlay over the settings. A closed page, an
	 * overlay already shown or an unknown type makes it return with no change. The type check runs
	 * before the closed test.
	 */
	public final void openLegalDocument(final String s) {
		final MainActivity mainActivity = (MainActivity)this.host.value;
		Intrinsics.checkParameter("type", s);
		if (this.closed) {
			return;
		}
		if (this.legalPage != null) {
			return;
		}
		LegalDocument document;
		// Only the exact strings match. For example, terms picks ItemJsonMapper.termsDocument,
		// while Terms with a capital falls to default and returns.
		switch (s) {
		default: {
			return;
		}
		case "terms": {
			document = ItemJsonMapper.termsDocument;
			break;
		}
		case "privacy": {
			document = ItemJsonMapper.privacyDocument;
			break;
		}
		case "membership": {
			document = ItemJsonMapper.membershipDocument;
			break;
		}
		}
		final ThemeTokens theme = this.theme;
		// PlannerCommand tag 0 is the close callback the overlay receives.
		final PlannerCommand onClose = new PlannerCommand(this, 0);
		final AuthSession accounts = this.accounts;
		Intrinsics.checkParameter("accounts", accounts);
		// The overlay gets the current theme, the shared legalLoader, and an AppConfig built from
		// a profile reader tagged 3 plus the accounts' observe method bound as a callback.
		final AgreementPanel value = new AgreementPanel(mainActivity, theme, document, onClose, this.legalLoader, new AppConfig(new SettingsReader(this.profileStore, 3), new CallbackAdapter(1, accounts, AuthSession.class, "observe", "observe(Lkotlin/jvm/functions/Function0;)Ljava/lang/AutoCloseable;", 0, 0, 13)));
		// Attaching follows the same steps as openSettings. The overlay is stored in legalPage
		// only after it is attached and styled.
		mainActivity.pageCount++;
		MainActivity.attachView(value);
		mainActivity.attachPage(value);
		this.applyStatusBarStyle(value);
		this.legalPage = value;
		this.analytics.invoke("LegalDocument");
	}

	// Rebuilds the whole settings list from the current snapshot and restores the scroll position.
	public final void rebuildPage() {
		final MainActivity mainActivity = (MainActivity)this.host.value;
		final JSONObject settings = ((SyncState)this.userCenterHost.value).snapshot();
		// A fresh theme is built from the snapshot and also set on the activity, so the activity
		// and later applyStatusBarStyle calls share it.
		final ThemeTokens theme = this.theme = new ThemeTokens(mainActivity, settings);
		((MainActivity)this.host.value).theme = theme;
		final SettingsPanel panel = this.settingsView;
		// A second snapshot from the same store feeds every row below. The panel draws with its
		// own ThemeTokens built from that snapshot.
		final JSONObject snapshot = ((SyncState)this.userCenterHost.value).snapshot();
		final boolean vip = this.isVip();
		final ReminderStatus reminderStatus = this.appState.reminderStatus;
		final boolean downloading = this.downloading;
		// Font weight used for the bold texts: the banner warning and the reset button.
		final Integer semiBold = 600;
		Intrinsics.checkParameter("reminderStatus", reminderStatus);
		final Boolean notificationsAllowed = reminderStatus.notifications;
		// Each rebuild bumps the panel's build generation and saves the scroll offset before the
		// children are removed. Both values go to the runnable posted at the end.
		final int generation = ++panel.buildGeneration;
		final ScrollView scrollView = panel.scrollView;
		final int scrollY = scrollView.getScrollY();
		final Context context = panel.getContext();
		Intrinsics.checkExpression("getContext(...)", context);
		final ThemeTokens tokens = new ThemeTokens(context, snapshot);
		final int highlight = tokens.highlight;
		// Only the panel's children and the content list are cleared. The scrollView and content
		// objects are reused across rebuilds.
		panel.removeAllViews();
		final LinearLayout content = panel.content;
		content.removeAllViews();
		panel.setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR, tokens.gradient("primary")));
		final Context titleContext = panel.getContext();
		Intrinsics.checkExpression("getContext(...)", titleContext);
		final ThemedTitleBar titleBar = new ThemedTitleBar(titleContext, tokens, "\u8bbe\u7f6e", panel.onBack);
		final ViewFactory views = panel.views;
		// The title bar spans the width (-1 is MATCH_PARENT) and is 44dp tall.
		panel.addView(titleBar, new LinearLayout.LayoutParams(-1, views.dp(44)));
		final double padding = 16;
		scrollView.setPadding(views.dp(padding), 0, views.dp(padding), 0);
		final double large = 32;
		content.setPadding(0, 0, 0, views.dp(large));
		// content stays inside scrollView across rebuilds, so it is added only on the first build.
		// Adding a view that already has a parent throws IllegalStateException.
		if (content.getParent() == null) {
			scrollView.addView(content, new FrameLayout.LayoutParams(-1, -2));
		}
		// Height 0 with weight 1 lets the scroll area take all the space below the title bar.
		panel.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0F));
		final LinearLayout appearance = SettingsPanel.section("\u5916\u89c2\u4e3b\u9898", panel, tokens);
		final SettingsItemRenderer themeMode = new SettingsItemRenderer(panel, snapshot, tokens, 0);
		// The three appearance pickers differ only by renderer: SettingsItemRenderer tags 0 and 2,
		// and an AccentFontRenderer with tag 0.
		SettingsPanel.addPickerRow(panel, vip, tokens, appearance, "\u4e3b\u9898\u6a21\u5f0f", false, themeMode);
		SettingsPanel.addPickerRow(panel, vip, tokens, appearance, "\u6574\u4f53\u98ce\u683c", false, new SettingsItemRenderer(panel, snapshot, tokens, 2));
		SettingsPanel.addPickerRow(panel, vip, tokens, appearance, "\u4e3b\u9898\u8272", true, new AccentFontRenderer(panel, vip, snapshot, tokens, 0));
		final LinearLayout layoutSection = SettingsPanel.section("\u754c\u9762\u5b9a\u5236", panel, tokens);
		// One minus / value / plus row per numeric layout setting.
		for (final SettingsStepper stepper : (List<SettingsStepper>)SettingsDefaults.steppers) {
			// optInt gives 0 when the key is missing, so an absent setting shows as 0 plus its
			// unit. For example, 14 with unit px shows 14px.
			final int current = snapshot.optInt(stepper.key);
			final LinearLayout stepperRow = new LinearLayout(panel.getContext());
			// Gravity 16 is CENTER_VERTICAL, so the buttons and the value line up on one axis.
			stepperRow.setGravity(16);
			// Both buttons get the current value and the stepper. Only the last flag differs:
			// false for minus and true for plus.
			final FrameLayout minus = SettingsPanel.stepButton(panel, current, stepper, tokens, false);
			stepperRow.addView(minus, new LinearLayout.LayoutParams(views.dp(large), views.dp(large)));
			final TextView valueView = SettingsPanel.valueText(current + stepper.unit, panel, tokens);
			valueView.setGravity(17);
			valueView.setMinimumWidth(views.dp(48));
			final LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(-2, -2);
			final double gap = 12;
			valueParams.leftMargin = views.dp(gap);
			valueParams.rightMargin = views.dp(gap);
			stepperRow.addView(valueView, valueParams);
			final FrameLayout plus = SettingsPanel.stepButton(panel, current, stepper, tokens, true);
			stepperRow.addView(plus, new LinearLayout.LayoutParams(views.dp(large), views.dp(large)));
			SettingsPanel.addRow(panel, tokens, layoutSection, stepper.title, stepperRow, 80);
		}
		final Object[] hours = new Object[2];
		final HomeTimeWindow timeWindow = WidgetUtils.readTimeWindow(snapshot);
		// The window is held in minutes and shown as whole hours by integer division. For example,
		// start 450 and end 1320 become 07 and 22.
		hours[0] = timeWindow.start / 60;
		hours[1] = timeWindow.end / 60;
		// Tapping the row passes this same window to a ClickHandler tagged 23.
		SettingsPanel.addRow(panel, tokens, layoutSection, "\u663e\u793a\u65f6\u6bb5", SettingsPanel.valueText(String.format("%02d:00 \u2014 %02d:00  \u203a", Arrays.copyOf(hours, 2)), panel, tokens), 80).setOnClickListener(new ClickHandler(panel, 23, timeWindow));
		SettingsPanel.addSwitchRow(panel, snapshot, tokens, layoutSection, "\u663e\u793a\u5468\u672b", "isShowWeekend", 64);
		final LinearLayout behavior = SettingsPanel.section("\u884c\u4e3a\u8bbe\u7f6e", panel, tokens);
		SettingsPanel.addSwitchRow(panel, snapshot, tokens, behavior, "\u542f\u7528\u52a8\u753b", "enableAnimation", 192);
		SettingsPanel.addSwitchRow(panel, snapshot, tokens, behavior, "\u7d27\u51d1\u6a21\u5f0f", "compactMode", 128);
		SettingsPanel.addHintSwitchRow(panel, snapshot, tokens, behavior, "\u663e\u793a\u5e74\u5ea6\u8fdb\u5ea6", "showTimeSense", "\u7528\u6e29\u548c\u7684\u65b9\u5f0f\u770b\u89c1\u65f6\u95f4\u6d41\u901d", true);
		final LinearLayout notifications = SettingsPanel.section("\u901a\u77e5\u8bbe\u7f6e", panel, tokens);
		SettingsPanel.addHintSwitchRow(panel, snapshot, tokens, notifications, "\u4e8b\u9879\u63d0\u9192", "enableNotification", "\u4f5c\u4e3a\u65e5\u5e38\u8f85\u52a9\u63d0\u9192\uff0c\u901a\u77e5\u53ef\u80fd\u53d7\u7cfb\u7edf\u8bbe\u7f6e\u5f71\u54cd\u800c\u5ef6\u8fdf\u3002", true);
		// The permission state has three values. FALSE picks the permission warning. TRUE with
		// reminders enabled but not exact picks the exact-reminder warning. Null, and TRUE in any
		// other case, pick no warning.
		final Boolean denied = Boolean.FALSE;
		String warning;
		if (Intrinsics.areEqual(notificationsAllowed, denied)) {
			warning = "\u7cfb\u7edf\u901a\u77e5\u672a\u6388\u6743";
		}
		else if (Intrinsics.areEqual(notificationsAllowed, Boolean.TRUE) && reminderStatus.enabled && !reminderStatus.exact) {
			warning = "\u7cbe\u786e\u63d0\u9192\u672a\u5f00\u542f";
		}
		else {
			warning = null;
		}
		if (warning != null) {
			// Tappable banner pointing to the system permission settings.
			final LinearLayout banner = new LinearLayout(panel.getContext());
			banner.setGravity(16);
			banner.setMinimumHeight(views.dp(64));
			final double bannerPadding = 12;
			banner.setPadding(views.dp(bannerPadding), views.dp(bannerPadding), views.dp(bannerPadding), views.dp(bannerPadding));
			final ViewFactory panelViews = panel.views;
			// Fill alpha 0.1 × 255 truncates to 25 and stroke alpha 0.28 × 255 truncates to 71,
			// both over the highlight color's RGB.
			final double fillAlpha = PickerUtils.clamp(0.1, 0.0, 1.0);
			final double channelMax = 255;
			banner.setBackground(ViewFactory.roundRect(panelViews, Color.argb((int)(fillAlpha * channelMax), Color.red(highlight), Color.green(highlight), Color.blue(highlight)), 10, Color.argb((int)(PickerUtils.clamp(0.28, 0.0, 1.0) * channelMax), Color.red(highlight), Color.green(highlight), Color.blue(highlight)), 8));
			banner.setOnClickListener(new TabActionClickListener(panel, 0));
			banner.setFocusable(true);
			banner.setAccessibilityDelegate(new ButtonRoleDelegate(0));
			// Touch state starts at 1.0 and is shared with a listener that also receives 0.8.
			final TouchState touchState = new TouchState();
			touchState.value = 1.0F;
			banner.setOnTouchListener(new PressAlphaTouchListener(touchState, 0.8F));
			final Context iconContext = panel.getContext();
			Intrinsics.checkExpression("getContext(...)", iconContext);
			final int bellColor = tokens.highlight;
			final SvgIconView bell = new SvgIconView(iconContext, "bell", bellColor, 0.0F, null, 24);
			final double iconSize = 24;
			banner.addView(bell, new LinearLayout.LayoutParams(views.dp(iconSize), views.dp(iconSize)));
			// Uses the same FALSE test as the warning, so the permission detail always pairs with
			// the permission warning.
			final String detail = Intrinsics.areEqual(notificationsAllowed, denied)
					? "\u5f00\u542f\u7cfb\u7edf\u6743\u9650\u540e\uff0c\u624d\u80fd\u63a5\u6536\u63d0\u9192"
					: "\u7cfb\u7edf\u53ef\u80fd\u5ef6\u8fdf\u63d0\u9192\uff0c\u53ef\u524d\u5f80\u8bbe\u7f6e\u8c03\u6574";
			final LinearLayout texts = new LinearLayout(panel.getContext());
			// Orientation 1 is VERTICAL, which puts the warning above the detail.
			texts.setOrientation(1);
			texts.setPadding(views.dp(10), 0, views.dp(8), 0);
			texts.addView(ViewFactory.text(panel.views, warning, 14.0F, tokens.textPrimary, false, false, semiBold, 24));
			final TextView detailView = ViewFactory.text(panel.views, detail, 12.0F, tokens.textSecondary, false, false, null, 56);
			final LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(-1, -2);
			final double small = 4;
			detailParams.topMargin = views.dp(small);
			texts.addView(detailView, detailParams);
			// Width 0 with weight 1 lets the text column take the space left by the icon, link
			// text and chevron.
			banner.addView(texts, new LinearLayout.LayoutParams(0, -2, 1.0F));
			banner.addView(ViewFactory.text(panel.views, "\u53bb\u8bbe\u7f6e", 13.0F, tokens.accent, false, false, null, 56));
			final Context chevronContext = panel.getContext();
			Intrinsics.checkExpression("getContext(...)", chevronContext);
			final int chevronColor = tokens.accent;
			final SvgIconView chevron = new SvgIconView(chevronContext, "chevron-right", chevronColor, 0.0F, null, 24);
			final LinearLayout.LayoutParams chevronParams = new LinearLayout.LayoutParams(views.dp(padding), views.dp(padding));
			chevronParams.leftMargin = views.dp(small);
			banner.addView(chevron, chevronParams);
			// The description joins the warning, detail and link text, so a screen reader reads
			// the whole banner as one item.
			banner.setContentDescription(warning + "\uff0c" + detail + "\uff0c\u53bb\u8bbe\u7f6e");
			final LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(-1, -2);
			bannerParams.topMargin = views.dp(small);
			bannerParams.bottomMargin = views.dp(bannerPadding);
			notifications.addView(banner, bannerParams);
		}
		else if (notificationsAllowed == null) {
			final TextView unknownState = ViewFactory.text(panel.views, "\u6682\u65f6\u65e0\u6cd5\u786e\u8ba4\u7cfb\u7edf\u901a\u77e5\u72b6\u6001\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", 12.0F, tokens.textTertiary, false, false, null, 56);
			unknownState.setPadding(0, 0, 0, views.dp(12));
			notifications.addView(unknownState);
		}
		SettingsPanel.addDivider(panel, tokens, notifications);
		SettingsPanel.addPickerRow(panel, vip, tokens, notifications, "\u63d0\u524d\u63d0\u9192", false, new SettingsItemRenderer(panel, snapshot, tokens, 1));
		SettingsPanel.addSwitchRow(panel, snapshot, tokens, notifications, "\u58f0\u97f3\u63d0\u9192", "soundEnabled", 64);
		// The section title depends on vip. When vip is false, the studio row below also dims its
		// title and adds a lock icon.
		final LinearLayout vipSection = SettingsPanel.section(vip ? "VIP \u4e13\u5c5e" : "VIP \u4e13\u5c5e \u00b7 \u672a\u89e3\u9501", panel, tokens);
		SettingsPanel.addPickerRow(panel, vip, tokens, vipSection, "\u5b57\u4f53\u6837\u5f0f", false, new AccentFontRenderer(panel, vip, snapshot, tokens, 1));
		final LinearLayout studioRow = new LinearLayout(panel.getContext());
		studioRow.setGravity(16);
		final double rowPadding = 12;
		studioRow.setPadding(0, views.dp(rowPadding), 0, views.dp(rowPadding));
		final LinearLayout studioTitle = new LinearLayout(panel.getContext());
		studioTitle.setGravity(16);
		final int titleColor = vip ? tokens.textPrimary : tokens.textTertiary;
		studioTitle.addView(ViewFactory.text(panel.views, "\u4e3b\u9875\u4e2a\u6027\u5316\u5de5\u4f5c\u5ba4", 15.0F, titleColor, false, false, null, 56));
		if (!vip) {
			final Context lockContext = studioTitle.getContext();
			Intrinsics.checkExpression("getContext(...)", lockContext);
			final int lockColor = tokens.textTertiary;
			final SvgIconView lock = new SvgIconView(lockContext, "lock", lockColor, 0.0F, null, 24);
			final double lockSize = 14;
			final LinearLayout.LayoutParams lockParams = new LinearLayout.LayoutParams(views.dp(lockSize), views.dp(lockSize));
			lockParams.leftMargin = views.dp(6);
			studioTitle.addView(lock, lockParams);
		}
		studioRow.addView(studioTitle, new LinearLayout.LayoutParams(0, -2, 1.0F));
		final TextView studioHint = ViewFactory.text(panel.views, "\u80cc\u666f \u00b7 \u6587\u5b57 \u00b7 \u7f51\u683c", 11.0F, tokens.textTertiary, false, false, null, 56);
		final LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(-2, -2);
		hintParams.rightMargin = views.dp(6);
		studioRow.addView(studioHint, hintParams);
		final Context studioChevronContext = panel.getContext();
		Intrinsics.checkExpression("getContext(...)", studioChevronContext);
		final int studioChevronColor = tokens.textTertiary;
		final SvgIconView studioChevron = new SvgIconView(studioChevronContext, "chevron-right", studioChevronColor, 0.0F, null, 24);
		final double chevronSize = 18;
		studioRow.addView(studioChevron, new LinearLayout.LayoutParams(views.dp(chevronSize), views.dp(chevronSize)));
		studioRow.setContentDescription("\u4e3b\u9875\u4e2a\u6027\u5316\u5de5\u4f5c\u5ba4");
		// Tab action tags 0 to 6 are used across this build: 0 banner, 1 studio, 2 clear, 3 sync,
		// 4 import, 5 download, 6 reset.
		studioRow.setOnClickListener(new TabActionClickListener(panel, 1));
		WidgetUtils.applyPressFeedback(studioRow, 0.8F);
		vipSection.addView(studioRow);
		final LinearLayout extensions = SettingsPanel.section("\u6269\u5c55\u529f\u80fd", panel, tokens);
		final Context clearContext = panel.getContext();
		Intrinsics.checkExpression("getContext(...)", clearContext);
		final int clearColor = tokens.textTertiary;
		SettingsPanel.addRow(panel, tokens, extensions, "\u6e05\u9664\u672c\u673a\u4e8b\u9879", new SvgIconView(clearContext, "chevron-right", clearColor, 0.0F, null, 24), 80).setOnClickListener(new TabActionClickListener(panel, 2));
		final Context syncContext = panel.getContext();
		Intrinsics.checkExpression("getContext(...)", syncContext);
		final int syncColor = tokens.textTertiary;
		SettingsPanel.addRow(panel, tokens, extensions, "\u7acb\u5373\u540c\u6b65", new SvgIconView(syncContext, "chevron-right", syncColor, 0.0F, null, 24), 80).setOnClickListener(new TabActionClickListener(panel, 3));
		final Context aiContext = panel.getContext();
		Intrinsics.checkExpression("getContext(...)", aiContext);
		final int aiColor = tokens.textTertiary;
		final LinearLayout aiRow = SettingsPanel.addRow(panel, tokens, extensions, "\u8fde\u63a5\u5230 AI", new SvgIconView(aiContext, "chevron-right", aiColor, 0.0F, null, 24), 80);
		aiRow.setContentDescription("\u8fde\u63a5\u5230 AI\uff0c\u4f1a\u5458\u4e13\u5c5e");
		// The AI and lab rows use LinkClickListener with tags 0 and 1 instead.
		aiRow.setOnClickListener(new LinkClickListener(aiRow, 0));
		final Context importContext = panel.getContext();
		Intrinsics.checkExpression("getContext(...)", importContext);
		final int importColor = tokens.textTertiary;
		SettingsPanel.addRow(panel, tokens, extensions, "\u5bfc\u5165\u8bfe\u7a0b\u8868", new SvgIconView(importContext, "chevron-right", importColor, 0.0F, null, 24), 80).setOnClickListener(new TabActionClickListener(panel, 4));
		final Context labContext = panel.getContext();
		Intrinsics.checkExpression("getContext(...)", labContext);
		final int labColor = tokens.textTertiary;
		// The lab row passes 16 where most other rows pass 80.
		final LinearLayout labRow = SettingsPanel.addRow(panel, tokens, extensions, "\u5b9e\u9a8c\u5ba4", new SvgIconView(labContext, "chevron-right", labColor, 0.0F, null, 24), 16);
		labRow.setContentDescription("\u5b9e\u9a8c\u5ba4");
		labRow.setOnClickListener(new LinkClickListener(labRow, 1));
		WidgetUtils.applyPressFeedback(labRow, 0.75F);
		final LinearLayout shortcuts = SettingsPanel.section("\u83dc\u5355\u5feb\u6377\u5165\u53e3", panel, tokens);
		final Switch labSwitch = new Switch(panel.getContext());
		final Context switchContext = labSwitch.getContext();
		Intrinsics.checkExpression("getContext(...)", switchContext);
		// Reads the key laboratory from private preferences (mode 0), and defaults to on when
		// nothing was stored.
		labSwitch.setChecked(switchContext.getSharedPreferences("tie-extension-shortcuts", 0).getBoolean("laboratory", true));
		labSwitch.setContentDescription("\u663e\u793a\u5b9e\u9a8c\u5ba4\u5165\u53e3");
		// -1 is opaque white for the thumb.
		labSwitch.setThumbTintList(ColorStateList.valueOf(-1));
		final int[] trackColors = new int[2];
		// ColorStateList uses the first matching state set. checked maps to accent, and the empty
		// set matches everything else for trackOff. Putting the empty set first would give
		// trackOff in every state.
		final int[][] trackStates = { { android.R.attr.state_checked }, new int[0] };
		trackColors[0] = tokens.accent;
		trackColors[1] = tokens.trackOff;
		labSwitch.setTrackTintList(new ColorStateList(trackStates, trackColors));
		labSwitch.setOnCheckedChangeListener(new ToggleListener(labSwitch, 3));
		SettingsPanel.addRow(panel, tokens, shortcuts, "\u663e\u793a\u5b9e\u9a8c\u5ba4\u5165\u53e3", labSwitch, 16);
		final LinearLayout legal = SettingsPanel.section("\u6cd5\u5f8b\u4e0e\u9690\u79c1", panel, tokens);
		// Builds two rows, terms and privacy, and each passes its type to a ClickHandler tagged
		// 25.
		for (final Pair2 entry : (List<Pair2>)Lists.listOf(new Pair2[] { new Pair2("terms", "\u7528\u6237\u534f\u8bae"), new Pair2("privacy", "\u9690\u79c1\u653f\u7b56") })) {
			final String type = (String)entry.first;
			final String label = (String)entry.second;
			final Context legalContext = panel.getContext();
			Intrinsics.checkExpression("getContext(...)", legalContext);
			final int legalColor = tokens.textTertiary;
			final View legalChevron = new SvgIconView(legalContext, "chevron-right", legalColor, 0.0F, null, 24);
			legalChevron.setMinimumWidth(views.dp(chevronSize));
			legalChevron.setMinimumHeight(views.dp(chevronSize));
			final View legalRow = SettingsPanel.addRow(panel, tokens, legal, label, legalChevron, 80);
			legalRow.setContentDescription(label);
			legalRow.setOnClickListener(new ClickHandler(panel, 25, type));
			legalRow.setFocusable(true);
			legalRow.setAccessibilityDelegate(new ButtonRoleDelegate(0));
			final TouchState legalTouch = new TouchState();
			legalTouch.value = 1.0F;
			legalRow.setOnTouchListener(new PressAlphaTouchListener(legalTouch, 0.75F));
		}
		// A spinner replaces the chevron while a download is running.
		View downloadIcon;
		if (downloading) {
			final ProgressBar progressBar = new ProgressBar(panel.getContext());
			downloadIcon = progressBar;
			final double progressSize = 20;
			downloadIcon.setMinimumWidth(views.dp(progressSize));
			downloadIcon.setMinimumHeight(views.dp(progressSize));
			progressBar.setIndeterminateTintList(ColorStateList.valueOf(tokens.accent));
		}
		else {
			final Context downloadContext = panel.getContext();
			Intrinsics.checkExpression("getContext(...)", downloadContext);
			final int downloadColor = tokens.textTertiary;
			downloadIcon = new SvgIconView(downloadContext, "chevron-right", downloadColor, 0.0F, null, 24);
			downloadIcon.setMinimumWidth(views.dp(chevronSize));
			downloadIcon.setMinimumHeight(views.dp(chevronSize));
		}
		final View downloadRow = SettingsPanel.addDetailRow(panel, tokens, legal, "\u4e0b\u8f7d\u6700\u65b0\u7248", "\u4ece\u5b98\u7f51\u83b7\u53d6\u6700\u65b0 Android \u7248\u672c", downloadIcon, true);
		// A disabled view does not fire its click listener, so the row stays inert until a rebuild
		// runs with downloading false.
		downloadRow.setEnabled(!downloading);
		downloadRow.setOnClickListener(new TabActionClickListener(panel, 5));
		WidgetUtils.applyPressFeedback(downloadRow, 0.75F);
		final TextView resetButton = ViewFactory.text(panel.views, "\u6062\u590d\u9ed8\u8ba4\u8bbe\u7f6e", 15.0F, tokens.danger, false, false, semiBold, 24);
		resetButton.setGravity(17);
		final Context resetContext = resetButton.getContext();
		Intrinsics.checkExpression("getContext(...)", resetContext);
		final ViewFactory resetViews = new ViewFactory(resetContext);
		// Surface background with corner 10. The 1px stroke and 1dp elevation are added only in
		// white style.
		final GradientDrawable resetBackground = ViewFactory.roundRect(resetViews, tokens.surface, 10, null, 12);
		final boolean whiteStyle = tokens.whiteStyle;
		if (whiteStyle) {
			resetBackground.setStroke(1, tokens.stroke);
		}
		resetButton.setBackground(resetBackground);
		resetButton.setClipToOutline(true);
		resetButton.setElevation(whiteStyle ? resetViews.dp(1) : 0.0F);
		resetButton.setContentDescription("\u6062\u590d\u9ed8\u8ba4\u8bbe\u7f6e");
		resetButton.setOnClickListener(new TabActionClickListener(panel, 6));
		WidgetUtils.applyPressFeedback(resetButton, 0.7F);
		final LinearLayout.LayoutParams resetParams = new LinearLayout.LayoutParams(-1, views.dp(52));
		resetParams.topMargin = views.dp(24);
		content.addView(resetButton, resetParams);
		// post runs this after the rebuild returns, handing over the saved generation and offset.
		panel.post(new ScrollToRunnable(generation, panel, scrollY, 1));
		// The bars are restyled only when the panel is attached with no overlay, because
		// openLegalDocument styles the bars for its overlay.
		if (this.legalPage == null && this.settingsView.isAttachedToWindow()) {
			this.applyStatusBarStyle(this.settingsView);
		}
	}

	public final void showVipDialog() {
		// Forwards to promptVipUpgrade with no extra work.
		this.promptVipUpgrade();
	}

	public final boolean isLoggedIn() {
		final String token = this.profileStore.getToken();
		// A null or empty token counts as signed out.
		return token != null && !token.isEmpty();
	}

	/** Sign-in first, then back to the settings. */
	public final void openLogin() {
		try {
			// Sends route Login with redirect.screen set to Settings. Like every sendToWeb call,
			// it does nothing after close.
			this.sendToWeb(new JSONObject().put("redirect", new JSONObject().put("screen", "Settings")), "Login");
		} catch (JSONException e) {
			// put declares JSONException, which is rethrown unchecked.
			throw sneakyThrow(e);
		}
	}

	public final void runWhenReady(final O2.a_2 action) {
		// Only forwards to runInBackground, so the action is queued at once on dataWorker and
		// dropped after close.
		this.runInBackground(action);
	}

	public final void promptVipUpgrade() {
		// Confirm dialog with a cancel label and an upgrade label, whose confirm action is
		// PlannerCommand tag 2.
		this.showConfirmDialog(new PlannerCommand(this, 2), "VIP \u4e13\u5c5e\u529f\u80fd", "\u5347\u7ea7\u4e3a VIP \u4f1a\u5458\u5373\u53ef\u89e3\u9501\u6b64\u529f\u80fd", "\u7a0d\u540e\u518d\u8bf4", "\u53bb\u5347\u7ea7");
	}

	public final boolean isVip() {
		// A missing vip key reads as 0, so only a positive number counts. For example, vip 2 gives
		// true, while 0 or -1 give false.
		return this.profileStore.snapshot().optInt("vip", 0) > 0;
	}

	// Rethrows a checked exception from AutoCloseable.close() without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so no cast check happens at runtime. The
		// RuntimeException return type lets callers write throw sneakyThrow(e).
		throw (T)thrown;
	}
}
