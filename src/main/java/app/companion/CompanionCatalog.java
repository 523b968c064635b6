/*
 * Keeps the server-supplied companion catalog in process-wide static state and answers lookups
 * against it: a category's actor, an actor's asset, and whether that asset's video and poster
 * files already sit in the cache directory. refresh fetches a new catalog at most once per minute.
 * applyCatalog checks the whole document, publishes the enabled CheckinManager categories under
 * CheckinManager.lock and then swaps in the catalog, and refresh saves the raw document to shared
 * preferences. prefetch queues downloads on a single-thread executor, deduplicated by role and
 * version. resolveAsset can fall back to a last verified copy kept in preferences.
 */
package app.companion;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.account.CheckinCategory;
import app.account.CheckinManager;
import app.collect.CollectionUtils;
import app.collect.Lists;
import app.collect.MapsKt;
import kotlin.Result.Failure;
import app.download.AssetDownloadTask;
import app.function.Clock;
import app.api.ApiClient;
import app.result.Results;
import app.sync.SyncState;
import kotlin.text.Regex;
import app.text.IntParser;
import app.util.Intrinsics;

/**
 * The instance methods lock on their receiver, so they exclude each other only when called on the
 * same object, such as INSTANCE.
 */
public final class CompanionCatalog {
    /**
     * Volatile, and replaced as a whole by applyCatalog rather than changed in place; readers copy
     * it to a local first so one lookup sees one catalog.
     */
    public static volatile JSONObject catalog;
    public static boolean initialized;
    /** The signed-in user (token and profile); set with context and client when the app starts. */
    public static SyncState tracker;
    /**
     * While null, assetCacheDir, cachedFile and the preference fallbacks return null, and refresh
     * skips saving the document.
     */
    public static Context context = null;
    public static final CompanionCatalog INSTANCE = new CompanionCatalog();
    /**
     * A single thread, so queued asset downloads run one at a time in the order they were
     * submitted.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static ApiClient client = null;
    /**
     * Holds WeakReferences to CompanionView objects, so this list alone keeps no view alive;
     * notifyListeners skips references that have been cleared.
     */
    public static final ArrayList listeners = new ArrayList();
    /**
     * Millisecond time of the last refresh attempt, read and written under the receiver's lock;
     * its start value of 0 lets the first refresh through.
     */
    public static long lastRefreshTime = 0;
    /**
     * Holds keys of the form role:version for downloads already queued; when add returns false,
     * prefetch drops the duplicate.
     */
    public static final LinkedHashSet pendingKeys = new LinkedHashSet();
    /**
     * Volatile, so a read on another thread sees the role most recently passed to prefetch.
     */
    public static volatile String currentRole = "";
    /**
     * An id is a lowercase letter followed by up to 63 lowercase letters, digits or hyphens, so 1
     * to 64 characters; male-study matches, while Male or 9x does not.
     */
    public static final Regex ID_PATTERN = new Regex("^[a-z][a-z0-9-]{0,63}$");
    /**
     * Exactly 64 lowercase hex characters, the length of a hex SHA-256 digest.
     */
    public static final Regex SHA256_PATTERN = new Regex("^[a-f0-9]{64}$");

