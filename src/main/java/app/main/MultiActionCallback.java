/*
 * Packs over twenty unrelated one-argument callbacks into a single Function1. kind picks the body,
 * and the constructor's target and argument values plus the value passed to invoke supply its
 * inputs, each cast to the types that branch expects. The branches cover page display, transport
 * connections, sync-outbox retries, cancelling knot occurrences, check-in discard, media picking,
 * image cropping, ledger screens and dialogs, record-panel taps, knot-form parameters, event
 * location metadata, theme settings, color changes and password editing. Kinds 2 and 4 return a
 * built object and every other branch returns Unit. Any Throwable raised inside, including checked
 * JSONException from getString or getBoolean, leaves through sneakyThrow unchanged.
 */
package app.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.account2.DialogNavigator;
import app.account2.KnotFormController;
import app.account2.SettingsPage;
import app.account2.ThemeSettingTask;
import app.account3.AccountEditView;
import api.ApiClient;
import app.bridera.DeviceSelectHandler;
import app.bridera.DialogClickHandler;
import app.bridera.tasks.StreamAttachCallback;
import app.collect.CollectionUtils;
import app.collect.CollectionsKt;
import app.collect.IndexUtils;
import app.collect.Lists;
import app.collect.MapsKt;
import app.collect.TaggedLambda;
import app.companion.CheckinBackgroundRunnable;
import app.companion.CheckinPresenter;
import app.customization.CustomizationView;
import app.editor.DraftEditorView;
import app.editor.EventEditor;
import app.internal.CompatHelper;
import app.json.JsonArrays;
import app.function.Function1;
import app.oaid.OaidHolder;
import app.api.HttpException;
import app.imagecrop.ContinuationTask;
import app.imagecrop.CropDialog;
import app.imagecrop.MediaPickerView;
import app.knots.KnotListPresenter;
import app.knots.RecordPanel;
import kotlin.Result.Failure;
import app.lang.Pair;
import app.core.Result;
import kotlin.Unit;
import app.ledger.task.InviteFormBuilder;
import app.ledger.task.InvitePromptHandler;
import app.ledger.task.LedgerActionHandler;
import app.ledger.task.LedgerActionTask;
import app.ledger.task.LedgerBookTask;
import app.picker2.ActionInboxSync;
import app.picker2.TempFileSet;
import app.remote.frame.ActionHandler;
import app.settings.SettingsOpenListener;
import app.format.MessageFormatter;
import app.sync.AttachmentInfo;
import app.sync.KnotDatabase;
import app.sync.SqlStatement;
import app.sync.TimetableRepository;
import adb.BackgroundTask;
import app.text.StringSplitter;
import app.timetable.AccountForm;
import app.timetable.EventDraft;
import app.timetable.Knot;
import app.timetable.OccurrenceException;
import app.transport.Connection;
import app.transport.SocketConnection;
import app.util.NullChecks;
import app.util.ObjectRef;

