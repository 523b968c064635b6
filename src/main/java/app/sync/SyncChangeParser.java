/*
 * Turns server JSON into SyncChange records. parseChange reads the fields of one object, and
 * parseChanges walks a JSONArray by index, hands each element to a caller-supplied mapper and
 * collects the results in array order. Missing required fields or wrong types surface as
 * JSONException from the org.json getters.
 */
package app.sync;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.collect.CollectionUtils;
import app.util.Intrinsics;
import kotlin.jvm.functions.Function1;
import app.ranges.IntIterator;
import app.ranges.IntRange;
import app.ranges.RangesKt;

public final class SyncChangeParser {
    public static final SyncChangeParser instance = new SyncChangeParser();

    public static SyncChange parseChange(JSONObject value) throws JSONException {
        Intrinsics.checkNotNullParameter("value", value);
        long cursor = value.getLong("cursor");
        String entityType = value.getString("entity_type");
        Intrinsics.checkNotNullExpressionValue("getString(...)", entityType);
        String entityUuid = value.getString("entity_uuid");
        Intrinsics.checkNotNullExpressionValue("getString(...)", entityUuid);
        String operation = value.getString("operation");
        Intrinsics.checkNotNullExpressionValue("getString(...)", operation);
        long serverRevision = value.getLong("server_revision");
        // optJSONObject yields null when the key is missing or does not hold an object; both cases
        // become an empty object, so SyncChange.payload is never null.
        JSONObject payload = value.optJSONObject("payload");
        if (payload == null) {
            payload = new JSONObject();
        }
        // Re-parses the payload text into a new object, so the SyncChange does not share the
        // JSONObject held by the input.
        JSONObject payloadCopy = new JSONObject(payload.toString());
        // deleted_at stays null both when the key is absent and when it holds JSON null.
        return new SyncChange(cursor, entityType, entityUuid, operation, serverRevision, payloadCopy, (value.has("deleted_at") && !value.isNull("deleted_at")) ? value.getString("deleted_at") : null);
    }

    // Maps every object of the array through the given mapper.
    public static ArrayList parseChanges(JSONArray array, Function1 mapper) throws JSONException {
        // Indices run from 0 up to but not including length(), and the result list is presized
        // from that range; an empty array yields an empty list.
        IntRange indices = RangesKt.until(0, array.length());
        ArrayList results = new ArrayList(CollectionUtils.collectionSizeOrDefault(indices));
        IntIterator it = (IntIterator) indices.iterator();
        while (it.hasNext) {
            JSONObject item = array.getJSONObject(it.nextInt());
            Intrinsics.checkNotNullExpressionValue("getJSONObject(...)", item);
            results.add(mapper.invoke(item));
        }
        return results;
    }
}
