/*
 * A Callback whose invoke does one of three jobs, chosen by kind. Kind 0 applies edits to a
 * recurring series from one occurrence onward: under the repository lock it either saves the
 * edited knot directly or splits the stored series into a shortened old knot and a new knot, moves
 * later occurrence exceptions across, and writes rows and change records in one transaction. Kind
 * 1 records an edit to one occurrence as a modified OccurrenceException holding only the changed
 * fields. Other kinds apply a picker selection to date fields. Checked exceptions escape unchecked
 * through rethrowUnchecked.
 */
package app.account;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONObject;

import app.collect.CollectionUtils;
import app.collect.EmptyList;
import app.collect.IndexUtils;
import app.collect.CollectionsKt;
import app.collect.ListUtils;
import app.collect.ListOps;
import app.collect.Lists;
import app.collect.TaggedLambda;
import kotlin.Unit;
import app.function.Callback;
import app.function.Clock;
import app.glance.support.WidgetUtils;
import app.main.TaskFunction;
import app.picker.PickerUtils;
import app.oaid.OaidHolder;
import app.sync.KnotDatabase;
import app.sync.SqlStatement;
import app.sync.TimetableRepository;
import app.text.StringSplitter;
import app.timetable.DateUtils;
import app.timetable.Knot;
import app.timetable.KnotAttachment;
import app.timetable.OccurrenceException;
import app.timetable.RecurrenceRule;
import app.util.DateField;
import app.util.DateHolder;
import util.NullChecks;

public final class SeriesEditTask implements Callback {
    /**
     * Selects the branch in invoke: 0 and 1 are the series-edit branches, and any other value goes
     * to the picker branch, which reads every field as a different type.
     */
    public final int kind;
    public final Object context;
    public final Object ids;
    public final Object json;
    public final Serializable occurrenceKey;
    public final Serializable seriesUuid;

    /**
     * The argument order differs from the field order: the second argument becomes json, the third
     * becomes ids, and the fourth becomes seriesUuid.
     */
    public SeriesEditTask(Object obj, Object obj2, Object obj3, Serializable serializable, Serializable serializable2, int i) {
        this.kind = i;
        this.context = obj;
        this.json = obj2;
        this.ids = obj3;
        this.seriesUuid = serializable;
        this.occurrenceKey = serializable2;
    }

