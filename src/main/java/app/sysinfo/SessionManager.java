/*
 * Tracks a user session and manages locally stored attachment records and a cached place catalog.
 * For sessions, getInstance creates a singleton whose storage holds a 30000 ms interval.
 * shouldStartNewSession compares that interval with the start and end timestamps in shared
 * preferences and checks a local table. startNewSession notifies listeners that the old session
 * ended, hashes the current time and app key into a new id, notifies them that it started, and
 * persists the id with fresh timestamps. The attachment methods build, verify, relink and delete
 * attachment JSON through an AttachmentStore and a TimetableRepository, and getPlaceCatalog layers
 * an in-memory copy over a 30-day persisted copy and a fetch. The five instance fields are
 * declared as Object and each method casts them to the type it needs, so an instance can only
 * serve the methods whose casts match what was stored in it.
 */
package app.sysinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.AttachmentException;
import app.account.AttachmentFileInfo;
import app.account.AttachmentImportInput;
import app.account.EditedImage;
import app.account.ImageEditOptions;
import app.account.ImportedFile;
import app.account.ItemJsonMapper;
import app.appkey.AppKeyProvider;
import app.attachment.AttachmentStore;
import app.collect.CollectionsKt;
import app.collect.EmptyList;
import app.config.RemoteConfig;
import app.data.ApiClient;
import app.device.OaidHolder;
import app.function.Callback;
import app.function.Clock;
import app.info.AppInfo;
import app.main.ThunkSupplier;
import app.names.FallbackNames;
import app.picker.PickerUtils;
import util.PreferenceStore;
import kotlin.Result.Failure;
import app.sync.AttachmentInfo;
import app.sync.NativeSettingsStore;
import app.sync.TimetableRepository;
import app.timer.Reporter;
import app.util.Checks;

/**
 * 管理用户session
 */
public final class SessionManager {

    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance never hands
     * out a reference before the object is fully built.
     */
    public static volatile SessionManager instance = null;
    /** Foreground dispatch (ForegroundTask): work mode -1 waits for the first foreground, 1 dispatches pendingEvent. */
    public static volatile boolean foreground;
    public static volatile int workMode = -1;
    public static Object pendingEvent;
    public static boolean processing;
    public static final Object dispatchLock = new Object();
    public static final Object foregroundLock = new Object();
    public String appKey;
    /**
     * Holds either a String id cached by buildSessionId or a Clock whose now() is read by
     * getDateBucket and getPlaceCatalog, depending on how the instance was set up.
     */
    public Object clock;
    /**
     * Read as a String session id by the session methods, as an AttachmentStore by the attachment
     * methods, and as a ThunkSupplier that fetches the catalog in getPlaceCatalog.
     */
    public Object sessionId;
    /**
     * getInstance stores a StartTimeHolder here; the attachment methods read it as a
     * TimetableRepository and getPlaceCatalog reads it as a NativeSettingsStore.
     */
    public Object storage;
    /**
     * notifyListeners reads it as a list of SessionListener, the id-generating methods as a
     * Callback whose lookup returns fresh ids, and getPlaceCatalog as the in-memory catalog
     * JSONObject.
     */
    public Object cache;

