/*
 * Runs one of the event editor's actions, chosen by kind, and each action reads the owning
 * EventEditor's flags and its linked event node. The save path turns the draft into a JSON
 * payload, marks the editor as saving and hands the work to the editor's worker executor together
 * with a kind-4 action. The delete path first asks for confirmation, and the final kind removes
 * the event from storage under the node's lock. Cases 0 and 4 log an event through the bridge
 * before calling the owner's delete or save callback. Every case returns B2.j_2.a.
 */
package app.editor;

import app.account.LinkedNode;
import app.account.OptionListener;
import app.account.AttachmentDraft;

import app.main.ValueSaver;
import app.main.DeferredAction;
import app.main.DispatchTask;
import app.main.MultiActionCallback;

import app.timetable.EventDraft;

import app.picker.PickerUtils;

import app.picker2.CleanupTask;

import app.sync.TimetableRepository;

import app.widget.support.AppHelper;

import app.sysinfo.SessionManager;

import app.hash.CommonUtils;

import app.oaid.OaidHolder;

import app.dialog.DialogClickListener;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Actions of the event editor: 0 reports a deletion, 1 validates and saves the draft,
 * 2 cancels, 3 asks to confirm a deletion, 4 reports a save, others delete the event.
 */
public final class EditorAction implements O2.a_2 {
    /**
     * Picks the branch of c(). It is fixed at construction, so one instance always performs the
     * same action.
     */
    public final int kind;
    public final EventEditor owner;

    public EditorAction(EventEditor owner, int kind) { this.kind = kind; this.owner = owner; }

