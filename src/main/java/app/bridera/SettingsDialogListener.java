/*
 * Handles buttons of several settings dialogs, with mode picking which one: overlay-permission
 * requests, a preview toggle, stream quality, wallpaper choice and a Bluetooth voice dialog. A
 * failure to start a system screen is caught, kept as a result value and reported with a toast
 * instead of being thrown.
 */
package app.bridera;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import app.layout.QualityPreset;
import app.collect.Lists;
import app.core.Result;
import kotlin.Unit;
import cn.elrotro.tie.bridera.ui.BrideRaActivity;

import java.util.List;

public final class SettingsDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final BrideRaActivity activity;

    public SettingsDialogListener(BrideRaActivity brideRaActivity, int i) {
        mode = i;
        this.activity = brideRaActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int kind = mode;
        // Stays Unit unless a start call throws. The wrapped failure then makes exceptionOrNull
        // non-null and selects the toast path.
        Object result = Unit.INSTANCE;
        BrideRaActivity brideRaActivity = activity;
        switch (kind) {
            case 0:
                // Set before launching the permission screen with request code 2302, and cleared
                // again if the launch fails.
                brideRaActivity.pendingLiteStash = true;
                try {
                    brideRaActivity.startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + brideRaActivity.getPackageName())), 2302);
                } catch (Throwable th) {
                    result = app.picker.PickerUtils.wrapFailure(th);
                }
                if (Result.exceptionOrNull(result) != null) {
                    brideRaActivity.pendingLiteStash = false;
                    Toast.makeText(brideRaActivity, "请在系统设置中允许显示在其他应用上层", 1).show();
                    return;
                }
                return;
            case 1: {
                List pinned = BrideRaActivity.pinnedPackages;
                SharedPreferences prefs = brideRaActivity.getPrefs();
                // Inverts the stored floating-preview flag, reading an unset key as false.
                prefs.edit().putBoolean("floating-preview", !brideRaActivity.getPrefs().getBoolean("floating-preview", false)).apply();
                return;
            }
            case 2: {
                List pinned = BrideRaActivity.pinnedPackages;
                try {
                    // Same permission screen as mode 0 but started without a result request, so no
                    // flag is set.
                    brideRaActivity.startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + brideRaActivity.getPackageName())));
                } catch (Throwable th2) {
                    result = app.picker.PickerUtils.wrapFailure(th2);
                }
                if (Result.exceptionOrNull(result) != null) {
                    Toast.makeText(brideRaActivity, "请在系统设置中允许悬浮窗", 1).show();
                    return;
                }
                return;
            }
            case 3: {
                List pinned = BrideRaActivity.pinnedPackages;
                SharedPreferences.Editor edit = brideRaActivity.getPrefs().edit();
                // Row 0 removes the key so no preset is stored. Row n stores the name of
                // QualityPreset.all[n - 1].
                if (i == 0) {
                    edit.remove("stream-quality");
                } else {
                    edit.putString("stream-quality", ((QualityPreset)QualityPreset.all.get(i - 1)).name());
                }
                edit.apply();
                Toast.makeText(brideRaActivity, "下次连接生效", 0).show();
                return;
            }
            case 4:
                // Counter bumped for every wallpaper choice, including the gallery row, before the
                // choice is handled.
                brideRaActivity.pendingPhotoTime++;
                // Row 3 opens the system document picker for images with request code 2301. Rows 0
                // to 2 store flow, slate or black and reapply the wallpaper at once.
                if (i == 3) {
                    try {
                        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                        intent.setType("image/*");
                        intent.addCategory("android.intent.category.OPENABLE");
                        brideRaActivity.startActivityForResult(intent, 2301);
                    } catch (Throwable th3) {
                        result = app.picker.PickerUtils.wrapFailure(th3);
                    }
                    if (Result.exceptionOrNull(result) != null) {
                        Toast.makeText(brideRaActivity, "此设备无法打开相册", 0).show();
                        return;
                    }
                    return;
                }
                brideRaActivity.getPrefs().edit().putString("wallpaper", (String)Lists.listOf(new String[]{"flow", "slate", "black"}).get(i)).apply();
                brideRaActivity.applyWallpaper();
                return;
            default: {
                List pinned = BrideRaActivity.pinnedPackages;
                brideRaActivity.showBluetoothVoiceDialog();
                return;
            }
        }
    }
}
