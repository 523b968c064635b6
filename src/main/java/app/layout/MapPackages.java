/*
 * Recognises map and navigation apps either by a category value or by membership in a fixed set of
 * package names.
 */
package app.layout;

import java.util.Set;

import app.collect.Lists;
import app.util.Intrinsics;

public abstract class MapPackages {
    public static final Set MAP_PACKAGES = Lists.setOf(new String[]{"com.autonavi.minimap", "com.autonavi.amapauto", "com.baidu.BaiduMap", "com.baidu.naviauto", "com.tencent.map", "com.google.android.apps.maps", "com.google.android.apps.mapslite", "net.osmand", "net.osmand.plus", "com.here.app.maps", "com.waze"});

    // Category 6 is the maps app category.
    public static boolean isMapApp(String packageName, Integer category) {
        Intrinsics.f("packageName", packageName);
        // Either test alone is enough, so a null category still matches a listed package.
        return (category != null && category.intValue() == 6) || MAP_PACKAGES.contains(packageName);
    }
}
