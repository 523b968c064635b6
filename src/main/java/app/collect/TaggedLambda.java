/*
 * Implements many unrelated one-argument callbacks in one class, choosing the behaviour by the
 * integer tag given at construction. Each tag casts the captured object and the argument to the
 * types that tag expects. The tags cover string forms of self-containing collections and maps,
 * building records from regex matches, audio ducking, building sync outbox entries from database
 * rows, running SQL statements, auth token handling, fetching a timetable share over HTTPS, and
 * forwarding UI events to controllers and executors. A tag paired with the wrong captured type
 * fails with ClassCastException. Any throwable raised inside leaves invoke unwrapped.
 */
package app.collect;

import adb.AppInfo;
import app.account.AttachmentImportInput;
import app.account.AuthSession;
import app.account.ProfileNormalizer;
import app.account2.AccountController;
import app.account2.KnotFormController;
import app.account2.SettingsPage;
import app.account2.ThemeSettingTask;
import app.audio.AudioPipeline;
import app.audio.AvailabilityState;
import app.bridera.tasks.CarVideoManager;
import kotlin.Result.Failure;
import app.core.Result;
import kotlin.Unit;
import app.drawer.EventDetailView;
import app.drawer.PopupPanel;
import app.function.Callback;
import app.glance.support.WidgetUtils;
import app.knots.KnotListPresenter;
import app.knots.CarPanelController;
import app.knots.ResultPost;
import app.login.LoginController;
import app.main.ActionTask;
import app.main.HomeNavigator;
import app.main.MultiActionCallback;
import app.picker.PickerUtils;
import app.picker2.TempFileSet;
import kotlin.sequences.SequencesKt;
import app.state2.ThemeDraft;
import app.store.DiskCache;
import app.sync.KnotDatabase;
import app.sync.SqlStatement;
import app.sync.TimetableRepository;
import app.text.MatchGroups;
import app.text.MatchResultOption;
import app.text.StringSplitter;
import app.timetable.EntryRoute;
import app.timetable.Knot;
import app.timetable.KnotAttachment;
import app.timetable.OccurrenceException;
import app.timetable.WeekCard;
import app.util.DateHolder;
import app.util.Intrinsics;
import app.voice.RecordingController;
import app.voice.SwitchAction;
import app.voice.VoiceTask;
import app.widget.WidgetSettingsScreen;
import cn.elrotro.tie.MainActivity;