    /**
     * Returns the actor from the first activity whose id equals category. Null means no catalog is
     * loaded or no activity matches; a match with a missing or malformed actor gives a placeholder
     * id instead. Only a null result sends ActionTask to CategoryRoles.
     */
    public static String actorFor(String category, String gender) {
        try {
            JSONObject current = catalog;
            String actor = null;
            if (current != null) {
                JSONArray activities = current.optJSONArray("activities");
                if (activities != null) {
                    int length = activities.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject activity = activities.getJSONObject(i);
                        if (Intrinsics.areEqual(activity.optString("id"), category)) {
                            // Only the exact gender female reads female_actor; any other value
                            // reads male_actor.
                            String candidate = activity.optString(gender.equals("female") ? "female_actor" : "male_actor");
                            Regex regex = ID_PATTERN;
                            if (regex.matches(candidate)) {
                                actor = candidate;
                            }
                            if (actor == null) {
                                if (gender.equals("female")) {
                                    return "female-placeholder";
                                }
                                return "male-placeholder";
                            }
                            return actor;
                        }
                    }
                }
            }
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Checks the whole document before changing anything: schema_version must be 1, revision a
     * 64-character hex string, and there may be at most 200 activities and 400 assets. Any failure
     * throws IllegalArgumentException, or JSONException for a missing or mistyped field, and
     * leaves categories and catalog as they were.
     */
    public static void applyCatalog(JSONObject document) throws JSONException {
        if (document.optInt("schema_version") != 1 || !SHA256_PATTERN.matches(document.getString("revision"))) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        JSONArray activities = document.getJSONArray("activities");
        JSONArray assets = document.getJSONArray("assets");
        if (activities.length() > 200 || assets.length() > 400) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        ArrayList categories = new ArrayList();
        LinkedHashSet enabledIds = new LinkedHashSet();
        int length = activities.length();
        for (int i = 0; i < length; i++) {
            JSONObject activity = activities.getJSONObject(i);
            String id = activity.getString("id");
            Regex regex = ID_PATTERN;
            // enabled must be a real JSON boolean; a string such as "true" is rejected here even
            // though getBoolean would accept it.
            if (!regex.matches(id) || !(activity.get("enabled") instanceof Boolean)) {
                throw new IllegalArgumentException("Failed requirement.".toString());
            }
            // Each id is compared with every category built so far, so a repeated id anywhere in
            // the list is rejected; the 200-activity cap bounds this scan.
            if (!categories.isEmpty()) {
                int size = categories.size();
                for (int j = 0; j < size; j++) {
                    if (Intrinsics.areEqual(((CheckinCategory) categories.get(j)).id, id)) {
                        throw new IllegalArgumentException("Failed requirement.".toString());
                    }
                }
            }
            // name must be 1 to 32 characters (String.length counts UTF-16 units), and color must
            // be # followed by six hex digits, such as #1A2B3C.
            int nameLength = activity.getString("name").length();
            if (1 > nameLength || nameLength >= 33 || !Pattern.compile("^#[a-fA-F0-9]{6}$").matcher(activity.getString("color")).matches()) {
                throw new IllegalArgumentException("Failed requirement.".toString());
            }
            String name = activity.getString("name");
            String emoji = activity.getString("emoji");
            String color = activity.getString("color");
            // Every valid activity becomes a category whether enabled or not; enabledIds records
            // which ones go into the visible list.
            categories.add(new CheckinCategory(id, name, emoji, color));
            if (activity.getBoolean("enabled")) {
                enabledIds.add(id);
            }
        }
        int assetCount = assets.length();
        for (int i = 0; i < assetCount; i++) {
            JSONObject asset = assets.getJSONObject(i);
            // Each asset needs a valid actor_id and the one accepted format string; actor_id is
            // not checked against the activities.
            if (!ID_PATTERN.matches(asset.getString("actor_id")) || !Intrinsics.areEqual(asset.getString("format"), "rgb-alpha-h264-v1")) {
                throw new IllegalArgumentException("Failed requirement.".toString());
            }
            for (String kind : (List<String>) Lists.listOf(new String[]{"video", "poster"})) {
                Regex regex = SHA256_PATTERN;
                String sha256 = asset.getString(kind + "_sha256");
                if (!regex.matches(sha256)) {
                    throw new IllegalArgumentException("Failed requirement.".toString());
                }
                // A video may be 1 to 8388608 bytes (8 MiB) and a poster 1 to 3145728 bytes (3
                // MiB); zero or a negative size also fails.
                long maxBytes = Intrinsics.areEqual(kind, "video") ? 8388608L : 3145728L;
                long bytes = asset.getLong(kind + "_bytes");
                if (1 > bytes || bytes > maxBytes) {
                    throw new IllegalArgumentException("Failed requirement.".toString());
                }
            }
        }
        // The map update and the replacement of the enabled list happen together with respect to
        // any other code that holds CheckinManager.lock.
        synchronized (CheckinManager.lock) {
            ConcurrentHashMap categoriesByKey = CheckinManager.categoriesByKey;
            // The map is sized from the category count, with a floor of 16.
            int capacity = MapsKt.mapCapacity(CollectionUtils.collectionSizeOrDefault(categories));
            if (capacity < 16) {
                capacity = 16;
            }
            Map byId = new LinkedHashMap(capacity);
            int size = categories.size();
            for (int i = 0; i < size; i++) {
                Object category = categories.get(i);
                byId.put(((CheckinCategory) category).id, category);
            }
            // putAll adds and overwrites entries but removes no keys, so ids missing from the new
            // document stay in categoriesByKey, while the enabled list is replaced outright.
            categoriesByKey.putAll(byId);
            ArrayList enabled = new ArrayList();
            // Keeps document order, filtered to enabled ids; activities a (enabled), b (disabled)
            // and c (enabled) give [a, c].
            for (int i = 0; i < size; i++) {
                Object category = categories.get(i);
                if (enabledIds.contains(((CheckinCategory) category).id)) {
                    enabled.add(category);
                }
            }
            CheckinManager.categories = enabled;
        }
        String text = document.toString();
        // Parsed again from text, so the shared catalog holds nothing of the caller's object, and
        // it is assigned only after every check and the category update succeed.
        catalog = new JSONObject(text);
    }

    /**
     * Searches the assets in order and returns the catalog's own object whose actor_id equals
     * role. Returns null when no catalog is loaded, no assets are present or none matches. Callers
     * that change the result should use assetCopyFor.
     */
    public static JSONObject asset(String role) {
        try {
            JSONObject current = catalog;
            if (current != null) {
                JSONArray assets = current.optJSONArray("assets");
                if (assets != null) {
                    int length = assets.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject asset = assets.getJSONObject(i);
                        if (Intrinsics.areEqual(asset.optString("actor_id"), role)) {
                            return asset;
                        }
                    }
                }
            }
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static JSONObject assetCopyFor(String role) {
        try {
            JSONObject asset = asset(role);
            if (asset != null) {
                // Written out as text and parsed back, so the returned object shares nothing with
                // the catalog.
                return new JSONObject(asset.toString());
            }
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns asset unchanged when both its files are cached at the expected sizes, or when its
     * version differs from the catalog's current asset for role. Otherwise, including for a null
     * asset, it reads good:role from preferences and uses that copy only if its actor_id matches
     * and both hashes and cached files check out; failing that, the original asset, possibly null,
     * is returned.
     */
    public static JSONObject resolveAsset(JSONObject asset, String role) throws JSONException {
        if (asset == null || cachedFile(asset, "video") == null || cachedFile(asset, "poster") == null) {
            Object missing = null;
            if (asset != null) {
                String version = asset.optString("version");
                JSONObject current = asset(role);
                // Only an asset of the catalog's current version falls back to the last verified copy.
                if (!Intrinsics.areEqual(version, current != null ? current.optString("version") : null)) {
                    return asset;
                }
            }
            Object result;
            try {
                Context ctx = context;
                if (ctx != null) {
                    // Mode 0 is Context.MODE_PRIVATE.
                    SharedPreferences preferences = ctx.getSharedPreferences("tie_companion_catalog", 0);
                    if (preferences != null) {
                        // The key is good: followed by the role, for example good:male-study.
                        String saved = preferences.getString("good:" + role, null);
                        if (saved != null) {
                            JSONObject savedAsset = new JSONObject(saved);
                            result = savedAsset;
                            if (Intrinsics.areEqual(savedAsset.optString("actor_id"), role)) {
                                Regex regex = SHA256_PATTERN;
                                String videoSha256 = savedAsset.optString("video_sha256");
                                if (regex.matches(videoSha256)) {
                                    String posterSha256 = savedAsset.optString("poster_sha256");
                                    if (!regex.matches(posterSha256) || cachedFile(savedAsset, "video") == null || cachedFile(savedAsset, "poster") == null) {
                                        result = null;
                                    }
                                } else {
                                    result = null;
                                }
                            } else {
                                result = null;
                            }
                        } else {
                            result = null;
                        }
                    } else {
                        result = null;
                    }
                } else {
                    result = null;
                }
            } catch (Throwable e) {
                // Any exception while reading or parsing becomes a Failure, which the next line
                // treats the same as having no fallback.
                result = Results.createFailure(e);
            }
            JSONObject fallback = (JSONObject) (!(result instanceof Failure) ? result : missing);
            if (fallback != null) {
                asset = fallback;
            }
        }
        return asset;
    }

    /**
     * Returns female-other when the catalog asset's presentation is female, the role starts with
     * female-, or the role is royal or wuxia; otherwise male-other. For example, royal gives
     * female-other even with no catalog loaded.
     */
    public static String genericRoleFor(String role) {
        JSONObject asset = asset(role);
        if (!Intrinsics.areEqual(asset != null ? asset.optString("presentation") : null, "female") && !IntParser.startsWith(role, "female-")
                && !Lists.listOf(new String[]{"royal", "wuxia"}).contains(role)) {
            return "male-other";
        }
        return "female-other";
    }

    /**
     * The role argument names the file kind. The path is the cache dir plus that kind's _sha256
     * value, with .mp4 for video and .png for any other kind, so poster with hash H gives H.png.
     * The file counts only if it is a regular file whose length equals the declared _bytes; a
     * missing key throws JSONException.
     */
    public static File cachedFile(JSONObject item, String role) throws JSONException {
        File filAssetCacheDir = assetCacheDir();
        if (filAssetCacheDir == null) {
            return null;
        }
        String str = Intrinsics.areEqual(role, "video") ? "mp4" : "png";
        File file = new File(filAssetCacheDir, item.getString(role + "_sha256") + "." + str);
        if (!file.isFile() || file.length() != item.getLong(role + "_bytes")) {
            return null;
        }
        return file;
    }

    /**
     * Creates cacheDir/companion-assets on every call; the result of mkdirs is not checked.
     */
    public static File assetCacheDir() {
        Context context2 = context;
        if (context2 == null) {
            return null;
        }
        File file = new File(context2.getCacheDir(), "companion-assets");
        file.mkdirs();
        return file;
    }

    /**
     * Collects the live views while holding the receiver's lock, then posts a RefreshTask to each
     * after releasing it, so no view is called with the lock held.
     */
    public final void notifyListeners() {
        ArrayList views;
        synchronized (this) {
            ArrayList registered = listeners;
            views = new ArrayList();
            int size = registered.size();
            for (int i = 0; i < size; i++) {
                CompanionView companionView = (CompanionView) ((WeakReference) registered.get(i)).get();
                if (companionView != null) {
                    views.add(companionView);
                }
            }
        }
        int size = views.size();
        for (int i = 0; i < size; i++) {
            CompanionView companionView = (CompanionView) views.get(i);
            companionView.post(new RefreshTask(companionView, 1));
        }
    }

    /**
     * Synchronized, so the pendingKeys check-and-add and the executor submit happen as one step.
     * currentRole is set even when asset is null or nothing is queued. Nothing is queued if both
     * files are already cached, no client is set, or the session token is null or empty.
     */
    public final synchronized void prefetch(JSONObject asset, String role) {
        try {
            currentRole = role;
            if (asset != null) {
                JSONObject copy = new JSONObject(asset.toString());
                if (cachedFile(copy, "video") != null && cachedFile(copy, "poster") != null) {
                    return;
                }
                ApiClient apiClient = client;
                if (apiClient == null) {
                    return;
                }
                String token = apiClient.session.getToken();
                if (token != null) {
                    String nonEmptyToken = token.length() <= 0 ? null : token;
                    if (nonEmptyToken != null) {
                        // The dedup key is the role, a colon and the asset's version; a second
                        // call for the same pair returns here.
                        String key = role + ":" + copy.getString("version");
                        if (!pendingKeys.add(key)) {
                            return;
                        }
                        // The download task gets the parsed copy, not the caller's object.
                        executor.execute(new AssetDownloadTask(role, copy, nonEmptyToken, apiClient, key, 1));
                        return;
                    }
                }
                return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** The check-in screen's action run after a new catalog is applied; the latest screen replaces it. */
    public static volatile Clock screenAction;

    /**
     * Only one action is kept: each call replaces the previous one, and refresh invokes whichever
     * is set after it applies a new catalog.
     */
    public final void register(Clock action) {
        screenAction = action;
    }

    /**
     * A call within 60000 ms (60 s) of the last attempt returns at once, and the timestamp is set
     * before the request, so a failed fetch also blocks retries for that minute. The request is
     * made directly inside this call.
     */
    public final void refresh(Clock done) {
        ApiClient apiClient = client;
        if (apiClient != null) {
            synchronized (this) {
                if (System.currentTimeMillis() - lastRefreshTime < 60000L) {
                    return;
                }
                lastRefreshTime = System.currentTimeMillis();
            }
            try {
                // A response that is not a JSONObject is ignored.
                Object response = ApiClient.request(apiClient, "/api/v2/checkin/catalog", "GET", null, null);
                JSONObject document = response instanceof JSONObject ? (JSONObject) response : null;
                if (document != null) {
                    JSONObject current = catalog;
                    String currentRevision = current != null ? current.optString("revision") : null;
                    // Only a different revision is applied, so the same revision causes no work
                    // and no callbacks. With no catalog loaded, currentRevision is null and any
                    // document counts as new.
                    if (!Intrinsics.areEqual(document.optString("revision"), currentRevision)) {
                        // A document that applyCatalog rejects throws into the catch below, so it
                        // is neither saved nor reported.
                        applyCatalog(document);
                        Context ctx = context;
                        if (ctx != null) {
                            SharedPreferences sharedPreferences = ctx.getSharedPreferences("tie_companion_catalog", 0);
                            if (sharedPreferences != null) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                if (editor != null) {
                                    // The saved text is the document exactly as received, and
                                    // apply() writes it in the background.
                                    SharedPreferences.Editor updated = editor.putString("document", document.toString());
                                    if (updated != null) {
                                        updated.apply();
                                    }
                                }
                            }
                        }
                        // done runs before the registered screen action.
                        done.invoke();
                        Clock action = screenAction;
                        if (action != null) action.invoke();
                    }
                }
            } catch (Throwable th) {
                // Every failure, network or validation, is wrapped and discarded, and the call
                // simply returns.
                Results.createFailure(th);
                return;
            }
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable is rethrown unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
