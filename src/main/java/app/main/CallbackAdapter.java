/*
 * Routes the single argument of a callback to a method on the bound receiver, choosing the branch
 * by the mode number fixed at construction. Each case casts the receiver and the argument to the
 * types that mode expects, so a mismatched pairing fails with ClassCastException. Most cases call
 * one receiver method, or change the receiver's state and then ask it to re-render, and return the
 * shared unit value. Cases 3, 6, 8, 9 and 13 return a value instead: a cached bitmap, a parsed
 * sync record or the subscribe result. Case 17 builds a progress slider whose completion handler
 * is a new adapter in mode 14, so those two modes work on the same presenter fields: pending,
 * selectedId, selected and dialogGeneration.
 */
package app.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.LruCache;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.AuthSession;
import app.account.ScreenTracker;
import app.account2.ThemeSettingTask;
import app.account2.SettingsPage;
import app.account3.ListItem;
import app.account3.UserCenterView;
import app.collect.CollectionUtils;
import app.collect.Lists;
import app.feedback.FeedbackController;
import app.feedback.FeedbackMode;
import app.feedback.FeedbackState;
import app.feedback.FeedbackItem;
import app.function.Callback;
import app.function.Clock;
import app.imagecrop.BottomSheetDialog;
import app.imagecrop.ValueSlider;
import app.imagecrop.ViewFactory;
import app.invite.InviteSession;
import app.knots.DelayedTask;
import app.knots.KnotListPresenter;
import app.knots.KnotListSnapshot;
import app.knots.CarPanelController;
import app.knots.LoadTask;
import kotlin.Result.Failure;
import app.lang.UnitValue;
import adb.AppInfo;
import app.bridera.tasks.CarVideoManager;
import app.login.LoginResultTask;
import app.login.DeferredAction;
import app.membership.MembershipPresenter;
import app.membership.MembershipState;
import kotlin.ranges.RangesKt;
import app.picker.PickerUtils;
import app.picker2.NotificationPermissionHelper;
import app.support.Helpers;
import app.sync.SyncAccepted;
import app.sync.SyncChangeParser;
import app.sync.SyncConflict;
import app.theme.ThemeTokens;
import app.timetable.Knot;
import app.timetable.ScheduleCatalog;
import app.util.BoundReference;
import app.util.Checks;
import app.voice.RecordingController;
import app.voice.SessionState;
import app.widget.WidgetSettingsScreen;

