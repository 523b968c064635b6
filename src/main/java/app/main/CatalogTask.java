/*
 * Runs one background job against an inbox sync state and returns its result from call. Each job
 * draws on one part of that state: the preferences, the inbox store, the event bus or the
 * timetable repository. The largest branch loads the place catalog, indexes places by adcode and
 * pages through notes and check-ins. It folds each matching entry into one JSON object per city,
 * then wraps the cities in a sorted summary. Checked exceptions from JSON handling escape
 * unwrapped through sneakyThrow.
 */
package app.main;

import cn.elrotro.tie.MainActivity;

import app.collect.CollectionUtils;
import app.collect.CollectionsKt;
import app.collect.MapsKt;
import kotlin.Unit;
import app.function.Clock;
import app.layout.FileComparator;
import app.picker2.ActionInboxSync;
import app.ranges.IntIterator;
import app.ranges.IntRange;
import app.sync.TimetableRepository;
import app.sysinfo.SessionManager;
import app.text.StringSplitter;
import app.timetable.Knot;
import app.timetable.KnotListResult;
import app.util.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One task whose work is chosen by mode. Modes 0, 1, 2 and 7 read the account token (the pages
 * compare it with the account they opened for), 3 to 5 refresh the
 * inbox store, 6 counts entries per kind, and any other value builds the place catalog summary.
 */
public final class CatalogTask implements Clock {
    /**
     * Shared state supplied by the caller; this task only reads from it or asks its members to
     * refresh.
     */
    public final ActionInboxSync state;
    public final int mode;

    public  CatalogTask(ActionInboxSync inboxSync, int mode) {
        this.mode = mode;
        this.state = inboxSync;
    }

