/*
 * Holds the built-in package ranking and builds the comparator chain that sorts apps by a user
 * preference string.
 */
package app.layout;

import java.util.List;

import app.collect.CollectionsKt;
import app.collect.Lists;
import app.text.StringSplitter;

public abstract class PackageOrder {
    /**
     * The position in this list is the rank; packages not in it tie at Integer.MAX_VALUE in mode
     * 1.
     */
    public static final List DEFAULT_PACKAGES = Lists.listOf(new String[]{"com.autonavi.minimap", "com.baidu.BaiduMap", "com.google.android.apps.maps", "com.mi.globalbrowser", "com.android.browser", "com.android.chrome", "com.tencent.qqmusic", "com.netease.cloudmusic", "com.google.android.apps.youtube.music", "com.android.dialer", "com.google.android.dialer", "com.tencent.mm", "com.miui.gallery", "com.google.android.apps.photos", "com.android.settings", "com.google.android.contacts", "com.google.android.deskclock"});

    // Sorts by the comma-separated preference, then by the default order, then by label.
    public static List orderByPreference(String preference, List apps) {
        List result = StringSplitter.split(preference, new char[]{','}, 0, 6);
        // The chain nests outward: byLabel asks byDefault, which asks byPreference. The user list
        // decides first, the default list breaks its ties, and the label breaks the rest.
        PackageComparator byPreference = new PackageComparator(0, result);
        PackageComparator byDefault = new PackageComparator(1, byPreference);
        PackageComparator byLabel = new PackageComparator(2, byDefault);
        return CollectionsKt.B0(apps, byLabel);
    }
}
