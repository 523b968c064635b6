/*
 * Starts accepting an incoming transfer after checking storage access. Kind 0 handles systems
 * before API 29 that have no saved "tree" preference and no write-storage permission: it requests
 * that permission and tells the user to receive again, so the accept does not happen this time.
 * Otherwise kind 0 schedules kind 1 through runAsync, which calls LanActivity.acceptIncoming with
 * the stored transfer JSON.
 */
package app.lan;

import android.os.Build;
import android.widget.TextView;

import cn.elrotro.tie.presentation.lan.LanActivity;

import app.util.NullChecks;
import kotlin.Unit;
import app.function.Clock;

import org.json.JSONObject;

public final class PermissionTask implements Clock {
    public final int kind;

    public final LanActivity activity;

    public final JSONObject info;

    public PermissionTask(LanActivity lanActivity, JSONObject jSONObject, int i) {
        this.kind = i;
        this.activity = lanActivity;
        this.info = jSONObject;
    }

    @Override // app.function.Clock
    public final Object c() {
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        JSONObject jSONObject = this.info;
        LanActivity lanActivity = this.activity;
        switch (i) {
            case 0:
                int initMarker = LanActivity.INIT_MARKER;
                // checkSelfPermission returns 0 for a granted permission, so any other value means
                // write access is missing; a stored tree choice skips the check entirely.
                if (Build.VERSION.SDK_INT < 29 && lanActivity.prefs().getString("tree", null) == null && lanActivity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                    lanActivity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 30);
                    TextView textView = lanActivity.status;
                    if (textView != null) {
                        textView.setText("授权下载目录后，请再次接收");
                        break;
                    } else {
                        NullChecks.throwUninitialized("status");
                        throw null;
                    }
                } else {
                    lanActivity.runAsync(new PermissionTask(lanActivity, jSONObject, 1));
                    break;
                }
            default:
                LanActivity.acceptIncoming(lanActivity, jSONObject);
                break;
        }
        return unit;
    }
}