import cn.elrotro.tie.MainActivity;
import cn.elrotro.tie.bridera.ui.BrideRaActivity;
import cn.elrotro.tie.presentation.ledger.LedgerActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MultiActionCallback implements Function1 {
    /**
     * Kinds 0 to 20 have their own branch; 21 and any other value fall to the account-password
     * branch.
     */
    public final int kind;
    /**
     * The type depends on kind. Pairing a kind with the wrong objects fails with
     * ClassCastException at that branch's first cast.
     */
    public final Object target;
    /**
     * Read as payload inside invoke, where the invoke parameter of the same name shadows this
     * field.
     */
    public final Object argument;

    public MultiActionCallback(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object invoke(Object argument) {
        try {
            // Used only as the loop counter in kind 3.
            int index = 0;
            Unit unit = Unit.INSTANCE;
            Object target = this.target;
            Object payload = this.argument;
            // kind selects which lambda body runs on the captured target and payload
            switch (kind) {
                // Runs preparePage before showPage, then refreshes the HomeCustomization scope of
                // the push registry.
                case 0: {
                    MainActivity activity = (MainActivity) target;
                    ActionInboxSync session = (ActionInboxSync) payload;
                    View page = (View) argument;
                    int threshold = MainActivity.DEFAULT_VALUE;
                    NullChecks.checkParameter("page", page);
                    MainActivity.preparePage(page);
                    activity.showPage(page);
                    session.pushRegistry.refresh("HomeCustomization");
                    return unit;
                }

                // holder keeps the first connection handed over. If the same instance arrives
                // again, it is accepted and forwarded again. A different instance throws
                // IllegalStateException before the holder or callback is touched. Example: A is
                // stored, A again passes, then B throws.
                case 1: {
                    ObjectRef holder = (ObjectRef) target;
                    StreamAttachCallback callback = (StreamAttachCallback) payload;
                    Connection candidate = (Connection) argument;
                    NullChecks.checkParameter("candidate", candidate);
                    Object pending = holder.element;
                    if (pending != null && pending != candidate) {
                        throw new IllegalStateException("连接创建器返回了不同的传输通道");
                    }
                    holder.element = candidate;
                    callback.invoke(candidate);
                    return unit;
                }

                // Unlike most branches, this returns the new SocketConnection, built from the
                // string target, the Integer payload and the opening callback given to invoke.
                case 2: {
                    String left = (String) target;
                    Integer right = (Integer) payload;
                    Function1 callback0 = (Function1) argument;
                    List pinnedPackages = BrideRaActivity.pinnedPackages;
                    NullChecks.checkParameter("opening", callback0);
                    return new SocketConnection(left, right, callback0);
                }

                // Queues one UPDATE per mutation id that increments retry_count and sets
                // last_error, then hands the whole list to runInTransaction as TaggedLambda kind
                // 5. The bind order, reason then id, matches the two placeholders. The reason goes
                // through StringSplitter.truncate(500, reason) before binding. With ids [a, b],
                // two statements carrying the same reason are queued. An empty list still calls
                // runInTransaction with no statements.
                case 3: {
                    ArrayList ids = (ArrayList) target;
                    String reason = (String) payload;
                    KnotDatabase database = (KnotDatabase) argument;
                    NullChecks.checkParameter("", database);
                    ArrayList statements = new ArrayList(CollectionUtils.collectionSizeOrDefault(ids));
                    int length = ids.size();
                    while (index < length) {
                        Object item = ids.get(index);
                        index++;
                        String mutationId = (String) item;
                        statements.add(new SqlStatement("UPDATE tb_sync_outbox SET retry_count=retry_count+1,last_error=? WHERE mutation_id=?", Lists.asList(
                                new String[]{StringSplitter.truncate(500, reason), mutationId})));
                    }
                    database.runInTransaction(new TaggedLambda(5, statements));
                    return unit;
                }

                // Saves a cancelled occurrence exception for the knot and the given occurrence
                // key. It takes a fresh id from tokenGenerator, and one clock reading fills two
                // adjacent arguments. The delegate must be a TimetableRepository, and the branch
                // returns saveOccurrenceException's result rather than Unit.
                case 4: {
                    OaidHolder oaidHolder = (OaidHolder) target;
                    String key5 = (String) payload;
                    Knot knot5 = (Knot) argument;
                    NullChecks.checkParameter("", knot5);
                    TimetableRepository repo = (TimetableRepository) oaidHolder.delegate;
                    repo.getClass();
                    NullChecks.checkParameter("occurrenceKey", key5);
                    long time = ((Number) repo.clock.invoke()).longValue();
                    return repo.saveOccurrenceException(new OccurrenceException((String) repo.tokenGenerator.invoke(), knot5.id, key5, "cancelled", knot5.seriesId, time, time,
                            null, null, null, null, null, 130944));
                }

                // The Unit argument is only null-checked. The event checkin_discarded is sent with
                // the payload's categoryId as category_name; optString does not throw when the key
                // is missing. Then CheckinBackgroundRunnable kind 1 goes to the data worker.
                case 5: {
                    CheckinPresenter presenter = (CheckinPresenter) target;
                    JSONObject payload5 = (JSONObject) payload;
                    NullChecks.checkParameter("", (Unit) argument);
                    ValueSaver host5 = presenter.analytics;
                    JSONObject put = new JSONObject().put("category_name", payload5.optString("categoryId"));
                    NullChecks.checkExpression("put(...)", put);
                    host5.invoke("checkin_discarded", put);
                    presenter.dataWorker.execute(new CheckinBackgroundRunnable(presenter, 1));
                    return unit;
                }

                // If the picker closed while the pick was running, a successful result's
                // TempFileSet is closed and nothing else happens, and a failure is ignored.
                // Otherwise a non-null file set moves on to the executor as ActionTask kind 7 with
                // the current media. A null success or a failure ends loading and refreshes busy
                // state and items; a failure also shows the error.
                case 6: {
                    MediaPickerView pickerView = (MediaPickerView) target;
                    AttachmentInfo currentMedia = (AttachmentInfo) payload;
                    Result result6 = (Result) argument;
                    if (pickerView.closed) {
                        Object value6 = result6.value;
                        // The Failure check stops a failed result from being cast to TempFileSet.
                        TempFileSet files7 = (TempFileSet) (value6 instanceof Failure ? null : value6);
                        if (files7 != null) {
                            files7.close();
                        }
                    } else {
                        Object value6 = result6.value;
                        Throwable throwableOrNull6 = Result.exceptionOrNull(value6);
                        if (throwableOrNull6 == null) {
                            TempFileSet files7 = (TempFileSet) value6;
                            if (files7 == null) {
                                pickerView.loading = false;
                                pickerView.updateBusyState();
                                pickerView.refreshItems();
                            } else {
                                pickerView.executor.execute(new ActionTask(pickerView, files7, currentMedia, 7));
                            }
                        } else {
                            pickerView.loading = false;
                            pickerView.updateBusyState();
                            pickerView.refreshItems();
                            pickerView.showError(throwableOrNull6, "无法选择原文件");
                        }
                    }
                    return unit;
                }

                // Acts only while the crop dialog is still showing, so a result arriving after
                // dismissal changes nothing. Processing is switched off first. Success dismisses
                // the dialog. Failure keeps it open and shows an alert on activity7 with the error
                // message, or the fallback text when the message is null.
                case 7: {
                    CropDialog dialog = (CropDialog) target;
                    Activity activity7 = (Activity) payload;
                    Result result7 = (Result) argument;
                    if (dialog.isShowing()) {
                        dialog.setProcessing(false);
                        Object value7 = result7.value;
                        Throwable throwableOrNull7 = Result.exceptionOrNull(value7);
                        if (throwableOrNull7 == null) {
                            Unit unit7 = (Unit) value7;
                            dialog.dismiss();
                        } else {
                            AlertDialog.Builder createButton7 = new AlertDialog.Builder(activity7).setTitle("");
                            String message71 = throwableOrNull7.getMessage();
                            if (message71 == null) {
                                message71 = "无法保存编辑后的图片";
                            }
                            createButton7.setMessage(message71).setPositiveButton("", null).show();
                        }
                    }
                    return unit;
                }

                // Rebuilds the ledger host after a load failure. The host is cleared, then these
                // are appended in order: a LedgerActionTask kind 1 button, the error text (with a
                // fallback when the message is null), a kind 2 button only for a 403
                // HttpException, and last a LedgerBookTask button tied to bookId. host is re-read
                // and checked before each use.
                case 8: {
                    LedgerActivity act = (LedgerActivity) target;
                    String bookId = (String) payload;
                    Throwable error = (Throwable) argument;
                    int threshold = LedgerActivity.DEFAULT_VALUE;
                    NullChecks.checkParameter("error", error);
                    ViewGroup host = act.host;
                    if (host == null) {
                        NullChecks.throwUninitialized("host");
                        throw null;
                    }
                    host.removeAllViews();
                    ViewGroup viewGroup = act.host;
                    if (viewGroup == null) {
                        NullChecks.throwUninitialized("host");
                        throw null;
                    }
                    viewGroup.addView(act.createButton("", new LedgerActionTask(act, 1)));
                    ViewGroup h = act.host;
                    if (h == null) {
                        NullChecks.throwUninitialized("host");
                        throw null;
                    }
                    String message8 = error.getMessage();
                    if (message8 == null) {
                        message8 = "账本加载失败";
                    }
                    h.addView(LedgerActivity.createText(act, message8, 0, 6));
                    // Other exception types and other status codes skip this extra button.
                    if (error instanceof HttpException && ((HttpException) error).statusCode == 403) {
                        host = act.host;
                        if (host == null) {
                            NullChecks.throwUninitialized("host");
                            throw null;
                        }
                        host.addView(act.createButton("", new LedgerActionTask(act, 2)));
                    }
                    host = act.host;
                    if (host == null) {
                        NullChecks.throwUninitialized("host");
                        throw null;
                    }
                    host.addView(act.createButton("", new LedgerBookTask(act, bookId, 1)));
                    return unit;
                }

                // Dispatches a chosen menu entry by its label. which indexes labels, so an
                // out-of-range value throws IndexOutOfBoundsException from get. The string switch
                // compares with equals. Two labels share the editor path, which receives the label
                // itself. Any unmatched label falls to the default fetch.
                case 9: {
                    ArrayList labels = (ArrayList) target;
                    LedgerActivity act9 = (LedgerActivity) payload;
                    int which = (Integer) argument;
                    int threshold = LedgerActivity.DEFAULT_VALUE;
                    String label = (String) labels.get(which);
                    switch (label) {
                        case "\u5237\u65b0":
                            LedgerActivity.reload(act9);
                            return unit;

                        case "\u63a5\u53d7\u9080\u8bf7":
                            ApiClient client14 = new ApiClient(act9);
                            act9.showEditorDialog("", "", new InviteFormBuilder(act9, client14, 0));
                            return unit;

                        case "\u5468\u671f\u8bb0\u8d26":
                            act9.reloadBook();
                            return unit;

                        case "AA \u7ed3\u7b97":
                            Object recurringRules = act9.recurringRules;
                            // Sizes the map from the rule count, and any capacity below 16 is
                            // raised to 16.
                            int capacity = MapsKt.mapCapacity(CollectionUtils.collectionSizeOrDefault((Iterable) recurringRules));
                            int initialCapacity = capacity < 16 ? 16 : capacity;
                            LinkedHashMap linkedHashMap13 = new LinkedHashMap(initialCapacity);
                            for (JSONObject item34 : (Iterable<JSONObject>) recurringRules) {
                                // Later rules with the same key overwrite earlier ones, because
                                // LinkedHashMap.put replaces the value.
                                linkedHashMap13.put(item34.getString(""), item34.getString("label"));
                            }
                            // The built map goes to a kind 12 callback, which looks up sender and
                            // recipient names in it.
                            LedgerActivity.fetchThenRun(act9, new LedgerActionTask(act9, 13), new MultiActionCallback(act9, 12, linkedHashMap13));
                            return unit;

                        case "\u6210\u5458":
                            boolean isOwner34 = act9.book.getBoolean("is_owner");
                            Object recurringRules34 = act9.recurringRules;
                            ArrayList list34 = new ArrayList(CollectionUtils.collectionSizeOrDefault((Iterable) recurringRules34));
                            // One line per rule is built from its label and its active and joined
                            // flags. An owner gets one extra choice appended, and ActionHandler
                            // kind 4 receives the owner flag so it can tell that entry apart.
                            for (Iterator iterator34 = ((Iterable<JSONObject>) recurringRules34).iterator(); iterator34.hasNext();) {
                                JSONObject object = (JSONObject) iterator34.next();
                                list34.add(object.getString("label") + "" + (!object.getBoolean("active") ? ""
                                        : object.getBoolean("joined") ? "" : ""));
                            }
                            act9.showChoiceDialog("", isOwner34 ? CollectionsKt.plusElement((List) list34, "") : list34, new ActionHandler(4, act9, isOwner34));
                            return unit;

                        case "\u65b0\u5efa\u5b50\u8d26\u672c":
                        case "\u65b0\u5efa\u8d26\u672c":
                            ApiClient client15 = new ApiClient(act9);
                            act9.showEditorDialog(label, "", new InvitePromptHandler(act9, label, client15));
                            return unit;

                        case "\u8D26\u672C\u5C01\u9762":
                            act9.pickCover();
                            return unit;

                        default:
                            LedgerActivity.fetchThenRun(act9, new LedgerActionTask(act9, 11), new LedgerActionHandler(act9, 2));
                            return unit;
                    }
                }

                // Shows the recurring-rule dialog for bookObj. An empty rows list gives only a
                // message. Otherwise each row becomes one item: category, a kind-dependent sign
                // joined to the formatCents amount, then on a new line the recurrence name from
                // the weekly, monthly and yearly lookup. Item order follows rows, so
                // DeviceSelectHandler can map a tapped index back to its row.
                case 10: {
                    LedgerActivity act10 = (LedgerActivity) target;
                    JSONObject bookObj = (JSONObject) payload;
                    List items33 = (List) argument;
                    int threshold = LedgerActivity.DEFAULT_VALUE;
                    NullChecks.checkParameter("rows", items33);
                    AlertDialog.Builder dialogBuilder32 = new AlertDialog.Builder(act10.themedContext())
                            .setTitle("")
                            .setPositiveButton("", new DialogClickHandler(act10, 8, bookObj))
                            .setNeutralButton("", new SettingsOpenListener(7, act10))
                            .setNegativeButton("", null);
                    if (items33.isEmpty()) {
                        dialogBuilder32.setMessage("\u6682\u65e0\u5468\u671f\u89c4\u5219");
                    } else {
                        Map properties32 = MapsKt.mapOf(new Pair("weekly", ""), new Pair("monthly", ""), new Pair("yearly", ""));
                        ArrayList textList32 = new ArrayList(CollectionUtils.collectionSizeOrDefault(items33));
                        for (JSONObject row21 : (List<JSONObject>) items33) {
                            String s33 = (NullChecks.areEqual(row21.getString("kind"), "income") ? "" : "");
                            String s0 = CompatHelper.formatCents(row21.getLong("amount"));
                            textList32.add(row21.getString("category") + "" + s33.concat(s0) + "\n" + properties32.get(row21.getString("recurrence")) + "" + (row21.isNull("") ? "" : MessageFormatter.format("",
                                    row21.getString(""))));
                        }
                        dialogBuilder32.setItems((CharSequence[]) textList32.toArray(new String[0]),
                                new DeviceSelectHandler(act10, bookObj, items33, 1));
                    }
                    // Any earlier dialog is dismissed before act10.dialog is replaced, so the old
                    // one does not stay on screen unreferenced.
                    Dialog dialog32 = act10.dialog;
                    if (dialog32 != null) {
                        dialog32.dismiss();
                    }
                    act10.dialog = dialogBuilder32.show();
                    return unit;
                }

                // Appends this page's entries to the current list and stores has_more for the next
                // load, then re-renders. BackgroundTask kind 27 is posted to the scroll view, so
                // it runs on a later UI-thread turn, after renderLedger has returned.
                case 11: {
                    LedgerActivity act11 = (LedgerActivity) target;
                    ScrollView scrollView11 = (ScrollView) payload;
                    JSONObject page = (JSONObject) argument;
                    int threshold = LedgerActivity.DEFAULT_VALUE;
                    NullChecks.checkParameter("page", page);
                    Object o11 = act11.entries;
                    JSONArray jsonArray11 = page.getJSONArray("entries");
                    NullChecks.checkExpression("getJSONArray(...)", jsonArray11);
                    act11.entries = CollectionsKt.plus((Collection) o11, JsonArrays.mapObjects(jsonArray11));
                    act11.hasMoreEntries = page.getBoolean("has_more");
                    act11.renderLedger();
                    scrollView11.post(new BackgroundTask(act11, 27, scrollView11));
                    return unit;
                }

                // An empty list only shows a toast. Otherwise each row becomes one choice: the
                // sender and recipient looked up in userMap, plus the formatCents amount. choices5
                // keeps list26's order, so ContinuationTask can match a chosen index to its row.
                case 12: {
                    LedgerActivity act12 = (LedgerActivity) target;
                    LinkedHashMap userMap = (LinkedHashMap) payload;
                    List list26 = (List) argument;
                    int threshold = LedgerActivity.DEFAULT_VALUE;
                    NullChecks.checkParameter("list", list26);
                    if (list26.isEmpty()) {
                        Toast.makeText(act12, "", 1).show();
                    } else {
                        ArrayList choices5 = new ArrayList(CollectionUtils.collectionSizeOrDefault(list26));
                        for (JSONObject row12 : (List<JSONObject>) list26) {
                            Object u12 = userMap.get(row12.getString("sender"));
                            Object u22 = userMap.get(row12.getString("recipient"));
                            String s12 = CompatHelper.formatCents(row12.getLong("amount"));
                            choices5.add(u12 + "" + u22 + "" + s12);
                        }
                        ApiClient client5 = new ApiClient(act12);
                        act12.showChoiceDialog("", choices5, new ContinuationTask(list26, act12, choices5, client5));
                    }
                    return unit;
                }

                // Undoes the busy state of the transfer dialog after a failure. It becomes
                // cancelable again and its negative button (-2, DialogInterface.BUTTON_NEGATIVE)
                // is enabled, then the error message is shown as a long toast. A null dialog skips
                // both dialog steps.
                case 13: {
                    AlertDialog transferDialog = (AlertDialog) target;
                    LedgerActivity act13 = (LedgerActivity) payload;
                    Throwable error0 = (Throwable) argument;
                    NullChecks.checkParameter("", error0);
                    if (transferDialog != null) {
                        transferDialog.setCancelable(true);
                    }
                    if (transferDialog != null) {
                        View cancelBtn = transferDialog.getButton(-2);
                        if (cancelBtn != null) {
                            cancelBtn.setEnabled(true);
                        }
                    }
                    String errorMessage17 = error0.getMessage();
                    if (errorMessage17 == null) {
                        errorMessage17 = "";
                    }
                    int threshold = LedgerActivity.DEFAULT_VALUE;
                    act13.getClass();
                    Toast.makeText(act13, errorMessage17, 1).show();
                    return unit;
                }

                // The loading dialog, if any, is dismissed before callback1 runs, so the callback
                // starts with it gone.
                case 14: {
                    Dialog loadingDialog = (AlertDialog) target;
                    Function1 callback1 = (Function1) payload;
                    JSONObject userData = (JSONObject) argument;
                    NullChecks.checkParameter("", userData);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    callback1.invoke(userData);
                    return unit;
                }

                // A tap first tries to clear search focus. The knot is forwarded only when
                // clearSearchFocus returns false, so a tap that cleared focus goes no further.
                case 15: {
                    RecordPanel recordPanel15 = (RecordPanel) target;
                    TaggedLambda taggedLambda15 = (TaggedLambda) payload;
                    Knot item15 = (Knot) argument;
                    NullChecks.checkParameter("knot", item15);
                    if (!recordPanel15.clearSearchFocus()) {
                        taggedLambda15.invoke(item15);
                    }
                    return unit;
                }

                // Same rule as kind 15, but the knot goes to a plain Function1.
                case 16: {
                    RecordPanel recordPanel16 = (RecordPanel) target;
                    Function1 knotCallback = (Function1) payload;
                    Knot item16 = (Knot) argument;
                    NullChecks.checkParameter("knot", item16);
                    if (!recordPanel16.clearSearchFocus()) {
                        knotCallback.invoke(item16);
                    }
                    return unit;
                }

                // The controller in holder17 must already be set. The presenter is marked not
                // resumed and its countdown cancelled before the new params are applied. The
                // params are copied by reparsing their JSON text, so later changes to payload17 do
                // not reach the knot form. If there is no form, nothing is applied.
                case 17: {
                    ObjectRef holder17 = (ObjectRef) target;
                    DialogNavigator dialogNavigator17 = (DialogNavigator) payload;
                    JSONObject payload17 = (JSONObject) argument;
                    NullChecks.checkParameter("params", payload17);
                    Object controller17 = holder17.element;
                    if (controller17 == null) {
                        NullChecks.throwUninitialized("controller");
                        throw null;
                    }
                    KnotListPresenter presenter = (KnotListPresenter) controller17;
                    presenter.resumed = false;
                    presenter.cancelCountdown();
                    ActivityContext helper17 = dialogNavigator17.holder;
                    JSONObject copy17 = new JSONObject(payload17.toString());
                    helper17.getClass();
                    KnotFormController ctrl17 = helper17.activity.knotForm;
                    if (ctrl17 != null) {
                        ctrl17.applyParams(copy17);
                    }
                    return unit;
                }

                // A null address removes city, adcode, lng and lat, sets map_visible false and
                // marks the draft saved. An address writes those four fields from name, adcode,
                // lng and lat, sets map_visible true and marks it unsaved. Both paths build a new
                // JSONObject from the metadata text, so the previous metadata object is left
                // untouched. After that, the attachment panel refreshes when both the form screen
                // and the panel exist.
                case 18: {
                    EventDraft draft18 = (EventDraft) target;
                    KnotFormController controller18 = (KnotFormController) payload;
                    JSONObject address18 = (JSONObject) argument;
                    draft18.getClass();
                    if (address18 == null) {
                        JSONObject newMeta18 = new JSONObject(draft18.metadata.toString());
                        Collection remove18 = IndexUtils.listOf(new String[]{"city", "adcode", "lng", "lat"});
                        for (Iterator iterator18 = ((Iterable<String>) remove18).iterator(); iterator18.hasNext();) {
                            newMeta18.remove((String) iterator18.next());
                        }
                        draft18.metadata = newMeta18.put("map_visible", false);
                        draft18.saved = true;
                    } else {
                        draft18.metadata = new JSONObject(draft18.metadata.toString()).put("city", address18.getString("name"))
                                .put("adcode", address18.getString("adcode")).put("lng", address18.getDouble("lng"))
                                .put("lat", address18.getDouble("lat")).put("map_visible", true);
                        draft18.saved = false;
                    }
                    EventEditor eventEditor18 = controller18.formScreen;
                    if (eventEditor18 != null) {
                        DraftEditorView editorView18 = eventEditor18.attachmentPanel;
                        if (editorView18 != null) {
                            editorView18.refreshContent();
                        }
                    }
                    return unit;
                }

                // ready is cleared even when the page is closed. Only an open page runs
                // ThemeSettingTask kind 3 for the theme, and it adds a long toast when the
                // permission result is false.
                case 19: {
                    SettingsPage settingsPage19 = (SettingsPage) target;
                    String theme = (String) payload;
                    boolean granted = (Boolean) argument;
                    settingsPage19.ready = false;
                    if (!settingsPage19.closed) {
                        settingsPage19.runInBackground(new ThemeSettingTask(settingsPage19, theme, 3));
                        if (!granted) {
                            Toast.makeText((MainActivity) settingsPage19.host.activity, "系统未允许通知，可在通知状态中前往设置", 1).show();
                        }
                    }
                    return unit;
                }

                case 20: {
                    CustomizationView customizationView20 = (CustomizationView) target;
                    String group = (String) payload;
                    Integer color = (Integer) argument;
                    // getClass throws NullPointerException for a null color, so the change
                    // callback never receives null.
                    color.getClass();
                    customizationView20.changeCallback.invoke(group, color);
                    return unit;
                }

                // Stores the text as the form's password and shows its length out of 50; for
                // example, 12 characters show 12/50. The branch itself does not limit the length.
                default: {
                    AccountEditView accountEditView21 = (AccountEditView) target;
                    TextView counter = (TextView) payload;
                    String text21 = (String) argument;
                    NullChecks.checkParameter("", text21);
                    AccountForm accountForm21 = accountEditView21.draft;
                    accountForm21.getClass();
                    accountForm21.password = text21;
                    counter.setText(text21.length() + "/50");
                    return unit;
                }
            }
        } catch (Throwable thrown) {
            // The caught Throwable is rethrown as the same object, so callers see its real type
            // rather than a wrapper.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the object is thrown whatever its type. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