    /**
     * Double-checked locking: the unsynchronized null test keeps later calls cheap, and the second
     * test inside the class lock stops two threads from each creating an instance.
     */
    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized(SessionManager.class) {
                if (instance == null) {
                    SessionManager manager = new SessionManager();
                    StartTimeHolder holder = new StartTimeHolder();
                    String appName = AppInfo.name;
                    // This 30000 ms value is the gap that shouldStartNewSession uses to decide
                    // that the last session is over.
                    holder.startTime = 30000L;
                    manager.storage = holder;
                    instance = manager;
                }
            }
        }

        return instance;
    }

    /**
     * Returns the id that startNewSession saved under "pre_session_id". It returns an empty string
     * when the context cannot be resolved, when nothing is stored, or when the preference read
     * throws.
     */
    public static String getPreSessionId(Context context) {
        Context appContext = OaidHolder.resolveContext(context);
        if (appContext == null) {
            return "";
        } else {
            String preSessionId = "";

            try {
                synchronized(SessionManager.class) {
                    preSessionId = PreferenceStore.getPrefs(appContext).getString("pre_session_id", "");
                    return preSessionId;
                }
            } catch (Exception e) {
            }

            return preSessionId;
        }
    }

    /**
     * Builds the id only once and caches it in the clock field, so the seed of any later call is
     * ignored while the field is non-empty. The id is padded with zeros to 32 characters: a seed
     * of 12345 gives the prefix "SUB12345" (8 chars), the format "%024d" adds 24 zeros, and the
     * total is 32.
     */
    public String buildSessionId(long seed) {
        if(TextUtils.isEmpty((String) clock)) {
            String prefix = "SUB" + seed;
            clock = prefix + String.format("%0" + (32 - prefix.length()) + "d", 0);
        }

        return (String) clock;
    }

    /**
     * Both kinds of event report the current value of the sessionId field, so whether the call
     * comes before or after that field is reassigned decides which id the listeners see. A null
     * listener list does nothing. An exception from one listener is swallowed so the remaining
     * listeners are still called.
     */
    public void notifyListeners(long startTimestamp, long endTimestamp, long durationTimestamp,
                                String oldSessionId, boolean isStart) {
        ArrayList list = (ArrayList) cache;
        if(list != null) {
            int list_size = list.size();

            for(int i = 0; i < list_size; ++i) {
                SessionListener listener = (SessionListener)list.get(i);
                try {
                    if(isStart) {
                        listener.onSessionStarted(startTimestamp, (String) sessionId);
                    } else {
                        listener.onSessionEnded((String) sessionId, startTimestamp, endTimestamp, durationTimestamp);
                    }
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Always rotates the session through startNewSession. If that throws, the field keeps its
     * previous value and that value is returned.
     */
    public String loadSessionId(Context context) {
        Context appContext = OaidHolder.resolveContext(context);
        if (appContext == null) {
            return "";
        } else {
            try {
                sessionId = startNewSession(appContext);
            } catch (Exception e) {
            }

            return (String) sessionId;
        }
    }

    /**
     * Falls back to the persisted "session_id" only when the field is empty; the result is null
     * when neither holds an id.
     */
    public String getStoredSessionId(Context context) {
        if(TextUtils.isEmpty((String) sessionId)) {
            try {
                sessionId = PreferenceStore.getPrefs(context).getString("session_id", (String)null);
            } catch (Exception e) {
            }
        }

        return (String) sessionId;
    }

    /**
     * Produces a UTC "yyyy/MM" folder bucket from the clock, for example a time of 0 gives
     * "1970/01"; Locale.ROOT keeps the digits ASCII on any device locale.
     */
    public String getDateBucket() {
        DateFormat dateformat = new SimpleDateFormat("yyyy/MM", Locale.ROOT);
        dateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateformat.format(new Date(((Number) ((Clock) clock).now()).longValue()));
    }

    /**
     * An empty stored value counts as missing. A new id then comes from the Callback and is
     * written back, so later calls return the same device id.
     */
    public String getSyncDeviceId() {
        TimetableRepository repository = (TimetableRepository) storage;
        String deviceId = repository.getSyncMeta("sync_device_id");
        if (deviceId == null || deviceId.length() == 0) {
            deviceId = null;
        }

        if (deviceId == null) {
            deviceId = (String) ((Callback) cache).lookup("device");
            repository.putSyncMeta("sync_device_id", deviceId);
        }

        return deviceId;
    }

    /**
     * Removes an attachment's files unless its asset is still referenced. The explicit relative
     * path and every local path recorded for the asset are merged, de-duplicated and deleted one
     * by one, and then the asset row is removed. A failure on one file is swallowed so the rest
     * are still attempted.
     */
    public synchronized void deleteAttachment(JSONObject attachment) {
        Checks.requireParam("attachment", attachment);
        String assetId = attachment.optString("asset_id");
        String relativePath = attachment.optString("relative_path");
        Checks.requireNonNull(assetId);
        // When another attachment still uses this asset, nothing is deleted at all, including the
        // relative path.
        if (assetId.length() > 0 && ((TimetableRepository) storage).hasAttachments(assetId)) {
            return;
        }

        // The single relative path is wrapped as a list and empty strings are dropped, so an
        // attachment without a path adds nothing to the deletion set.
        Iterable paths = PickerUtils.toSingletonList(relativePath);
        ArrayList nonEmptyPaths = new ArrayList<>();
        for (Object item : paths) {
            String path = (String) item;
            Checks.requireNonNull(path);
            if (path.length() > 0) {
                nonEmptyPaths.add(item);
            }
        }

        // 合并本地资源路径并去重后逐个删除
        for (String path : (List<String>) CollectionsKt.distinct(CollectionsKt.plus(nonEmptyPaths,
                assetId.length() > 0 ? ((TimetableRepository) storage).localAssetPaths(assetId) : EmptyList.INSTANCE))) {
            try {
                AttachmentStore store = (AttachmentStore) sessionId;
                Checks.requireNonNull(path);
                store.deleteAttachment(path);
            } catch (Exception e) {
            }
        }

        // The row is only removed when there is an asset id; a failure here is ignored, in the
        // same way as the file deletions.
        if (assetId.length() > 0) {
            try {
                ((TimetableRepository) storage).deleteLocalAsset(assetId);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns true when there is no id, either in the field or in preferences. It also returns
     * true when the last recorded session ended more than the interval ago, or when the local
     * "__sd" table holds a positive "__f" value for the current id. Otherwise it returns false.
     * The interval comes from the StartTimeHolder set by getInstance. Any exception in the
     * timestamp check skips to the database check.
     */
    public boolean shouldStartNewSession(Context context) {
        if (TextUtils.isEmpty((String) this.sessionId)) {
            this.sessionId = this.getStoredSessionId(context);
        }

        if (!TextUtils.isEmpty((String) this.sessionId)) {
            Context appContext = OaidHolder.resolveContext(context);

            try {
                SharedPreferences prefs = PreferenceStore.getPrefs(appContext);
                long startTime = prefs.getLong("a_start_time", 0L);
                long endTime = prefs.getLong("a_end_time", 0L);
                // An open session (end time 0) has its end rebuilt from the foreground count when
                // the remote flag is on: a start of 1000 with a count of 3 gives an end of 1000 +
                // 5000 * 3 = 16000.
                if (RemoteConfig.isEnabled("header_foreground_count") && startTime > 0L && endTime == 0L) {
                    long foregroundCount = 0L;

                    try {
                        foregroundCount = PreferenceStore.getPrefs(appContext).getLong("fg_count", 0L);
                    } catch (Throwable t) {
                    }

                    if (foregroundCount > 0L) {
                        PickerUtils.logDebug("MobclickRT", "--->>> last session end time stamp = 0, reconstruct it by " + "foreground count value.");
                        endTime = startTime + 5000L * foregroundCount;
                    }
                }

                PickerUtils.logInfo("MobclickRT", "--->>> interval of last session is: " + (endTime - startTime));
                long interval = ((StartTimeHolder) this.storage).startTime;
                long now = System.currentTimeMillis();
                // The end time must be positive, so a session still marked open never counts as
                // expired here. With an interval of 30000, an end time 40000 ms in the past and a
                // start time of 0 or more than 30000 ms old, the result is true.
                if ((startTime == 0L || now - startTime >= interval) && endTime > 0L && now - endTime > interval) {
                    return true;
                }
            } catch (Exception e) {
            }

            if (!TextUtils.isEmpty((String) this.sessionId)) {
                ApiClient.getInstance(context);
                String currentSessionId = (String) this.sessionId;
                Cursor cursor = null;
                SQLiteDatabase database = null;
                long firstTime = 0L;
                // 查询本地库中该 session 的记录
                try {
                    // A transaction wraps this single read. The finally block closes the cursor,
                    // ends the transaction and releases the database whether or not the query
                    // succeeds.
                    database = DatabaseManager.getInstance(ApiClient.appContext).openDatabase();
                    database.beginTransaction();
                    cursor = ApiClient.query("__sd", database, new String[]{"__f"}, "__ii=? ",
                            new String[]{currentSessionId});
                    if (cursor != null) {
                        // The return value of moveToFirst is not checked, so an empty result makes
                        // getLong throw; the catch turns that into 0, which means no match.
                        cursor.moveToFirst();
                        firstTime = cursor.getLong(cursor.getColumnIndex("__f"));
                    }
                } catch (Exception e) {
                    firstTime = 0L;
                } finally {
                    try {
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (database != null) {
                            database.endTransaction();
                        }
                    } catch (Exception e) {
                    }
                    DatabaseManager.getInstance(ApiClient.appContext).closeDatabase();
                }

                // Any positive stored value for the current id counts as a reason to start a new
                // session.
                if (firstTime > 0L) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Edits a local image into a new attachment record. The input is deep-copied through its JSON
     * text so the caller's object is left untouched. Non-image types and empty urls are rejected
     * with the same error. A new attachment id and asset id are drawn, and the edited file is
     * written under the workspace and month bucket. The workspace falls back to "legacy" when no
     * workspace id is stored.
     */
    public synchronized JSONObject buildImageAttachment(JSONObject attachment, ImageEditOptions options, int sortOrder)
            throws AttachmentException, JSONException {
        Checks.requireParam("attachment", attachment);
        Checks.requireParam("options", options);
        JSONObject copy = new JSONObject(attachment.toString());
        if (!Checks.equalsValue(copy.optString("type"), "image")) {
            throw new IllegalArgumentException("这张图片不在本机，暂时无法编辑");
        } else {
            String url = copy.optString("url");
            Checks.requireExpression("optString(...)", url);
            if (url.length() <= 0) {
                throw new IllegalArgumentException("这张图片不在本机，暂时无法编辑");
            } else {
                String attachmentId = (String)((Callback) cache).lookup("attachment");
                String assetId = (String)((Callback) cache).lookup("asset");
                String dateBucket = this.getDateBucket();
                String storedWorkspaceId = ((TimetableRepository) storage).getSyncMeta("local_workspace_id");
                String workspaceId = storedWorkspaceId;
                if (storedWorkspaceId == null) {
                    workspaceId = "legacy";
                }

                String sourceDeviceId = this.getSyncDeviceId();
                String displayName = assetId + ".jpg";
                AttachmentStore store = (AttachmentStore) sessionId;
                String sourceUrl = copy.getString("url");
                Checks.requireExpression("getString(...)", sourceUrl);
                Checks.requireNonNull(dateBucket);
                EditedImage edited = store.editImage(sourceUrl, assetId, workspaceId, dateBucket, displayName, options);
                // The preview keys are dropped so that the result describes only the edited file,
                // which always has a jpeg mime and the new size and dimensions.
                copy.remove("preview_url");
                copy.remove("preview_relative_path");
                JSONObject result = copy.put("id", attachmentId).put("asset_id", assetId).put("url", edited.uri)
                        .put("relative_path", edited.relativePath).put("display_name", displayName)
                        .put("mime", "image/jpeg").put("size", edited.byteSize).put("width", edited.width)
                        .put("height", edited.height).put("source_device_id", sourceDeviceId).put("sort_order", sortOrder)
                        .put("storage_mode", "device_only");
                Checks.requireExpression("put(...)", result);
                return result;
            }
        }
    }

    /**
     * Rotates the session in a fixed order: save the old id as the previous id, work out the end,
     * start and duration of the old session, notify the end, generate and store the new id, notify
     * the start, then persist.
     */
    public String startNewSession(Context context) {
        try {
            SharedPreferences.Editor editor = PreferenceStore.getPrefs(context).edit();
            // The current id is copied to "pre_session_id" before it is replaced, which is what
            // getPreSessionId later returns.
            editor.putString("pre_session_id", this.getStoredSessionId(context));
            editor.commit();
        } catch (Exception e) {
        }

        long storedEndTime = 0L;
        try {
            storedEndTime = PreferenceStore.getPrefs(context).getLong("a_end_time", 0L);
        } catch (Exception e) {
        }
        // A missing or non-positive stored end time is replaced by the current time, so listeners
        // always get a positive end time.
        long endTime = storedEndTime <= 0L ? System.currentTimeMillis() : storedEndTime;

        long startTime = 0L;
        try {
            startTime = PreferenceStore.getPrefs(context).getLong("session_start_time", 0L);
        } catch (Exception e) {
        }
        if (startTime <= 0L) {
            startTime = System.currentTimeMillis();
        }

        String oldSessionId = (String) this.sessionId;
        long foreground_count = 0L;
        try {
            foreground_count = PreferenceStore.getPrefs(context).getLong("fg_count", 0L);
        }
        catch (Throwable t) {
        }

        // The duration is 5000 ms per recorded foreground count, for example a count of 4 gives
        // 20000 ms.
        long duration = 5000L * foreground_count;

        PickerUtils.logDebug("MobclickRT", "--->>>*** 读取 foreground count 值完成，count次数：" + foreground_count);
        // When the remote flag is on and the Reporter timer is running, its pending message 771 is
        // removed under the Reporter class lock, so that message does not fire for the session
        // being closed.
        if (RemoteConfig.isEnabled("header_foreground_count")) {
            if(Reporter.isTimerRunning()) {
                PickerUtils.logDebug("MobclickRT", "--->>>*** 读取 foreground count druation值完成，终止checker timer.");
                // 已经启动定时检测
                synchronized (Reporter.class) {
                    Handler handler = Reporter.handler;
                    if (handler != null) {
                        handler.removeMessages(771);
                    }
                }
            } else {
                PickerUtils.logDebug("MobclickRT", "--->>>*** 读取 foreground count druation值完成，无未处理check timer事件。");
            }
        }
        else {
            PickerUtils.logDebug("MobclickRT", "--->>>*** foreground count druation云控参数关闭。");
        }

        // The end event is sent before the field changes, so listeners receive the old id.
        notifyListeners(startTime, endTime, duration, oldSessionId, false);

        // 以时间戳和 appkey 生成新的 session id
        String appKey = AppKeyProvider.getAppKey(context);
        long currentTimeMillis = System.currentTimeMillis();
        if (appKey == null) {
            // A null app key aborts the rotation before the id changes; an empty key is not
            // rejected here.
            throw new RuntimeException("Appkey is null or empty, Please check!");
        }
        // The id source is the current millisecond time, the app key and a fixed suffix. MD5 turns
        // it into 16 bytes, which become 32 uppercase hex characters.
        String raw = currentTimeMillis + appKey + "02:00:00:00:00:00";
        String newSessionId = null;
        try {
            try {
                byte[] bytes = raw.getBytes();
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.reset();
                digest.update(bytes);
                byte[] hash = digest.digest();
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < hash.length; i++) {
                    // Formatting a Byte with %X uses its unsigned value, so negative bytes still
                    // give exactly two characters.
                    buffer.append(String.format("%02X", Byte.valueOf(hash[i])));
                }
                newSessionId = buffer.toString();
            } catch (Exception e) {
                try {
                    // If hashing fails, the raw string with the characters outside the bracketed
                    // class removed becomes the id. If that also fails, or anything else is
                    // thrown, the id ends up null.
                    newSessionId = raw.replaceAll("[^[a-z][A-Z][0-9][.][_]]", "");
                } catch (Exception e1) {
                    String[] fallbackNames = FallbackNames.values;
                }
            }
        } catch (Throwable t) {
            String[] fallbackNames = FallbackNames.values;
            newSessionId = null;
        }
        this.sessionId = newSessionId;

        // The start event is sent after the new id is assigned, so listeners receive the new id.
        notifyListeners(startTime, endTime, duration, oldSessionId, true);
        String currentSessionId = (String) this.sessionId;
        long now = System.currentTimeMillis();
        try {
            SharedPreferences.Editor editor = PreferenceStore.getPrefs(context).edit();
            editor.putString("session_id", currentSessionId);
            // Resetting "a_end_time" to 0 and setting "a_start_time" to now marks the session as
            // open for the next shouldStartNewSession check.
            editor.putLong("session_end_time", 0L);
            editor.putLong("a_start_time", now);
            editor.putLong("a_end_time", 0L);
            editor.commit();
        } catch (Exception e) {
        }

        return (String) this.sessionId;
    }

    /**
     * Imports a file from a uri and describes it as a new attachment. It draws fresh attachment
     * and asset ids, stores the file under the workspace and month bucket, and fills in defaults
     * for the display name, mime and size.
     */
    public synchronized JSONObject buildAttachmentJson(AttachmentImportInput input, int sortOrder)
            throws AttachmentException, JSONException {
        Checks.requireParam("input", input);
        String attachmentId = (String)((Callback) cache).lookup("attachment");
        String assetId = (String)((Callback) cache).lookup("asset");
        String dateBucket = this.getDateBucket();
        String storedWorkspaceId = ((TimetableRepository) storage).getSyncMeta("local_workspace_id");
        String workspaceId;
        if (storedWorkspaceId == null) {
            workspaceId = "legacy";
        } else {
            workspaceId = storedWorkspaceId;
        }

        String sourceDeviceId = this.getSyncDeviceId();
        String fileName = input.fileName;
        if (fileName == null || fileName.length() == 0) {
            fileName = null;
        }

        String displayName;
        // Without a file name the display name is the asset id plus an extension chosen from the
        // type: "image" gives jpg, "video" gives mp4, and anything else gives m4a, so type "audio"
        // and asset "a1" give "a1.m4a".
        if (fileName == null) {
            String type = input.type;
            String extension;
            if (Checks.equalsValue(type, "image")) {
                extension = "jpg";
            } else if (Checks.equalsValue(type, "video")) {
                extension = "mp4";
            } else {
                extension = "m4a";
            }

            displayName = assetId + "." + extension;
        } else {
            displayName = fileName;
        }

        AttachmentStore store = (AttachmentStore) sessionId;
        String uri = input.uri;
        Checks.requireNonNull(dateBucket);
        ImportedFile imported = store.saveAttachmentFromUri(uri, assetId, workspaceId, dateBucket, displayName);
        JSONObject json = (new JSONObject()).put("id", attachmentId).put("asset_id", assetId).put("type", input.type).put("url", imported.uri).put("relative_path", imported.relativePath).put("display_name", displayName);
        String mime = input.mime;
        if (mime == null || mime.length() == 0) {
            mime = null;
        }

        json = json.put("mime", mime == null ? input.type + "/*" : mime);
        Long importedSize;
        // The size prefers the imported file's byte count, falls back to the size given in the
        // input, and is 0 when neither is known.
        if (imported.byteSize != 0L) {
            importedSize = imported.byteSize;
        } else {
            importedSize = null;
        }

        long size = 0L;
        if (importedSize != null) {
            size = importedSize.longValue();
        } else {
            Long inputSize = input.size;
            if (inputSize != null) {
                size = inputSize.longValue();
            }
        }

        json = json.put("size", size).put("duration_seconds", input.durationSeconds).put("width", input.width).put("height", input.height).put("source", input.source).put("source_device_id", sourceDeviceId).put("sort_order", sortOrder).put("storage_mode", "device_only");
        Checks.requireExpression("put(...)", json);
        return json;
    }

    /**
     * Returns the place catalog, always as a fresh copy parsed from JSON text so callers cannot
     * change the cached object. The order is: the in-memory copy; the persisted copy if it is
     * under 30 days old; a fetch, which is then stored with a timestamp; and, if the fetch fails,
     * the persisted copy whatever its age. If none of these is usable, the exception is rethrown.
     */
    public synchronized JSONObject getPlaceCatalog() throws JSONException {
        JSONObject cached = (JSONObject) this.cache;
        if(cached != null) {
            String json = cached.toString();
            return new JSONObject(json);
        } else {
            String stored = ((NativeSettingsStore) this.storage).getValue("tie.memory_atlas.place_catalog.v1");
            JSONObject savedEntry;
            // 尝试解析json
            if (stored != null) {
                Object parsed;
                try {
                    parsed = new JSONObject(stored);
                } catch (Throwable t) {
                    parsed = PickerUtils.wrapFailure(t);
                }

                // Unparseable stored text is treated the same as no stored entry.
                savedEntry = (JSONObject) (parsed instanceof Failure ? null : parsed);
            } else {
                savedEntry = null;
            }
            JSONObject savedData;
            // 尝试获取data
            if(savedEntry != null) {
                savedData = savedEntry.optJSONObject("data");
            } else {
                savedData = null;
            }

            if (ItemJsonMapper.hasValidPlaces(savedData)) {
                // 缓存未超过30天则直接使用
                double now = ((Number) ((Clock) clock).now()).doubleValue();
                Checks.requireNonNull(savedEntry);
                // 30 days is 86400000 * 30 = 2592000000 ms. A missing "savedAt" gives NaN, which
                // makes the comparison false, so such an entry counts as expired and a fetch is
                // attempted.
                if((now - savedEntry.optDouble("savedAt", Double.NaN) < (double)86400000L * 30)) {
                    Checks.requireNonNull(savedData);
                    String json = savedData.toString();
                    this.cache = new JSONObject(json);
                    JSONObject cachedData = (JSONObject) this.cache;
                    Checks.requireNonNull(cachedData);
                    json = cachedData.toString();
                    return new JSONObject(json);
                }
            }

            // 缓存不可用时重新获取
            try {
                JSONObject fetched = (JSONObject) ((ThunkSupplier) this.sessionId).compute();
                // A fetched catalog without valid places is rejected with an exception. The catch
                // below then decides between the stale copy and rethrowing.
                if (!ItemJsonMapper.hasValidPlaces(fetched)) {
                    throw new IllegalStateException("城市目录格式不正确");
                } else {
                    Checks.requireNonNull(fetched);
                    String json = fetched.toString();
                    this.cache = new JSONObject(json);
                    NativeSettingsStore settingsStore = (NativeSettingsStore) this.storage;
                    // The stored wrapper has the shape {"savedAt": millis, "data": catalog}, which
                    // is the shape the read path above expects.
                    json = (new JSONObject()).put("savedAt", ((Number)((Clock) this.clock).now()).longValue()).put("data", fetched).toString();
                    Checks.requireExpression("toString(...)", json);
                    settingsStore.putValue("tie.memory_atlas.place_catalog.v1", json);
                    json = fetched.toString();
                    return new JSONObject(json);
                }
            } catch (Exception e) {
                // Stale data is only a fallback for a failed fetch; the in-memory cache is
                // refreshed with it so later calls skip the fetch.
                if (ItemJsonMapper.hasValidPlaces(savedData)) {
                    Checks.requireNonNull(savedData);
                    String json = savedData.toString();
                    this.cache = new JSONObject(json);
                    JSONObject cachedData = (JSONObject) this.cache;
                    Checks.requireNonNull(cachedData);
                    json = cachedData.toString();
                    return new JSONObject(json);
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Confirms that the JSON still matches the stored local record, comparing kind with type,
     * size, sha256, display name, mime, source device id and source. Missing stored values are
     * compared as empty strings. The first mismatch ends in the "changed" error. On a match, a
     * non-empty stored sha256 must also be exactly 64 hex characters.
     */
    public synchronized AttachmentInfo verifyAttachment(JSONObject attachment) {
        TimetableRepository repository = (TimetableRepository) storage;
        String id = attachment.optString("id");
        Checks.requireExpression("optString(...)", id);
        String assetId = attachment.optString("asset_id");
        Checks.requireExpression("optString(...)", assetId);
        AttachmentInfo info = repository.getAttachmentLocalInfo(id, assetId);
        String sha256 = null;
        Object rawSha256 = attachment.opt("sha256");
        if (rawSha256 != null) {
            // A JSON null sha256 is treated like an absent one, which compares as an empty digest.
            if (rawSha256 == JSONObject.NULL) {
                rawSha256 = null;
            }

            if (rawSha256 != null) {
                sha256 = rawSha256.toString();
            }
        }

        String expectedSha256 = sha256 != null ? sha256 : "";

        if (String.valueOf(info.primary.get("kind")).equals(attachment.optString("type"))
                && info.getSize() == attachment.optLong("size")
                && info.getSha256().equals(expectedSha256)) {
            Object displayName = info.primary.get("display_name");
            String displayNameText = displayName != null ? displayName.toString() : null;
            if ((displayNameText == null ? "" : displayNameText).equals(attachment.optString("display_name"))) {
                Object mime = info.primary.get("mime");
                String mimeText = mime != null ? mime.toString() : null;
                if ((mimeText == null ? "" : mimeText).equals(attachment.optString("mime"))) {
                    Object sourceDeviceId = info.primary.get("source_device_id");
                    String sourceDeviceIdText = sourceDeviceId != null ? sourceDeviceId.toString() : null;
                    if ((sourceDeviceIdText == null ? "" : sourceDeviceIdText).equals(attachment.optString("source_device_id"))) {
                        Object source = info.primary.get("source");
                        String sourceText = source != null ? source.toString() : null;
                        if ((sourceText == null ? "" : sourceText).equals(attachment.optString("source"))) {
                            if (info.getSha256().length() != 0) {
                                Pattern pattern = Pattern.compile("[0-9a-fA-F]{64}");
                                Checks.requireExpression("compile(...)", pattern);
                                if (!pattern.matcher(info.getSha256()).matches()) {
                                    throw new IllegalStateException("原文件摘要格式不正确，暂时无法核验");
                                }
                            }

                            return info;
                        }
                    }
                }
            }
        }

        throw new IllegalStateException("附件内容已变更，请重新打开事项");
    }

    /**
     * Points an existing attachment at a newly chosen file. The JSON id and asset id must match
     * the stored record. The file is imported under a new id into the record's label folder. Its
     * kind, its size (only when the stored size is positive) and its sha256 (case-insensitively,
     * only when one is stored) are checked, and then it is bound to the asset.
     */
    public synchronized JSONObject relinkAttachment(JSONObject attachment, AttachmentInfo info, AttachmentImportInput input)
            throws AttachmentException, JSONException {
        Checks.requireParam("attachment", attachment);
        if (!Checks.equalsValue(attachment.optString("id"), String.valueOf(info.primary.get("uuid"))) || !Checks.equalsValue(attachment.optString("asset_id"), String.valueOf(info.primary.get("asset_id")))) {
            throw new IllegalStateException("附件内容已变更");
        } else {
            info.getSha256();
            AttachmentStore store = (AttachmentStore) sessionId;
            String uri = input.uri;
            String relinkedId = (String)((Callback) cache).lookup("relinked");
            String label = info.label;
            String dateBucket = this.getDateBucket();
            Checks.requireExpression("dateBucket(...)", dateBucket);
            String fileName = input.fileName;
            // The stored display name is used only when the input file name is null; an empty
            // input name is kept as it is.
            if (fileName == null) {
                Object displayName = info.primary.get("display_name");
                if (displayName != null) {
                    fileName = displayName.toString();
                }

                if (fileName == null) {
                    fileName = "";
                }
            }

            ImportedFile imported = store.saveAttachmentFromUri(uri, relinkedId, label, dateBucket, fileName);

            List boundPaths;
            try {
                AttachmentFileInfo fileInfo = ((AttachmentStore) this.sessionId).computeFileInfo(imported.relativePath);
                if (!fileInfo.kind.equals(String.valueOf(info.primary.get("kind")))) {
                    throw new IllegalStateException("所选文件的类型与原内容不一致");
                }

                if (info.getSize() > 0L && fileInfo.byteSize != info.getSize()) {
                    throw new IllegalStateException("所选文件的大小与原内容不一致");
                }

                if (info.getSha256().length() != 0) {
                    String fileSha256 = fileInfo.sha256;
                    String expectedSha256 = info.getSha256();
                    if (fileSha256 == null || !fileSha256.equalsIgnoreCase(expectedSha256)) {
                        throw new IllegalStateException("所选文件与原内容不一致，请选择原文件");
                    }
                }

                boundPaths = ((TimetableRepository) storage).bindLocalAsset(info, imported.relativePath);
            } catch (Exception e) {
                // Any failed check or bind deletes the file just imported before rethrowing, so a
                // rejected choice leaves no stray copy.
                try {
                    ((AttachmentStore) this.sessionId).deleteAttachment(imported.relativePath);
                } catch (Exception e1) {
                }

                throw e;
            }

            // Earlier paths returned by the bind are deleted when they differ from the new file
            // and no other record still uses them; deletion failures are ignored.
            for (String path : (List<String>) boundPaths) {
                if (!Checks.equalsValue(path, imported.relativePath) && !((TimetableRepository) storage).localPathInUse(path)) {
                    try {
                        ((AttachmentStore) sessionId).deleteAttachment(path);
                    } catch (Exception e) {
                    }
                }
            }

            // The result is a copy of the input with its preview keys dropped, pointing at the new
            // file and marked "ready".
            JSONObject result = new JSONObject(attachment.toString());
            result.remove("preview_url");
            result.remove("preview_relative_path");
            result.put("url", imported.uri);
            result.put("relative_path", imported.relativePath);
            result.put("local_state", "ready");
            return result;
        }
    }
}
