/*
 * Runnable that fetches the device's OAID, times the fetch, and stores both in shared preferences,
 * writing an extra copy on HONOR devices. When the flag is set, it ends by decrementing the shared
 * SDK counter under the class lock. Every exception is swallowed, so a failure simply stops the
 * remaining steps.
 */
package app.oaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import app.config.Constants;
import app.picker.PickerUtils;
import app.prefs.Keys;
import app.sdk.SdkCounter;
import app.sysinfo.OaidFetcher;

public final class OaidWriter implements Runnable {

    public final Context context;
    public final boolean flag;

    public OaidWriter(Context context, boolean decrement) {
        this.context = context;
        this.flag = decrement;
    }

    @Override
    public final void run() {
        SharedPreferences prefs;
        String oaid;
        try {
            prefs = context.getSharedPreferences(Keys.PREFS_NAME, 0);
            long start = System.currentTimeMillis();
            oaid = OaidFetcher.getOaid(context);
            long end = System.currentTimeMillis();

            // The timing is stored only for a non-empty OAID, and it is stored as text; a fetch
            // that takes 120 ms is saved as "120".
            if (!TextUtils.isEmpty(oaid) && prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("key_umeng_sp_oaid_required_time", "" + (end - start));
                editor.commit();
            }
        } catch (Exception ignored) {
            // A failure while opening preferences or fetching ends the run here, so nothing is
            // written and the counter is not decremented.
            return;
        }

        try {
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                // The OAID itself is written even when it is empty.
                editor.putString("key_umeng_sp_oaid", oaid);
                editor.commit();
                PickerUtils.logInfo("MobclickRT", "[ncc]: write oaid to sp complete.");
            }

            String name = Constants.NAME;
            if (Build.MANUFACTURER.equalsIgnoreCase("HONOR") && prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("key_umeng_sp_honor_oaid", oaid);
                editor.commit();
                PickerUtils.logInfo("MobclickRT", "[ncc]: write oaid to sp complete.");
            }

            if (flag) {
                String tag = SdkCounter.TAG;
                synchronized (SdkCounter.class) {
                    try {
                        SdkCounter.counter--;
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Throwable ignored) {
            // ignore
        }
    }
}