    @Override public final Object c() {
        try {
        switch (kind) {
            case 0: {
        EventEditor eventEditor = owner;
        ValueSaver valueSaver = eventEditor.bridge;
        LinkedNode linkedNode = eventEditor.event;
        String str = "put(...)";
        JSONObject put = new JSONObject().put("knot_kind", ((EventDraft) linkedNode.owner).kind);
        String label = linkedNode.label;
        // edit_scope is "series" when the node's label is null or empty; otherwise it is the value
        // of the node's selected OptionListener.
        JSONObject put2 = put.put("edit_scope", (label == null || label.length() == 0) ? "series" : ((OptionListener) linkedNode.target).value);
        P2.i_2.e(str, put2);
        valueSaver.invoke("knot_deleted", put2);
        // The knot_deleted entry goes to the bridge before the owner's delete callback runs.
        eventEditor.deleteAction.call();
        return B2.j_2.a; }
            case 1: { final EventEditor eventEditor2 = owner;
        LinkedNode linkedNode2 = eventEditor2.event;
        final EventDraft eventDraft = (EventDraft) linkedNode2.owner;
        // A closed editor, or one with a save in flight, ignores the request, so repeated taps
        // cannot queue a second save.
        if (!eventEditor2.closed && !eventEditor2.saving) {
            // busy mirrors the attachment picker's state through EditorCallback kind 1, so a save
            // is refused while media is still being handled.
            if (eventEditor2.busy) {
                eventEditor2.showAlert("影像或声音仍在处理中", "请等待内容保存完成后再提交事项");
            } else {
                String error = eventDraft.validationError();
                if (error != null) {
                    eventEditor2.showAlert("提示", error);
                } else {
                    String error2 = eventDraft.validationError();
                    if (error2 != null) {
                        throw new IllegalArgumentException(error2);
                    }
                    // The draft's attachments are replaced with the AttachmentDraft's snapshot
                    // right before the payload is built.
                    eventDraft.attachments = ((AttachmentDraft) linkedNode2.state).snapshot();
                    final String str2 = eventDraft.kind;
                    String str3 = eventDraft.content;
                    P2.i_2.f("value", str3);
                    String trimmedContent = AppHelper.trimText(str3);
                    // Split the content into lines on \n or \r\n
                    Pattern pattern = Pattern.compile("\\r?\\n");
                    P2.i_2.e("compile(...)", pattern);
                    P2.i_2.f("input", trimmedContent);
                    X2.j_2.e0(0);
                    Matcher matcher = pattern.matcher(trimmedContent);
                    List<String> lines;
                    // With no line break the whole trimmed text is one line. Otherwise the loop
                    // collects the text between breaks plus the tail after the last one, keeping
                    // empty lines, so "a\n\nb" gives ["a", "", "b"] and "a\r\nb" gives ["a", "b"].
                    if (!matcher.find()) {
                        lines = PickerUtils.toSingletonList(trimmedContent.toString());
                    } else {
                        ArrayList<String> parts = new ArrayList<>(10);
                        int start = 0;
                        do {
                            parts.add(trimmedContent.subSequence(start, matcher.start()).toString());
                            start = matcher.end();
                        } while (matcher.find());
                        parts.add(trimmedContent.subSequence(start, trimmedContent.length()).toString());
                        lines = parts;
                    }
                    String p0 = (String) C2.o_2.p0(lines);
                    // A null result becomes an empty string, so the title is then empty rather
                    // than the call failing.
                    if (p0 == null) {
                        p0 = "";
                    }
                    // The first 100 code points of the first line form the title, the rest goes to the detail
                    int[] array = AppHelper.trimText(p0).codePoints().toArray();
                    P2.i_2.c(array);
                    String str4 = new String(array, 0, Math.min(100, array.length));
                    String str5 = array.length > 100 ? new String(array, 100, array.length - 100) : "";
                    // When str5 is non-empty it is wrapped in a one-element list and combined with
                    // the result built from lines before joining with "\n" and trimming; otherwise
                    // only that result is joined.
                    String trimText = AppHelper.trimText(C2.o_2.s0((str5.length() > 0 ? C2.o_2.w0(PickerUtils.toSingletonList(str5), C2.o_2.l0(lines, 1)) : C2.o_2.l0(lines, 1)), "\n", null, null, null, 62));
                    // A blank detail becomes null here and is then written as "" in the payload.
                    if (trimText.length() <= 0) {
                        trimText = null;
                    }
                    JSONObject put3 = new JSONObject().put("uuid", eventDraft.uuid).put("title", str4).put("detail", trimText != null ? trimText : "").put("type", str2).put("color", eventDraft.color).put("date", eventDraft.date);
                    Iterable<JSONObject> iterable = eventDraft.attachments;
                    // Each attachment is copied through a round trip of its JSON text, so the
                    // payload holds new JSONObject instances, not the ones kept in the draft.
                    ArrayList arrayList = new ArrayList(C2.q_2.e0(iterable));
                    for (JSONObject jSONObject : iterable) {
                        arrayList.add(new JSONObject(jSONObject.toString()));
                    }
                    JSONObject put4 = put3.put("attachments", new JSONArray(arrayList));
                    if (P2.i_2.b(str2, "todo")) {
                        put4.put("start_time", eventDraft.startTime).put("end_time", eventDraft.endTime);
                        JSONObject put5 = new JSONObject().put("type", eventDraft.repeatMode);
                        // Keys are added only when they leave the defaults. A weekly rule every 2
                        // weeks with priority 1 becomes {type: weekly, interval: 2, weekStart: 1,
                        // days: [...]}, while a single event gets just {type: single}.
                        if (!P2.i_2.b(eventDraft.repeatMode, "single") && eventDraft.repeatInterval != 1) {
                            put5.put("interval", eventDraft.repeatInterval);
                        }
                        if (P2.i_2.b(eventDraft.repeatMode, "weekly") && eventDraft.repeatInterval > 1 && eventDraft.priority != null) {
                            put5.put("weekStart", eventDraft.priority);
                        }
                        if (P2.i_2.b(eventDraft.repeatMode, "weekly")) {
                            put5.put("days", new JSONArray(eventDraft.recDays));
                        }
                        // A repeating rule takes its end from the draft's timezone field and omits
                        // "until" when that field is empty.
                        if (!P2.i_2.b(eventDraft.repeatMode, "single") && eventDraft.timezone.length() > 0) {
                            put5.put("until", eventDraft.timezone);
                        }
                        put4.put("recurrence_rule", put5);
                    }
                    // A countdown keeps its start time only when one was set.
                    if (P2.i_2.b(str2, "countdown") && eventDraft.startTime.length() > 0) {
                        put4.put("start_time", eventDraft.startTime);
                    }
                    // Notes store the trimmed title as location, and under extra a fresh copy of
                    // the metadata object parsed from its text.
                    if (P2.i_2.b(str2, "note")) {
                        JSONObject put6 = put4.put("location", AppHelper.trimText(eventDraft.title));
                        String jSONObject2 = eventDraft.metadata.toString();
                        put6.put("extra", new JSONObject(jSONObject2));
                    }
                    P2.i_2.c(put4);
                    if (eventDraft.saved) {
                        put4.put("_nativeClearPlace", true);
                    }
                    // The payload goes to a kind-12 DeferredAction bound to this editor. The
                    // kind-4 action built next, which logs knot_saved and calls saveAction, is
                    // passed to DispatchTask alongside it with the failure message.
                    DeferredAction saveTask = new DeferredAction(eventEditor2, 12, put4);
                    EditorAction onSaved = new EditorAction(eventEditor2, 4);
                    // saving is set before the task is queued, so cases 1, 2 and 3 ignore input
                    // from here on. The panel, when present, is told through setSaving.
                    eventEditor2.saving = true;
                    DraftEditorView draftEditorView = eventEditor2.attachmentPanel;
                    if (draftEditorView != null) {
                        draftEditorView.setSaving(true);
                    }
                    eventEditor2.worker.execute(new DispatchTask(saveTask, eventEditor2, onSaved, "保存失败", 9));
                }
            }
        }
        return B2.j_2.a; }
            case 2: { EventEditor eventEditor3 = owner;
        // Cancel is ignored while a save is in flight.
        if (!eventEditor3.saving) {
            eventEditor3.cancelAction.call();
        }
        return B2.j_2.a; }
            case 3: { final EventEditor eventEditor4 = owner;
        if (!eventEditor4.closed && !eventEditor4.saving) {
            Activity activity = eventEditor4.activity;
            // This default message is kept when the selected option has ordinal 2. Ordinals 0 and
            // 1 swap in their own text, and any other ordinal throws.
            String str7 = "\u5220\u9664\u540e\u4e0d\u53ef\u6062\u590d\uff0c\u786e\u8ba4\u5220\u9664\uff1f";
            switch (((OptionListener) eventEditor4.event.target).ordinal()) {
                case 0:
                    str7 = "\u4ec5\u5220\u9664\u8fd9\u4e00\u6b21\uff0c\u5176\u4ed6\u91cd\u590d\u4e8b\u9879\u4e0d\u53d7\u5f71\u54cd\u3002";
                    break;
                case 1:
                    str7 = "\u5c06\u5220\u9664\u672c\u6b21\u53ca\u4e4b\u540e\u7684\u6240\u6709 occurrence\uff0c\u5386\u53f2\u8bb0\u5f55\u4fdd\u7559\u3002";
                    break;
                case 2:
                    break;
                default:
                    throw new B2.b_2(0);
            }
            // The negative button has no listener, so it only closes the dialog. The positive one
            // gets a kind-5 DialogClickListener bound to the editor.
            new AlertDialog.Builder(activity).setTitle("删除事项").setMessage(str7).setNegativeButton("取消", null).setPositiveButton("删除", new DialogClickListener(5, eventEditor4)).show();
        }
        return B2.j_2.a; }
            case 4: {
        EventEditor eventEditor5 = owner;
        ValueSaver valueSaver2 = eventEditor5.bridge;
        LinkedNode linkedNode3 = eventEditor5.event;
        // operation_name follows the editor's allDay flag: true reports "update" and false reports
        // "create".
        JSONObject put7 = new JSONObject().put("knot_kind", ((EventDraft) linkedNode3.owner).kind).put("operation_name", eventEditor5.allDay ? "update" : "create");
        String label2 = linkedNode3.label;
        // has_place is true when CommonUtils.requireJsonStringLength returns more than zero for
        // either the metadata's adcode or its city.
        JSONObject put8 = put7.put("edit_scope", (label2 == null || label2.length() == 0) ? "series" : ((OptionListener) linkedNode3.target).value).put("has_place", CommonUtils.requireJsonStringLength(((EventDraft) linkedNode3.owner).metadata, "adcode", "optString(...)") > 0 || CommonUtils.requireJsonStringLength(((EventDraft) linkedNode3.owner).metadata, "city", "optString(...)") > 0);
        P2.i_2.e("put(...)", put8);
        valueSaver2.invoke("knot_saved", put8);
        eventEditor5.saveAction.call();
        return B2.j_2.a; }
            default: {
        LinkedNode linkedNode4 = owner.event;
        // The node's monitor serialises deletions of the same node. dirty is set at the end of a
        // deletion, so a second run throws instead of deleting twice. When enabled is false
        // nothing is deleted and dirty stays unset.
        synchronized (linkedNode4) {
            if (linkedNode4.dirty) {
                throw new IllegalStateException("事项表单已关闭");
            }
            if (linkedNode4.enabled) {
                String str8 = linkedNode4.label;
                // There are three paths. A non-empty label with target THIS removes just that
                // occurrence; a non-empty label with FUTURE calls deleteFollowing; anything else,
                // an empty label or another target, deletes the whole event and its attachments.
                if (str8 == null || str8.length() == 0 || (OptionListener) linkedNode4.target != OptionListener.THIS) {
                    String str9 = linkedNode4.label;
                    if (str9 == null || str9.length() == 0 || (OptionListener) linkedNode4.target != OptionListener.FUTURE) {
                        OaidHolder knotManager = (OaidHolder) linkedNode4.payload;
                        String str10 = ((EventDraft) linkedNode4.owner).uuid;
                        P2.i_2.f("uuid", str10);
                        ((TimetableRepository) knotManager.repository).deleteKnot(str10);
                        ((CleanupTask) knotManager.refreshTask).run();
                        // After the repository delete the refresh task runs, and then each current
                        // attachment is handed to the session manager's deleteAttachment.
                        AttachmentDraft attachmentDraft = (AttachmentDraft) linkedNode4.state;
                        // The attachment draft stays locked while its list is walked, and
                        // ensureOpen runs before any item is read.
                        synchronized (attachmentDraft) {
                            attachmentDraft.ensureOpen();
                            ArrayList arrayList2 = attachmentDraft.currentItems;
                            SessionManager sessionManager = attachmentDraft.manager;
                            int size = arrayList2.size();
                            int index = 0;
                            while (index < size) {
                                Object item = arrayList2.get(index);
                                index++;
                                sessionManager.deleteAttachment((JSONObject) item);
                            }
                        }
                    } else {
                        ((OaidHolder) linkedNode4.payload).deleteFollowing(((EventDraft) linkedNode4.owner).uuid, linkedNode4.label);
                    }
                } else {
                    OaidHolder knotManager2 = (OaidHolder) linkedNode4.payload;
                    String str11 = ((EventDraft) linkedNode4.owner).uuid;
                    String occurrenceKey = linkedNode4.label;
                    P2.i_2.f("seriesUuid", str11);
                    P2.i_2.f("occurrenceKey", occurrenceKey);
                    TimetableRepository timetableRepository = (TimetableRepository) knotManager2.repository;
                    // The repository gets the series uuid and the message for a missing series,
                    // while the kind-4 MultiActionCallback carries the occurrence key.
                    timetableRepository.withKnot(str11, "重复事项不存在", new MultiActionCallback(knotManager2, 4, occurrenceKey));
                    ((CleanupTask) knotManager2.refreshTask).run();
                }
                linkedNode4.dirty = true;
            }
        }
        return B2.j_2.a; }
        }
        } catch (Throwable thrown) {
            // Wrapping the switch lets checked exceptions from JSONObject.put reach the caller
            // through c(), which declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
