/*
 * Steps of an icon loading sequence driven through CarVideoManager.pushStreamUpdate, chosen by
 * mode. Modes 0 and 1 pass a key list to pushStreamUpdate; mode 0 first turns AppInfo entries into
 * package names. Mode 2, built by the second constructor, prefetches icon bytes for up to 8 keys
 * into the disk cache. It then schedules mode 3 on the main handler 500 ms later, and mode 3
 * forwards the keys after the first 8.
 */
package app.bridera.tasks;

import adb.AppInfo;
import adb.DeviceShell;
import app.collect.CollectionUtils;
import app.collect.EmptyMap;
import app.collect.ListOps;
import kotlin.Result.Failure;
import app.picker.PickerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RetryLoadTask implements Runnable {
    public final int mode;
    public final CarVideoManager owner;
    public final int requestId;
    public final DeviceShell loader;
    public final List keys;
    public final Map keyMap;

    public RetryLoadTask(CarVideoManager carvideomanager, int i, DeviceShell deviceshell, List list, Map map, int i2) {
        this.mode = i2;
        this.owner = carvideomanager;
        this.requestId = i;
        this.loader = deviceshell;
        this.keys = list;
        this.keyMap = map;
    }

    public RetryLoadTask(List list, CarVideoManager carvideomanager, Map map, DeviceShell deviceshell, int i) {
        this.mode = 2;
        this.keys = list;
        this.owner = carvideomanager;
        this.keyMap = map;
        this.loader = deviceshell;
        this.requestId = i;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                CarVideoManager carVideoManager = this.owner;
                int i = this.requestId;
                DeviceShell deviceShell = this.loader;
                List list = this.keys;
                Iterable<AppInfo> iterable = list;
                // Mode 0 requires keys to hold AppInfo objects; the name list is presized to their
                // count.
                ArrayList packageNames = new ArrayList(CollectionUtils.collectionSizeOrDefault(iterable));
                for (AppInfo it : iterable) {
                    packageNames.add(it.packageName);
                }
                carVideoManager.pushStreamUpdate(i, deviceShell, packageNames, this.keyMap);
                return;
            case 1:
                this.owner.pushStreamUpdate(this.requestId, this.loader, this.keys, this.keyMap);
                return;
            case 2:
                CarVideoManager carVideoManager2 = this.owner;
                List keyList = this.keys;
                // Only the first 8 keys that are not yet cached on disk are fetched in this pass
                ArrayList batch = new ArrayList();
                for (Object key : ListOps.take(keyList, 8)) {
                    String name = (String) this.keyMap.get((String) key);
                    // Keys without a cache name are skipped, as are keys whose bytes are already
                    // on disk, so if all 8 are cached no fetch happens.
                    if (name != null && carVideoManager2.iconDiskCache.readBytes(name) == null) {
                        batch.add(key);
                    }
                }
                if (!batch.isEmpty()) {
                    Object result;
                    try {
                        result = this.loader.fetchAppIcons(batch);
                    } catch (Throwable it3) {
                        result = PickerUtils.wrapFailure(it3);
                    }
                    // A failed fetch yields an empty map, so nothing is written but the next step
                    // is still scheduled; the bytes are stored as fetched, with no decoding.
                    for (Map.Entry entry : (Set<Map.Entry>) ((Map) (result instanceof Failure ? EmptyMap.INSTANCE : result)).entrySet()) {
                        String name = (String) entry.getKey();
                        byte[] data = (byte[]) entry.getValue();
                        String cacheKey = (String) this.keyMap.get(name);
                        if (cacheKey != null) {
                            try {
                                carVideoManager2.iconDiskCache.writeBytes(cacheKey, data);
                            } catch (Throwable it4) {
                                PickerUtils.wrapFailure(it4);
                            }
                        }
                    }
                }
                // The follow-up keeps the full list and mode 3 drops the first 8 itself, so with
                // 20 keys pushStreamUpdate then gets the last 12.
                carVideoManager2.mainHandler.postDelayed(new RetryLoadTask(carVideoManager2, this.requestId, this.loader, keyList, this.keyMap, 3), 500L);
                return;
            default:
                this.owner.pushStreamUpdate(this.requestId, this.loader, ListOps.drop(this.keys, 8), this.keyMap);
                return;
        }
    }
}
