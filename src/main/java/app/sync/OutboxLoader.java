/*
 * Loads the oldest queued outbox rows and turns each into a SyncMutation ready to send. execute
 * clamps the row limit and queries tb_sync_outbox ordered by created_at. For each row it parses
 * the payload JSON, defaults bad values and filters the payload fields by entity type. The
 * resulting list keeps the query's order.
 */
package app.sync;

import app.function.Callback;
import app.collect.CollectionUtils;
import app.collect.MapsKt;
import app.oaid.AppUtils;
import app.picker.PickerUtils;
import kotlin.Result.Failure;
import app.rows.RowList;
import app.util.Intrinsics;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 按创建时间读取待同步队列，条数限制在 1 到 200 之间；无法解析的补丁按空对象处理。
 */
public final class OutboxLoader implements Callback {
    public final int limit;

    public OutboxLoader(int limit, SyncChangeBuilder helper) {
        this.limit = limit;
    }

    @Override
    public final Object execute(Object arg) {
        final KnotDatabase db = (KnotDatabase) arg;
        Intrinsics.checkNotNullParameter("db", db);

        final RowList dataList = db.query(
                "SELECT * FROM tb_sync_outbox ORDER BY created_at LIMIT ?",
                PickerUtils.toSingletonList(kotlin.ranges.RangesKt.coerceIn(this.limit, 1, 200)));
        ArrayList resList = new ArrayList(CollectionUtils.collectionSizeOrDefault(dataList));
        ListIterator iter = dataList.listIterator(0);
        while (iter.hasNext()) {
            Object row = iter.next();
            Map map = (Map) row;
            String entityTypex = String.valueOf(MapsKt.<Object>getValue("entity_type", map));


            Object wrapTry;
            try {
                // A missing payload_json becomes the text "null", which JSONObject rejects; any
                // parse error is caught, wrapped as a Failure and replaced below by an empty
                // object, so one corrupt row never aborts the whole load.
                wrapTry = new JSONObject(String.valueOf(map.get("payload_json")));
            } catch (Throwable e) {
                wrapTry = PickerUtils.wrapFailure(e);
            }
            if (wrapTry instanceof Failure) {
                wrapTry = new JSONObject();
            }
            JSONObject payloadObject = (JSONObject) wrapTry;
            Object base_rev_result = map.get("base_revision");
            // A null or non-numeric base_revision becomes 0.
            Number base_revision = (base_rev_result instanceof Number) ? (Number) base_rev_result : null;
            // The entity type is also passed to filterJsonFields, so which payload keys are kept
            // depends on it.
            app.sync.SyncMutation add_obj = new app.sync.SyncMutation(String.valueOf(MapsKt.<Object>getValue("mutation_id", map)),
                    entityTypex,
                    String.valueOf(MapsKt.<Object>getValue("entity_uuid", map)),
                    String.valueOf(MapsKt.<Object>getValue("operation", map)), ((base_revision != null) ? base_revision
                    .longValue() : 0L), AppUtils.filterJsonFields(payloadObject, entityTypex));
            resList.add(add_obj);
        }


        return resList;
    }
}
