package app.config;

import app.account.DownloadPrompt;
import app.picker2.ActionInboxSync;
import app.picker2.NotificationPermissionHelper;
import app.sync.SyncState;

import cn.elrotro.tie.MainActivity;

import java.util.Iterator;
import java.util.Set;

import nameInput.Broadcaster;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings page's three hosts under the one name its code gives them.
 * <ul>
 * <li>(activity, services, permissionHelper): the page host; value and activity are the
 * MainActivity, payload its services.</li>
 * <li>(settings, defaults): the settings store; value and syncState are the settings
 * (tie.setting.v1), config their defaults; each write tells events (also read as broadcaster).</li>
 * <li>(api): the dialog host; loadSettings gives the latest version offered for download.</li>
 * </ul>
 */
public final class ApiClient {
    public final Object value;
    public final Object activity;
    public final Object payload;
    public final Object permissionHelper;
    public final SyncState syncState;
    public final Object config;
    public final Broadcaster events = new app.events.Broadcaster();
    public final Broadcaster broadcaster = events;
    public final app.api.ApiClient api;

    public ApiClient(MainActivity activity, ActionInboxSync services, NotificationPermissionHelper permissionHelper) {
        this.value = this.activity = activity;
        this.payload = services;
        this.permissionHelper = permissionHelper;
        this.syncState = null;
        this.config = null;
        this.api = null;
    }

    public ApiClient(SyncState settings, JSONObject defaults) {
        this.value = this.syncState = settings;
        this.config = defaults;
        this.activity = this.payload = this.permissionHelper = null;
        this.api = null;
    }

    public ApiClient(app.api.ApiClient api) {
        this.api = api;
        this.value = this.activity = this.payload = this.permissionHelper = this.syncState = null;
        this.config = null;
    }

    public void putSetting(String key, Object newValue) {
        try {
            writeConfig(new JSONObject().put(key, newValue), java.util.Collections.emptySet());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void put(String key, Object newValue) {
        putSetting(key, newValue);
    }

    /** The home customization studio's names: its listeners register on dataClient, it reads syncHelper. */
    public Broadcaster getDataClient() {
        return events;
    }

    public SyncState getSyncHelper() {
        return syncState;
    }

    public void applyValues(JSONObject values, Set keep) {
        writeConfig(values, keep);
    }

    public void update(JSONObject values, Set keep) {
        writeConfig(values, keep);
    }

    public void updateSettings(JSONObject values, Set keep) {
        writeConfig(values, keep);
    }

    /** Writes values over the settings in one save, except the keys in keep, which stay as they are. */
    public void writeConfig(JSONObject values, Set keep) {
        try {
            synchronized (syncState.lock) {
                JSONObject next = new JSONObject(syncState.current.toString());
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!keep.contains(key)) next.put(key, values.get(key));
                }
                syncState.save(next);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        events.notifyChanged();
    }

    public DownloadPrompt loadSettings() {
        return api.loadSettings();
    }
}