    @Override
    public final Object call() {
        try {
            int i = this.mode;
            Unit unit = Unit.INSTANCE;
            ActionInboxSync inboxSync = this.state;
            switch (i) {
                case 0:
                    // Modes 0, 1, 2 and 7 behave identically and return the token as read at call
                    // time.
                    return inboxSync.prefs.getToken();
                case 1:
                    return inboxSync.prefs.getToken();
                case 2:
                    return inboxSync.prefs.getToken();
                case 3:
                    // The refresh is called with null in modes 3, 4 and 5 alike; the task itself
                    // returns Unit.
                    inboxSync.inboxStore.refresh(null);
                    return unit;
                case 4:
                    inboxSync.inboxStore.refresh(null);
                    return unit;
                case 5:
                    inboxSync.inboxStore.refresh(null);
                    return unit;
                case 6:
                    Iterable kinds = CollectionUtils.listOf(new String[]{"todo", "note", "anniversary", "countdown"});
                    Collection counts = new ArrayList<Object>(CollectionUtils.collectionSizeOrDefault(kinds));
                    for (Object item : kinds) {
                        String kind = (String) item;
                        Intrinsics.requireParameter("kind", kind);
                        KnotListResult knotPage = inboxSync.repository.queryKnotPage(kind, 1, 1, null);
                        counts.add(knotPage.total);
                    }
                    return (List) counts;
                case 7:
                    return inboxSync.prefs.getToken();
                default:
                    SessionManager sessionManager = inboxSync.eventBus;
                    TimetableRepository timetableRepository = inboxSync.repository;
                    JSONObject data = sessionManager.getPlaceCatalog();
                    JSONArray places = data.getJSONArray("places");
                    IntRange indices = app.ranges.RangesKt.until(0, places.length());
                    Collection placeList = new ArrayList<Object>(CollectionUtils.collectionSizeOrDefault(indices));
                    IntIterator indexIterator = (IntIterator) indices.iterator();
                    while (indexIterator.hasNext) {
                        int index = indexIterator.nextInt();
                        JSONObject place = places.getJSONObject(index);
                        placeList.add(place);
                    }
                    Iterable placeObjects = (List) placeList;
                    // The map is presized from the place count but never below 16 buckets.
                    int capacity = MapsKt.mapCapacity(CollectionUtils.collectionSizeOrDefault(placeObjects));
                    int n = capacity;
                    if (capacity < 16) {
                        n = 16;
                    }
                    LinkedHashMap<String, JSONObject> placesByCode = new LinkedHashMap<>(n);
                    for (Object element : placeObjects) {
                        JSONObject place = (JSONObject) element;
                        // If two places share an adcode, the later one replaces the earlier value
                        // while the key keeps its first position.
                        placesByCode.put(place.getString("adcode"), place);
                    }
                    // Groups the visible notes and check-ins by the adcode of their city
                    LinkedHashMap<String, JSONObject> cities = new LinkedHashMap<>();
                    int totalNotes = 0;
                    int totalCheckins = 0;
                    List typeList = CollectionUtils.listOf(new String[]{"note", "checkin"});
                    Iterator typeIterator = typeList.iterator();
                    while (typeIterator.hasNext()) {
                        String type = (String) typeIterator.next();
                        int offset = 0;
                        // At most 50 pages of 100 entries per type
                        while (offset < 5000) {
                            // The constant test is always false, so the page number is
                            // offset/100+1; for example, offset 200 requests page 3 of 100
                            // entries.
                            KnotListResult page = timetableRepository.queryKnotPage(type, (8 & 2) != 0 ? 1 : (offset / 100) + 1, 100, null);
                            for (Object item : page.items) {
                                Knot knot = (Knot) item;
                                String uuid = knot.uuid;
                                String title = knot.title;
                                String content = knot.content;
                                String date = knot.anchorDate;
                                String location = knot.location;
                                JSONObject extra = knot.extra;
                                Object rawAdcode = extra.opt("adcode");
                                String adcodeValue = rawAdcode instanceof String ? (String) rawAdcode : null;
                                // A knot whose adcode is missing or not a String still gets a
                                // non-null key, so the map lookup below cannot throw.
                                String adcode = adcodeValue != null ? adcodeValue : "";
                                JSONObject place = placesByCode.get(adcode);
                                // Entries whose adcode matches no catalog place are skipped
                                // entirely and count toward no total.
                                if (place != null) {
                                    // Only an explicit Boolean false hides an entry; a missing
                                    // flag or any other value keeps it visible.
                                    if (!Intrinsics.areEqual(extra.opt("map_visible"), Boolean.FALSE)) {
                                        // totalNotes counts both notes and check-ins, while
                                        // totalCheckins counts check-ins only.
                                        totalNotes++;
                                        if (type.equals("checkin")) {
                                            totalCheckins++;
                                        }
                                        Object rawDuration = extra.opt("duration_seconds");
                                        Number number = rawDuration instanceof Number ? (Number) rawDuration : null;
                                        double seconds = number != null ? number.doubleValue() : 0.0d;
                                        // The result is rounded to the nearest minute with a floor
                                        // of 1: 90 seconds gives floor(1.5+0.5)=2, and 20 seconds
                                        // or a missing duration gives 1.
                                        long minutes = (long) Math.max(1.0d, Math.floor((seconds / 60) + 0.5d));
                                        // Check-ins with empty content get built text made from
                                        // the title and minutes; other check-ins keep their
                                        // content, and notes are cut to 160 characters.
                                        String detail = type.equals("checkin") ? content.length() == 0 ? "\u5b8c\u6210" + title + " \u00b7 " + minutes + " \u5206\u949f" : content : StringSplitter.truncate(160, content);
                                        JSONObject city = cities.get(adcode);
                                        if (city == null) {
                                            // A city is created at its first visible entry, with
                                            // counters at 0 and that entry as its latest; the
                                            // increments below then count this same entry.
                                            city = new JSONObject().put("adcode", adcode).put("city", place.getString("name")).put("province", place.getString("province_name")).put("lng", place.get("lng")).put("lat", place.get("lat")).put("note_count", 0).put("checkin_count", 0).put("latest_date", date).put("latest_uuid", uuid).put("latest_type", type).put("latest_title", title).put("latest_detail", detail).put("latest_location", location).put("notes", new JSONArray());
                                            Intrinsics.requireResult("put(...)", city);
                                            cities.put(adcode, city);
                                        }
                                        city.put("note_count", city.getInt("note_count") + 1);
                                        if (type.equals("checkin")) {
                                            city.put("checkin_count", city.getInt("checkin_count") + 1);
                                        }
                                        String latestDate = city.getString("latest_date");
                                        Intrinsics.requireResult("getString(...)", latestDate);
                                        // Dates are compared as strings, so only a strictly later
                                        // string replaces the latest fields, and on a tie the
                                        // first entry seen stays.
                                        if (date.compareTo(latestDate) > 0) {
                                            city.put("latest_date", date).put("latest_uuid", uuid).put("latest_type", type).put("latest_title", title).put("latest_detail", detail).put("latest_location", location);
                                        }
                                        JSONArray notes = city.getJSONArray("notes");
                                        // Only the first three entries met in query order are kept
                                        // as samples; the counts still include every entry.
                                        if (notes.length() < 3) {
                                            notes.put(new JSONObject().put("uuid", uuid).put("type", type).put("title", title).put("detail", detail).put("date", date).put("location", location));
                                        }
                                    }
                                }
                            }
                            // Paging stops once this page reaches the reported total; with a total
                            // of 250, offsets 0, 100 and 200 are read and then the loop ends.
                            if (offset + 100 >= page.total) {
                                break;
                            }
                            offset += 100;
                        }
                    }
                    // Catalog version and coordinate system are copied from the catalog data,
                    // while the counts cover only visible, matched entries.
                    JSONObject summary = new JSONObject().put("catalog_version", data.get("data_version")).put("coordinate_system", data.get("coordinate_system")).put("city_count", cities.size()).put("note_count", totalNotes).put("checkin_count", totalCheckins);
                    Collection values = cities.values();
                    Intrinsics.requireResult("<get-values>(...)", values);
                    // The cities are sorted into a new array by FileComparator(1), so the map's
                    // insertion order does not decide the output order.
                    JSONObject result = summary.put("cities", new JSONArray(CollectionsKt.sortedWith(values, new FileComparator(1))));
                    Intrinsics.requireResult("put(...)", result);
                    return result;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast a no-op, so the checked exception leaves call undeclared and
        // unwrapped.
        throw (T) thrown;
    }
}