    @Override
    public final Object invoke(Object seriesKnot) {
        try {
            switch (this.kind) {
                case 0: {
                    OaidHolder oaidHolder = (OaidHolder) this.context;
                    JSONObject jSONObject = (JSONObject) this.json;
                    Set<String> set = (Set) this.ids;
                    String seriesUuid = (String) this.seriesUuid;
                    String occurrenceKey = (String) this.occurrenceKey;
                    Knot knot = (Knot) seriesKnot;
                    NullChecks.checkParameter("series", knot);
                    // One generated id serves as the edited knot's uuid and is also passed to
                    // every copied attachment below.
                    String str = (String) ((Callback) oaidHolder.idGenerator).invoke("knot");
                    // org.json put returns the same object, so jSONObject itself now carries the
                    // new uuid when applyEdits reads it.
                    JSONObject withUuid = jSONObject.put("uuid", str);
                    NullChecks.checkExpression("put(...)", withUuid);
                    Knot editedKnot = oaidHolder.applyEdits(withUuid, knot, set);
                    Iterable list = editedKnot.attachments;
                    ArrayList attachments;
                    // A knot without attachments keeps null here instead of an empty list; the
                    // later loop over copy3's attachments handles null as empty.
                    if (list != null) {
                        attachments = new ArrayList(CollectionUtils.collectionSizeOrDefault(list));
                        for (KnotAttachment attachment : (Iterable<KnotAttachment>) list) {
                            // Each attachment gets its own freshly generated id, so inserting
                            // these copies cannot clash with the original attachment rows.
                            attachments.add(KnotAttachment.copy(attachment, (String) ((Callback) oaidHolder.idGenerator).invoke("attachment"), str, null, 4194300));
                        }
                    } else {
                        attachments = null;
                    }
                    TimetableRepository timetableRepository = (TimetableRepository) oaidHolder.repository;
                    Knot copy = Knot.copy(editedKnot, null, 0L, 0L, null, 0.0d, null, null, null, null, null, null, 0L, 0L, null, attachments, -1, 3);
                    timetableRepository.getClass();
                    NullChecks.checkParameter("seriesUuid", seriesUuid);
                    NullChecks.checkParameter("occurrenceKey", occurrenceKey);
                    // Reading the stored series and writing the split both happen inside the lock,
                    // so no other repository call can change the series in between.
                    synchronized (timetableRepository.lock) {
                        timetableRepository.ensureOpen();
                        // The stored series is reloaded here rather than trusting the series
                        // argument, because the split must shorten the row as it is in the
                        // database.
                        Knot knot2 = timetableRepository.getKnot(seriesUuid);
                        if (knot2 == null) {
                            throw new IllegalStateException("重复事项不存在");
                        }
                        // A series whose recurrence type is "single" does not repeat, so the
                        // edited copy is saved as a whole and there is nothing to split.
                        if (NullChecks.areEqual(knot2.recurrence.type, "single")) {
                            return timetableRepository.saveKnot(copy);
                        }
                        // Split the series: end the old one the day before, start a new one from this occurrence.
                        SqlStatement[] statements = new SqlStatement[3];
                        // The first 10 characters of the occurrence key are taken as the
                        // occurrence date; the new knot starts there and the old recurrence ends
                        // one day earlier.
                        String occurrenceDate = StringSplitter.prefix(10, occurrenceKey);
                        // One timestamp is shared by the update, the insert, the exception move,
                        // the attachment rows and every change record.
                        long longValue = ((Number) timetableRepository.clock.invoke()).longValue();
                        RecurrenceRule recurrence = knot2.recurrence;
                        TimeZone timeZone = DateUtils.UTC;
                        // The shortened old series keeps its uuid and gets its revision raised by
                        // one.
                        Knot copy2 = Knot.copy(knot2, null, 0L, longValue, null, 0.0d, null, RecurrenceRule.withUntil(recurrence, DateUtils.addDays(-1, occurrenceDate)), null, null, null, null, 0L, knot2.revision + 1L, null, null, -1048593, 6);
                        // Converting the edited copy to JSON and back yields a separate Knot,
                        // which is then given the occurrence date, the shared timestamp,
                        // references to the stored series' uuid and group uuid, and revision 1.
                        Knot copy3 = Knot.copy(WidgetUtils.jsonToItem(WidgetUtils.itemToJson(copy)), occurrenceDate, longValue, longValue, null, 0.0d, null, null, null, null, knot2.uuid, knot2.seriesGroupUuid, 0L, 1L, null, null, 536870883, 6);
                        // The update sets every column except the first and binds the row by uuid;
                        // the arguments drop the first value of knotValues and append uuid, so
                        // knotValues must follow the order of columns.
                        String updateSql = "UPDATE tb_knot SET "
                                + CollectionsKt.joinToString(CollectionsKt.drop(timetableRepository.columns, 1), ",", null, null, new TaskFunction(11), 30)
                                + " WHERE uuid=?";
                        ArrayList updateArgs = ListUtils.plusElement(CollectionsKt.drop(TimetableRepository.knotValues(copy2), 1), copy2.uuid);
                        statements[0] = new SqlStatement(updateSql, updateArgs);
                        // The insert names every column, with placeholders produced from the same
                        // column list, so insertArgs must match that order and length.
                        String insertSql = "INSERT INTO tb_knot(" + CollectionsKt.joinToString(timetableRepository.columns, ",", null, null, null, 62)
                                + ") VALUES (" + CollectionsKt.joinToString(timetableRepository.columns, ",", null, null, new TaskFunction(12), 30) + ")";
                        List insertArgs = TimetableRepository.knotValues(copy3);
                        statements[1] = new SqlStatement(insertSql, insertArgs);
                        // Occurrence keys are compared as strings: appending "T" to the date makes
                        // every key of the occurrence date and later dates compare at or above it,
                        // so those non-deleted exceptions move to the new series.
                        List exceptionArgs = Lists.listOf(new Object[]{copy3.uuid, longValue, knot2.uuid, occurrenceDate.concat("T")});
                        statements[2] = new SqlStatement("UPDATE tb_occurrence_exception SET series_uuid=?,updated_at=?,revision=revision+1 WHERE series_uuid=? AND occurrence_key>=? AND deleted_at IS NULL", exceptionArgs);
                        ArrayList statementList = IndexUtils.toArrayList(statements);
                        Iterable iterable = copy3.attachments;
                        for (KnotAttachment knotAttachment : (Iterable<KnotAttachment>) (iterable == null ? EmptyList.INSTANCE : iterable)) {
                            // Attachments of the new series are inserted as local, device-only
                            // rows with an empty local_uri, no remote_key and server revision 0,
                            // stamped with the shared timestamp.
                            statementList.add(new SqlStatement("INSERT INTO tb_attachment(uuid,knot_uuid,asset_id,kind,display_name,local_uri,remote_key,mime,size,sha256,metadata_json,sync_status,source,source_device_id,sort_order,storage_mode,server_revision,created_at,updated_at,deleted_at)\n                VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", Lists.listOf(new Object[]{knotAttachment.uuid, copy3.uuid, knotAttachment.assetId, knotAttachment.kind, knotAttachment.displayName, "", null, knotAttachment.mime, knotAttachment.size, knotAttachment.sha256, (knotAttachment.metadata != null ? knotAttachment.metadata : new JSONObject()).toString(), "local", knotAttachment.source, knotAttachment.sourceDeviceId, knotAttachment.sortOrder, "device_only", Integer.valueOf(0), Long.valueOf(longValue), Long.valueOf(longValue), knotAttachment.deletedAt})));
                            // Each attachment insert is paired with a change record based on
                            // revision 0.
                            ListOps.addAll(statementList, timetableRepository.recordChange("attachment", knotAttachment.uuid, "insert", 0L, WidgetUtils.attachmentToJson(knotAttachment), longValue));
                        }
                        // The update is recorded against the stored series' server revision, while
                        // the new knot is an insert based on revision 0.
                        ListOps.addAll(statementList, timetableRepository.recordChange("knot", copy2.uuid, "update", knot2.serverRevision, WidgetUtils.itemToJson(copy2), longValue));
                        ListOps.addAll(statementList, timetableRepository.recordChange("knot", copy3.uuid, "insert", 0L, WidgetUtils.itemToJson(copy3), longValue));
                        KnotDatabase knotDatabase = timetableRepository.database;
                        knotDatabase.getClass();
                        // All statements run in one transaction, so the old series, the new
                        // series, the moved exceptions and the attachments are written together or
                        // not at all.
                        knotDatabase.runInTransaction(new TaggedLambda(5, statementList));
                        return copy3;
                    }
                }
                case 1: {
                    Knot knot3 = (Knot) seriesKnot;
                    NullChecks.checkParameter("series", knot3);
                    OaidHolder oaidHolder2 = (OaidHolder) this.context;
                    JSONObject json = (JSONObject) this.json;
                    Set set2 = (Set) this.ids;
                    String seriesUuid = (String) this.seriesUuid;
                    Serializable occurrenceKey = this.occurrenceKey;
                    // The edit JSON must be present here, because both applyEdits and the date and
                    // time lookups below read it.
                    NullChecks.checkNotNull(json);
                    String key = (String) occurrenceKey;
                    Knot editedKnot2 = oaidHolder2.applyEdits(json, knot3, set2);
                    ArrayList arrayList2 = new ArrayList();
                    JSONObject jSONObject2 = new JSONObject();
                    JSONObject jSONObject3 = WidgetUtils.itemToJson(knot3);
                    JSONObject jSONObject4 = WidgetUtils.itemToJson(editedKnot2);
                    // Only these nine fields are compared; each whose JSON value differs between
                    // the series and the edited knot is recorded by name and by its edited value.
                    // If only the title changed, the exception stores ["title"] and {"title": new
                    // title}.
                    Iterator it2 = Lists.listOf(new String[]{"kind", "title", "content", "color", "priority", "category", "tags", "location", "extra"}).iterator();
                    while (it2.hasNext()) {
                        String str3 = (String) it2.next();
                        if (!OaidHolder.valuesEqual(jSONObject3.opt(str3), jSONObject4.opt(str3))) {
                            arrayList2.add(str3);
                            jSONObject2.put(str3, jSONObject4.get(str3));
                        }
                    }
                    long longValue2 = ((Number) ((Clock) oaidHolder2.clock).invoke()).longValue();
                    TimetableRepository timetableRepository2 = (TimetableRepository) oaidHolder2.repository;
                    String str4 = (String) ((Callback) oaidHolder2.idGenerator).invoke("exception");
                    // The series revision at the time of the edit is stored on the exception.
                    long j = knot3.revision;
                    String it3 = json.optString("date");
                    // A missing or JSON-null "date" is treated as absent, and the date then falls
                    // back to the first 10 characters of the occurrence key.
                    if (!(json.has("date") && !json.isNull("date"))) {
                        it3 = null;
                    }
                    if (it3 == null) {
                        it3 = StringSplitter.prefix(10, key);
                    }
                    // Start and end minutes come from the edit JSON when its keys exist, otherwise
                    // from the series knot.
                    return timetableRepository2.saveException(new OccurrenceException(str4, seriesUuid, key, "modified", j, longValue2, longValue2, it3, json.has("start_time") ? DateUtils.parseMinutes(json.optString("start_time")) : knot3.startMinute, json.has("end_time") ? DateUtils.parseMinutes(json.optString("end_time")) : knot3.endMinute, arrayList2, jSONObject2, 117760));
                }
                default: {
                    // The argument indexes the list of numbers held in json; the chosen number
                    // becomes the DateField's value before the selection is applied to the other
                    // fields.
                    int intValue = ((Integer) seriesKnot).intValue();
                    DateField dateField = (DateField) this.context;
                    dateField.value = ((Number) ((List) this.json).get(intValue)).intValue();
                    PickerUtils.applySelection((DateField) this.seriesUuid, dateField, (DateField) this.occurrenceKey, (DateHolder) this.ids);
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // The type parameter is inferred as RuntimeException here, so the original throwable
            // is rethrown unchanged without a checked declaration, and this throw ends the method
            // on every path.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