import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class TaggedLambda implements Callback {

    /**
     * Selects the branch in invoke; tags 0 to 17 each have a case, and every other value takes the
     * default branch.
     */
    public final int tag;

    /**
     * Context for the chosen tag, with a type that differs per tag: for example a collection for
     * 0, a list of SqlStatement for 5, and a Callback that produces connections for 8.
     */
    public final Object captured;

    public TaggedLambda(int tag, Object captured) {
        this.tag = tag;
        this.captured = captured;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.tag) {
                case 0:
                    // The identity comparison swaps the collection itself for a placeholder, so a
                    // collection that contains itself does not recurse forever when it is turned
                    // into a string.
                    if (obj == ((kotlin.collections.AbstractCollection) this.captured)) {
                        return "(this Collection)";
                    }
                    return String.valueOf(obj);
                case 1:
                    Map.Entry entry = (Map.Entry) obj;
                    Intrinsics.checkParameter("", entry);
                    StringBuilder sb = new StringBuilder();
                    kotlin.collections.AbstractMap thisMap = (kotlin.collections.AbstractMap) this.captured;
                    Object key = entry.getKey();
                    // Keys and values are compared by identity with the enclosing map, as in tag
                    // 0, so a map that holds itself prints a placeholder instead of recursing.
                    if (key == thisMap) {
                        key = "(this Map)";
                    }
                    sb.append(key);
                    sb.append('=');
                    Object value = entry.getValue();
                    if (value == thisMap) {
                        value = "(this Map)";
                    }
                    sb.append(value);
                    return sb.toString();
                case 2:
                    LinkedHashMap linkedHashMap = (LinkedHashMap) this.captured;
                    MatchResultOption matchResultOption = (MatchResultOption) obj;
                    Intrinsics.checkParameter("", matchResultOption);
                    // Group 2 gives both the first constructor argument and the lookup key into
                    // the captured map, and group 1 is trimmed; a key missing from the map passes
                    // a null Integer.
                    return new AppInfo((String) ((MatchGroups) matchResultOption.getGroupValues()).get(2), StringSplitter.trim((String) ((MatchGroups) matchResultOption.getGroupValues()).get(1)).toString(), (Integer) linkedHashMap.get(((MatchGroups) matchResultOption.getGroupValues()).get(2)));
                case 3:
                    CarVideoManager carVideoManager = (CarVideoManager) this.captured;
                    AvailabilityState availabilityState = (AvailabilityState) obj;
                    Intrinsics.checkParameter("state", availabilityState);
                    AudioPipeline audioPipeline = carVideoManager.renderer;
                    if (audioPipeline != null) {
                        // Only DUCKED lowers the volume, to 0.2; every other state restores 1.0.
                        boolean ducked = availabilityState == AvailabilityState.DUCKED;
                        // The stored volume and the value pushed to the track are both updated
                        // while the pipeline's lock is held.
                        synchronized (audioPipeline.lock) {
                            audioPipeline.volume = ducked ? 0.2f : 1.0f;
                            try {
                                AudioTrack audioTrack = audioPipeline.track;
                                if (audioTrack != null) {
                                    // When the pipeline state is not audible, the track gets 0
                                    // while the stored volume keeps the computed level.
                                    audioTrack.setVolume(audioPipeline.state.audible ? audioPipeline.volume : 0.0f);
                                }
                            } catch (Throwable error) {
                                // A Throwable from setVolume is passed to wrapFailure, and the
                                // lock is released when the synchronized block exits either way.
                                PickerUtils.wrapFailure(error);
                            }
                        }
                    }
                    AudioPipeline audioPipeline2 = carVideoManager.renderer;
                    if (audioPipeline2 != null) {
                        // Playback is enabled only when the new state is available and focus mode
                        // is inactive; for example, an available state with focus active disables
                        // it.
                        audioPipeline2.setEnabled(availabilityState.available && !carVideoManager.focusMode.active);
                    }
                    // This runs even when the renderer is null, because it sits outside both null
                    // checks.
                    carVideoManager.notifyStateChanged();
                    return Unit.INSTANCE;
                case 4:
                    TimetableRepository timetableRepository = (TimetableRepository) this.captured;
                    KnotDatabase knotDatabase = (KnotDatabase) obj;
                    Intrinsics.checkParameter("", knotDatabase);
                    // Builds outbox entries in three passes (knots, then occurrence exceptions,
                    // then attachments), which places each knot's entry before the entries of its
                    // exceptions and attachments.
                    ArrayList arrayList = new ArrayList();
                    // The same empty list is the argument list for all three parameterless
                    // queries.
                    EmptyList emptyList = EmptyList.INSTANCE;
                    ListIterator knotRows = knotDatabase.query("SELECT * FROM tb_knot WHERE deleted_at IS NULL", emptyList).listIterator(0);
                    while (knotRows.hasNext()) {
                        Knot storedKnot = new DiskCache((Map) knotRows.next()).toKnot();
                        TimetableRepository.addInsertOutbox(arrayList, timetableRepository, "knot", storedKnot.uuid, WidgetUtils.itemToJson(storedKnot));
                    }
                    // An exception or attachment is included only when both it and its parent knot
                    // have a null deleted_at, matching the knot filter above.
                    ListIterator exceptionRows = knotDatabase.query("SELECT e.* FROM tb_occurrence_exception e JOIN tb_knot k ON k.uuid=e.series_uuid WHERE k.deleted_at IS NULL AND e.deleted_at IS NULL", emptyList).listIterator(0);
                    while (exceptionRows.hasNext()) {
                        OccurrenceException occurrenceException = new DiskCache((Map) exceptionRows.next()).toOccurrenceException();
                        TimetableRepository.addInsertOutbox(arrayList, timetableRepository, "occurrence_exception", occurrenceException.uuid, WidgetUtils.occurrenceToJson(occurrenceException));
                    }
                    ListIterator attachmentRows = knotDatabase.query("SELECT a.* FROM tb_attachment a JOIN tb_knot k ON k.uuid=a.knot_uuid WHERE k.deleted_at IS NULL AND a.deleted_at IS NULL", emptyList).listIterator(0);
                    while (attachmentRows.hasNext()) {
                        KnotAttachment attachment = new DiskCache((Map) attachmentRows.next()).toAttachment();
                        TimetableRepository.addInsertOutbox(arrayList, timetableRepository, "attachment", attachment.uuid, WidgetUtils.attachmentToJson(attachment));
                    }
                    return arrayList;
                case 5:
                    KnotDatabase knotDatabase2 = (KnotDatabase) obj;
                    Intrinsics.checkParameter("$this$transaction", knotDatabase2);
                    // Statements run one at a time in list order; if one throws, the rest are
                    // skipped and the exception leaves invoke unwrapped.
                    Iterator statements = ((List) this.captured).iterator();
                    while (statements.hasNext()) {
                        SqlStatement sqlStatement = (SqlStatement) statements.next();
                        knotDatabase2.executeUpdate(sqlStatement.sql, sqlStatement.args);
                    }
                    return Unit.INSTANCE;
                case 6:
                    // Ignores the argument and always returns the captured object.
                    return (JSONObject) this.captured;
                case 7:
                    DateHolder dateHolder = (DateHolder) this.captured;
                    String token = (String) obj;
                    Intrinsics.checkParameter("token", token);
                    AuthSession authSession = (AuthSession) dateHolder.value;
                    // With no AuthSession set, throwUninitialized is called and the branch ends in
                    // a throw, so the code below always has a session.
                    if (authSession == null) {
                        Intrinsics.throwUninitialized("accounts");
                        throw null;
                    }
                    // State is cleared only for a non-empty token that differs from the pending
                    // one, and only when resetIfCurrent on the default profile returns true;
                    // because of the && order, resetIfCurrent is never called for an empty or
                    // pending token.
                    if (token.length() > 0 && !token.equals(authSession.pendingToken) && authSession.tokenStore.resetIfCurrent(ProfileNormalizer.defaultProfile(), token)) {
                        authSession.clearState();
                    }
                    return Unit.INSTANCE;
                case 8:
                    Callback callback = (Callback) this.captured;
                    String raw = (String) obj;
                    Intrinsics.checkParameter("raw", raw);
                    // Surrounding whitespace is trimmed before any matching, so a pasted code with
                    // a trailing newline goes through the same checks.
                    String input = StringSplitter.trim(raw).toString();
                    Pattern pattern = Pattern.compile("");
                    Intrinsics.checkExpression("compile(...)", pattern);
                    Intrinsics.checkParameter("input", input);
                    String shareCode = input;
                    // accepts either a bare code or a share page link carrying it in the "code" query parameter
                    resolved:
                    if (!pattern.matcher(input).matches()) {
                        try {
                            // Any parse or decode exception in this block is swallowed and leads
                            // to the same IllegalStateException as a link that fails the checks.
                            URI uri = new URI(input);
                            // A link is accepted only over https to the expected host, with no
                            // port or port 443, no user info and exactly the share page path; for
                            // example, port 8443 or an http scheme is rejected.
                            if (Intrinsics.areEqual(uri.getScheme(), "https") && Intrinsics.areEqual(uri.getHost(), "timetable.provider.example") && Lists.listOf(new Integer[]{-1, 443}).contains(Integer.valueOf(uri.getPort())) && uri.getUserInfo() == null && Intrinsics.areEqual(uri.getPath(), "/share.html")) {
                                String rawQuery = uri.getRawQuery();
                                // The raw query is split into pairs and each pair into parts; a
                                // missing query becomes an empty string, so splitting still runs.
                                Iterable pairs = StringSplitter.split(rawQuery == null ? "" : rawQuery, new char[0], 0, 6);
                                ArrayList arrayList2 = new ArrayList(CollectionUtils.collectionSizeOrDefault(pairs));
                                Iterator pairIterator = pairs.iterator();
                                while (pairIterator.hasNext()) {
                                    arrayList2.add(StringSplitter.split((String) pairIterator.next(), new char[0], 2, 2));
                                }
                                Iterator keyValueIterator = arrayList2.iterator();
                                Object match;
                                while (true) {
                                    if (!keyValueIterator.hasNext()) {
                                        match = null;
                                        break;
                                    }
                                    match = keyValueIterator.next();
                                    // Only the key is URL-decoded for this comparison; the first
                                    // pair whose decoded key is code wins, and later code pairs
                                    // are ignored.
                                    if (Intrinsics.areEqual(URLDecoder.decode((String) ((List) match).get(0), "UTF-8"), "code")) {
                                        break;
                                    }
                                }
                                List list = (List) match;
                                String encoded;
                                // A code pair without a value part yields null, which becomes an
                                // empty string and must then pass the same pattern as a bare code.
                                if (list != null && (encoded = (String) CollectionsKt.getOrNull(1, list)) != null) {
                                    shareCode = URLDecoder.decode(encoded, "UTF-8");
                                } else {
                                    shareCode = null;
                                }
                                if (shareCode == null) {
                                    shareCode = "";
                                }
                                // The decoded value must pass the same pattern as a bare input
                                // before it is used.
                                if (pattern.matcher(shareCode).matches()) {
                                    break resolved;
                                }
                            }
                        } catch (Exception unused) {
                        }
                        throw new IllegalStateException("");
                    }
                    // The captured callback turns the URL into an HttpURLConnection; the share
                    // code is joined directly onto the endpoint path.
                    HttpURLConnection httpURLConnection = (HttpURLConnection) callback.invoke(new URL("https://timetable.provider.example/v3/shares/".concat(shareCode)));
                    // Connect and read timeouts of 25000 ms each limit how long a stalled server
                    // can block this call.
                    httpURLConnection.setConnectTimeout(25000);
                    httpURLConnection.setReadTimeout(25000);
                    // Redirects are not followed, so a 3xx response is read through the error
                    // stream and ends in one of the exceptions below, never in a returned object.
                    httpURLConnection.setInstanceFollowRedirects(false);
                    httpURLConnection.setRequestProperty("Accept", "application/json");
                    httpURLConnection.setRequestProperty("Cookie", "");
                    try {
                        int responseCode = httpURLConnection.getResponseCode();
                        // 404 and 410 throw before any body is read, and any code of 500 or above
                        // throws its own IllegalStateException.
                        if (responseCode == 404 || responseCode == 410) {
                            throw new IllegalStateException("分享不存在或已过期，请重新分享");
                        }
                        if (responseCode >= 500) {
                            throw new IllegalStateException("课表服务暂时不可用，请稍后重试");
                        }
                        // Success codes read the normal stream and other codes the error stream;
                        // if that stream is null, the body stays empty and JSON parsing fails.
                        InputStream errorStream = (200 <= responseCode && responseCode < 300) ? httpURLConnection.getInputStream() : httpURLConnection.getErrorStream();
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        if (errorStream != null) {
                            try {
                                // Reads in 8192-byte chunks; under the cap below, 1024 full chunks
                                // reach exactly 8388608 bytes and are accepted, while one more
                                // byte exceeds the cap and throws.
                                byte[] buffer = new byte[8192];
                                while (true) {
                                    int read = errorStream.read(buffer);
                                    if (read < 0) {
                                        break;
                                    }
                                    // caps the response body at 8 MiB
                                    if (byteArrayOutputStream.size() + read > 8388608) {
                                        throw new IllegalArgumentException("课表分享过大");
                                    }
                                    byteArrayOutputStream.write(buffer, 0, read);
                                }
                            } catch (Throwable readError) {
                                // On a read failure, the stream and the original failure are
                                // passed to closeSuppressed, and then the original failure is
                                // rethrown.
                                try {
                                    throw readError;
                                } catch (Throwable rethrown) {
                                    PickerUtils.closeSuppressed(errorStream, readError);
                                    throw rethrown;
                                }
                            }
                            // The stream is closed here only on the normal path; the failure path
                            // closes it in the handler above.
                            errorStream.close();
                        }
                        JSONObject response;
                        try {
                            // The body is decoded as UTF-8, and text that is not a JSON object
                            // becomes an IllegalStateException.
                            response = new JSONObject(byteArrayOutputStream.toString("UTF-8"));
                        } catch (Exception unused2) {
                            throw new IllegalStateException("");
                        }
                        // Accepts only a 2xx response whose top-level keys are exactly code,
                        // message and data, with message a string; any extra or missing key fails
                        // the set equality.
                        if (200 <= responseCode && responseCode < 300 && SequencesKt.toSet(SequencesKt.asSequence(response.keys())).equals(Lists.setOf(new String[]{"code", "message", "data"})) && (response.opt("message") instanceof String)) {
                            Object codeObject = response.opt("code");
                            Number number = codeObject instanceof Number ? (Number) codeObject : null;
                            // code is compared as a double, so both 1 and 1.0 pass, while a string
                            // "1" is not a Number and fails.
                            if (Intrinsics.areEqualDouble(number != null ? Double.valueOf(number.doubleValue()) : null, 1.0d)) {
                                JSONObject data = response.optJSONObject("data");
                                if (data != null) {
                                    return data;
                                }
                                // data must be a JSON object; a missing key or another type, such
                                // as an array, throws IllegalStateException.
                                throw new IllegalStateException("课表分享结构无效");
                            }
                        }
                        // Every other response ends here, including a 2xx whose code is not 1.
                        throw new IllegalArgumentException("");
                    } finally {
                        // Disconnect runs on every path, both when data is returned and when any
                        // exception is thrown.
                        httpURLConnection.disconnect();
                    }
                case 9:
                    LoginController loginController = (LoginController) this.captured;
                    // The argument is only null-checked; the text is not used.
                    Intrinsics.checkParameter("", (String) obj);
                    loginController.hideKeyboard();
                    return Unit.INSTANCE;
                case 10:
                    EventDetailView eventDetailView = (EventDetailView) this.captured;
                    Integer integer = (Integer) obj;
                    // getClass() throws NullPointerException for a null argument before anything
                    // else runs.
                    integer.getClass();
                    // Actions are dropped while the view is saving.
                    if (!eventDetailView.saving) {
                        eventDetailView.onAction.accept(integer);
                    }
                    return Unit.INSTANCE;
                case 11:
                    PopupPanel popupPanel = (PopupPanel) this.captured;
                    EntryRoute entryRoute = (EntryRoute) obj;
                    Intrinsics.checkParameter("route", entryRoute);
                    // The panel is dismissed before the route is passed on to navigation.
                    popupPanel.dismissPanel();
                    popupPanel.navigation.accept(entryRoute);
                    return Unit.INSTANCE;
                case 12:
                    KnotListPresenter knotListPresenter = (KnotListPresenter) this.captured;
                    Knot knot = (Knot) obj;
                    Intrinsics.checkParameter("knot", knot);
                    MultiActionCallback multiActionCallback = knotListPresenter.loader;
                    JSONObject payload = new JSONObject().put("uuid", knot.uuid);
                    // Only NOTE mode adds a type field; other modes send a payload holding just
                    // the uuid.
                    if (knotListPresenter.mode == CarPanelController.NOTE) {
                        payload.put("type", "note");
                    }
                    Intrinsics.checkExpression("apply(...)", payload);
                    multiActionCallback.accept(payload);
                    return Unit.INSTANCE;
                case 13:
                    AccountController accountController = (AccountController) this.captured;
                    String name = (String) obj;
                    Intrinsics.checkParameter("name", name);
                    HomeNavigator homeNavigator = accountController.host;
                    // The new route carries an empty JSON object and the given name.
                    EntryRoute newRoute = new EntryRoute(new JSONObject(), name);
                    int count = MainActivity.instanceCount;
                    homeNavigator.activity.navigate(newRoute);
                    return Unit.INSTANCE;
                case 14:
                    KnotFormController knotFormController = (KnotFormController) this.captured;
                    int selection = ((Integer) obj).intValue();
                    WeekCard weekCard = knotFormController.currentCard;
                    // Runs only with a current card, while not closed and not already opened;
                    // setting detailsOpened first turns later selections into no-ops until
                    // something clears the flag.
                    if (weekCard != null && !knotFormController.closed && !knotFormController.detailsOpened) {
                        knotFormController.detailsOpened = true;
                        EventDetailView eventDetailView2 = knotFormController.cardView;
                        if (eventDetailView2 != null) {
                            eventDetailView2.setSaving(true);
                        }
                        // The generation is read now and handed to the task together with the card
                        // and the selection.
                        int generation = knotFormController.generation;
                        knotFormController.dataWorker.execute(new ResultPost(knotFormController, weekCard, selection, generation));
                    }
                    return Unit.INSTANCE;
                case 15:
                    SettingsPage settingsPage = (SettingsPage) this.captured;
                    String newValue = (String) obj;
                    Intrinsics.checkParameter("value", newValue);
                    // The new value is passed to runInBackground inside a ThemeSettingTask instead
                    // of being applied on this thread.
                    settingsPage.runInBackground(new ThemeSettingTask(settingsPage, newValue, 0));
                    return Unit.INSTANCE;
                case 16:
                    RecordingController recordingController = (RecordingController) this.captured;
                    boolean granted = ((Boolean) obj).booleanValue();
                    // There are three outcomes: an inactive controller clears both flags; a grant
                    // queues a VoiceTask only when active is set and otherwise clears just paused;
                    // a denial clears both flags and shows a dialog.
                    if (!recordingController.isActive()) {
                        recordingController.paused = false;
                        recordingController.active = false;
                    } else if (granted) {
                        if (recordingController.active) {
                            recordingController.audioWorker.execute(new VoiceTask(recordingController, 4));
                        } else {
                            recordingController.paused = false;
                        }
                    } else {
                        recordingController.paused = false;
                        recordingController.active = false;
                        RecordingController.showDialogDefault(recordingController, "需要麦克风权限", "请在系统设置中允许结绳记使用麦克风。", null, 28);
                    }
                    return Unit.INSTANCE;
                case 17:
                    WidgetSettingsScreen widgetSettingsScreen = (WidgetSettingsScreen) this.captured;
                    Result result = (Result) obj;
                    boolean closed = widgetSettingsScreen.closed;
                    ThemeDraft themeDraft = widgetSettingsScreen.state;
                    if (closed) {
                        // Once the screen is closed, a successful result's files are closed and
                        // nothing else happens; a failure is dropped.
                        TempFileSet tempFileSet = (TempFileSet) (result.value instanceof Failure ? null : result.value);
                        if (tempFileSet != null) {
                            tempFileSet.close();
                        }
                    } else {
                        Object outcome = result.value;
                        Throwable failure = Result.exceptionOrNull(outcome);
                        if (failure == null) {
                            TempFileSet tempFileSet2 = (TempFileSet) outcome;
                            String path = null;
                            if (tempFileSet2 != null) {
                                // Only the first item's uri is used; an empty set, a null uri or
                                // an empty uri all go to the else branch.
                                AttachmentImportInput firstInput = (AttachmentImportInput) CollectionsKt.firstOrNull(tempFileSet2.items);
                                if (firstInput != null) {
                                    path = firstInput.uri;
                                }
                            }
                            if (path != null && path.length() != 0) {
                                // The file set goes to the task together with the path and is not
                                // closed on this path.
                                widgetSettingsScreen.executor.execute(new ActionTask(widgetSettingsScreen, tempFileSet2, path, 23));
                            } else {
                                if (tempFileSet2 != null) {
                                    tempFileSet2.close();
                                }
                                // busy is cleared and the screen re-rendered on each path that
                                // does not dispatch a task.
                                themeDraft.busy = false;
                                widgetSettingsScreen.render();
                            }
                        } else {
                            themeDraft.busy = false;
                            String message = failure.getMessage();
                            if (message == null) {
                                message = "";
                            }
                            widgetSettingsScreen.showAlert("", message);
                            widgetSettingsScreen.render();
                        }
                    }
                    return Unit.INSTANCE;
                // Any other tag casts the argument to Boolean, which fails on null or another
                // type, ignores its value and refreshes the captured SwitchAction.
                default:
                    ((Boolean) obj).getClass();
                    ((SwitchAction) this.captured).refresh();
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // Every throwable from any case reaches the caller unchanged and unwrapped, including
            // checked ones such as an IOException from the connection.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, this cast is not checked at run time, so the original throwable is
        // thrown as it is; the RuntimeException return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
