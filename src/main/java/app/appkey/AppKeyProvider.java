package app.appkey;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** The analytics app key: the manifest's UMENG_APPKEY meta-data, or null when it has none. */
public final class AppKeyProvider {
    public static String getAppKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String key = info.metaData == null ? null : info.metaData.getString("UMENG_APPKEY");
            return key == null || key.trim().isEmpty() ? null : key;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