import cn.elrotro.tie.bridera.ui.BrideRaActivity;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bound method reference that dispatches a single argument to one of several receivers,
 * selected by {@link #mode}.
 */
public final class CallbackAdapter extends BoundReference implements Callback {
    /**
     * Picks the switch branch in invoke. Values 0 to 27 each have their own case, and any other
     * value falls to the default widget-theme branch.
     */
    public final int mode;

    /**
     * The first seven arguments go unchanged to BoundReference, and only mode is kept here. Case
     * 17 builds one with arity 1, the presenter as receiver and mode 14.
     */
    public CallbackAdapter(int arity, Object receiver, Class owner, String name, String signature, int flags,
            int extra, int mode) {
        super(arity, receiver, owner, name, signature, flags, extra);
        this.mode = mode;
    }

    /**
     * Where a case calls parameterNotNull, the argument is checked before the receiver is used. A
     * null where a case unboxes a Number or Boolean fails with NullPointerException before any
     * state changes.
     */
    @Override
    public final Object invoke(Object arg) {
        try {
            int mode = this.mode;
            // These locals are shared by every case. Case 9 sets deletedAt and scratch. Case 27
            // uses scratch for the old rule type and writes updated. Case 26 compares against
            // scratch, which is still null there because nothing in that case assigns it before
            // the weekly check.
            String deletedAt = null;
            JSONObject updated = null;
            Object scratch = null;
            // Every side-effect case returns this same unit value.
            UnitValue unit = UnitValue.INSTANCE;
            // The receiver held by BoundReference; each case casts it to its own type.
            Object target = this.receiver;
            switch (mode) {
                // Modes 0 and 1 are identical: the screen name is passed to the ScreenTracker.
                case 0:
                    {
                        String value = (String) arg;
                        Checks.parameterNotNull("p0", value);
                        ((ScreenTracker) target).trackScreen(value);
                        return unit;
                    }
                case 1:
                    {
                        String value = (String) arg;
                        Checks.parameterNotNull("p0", value);
                        ((ScreenTracker) target).trackScreen(value);
                        return unit;
                    }
                case 2:
                    {
                        // The caller's callback is passed straight through, so the permission
                        // helper decides when and how it is called.
                        Callback callback = (Callback) arg;
                        Checks.parameterNotNull("p0", callback);
                        ((NotificationPermissionHelper) target).requestPermission(callback);
                        return unit;
                    }
                case 3:
                    {
                        // Lookup only: returns the cached Bitmap for the key, or null when the
                        // LruCache has no entry. The key is not null-checked here, and
                        // LruCache.get throws NullPointerException on a null key. Mode 6 is
                        // identical.
                        String key = (String) arg;
                        return (Bitmap) ((LruCache) target).get(key);
                    }
                case 4:
                    {
                        // Modes 4 and 7 are identical and launch the chosen app through the
                        // activity.
                        AppInfo appInfo = (AppInfo) arg;
                        Checks.parameterNotNull("p0", appInfo);
                        BrideRaActivity activity = (BrideRaActivity) target;
                        List apps = BrideRaActivity.APP_LIST;
                        activity.launchApp(appInfo);
                        return unit;
                    }
                case 5:
                    {
                        // The whole list goes to loadAppIcons as is, including an empty list.
                        List items = (List) arg;
                        Checks.parameterNotNull("p0", items);
                        ((CarVideoManager) target).loadAppIcons(items);
                        return unit;
                    }
                case 6:
                    {
                        String key = (String) arg;
                        return (Bitmap) ((LruCache) target).get(key);
                    }
                case 7:
                    {
                        AppInfo appInfo = (AppInfo) arg;
                        Checks.parameterNotNull("p0", appInfo);
                        BrideRaActivity activity = (BrideRaActivity) target;
                        List apps = BrideRaActivity.APP_LIST;
                        activity.launchApp(appInfo);
                        return unit;
                    }
                case 8:
                    {
                        // Builds a SyncAccepted from four required fields. getString and getLong
                        // throw JSONException when a key is missing, and rethrow lets that escape
                        // invoke. For example,
                        // {"mutation_id":"m1","entity_type":"knot","entity_uuid":"u1","server_revision":7}
                        // yields SyncAccepted("m1", "knot", "u1", 7).
                        JSONObject json = (JSONObject) arg;
                        Checks.parameterNotNull("p0", json);
                        ((SyncChangeParser) target).getClass();
                        String mutationId = json.getString("mutation_id");
                        Checks.valueNotNull("getString(...)", mutationId);
                        String entityType = json.getString("entity_type");
                        Checks.valueNotNull("getString(...)", entityType);
                        String entityUuid = json.getString("entity_uuid");
                        Checks.valueNotNull("getString(...)", entityUuid);
                        long serverRevision = json.getLong("server_revision");
                        return new SyncAccepted(mutationId, entityType, entityUuid, serverRevision);
                    }
                case 9:
                    {
                        // Builds a SyncConflict. Every field except server_deleted_at must be
                        // present, and a missing one throws JSONException out of invoke before the
                        // record is built.
                        JSONObject json = (JSONObject) arg;
                        Checks.parameterNotNull("p0", json);
                        ((SyncChangeParser) target).getClass();
                        String mutationId = json.getString("mutation_id");
                        Checks.valueNotNull("getString(...)", mutationId);
                        String entityType = json.getString("entity_type");
                        Checks.valueNotNull("getString(...)", entityType);
                        String entityUuid = json.getString("entity_uuid");
                        Checks.valueNotNull("getString(...)", entityUuid);
                        long baseRevision = json.getLong("base_revision");
                        long serverRevision = json.getLong("server_revision");
                        // The payloads are rebuilt from their text, so the SyncConflict holds its
                        // own JSONObject instances rather than the ones nested inside json.
                        String incomingText = json.getJSONObject("incoming_payload").toString();
                        JSONObject incomingPayload = new JSONObject(incomingText);
                        String serverText = json.getJSONObject("server_payload").toString();
                        JSONObject serverPayload = new JSONObject(serverText);
                        // server_deleted_at is optional. When it is absent or holds JSON null,
                        // deletedAt stays null and is passed as null.
                        if (json.has("server_deleted_at") && !json.isNull("server_deleted_at")) {
                            deletedAt = json.getString("server_deleted_at");
                            scratch = deletedAt;
                        }
                        long conflictId = json.getLong("conflict_id");
                        return new SyncConflict(mutationId, entityType, entityUuid, baseRevision, serverRevision,
                                incomingPayload, serverPayload, deletedAt, conflictId);
                    }
                case 10:
                    {
                        String sort = (String) arg;
                        Checks.parameterNotNull("p0", sort);
                        FeedbackController controller = (FeedbackController) target;
                        FeedbackState state = controller.state;
                        // The reload runs only when the controller is active and the sort really
                        // changes, so picking the current sort again does nothing. loadFeedback is
                        // called with the controller and the number 3.
                        if (controller.isActive() && !Checks.areEqual(state.sort, sort)) {
                            state.sort = sort;
                            FeedbackController.loadFeedback(controller, 3);
                        }
                        return unit;
                    }
                case 11:
                    {
                        FeedbackItem item = (FeedbackItem) arg;
                        Checks.parameterNotNull("p0", item);
                        FeedbackController controller = (FeedbackController) target;
                        FeedbackState state = controller.state;
                        int itemId = item.id;
                        // selectedIds acts as a guard here: an item whose id is already in the set
                        // is ignored. Repeated taps therefore send at most one request while that
                        // id stays in the set.
                        if (controller.isActive() && !state.selectedIds.contains(itemId)) {
                            String token = controller.userId;
                            // With a null or empty userId no vote is sent. The tracker is invoked
                            // with the screen name instead, and selectedIds is left unchanged.
                            if (token != null && token.length() != 0) {
                                boolean voted = item.supported;
                                // The new vote is the opposite of the item's current supported
                                // flag, so each accepted tap toggles the vote.
                                boolean vote = !voted;
                                state.selectedIds.add(itemId);
                                // Only WALL mode rewrites the item list. Other modes skip straight
                                // to render and the request.
                                if (controller.mode == FeedbackMode.WALL) {
                                    Object items = state.items;
                                    int size = CollectionUtils.collectionSizeOrDefault((Iterable) items);
                                    ArrayList updatedItems = new ArrayList<>(size);
                                    for (Iterator iterator = ((Iterable) items).iterator(); iterator.hasNext();) {
                                        FeedbackItem current = (FeedbackItem) iterator.next();
                                        // The count moves by one toward the new vote and is
                                        // floored at zero. voteCount 5 with supported false
                                        // becomes 6 with supported true. voteCount 0 with
                                        // supported true becomes max(0, -1) = 0 with supported
                                        // false.
                                        if (current.id == itemId) {
                                            // Optimistically apply the vote before the request completes
                                            current = FeedbackItem.withVote(current,
                                                    Math.max(0, current.voteCount + (!voted ? 1 : -1)), vote);
                                        }
                                        updatedItems.add(current);
                                    }
                                    // A new list replaces state.items, so the old list object is
                                    // not edited.
                                    state.items = updatedItems;
                                }
                                controller.view.render();
                                // The request is queued after render, so the changed count shows
                                // first. LoginResultTask receives the new vote value, not the old
                                // one.
                                controller.executor.execute(new LoginResultTask(1, controller, item, vote));
                            } else {
                                controller.tracker.invoke("FeedbackWall");
                            }
                        }
                        return unit;
                    }
                case 12:
                    {
                        // A null argument fails on intValue before the session is read.
                        int day = ((Number) arg).intValue();
                        InviteSession session = (InviteSession) target;
                        // Only the first day chosen per session is accepted. pendingReward is set
                        // before the task runs, so later calls are ignored even while the request
                        // is pending.
                        if (session.isActive() && session.pendingReward == null) {
                            session.pendingReward = day;
                            session.render();
                            // TaskRunnable2 is given the chosen day, the number 6 and the session.
                            session.executor.execute(new TaskRunnable2(day, 6, session));
                        }
                        return unit;
                    }
                case 13:
                    {
                        Clock clock = (Clock) arg;
                        Checks.parameterNotNull("p0", clock);
                        // Returns whatever subscribe returns, not the unit value.
                        return ((AuthSession) target).subscribe(clock);
                    }
                case 14:
                    {
                        int progress = ((Number) arg).intValue();
                        KnotListPresenter presenter = (KnotListPresenter) target;
                        String knotUuid = presenter.selectedId;
                        // Saves only when a knot is selected, the presenter is open and no save is
                        // running. pending is set before the task is queued, so a second slide
                        // completion during the save is dropped.
                        if (knotUuid != null && !presenter.closed && !presenter.pending) {
                            presenter.pending = true;
                            ValueSlider slider = presenter.selected;
                            if (slider != null) {
                                // The slider is disabled while the save runs. A null slider,
                                // meaning no dialog has built one, is skipped.
                                slider.setDisabled(true);
                            }
                            // The task receives the generation current at save time. For example,
                            // after the third dialog opening dialogGeneration is 3, so LoadTask
                            // gets 3.
                            int requestId = presenter.dialogGeneration;
                            presenter.executor.execute(new LoadTask(presenter, knotUuid, progress, requestId));
                        }
                        return unit;
                    }
                case 15:
                    {
                        String query = (String) arg;
                        Checks.parameterNotNull("p0", query);
                        KnotListPresenter presenter = (KnotListPresenter) target;
                        Handler handler = presenter.handler;
                        if (!presenter.closed) {
                            // searchQuery changes at once; only the refresh is delayed.
                            presenter.searchQuery = query;
                            DelayedTask pending = presenter.refreshTask;
                            if (pending != null) {
                                // Removing the previous task means only the last query in a burst
                                // triggers a refresh. Typing three letters 100 ms apart cancels
                                // two tasks and runs one, 300 ms after the last letter.
                                handler.removeCallbacks(pending);
                            }
                            // Debounce the search while the user is typing
                            handler.postDelayed(presenter.refreshTask = new DelayedTask(1, presenter), 300L);
                        }
                        return unit;
                    }
                case 16:
                    {
                        String filter = (String) arg;
                        Checks.parameterNotNull("p0", filter);
                        KnotListPresenter presenter = (KnotListPresenter) target;
                        presenter.getClass();
                        // Only COUNTDOWN mode accepts a filter, and only the three listed values.
                        // Any other string is ignored without a reload.
                        if (!presenter.closed && presenter.mode == CarPanelController.COUNTDOWN
                                && Lists.toSet(new String[]{"all", "upcoming", "expired"}).contains(filter)) {
                            // A new snapshot is built from the current one with the chosen filter
                            // and stored before reload runs, so reload sees the new filter.
                            presenter.snapshot = KnotListSnapshot.copy(presenter.snapshot, null, 0, 0, null, false,
                                    false, false, filter, null, 767);
                            presenter.reload();
                        }
                        return unit;
                    }
                case 17:
                    {
                        Knot knot = (Knot) arg;
                        Checks.parameterNotNull("p0", knot);
                        KnotListPresenter presenter = (KnotListPresenter) target;
                        Activity activity = presenter.activity;
                        Activity context = presenter.activity;
                        ThemeTokens theme = presenter.theme;
                        if (!presenter.closed && presenter.mode == CarPanelController.TODO) {
                            // An open sheet is dismissed first, so this path never leaves two
                            // progress sheets showing for one presenter.
                            BottomSheetDialog openDialog = presenter.progress;
                            if (openDialog != null) {
                                openDialog.dismiss();
                            }
                            // This id increments on every opening and goes to this dialog's
                            // dismiss action. saveProgress reads the current value, so both share
                            // the same id.
                            int requestId = ++presenter.dialogGeneration;
                            // Case 14 checks and uses selectedId. It is set here before the slider
                            // exists, so any save from this sheet targets this knot's uuid.
                            presenter.selectedId = knot.uuid;
                            Object parsedColor;
                            // A parse error is caught and turned into a Failure value, so an
                            // invalid color cannot escape invoke.
                            try {
                                parsedColor = app.glance.support.WidgetUtils.parseHexColor(knot.color);
                            } catch (Throwable e) {
                                parsedColor = Helpers.createFailure(e);
                            }
                            // Fall back to the theme accent when the knot color cannot be parsed
                            Integer accent = theme.accent;
                            int color = ((Number) (parsedColor instanceof Failure ? accent : parsedColor)).intValue();
                            int track = theme.track;
                            int textMuted = theme.textMuted;
                            int outline = theme.outline;
                            ValueSlider slider = new ValueSlider(context, color, track, textMuted, outline,
                                    "\u5b8c\u6210\u8fdb\u5ea6",
                                    "0 \u8868\u793a\u5c1a\u672a\u5f00\u59cb\uff0c100 \u8868\u793a\u5df2\u5b8c\u6210",
                                    true);
                            // Progress is rounded half up and clamped to 0..100. For example, 42.5
                            // gives floor(43.0) = 43, 120.3 gives 100, and -4 gives floor(-3.5) =
                            // -4, which is clamped to 0.
                            slider.setValue((int) RangesKt.coerceIn(Math.floor(knot.progress + 0.5), 0.0, 100.0));
                            // The slider starts disabled if a save started from an earlier sheet
                            // is still pending.
                            slider.setDisabled(presenter.pending);
                            // Slide completion calls this class again in mode 14 with the
                            // presenter as receiver, which is the save path above.
                            slider.setOnSlidingComplete(new CallbackAdapter(1, presenter, KnotListPresenter.class,
                                    "saveProgress", "saveProgress(I)V", 0, 0, 14));
                            // Stored so that case 14 can disable this slider while a save runs.
                            presenter.selected = slider;
                            ViewFactory views = new ViewFactory(activity);
                            LinearLayout layout = new LinearLayout(activity);
                            // Orientation 1 is LinearLayout.VERTICAL, so the slider and the
                            // optional note are stacked.
                            layout.setOrientation(1);
                            layout.setPadding(0, views.dp(4), 0, views.dp(8));
                            layout.addView(slider);
                            // The explanatory note is added for every recurrence type other than
                            // "single".
                            if (!Checks.areEqual(knot.recurrence.type, "single")) {
                                TextView note = ViewFactory.createText(views,
                                        "\u6b64\u8fdb\u5ea6\u5c5e\u4e8e\u6574\u4e2a\u91cd\u590d\u4e8b\u9879\uff0c\u5c06\u540c\u6b65\u663e\u793a\u5728\u5168\u90e8\u5468\u6b21\u3002",
                                        11.0F, theme.textMuted, false, false, null, 56);
                                // Gravity 17 is Gravity.CENTER.
                                note.setGravity(17);
                                // A multiplier of 1.4545455 on the 11-unit text gives a line
                                // height of 16 units.
                                note.setLineSpacing(0.0F, 1.4545455F);
                                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, natural
                                // height.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                                params.topMargin = views.dp(12);
                                layout.addView(note, params);
                            }
                            ThemeTokens dialogTheme = presenter.theme;
                            String title = knot.title;
                            BottomSheetDialog dialog = new BottomSheetDialog(context, dialogTheme, title, layout, null);
                            // Kept so that the next opening can dismiss this sheet.
                            presenter.progress = dialog;
                            // The dismiss action receives the generation number of this opening,
                            // not a later one.
                            dialog.onDismiss = new DeferredAction(requestId, presenter);
                            dialog.show();
                        }
                        return unit;
                    }
                case 18:
                    {
                        String value = (String) arg;
                        Checks.parameterNotNull("p0", value);
                        SettingsPage page = (SettingsPage) target;
                        // A logged-out user is sent to login and the chosen value is dropped. A
                        // logged-in user gets a ThemeSettingTask through runWhenReady.
                        if (!page.isLoggedIn()) {
                            page.openLogin();
                        } else {
                            page.runWhenReady(new ThemeSettingTask(page, value, 1));
                        }
                        return unit;
                    }
                case 19:
                    {
                        String value = (String) arg;
                        Checks.parameterNotNull("p0", value);
                        ((SettingsPage) target).openLegalDocument(value);
                        return unit;
                    }
                case 20:
                    {
                        // Modes 20 and 21 are identical and forward the tapped item to the user
                        // center view.
                        ListItem item = (ListItem) arg;
                        Checks.parameterNotNull("p0", item);
                        ((UserCenterView) target).onAction(item);
                        return unit;
                    }
                case 21:
                    {
                        ListItem item = (ListItem) arg;
                        Checks.parameterNotNull("p0", item);
                        ((UserCenterView) target).onAction(item);
                        return unit;
                    }
                case 22:
                    {
                        int planId = ((Number) arg).intValue();
                        MembershipPresenter presenter = (MembershipPresenter) target;
                        MembershipState state = presenter.state;
                        if (presenter.isActive()) {
                            List plans = state.plans;
                            // The plan id is accepted only if some plan has a matching id. An
                            // empty list, or an id that matches no plan, leaves selectedPlanId
                            // unchanged and skips the render.
                            if (plans == null || !plans.isEmpty()) {
                                Iterator iterator = plans.iterator();
                                // The loop returns from invoke once the plans run out, so only a
                                // match reaches the assignment. For plans with ids 1 and 2, planId
                                // 2 stops at the second entry and planId 3 returns after both.
                                // optInt gives 0 for a plan without an id, so planId 0 would match
                                // such a plan.
                                do {
                                    if (!iterator.hasNext()) {
                                        return unit;
                                    }
                                } while (((JSONObject) iterator.next()).optInt("id") != planId);
                                state.selectedPlanId = planId;
                                presenter.renderState();
                            }
                        }
                        return unit;
                    }
                case 23:
                    {
                        String method = (String) arg;
                        Checks.parameterNotNull("p0", method);
                        MembershipPresenter presenter = (MembershipPresenter) target;
                        MembershipState state = presenter.state;
                        if (presenter.isActive()) {
                            Object methods = state.paymentMethods;
                            // The same search-then-select pattern as for plans. An empty list or
                            // no match leaves selectedMethod unchanged and skips the render.
                            if (methods == null || !((Collection) methods).isEmpty()) {
                                Iterator iterator = ((Iterable) methods).iterator();
                                JSONObject entry;
                                do {
                                    if (!iterator.hasNext()) {
                                        return unit;
                                    }
                                    entry = (JSONObject) iterator.next();
                                } while (!Checks.areEqual(entry.optString("method"), method) || !entry.optBoolean("enabled"));
                                state.selectedMethod = method;
                                presenter.renderState();
                            }
                        }
                        return unit;
                    }
                case 24:
                    {
                        // A null argument fails the Boolean unboxing before the presenter is read.
                        boolean agreed = (Boolean) arg;
                        MembershipPresenter presenter = (MembershipPresenter) target;
                        if (presenter.isActive()) {
                            presenter.state.agreed = agreed;
                            presenter.renderState();
                        }
                        return unit;
                    }
                case 25:
                    {
                        String value = (String) arg;
                        Checks.parameterNotNull("p0", value);
                        ((RecordingController) target).showResult(value);
                        return unit;
                    }
                case 26:
                    {
                        String type = (String) arg;
                        Checks.parameterNotNull("p0", type);
                        RecordingController controller = (RecordingController) target;
                        controller.getClass();
                        if (controller.isActive()) {
                            SessionState session = controller.state;
                            // With no draft, draftJson is set to null again and the panel still
                            // refreshes.
                            JSONObject draft = session.draftJson;
                            JSONObject result;
                            if (draft != null) {
                                List weekDays = ScheduleCatalog.WEEK_DAYS;
                                LocalDate today = LocalDate.now();
                                // The default interval for a new or changed type. For example,
                                // switching from daily to weekly gives interval 1.
                                Object interval = 1;
                                Checks.parameterNotNull("today", today);
                                String draftText = draft.toString();
                                // Edits go to a copy, and session.draftJson is replaced at the end, so
                                // the old draft object is never modified.
                                JSONObject copy = new JSONObject(draftText);
                                JSONObject oldRule = copy.optJSONObject("recurrence_rule");
                                JSONObject rule = new JSONObject().put("type", type);
                                // A "single" rule gets only its type, with no interval key.
                                if (!type.equals("single")) {
                                    // Keep the previous interval when the recurrence type is unchanged
                                    if (Checks.areEqual(oldRule != null ? oldRule.optString("type") : null, type)) {
                                        Object oldInterval = oldRule.opt("interval");
                                        if (oldInterval != null) {
                                            // JSONObject.NULL is treated like a missing interval,
                                            // so an explicit null also falls back to 1.
                                            if (oldInterval == JSONObject.NULL) {
                                                oldInterval = null;
                                            }
                                            if (oldInterval != null) {
                                                interval = oldInterval;
                                            }
                                        }
                                    }
                                    rule.put("interval", interval);
                                }
                                if (type.equals("weekly")) {
                                    // If the old rule was already weekly, its days are reused
                                    // through weekDays. Otherwise the list holds one weekday,
                                    // computed by dayOfWeek from the draft date and today. With no
                                    // old rule the comparison is against the null scratch value,
                                    // so it takes the one-day branch.
                                    List days = Checks.areEqual(oldRule != null ? oldRule.optString("type") : scratch, "weekly")
                                            ? ScheduleCatalog.weekDays(oldRule, copy.optString("date"), today)
                                            : Helpers.listOf(Integer.valueOf(ScheduleCatalog.dayOfWeek(copy.optString("date"), today)));
                                    rule.put("days", new JSONArray(days));
                                }
                                // put returns the copy, so result is the whole draft with only
                                // recurrence_rule replaced.
                                result = copy.put("recurrence_rule", rule);
                                Checks.valueNotNull("put(...)", result);
                            } else {
                                result = null;
                            }
                            session.draftJson = result;
                            controller.dialogPanel.refresh();
                        }
                        return unit;
                    }
                case 27:
                    {
                        int day = ((Number) arg).intValue();
                        RecordingController controller = (RecordingController) target;
                        if (controller.isActive()) {
                            SessionState session = controller.state;
                            JSONObject draft = session.draftJson;
                            if (draft != null) {
                                List weekDays = ScheduleCatalog.WEEK_DAYS;
                                LocalDate today = LocalDate.now();
                                Checks.parameterNotNull("today", today);
                                JSONObject rule = draft.optJSONObject("recurrence_rule");
                                if (rule != null) {
                                    // Holds the old rule type. With no rule it stays null, the
                                    // weekly check fails, and the draft is kept as is.
                                    scratch = rule.optString("type");
                                }
                                if (Checks.areEqual(scratch, "weekly")) {
                                    List days = ScheduleCatalog.weekDays(rule, draft.optString("date"), today);
                                    List newDays;
                                    // A tap toggles the day: an existing day is removed, and a new
                                    // day is appended and the list sorted. For days [1, 3], a tap
                                    // on 3 gives [1] and a tap on 5 gives [1, 3, 5]. Removing the
                                    // only day gives an empty list, which the check below rejects.
                                    if (days.contains(day)) {
                                        ArrayList remaining = new ArrayList<>();
                                        newDays = remaining;
                                        Iterator iterator = days.iterator();
                                        while (iterator.hasNext()) {
                                            Object next;
                                            Object element = next = iterator.next();
                                            if (((Number) next).intValue() == day) {
                                                continue;
                                            }
                                            remaining.add(element);
                                        }
                                    } else {
                                        newDays = Lists.sorted(Lists.plus(days, day));
                                    }
                                    // A weekly rule must keep at least one day
                                    if (!newDays.isEmpty()) {
                                        String draftText = draft.toString();
                                        JSONObject copy = new JSONObject(draftText);
                                        // The rule is rebuilt from its text as well, so neither
                                        // the old draft nor its rule object is changed.
                                        String ruleText = rule.toString();
                                        updated = copy.put("recurrence_rule",
                                                new JSONObject(ruleText).put("days", new JSONArray(newDays)));
                                        Checks.valueNotNull("put(...)", updated);
                                        scratch = updated;
                                    } else {
                                        updated = draft;
                                        scratch = updated;
                                    }
                                } else {
                                    updated = draft;
                                    scratch = updated;
                                }
                            }
                            // When draft is null, updated is still null, so draftJson stays null.
                            // Otherwise it holds either the edited copy or the unchanged draft.
                            session.draftJson = updated;
                            controller.dialogPanel.refresh();
                        }
                        return unit;
                    }
                default:
                    {
                        // Applies a named theme to the widget config. The new config starts as a
                        // text copy of the current one, so the screen's stored config object is
                        // not edited.
                        String themeName = (String) arg;
                        Checks.parameterNotNull("p0", themeName);
                        WidgetSettingsScreen screen = (WidgetSettingsScreen) target;
                        screen.getClass();
                        JSONObject config = (JSONObject) screen.state.config;
                        JSONObject themes = screen.scrollView.catalog.getJSONObject("themes");
                        Checks.valueNotNull("getJSONObject(...)", themes);
                        Checks.parameterNotNull("config", config);
                        String configText = config.toString();
                        JSONObject newConfig = new JSONObject(configText);
                        newConfig.put("theme", themeName);
                        // getJSONObject throws JSONException for a theme name missing from the
                        // catalog. In that case applyConfig is never called and the config is
                        // unchanged.
                        String themeText = themes.getJSONObject(themeName).toString();
                        JSONObject background = new JSONObject(themeText);
                        // The theme's catalog entry is copied before imageUri is removed, so the
                        // catalog itself keeps the key. The new background replaces the old one
                        // whole, which drops any image the old background carried.
                        background.remove("imageUri");
                        newConfig.put("background", background);
                        screen.applyConfig(newConfig);
                        return unit;
                    }
            }
        } catch (Throwable thrown) {
            // rethrow never returns, but writing it as throw gives the compiler a terminating
            // statement for this path.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets the compiler treat the throw as type T, which is inferred as
        // RuntimeException at the call site. Checked exceptions such as JSONException can
        // therefore pass without a throws clause. The runtime exception type is the original one.
        throw (T) thrown;
    }
}
