/*
 * Performs the saves behind check-in editing, chosen by classId. Id 0 starts a live check-in: it
 * validates the payload, builds a session object and stores it as the active entry in prefs. Id 2
 * writes a finished record, either new or correcting the one named by the presenter's draft
 * source, then syncs and returns the record's JSON. Id 1 submits a copy of this task with id 3
 * together with its callbacks, and id 3 clears the active entry for the payload's uuid. Validation
 * failures throw IllegalStateException with user-facing text.
 */
package app.companion;

import app.account.CheckinCategory;
import app.account.CheckinManager;
import app.account.ItemJsonMapper;
import app.codec.CheckinCodec;
import app.main.MultiActionCallback;
import app.timetable.Knot;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class CheckinSaveTask implements Function0 {
    public final int classId;
    public final CheckinPresenter presenter;
    public final JSONObject payload;

    public CheckinSaveTask(CheckinPresenter checkin, JSONObject payload, int i) {
        this.classId = i;
        this.presenter = checkin;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        try {
            int i = this.classId;
            JSONObject payload = this.payload;
            CheckinPresenter presenter = this.presenter;
            switch (i) {
                case 0: {
                    CheckinManager checkinManager = presenter.partnerBridge;
                    // Holding the manager lock makes the active check and the prefs write one
                    // step, so two concurrent starts can't both see no active session.
                    synchronized (checkinManager) {
                        // Working on a parsed copy keeps the session free of objects shared with
                        // the caller's payload, such as companionSnapshot.
                        JSONObject payloadJson = new JSONObject(payload.toString());
                        String title = CheckinCodec.clean(payloadJson.optString("title"));
                        if (title.length() <= 0) {
                            throw new IllegalStateException("请输入打卡名称");
                        }
                        JSONObject active = checkinManager.getActive();
                        // Only one check-in may run at a time; the error names the running one by
                        // its title.
                        if (active != null) {
                            throw new IllegalStateException("“" + active.getString("title") + "”仍在进行，请先完成或放弃");
                        }
                        CheckinCategory category = CheckinCodec.categoryOf(payloadJson.optString("categoryId"));
                        // Only categories that are still enabled may start a new check-in.
                        boolean enabled = false;
                        // A category resolved from the id but absent from
                        // CheckinManager.categories is refused.
                        for (Object item : CheckinManager.categories) {
                            if (Intrinsics.areEqual(((CheckinCategory) item).id, category.id)) {
                                enabled = true;
                                break;
                            }
                        }
                        if (!enabled) {
                            throw new IllegalStateException("当前项目已停用，请选择其他项目");
                        }
                        long startedAt = ((Number) checkinManager.clock.invoke()).longValue();
                        // The clock is read once, so startedAt and createdAt are equal for a new
                        // session.
                        JSONObject session = new JSONObject().put("schemaVersion", 1).put("uuid", checkinManager.textSanitizer.invoke())
                                .put("title", title).put("categoryId", category.id).put("categoryName", category.name)
                                .put("emoji", category.emoji).put("color", category.color).put("startedAt", startedAt)
                                .put("timezone", checkinManager.zoneProvider.invoke()).put("createdAt", startedAt);
                        JSONObject companionSnapshot = payloadJson.optJSONObject("companionSnapshot");
                        if (companionSnapshot != null) {
                            session.put("companionSnapshot", companionSnapshot);
                        }
                        String note = CheckinCodec.clean(payloadJson.optString("note"));
                        if (note.length() > 0) {
                            session.put("note", note);
                        }
                        // The place value is copied as stored, without checking its type.
                        if (payloadJson.has("place")) {
                            session.put("place", payloadJson.get("place"));
                        }
                        // The session is persisted as a JSON string before it is returned to the
                        // caller.
                        checkinManager.prefs.putValue("tie.checkin.active.v1", session.toString());
                        return session;
                    }
                }
                case 1:
                    // The work is the id-3 copy, which clears the active entry for the payload's
                    // uuid; the strings are the failure title and message.
                    presenter.submit("保存失败", "请稍后重试", new CheckinSaveTask(presenter, payload, 3), new MultiActionCallback(presenter, 5, payload), new CheckinStepHandler(presenter, 5));
                    break;
                case 2:
                    CheckinManager checkinManager = presenter.partnerBridge;
                    // A non-null draft source is the uuid of the record being corrected; null
                    // means a new manual entry.
                    String existing = (String) presenter.draft.source;
                    synchronized (checkinManager) {
                        JSONObject payloadJson = new JSONObject(payload.toString());
                        String title = CheckinCodec.clean(payloadJson.optString("title"));
                        if (title.length() <= 0) {
                            throw new IllegalStateException("请输入打卡名称");
                        }
                        Knot existingKnot = null;
                        // A timezone that is missing or JSON null falls back to the manager's
                        // current zone, and the same zone converts both start and end.
                        String timezone = !payloadJson.has("timezone") || payloadJson.isNull("timezone") ? null : payloadJson.optString("timezone");
                        String zone = timezone == null ? (String) checkinManager.zoneProvider.invoke() : timezone;
                        Integer startMinute = ItemJsonMapper.parseMinuteOfDay(payloadJson.optString("startTime"));
                        Integer endMinute = ItemJsonMapper.parseMinuteOfDay(payloadJson.optString("endTime"));
                        // Both times must parse as a minute of day. startDate and endDate are read
                        // with getString, so a missing date throws JSONException instead.
                        if (startMinute == null || endMinute == null) {
                            throw new IllegalStateException("请输入正确的开始和结束时间");
                        }
                        String startDate = payloadJson.getString("startDate");
                        Intrinsics.checkNotNullExpressionValue(startDate, "getString(...)");
                        long startedAt = CheckinManager.localToEpochMillis(startMinute, startDate, zone);
                        String endDate = payloadJson.getString("endDate");
                        Intrinsics.checkNotNullExpressionValue(endDate, "getString(...)");
                        long endedAt = CheckinManager.localToEpochMillis(endMinute, endDate, zone);
                        // The end must be strictly later: start 09:00 and end 09:00 on the same
                        // date are rejected, as is an end date before the start date.
                        if (endedAt <= startedAt) {
                            throw new IllegalStateException("结束时间必须晚于开始时间");
                        }
                        if (existing != null) {
                            existingKnot = checkinManager.repository.find(existing);
                        }
                        // Correcting needs an existing record of kind "checkin"; a missing uuid or
                        // a record of another kind fails here.
                        if (existing != null && !Intrinsics.areEqual(existingKnot != null ? existingKnot.kind : null, "checkin")) {
                            throw new IllegalStateException("打卡记录不存在");
                        }
                        String categoryIdText = payloadJson.optString("categoryId");
                        Intrinsics.checkNotNullExpressionValue(categoryIdText, "optString(...)");
                        CheckinCategory category = CheckinCodec.categoryOf(categoryIdText);
                        // When the record keeps its stored category id but that id resolves to a
                        // different category, the stored id and the record's color are used
                        // instead of the resolved category.
                        if (existingKnot != null && Intrinsics.areEqual(existingKnot.category, payloadJson.optString("categoryId"))) {
                            String oldCategory = existingKnot.category;
                            if (!Intrinsics.areEqual(oldCategory, category.id)) {
                                category = new CheckinCategory(oldCategory, existingKnot.title, "✨", existingKnot.color);
                            }
                        }
                        // New records must use a category that is still enabled.
                        if (existingKnot == null) {
                            boolean enabled = false;
                            for (Object item : CheckinManager.categories) {
                                if (Intrinsics.areEqual(((CheckinCategory) item).id, category.id)) {
                                    enabled = true;
                                    break;
                                }
                            }
                            if (!enabled) {
                                throw new IllegalStateException("当前项目已停用，请选择其他项目");
                            }
                        }
                        // Corrections keep the record's uuid; new records get one from
                        // textSanitizer.
                        String uuid = existing != null ? existing : (String) checkinManager.textSanitizer.invoke();
                        String categoryId = category.id;
                        String note = payloadJson.optString("note");
                        Intrinsics.checkNotNullExpressionValue(note, "optString(...)");
                        // The zone is passed twice. The source is "corrected" for an existing
                        // record and "manual" otherwise, and the status is always "completed".
                        Knot checkin = checkinManager.buildCheckin(uuid, title, categoryId, note, category.color, payloadJson.optJSONObject("place"), startedAt, endedAt, zone, zone, existingKnot != null ? "corrected" : "manual", "completed", existingKnot);
                        Knot savedKnot = checkinManager.repository.save(checkin);
                        // The sync runs after the repository save, still inside the lock.
                        checkinManager.syncer.invoke();
                        return checkinManager.toJson(savedKnot);
                    }
                default:
                    presenter.partnerBridge.clearActive(payload.getString("uuid"));
                    break;
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
