/*
 * Checks, after a resize request, whether a map app's viewport and the window's video have adapted
 * to the target size, and retries until they have or three attempts are used. matchesViewport
 * compares the app's reported bounds and dpi with the target size. matchesAspect compares the
 * stored video size with the target ratio. While attempt is below 3, a mismatch posts a
 * ConnectTask 700 ms later with attempt plus one and the same request fields. Once attempt reaches
 * 3, a remaining mismatch leaves a status message instead.
 */
package app.bridera.tasks;

import adb.DeviceShell;
import app.core.Pair2;
import app.layout.AppViewport;
import app.layout.Bounds;

public final class MapScaleRunnable implements Runnable {
    public final AppViewport viewport;
    public final CarVideoManager manager;
    public final int windowId;
    public final int attempt;
    public final int session;
    public final Long requestId;
    public final long token;
    public final Pair2 targetSize;
    public final Integer densityDpi;
    public final DeviceShell deviceShell;
    public final String name;
    public final int option;

    public MapScaleRunnable(AppViewport appViewport, CarVideoManager carVideoManager, int i, int i2, int i3, Long l, long j, Pair2 pair2, Integer num, DeviceShell deviceShell, String str, int i4) {
        this.viewport = appViewport;
        this.manager = carVideoManager;
        this.windowId = i;
        this.attempt = i2;
        this.session = i3;
        this.requestId = l;
        this.token = j;
        this.targetSize = pair2;
        this.densityDpi = num;
        this.deviceShell = deviceShell;
        this.name = str;
        this.option = i4;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean matchesViewport;
        boolean matchesAspect;
        Pair2 pair2 = this.targetSize;
        Object second = pair2.second;
        Object first = pair2.first;
        CarVideoManager carVideoManager = this.manager;
        int session = this.session;
        int windowId = this.windowId;
        Long requestId = this.requestId;
        long token = this.token;
        // Work for a superseded request is dropped as a whole.
        if (CarVideoManager.isSameRequest(carVideoManager, session, windowId, requestId, token, pair2)) {
            AppViewport appViewport = this.viewport;
            if (appViewport != null) {
                // The latest viewport is recorded for the window even when the checks below fail.
                carVideoManager.appNames.put(Integer.valueOf(windowId), appViewport);
            }
            Integer densityDpi = this.densityDpi;
            if (appViewport != null) {
                int width = ((Number) first).intValue();
                int height = ((Number) second).intValue();
                Bounds bounds = appViewport.bounds;
                // Each edge must lie within 4 px of (0, 0, width, height). For a 1920 by 720
                // target, left 2, top 0, right 1918 and bottom 723 all pass.
                if (Math.abs(bounds.top) <= 4 && Math.abs(bounds.left) <= 4 && Math.abs(bounds.right - width) <= 4 && Math.abs(bounds.bottom - height) <= 4) {
                    Integer dpi = appViewport.dpi;
                    // A viewport that reports no dpi passes on its bounds alone.
                    matchesViewport = dpi == null || dpi.equals(densityDpi);
                } else {
                    matchesViewport = false;
                }
            } else {
                matchesViewport = false;
            }
            Pair2 videoSize = (Pair2) carVideoManager.videoSizes.get(Integer.valueOf(windowId));
            if (videoSize != null) {
                int videoWidth = ((Number) videoSize.first).intValue();
                int videoHeight = ((Number) videoSize.second).intValue();
                int targetWidth = ((Number) first).intValue();
                int targetHeight = ((Number) second).intValue();
                // smallest is the least of the four sizes, so the ratio is used only when every
                // side is positive. For example, video 1280 by 480 against a 1920 by 720 target
                // gives 921600 / 921600 = 1, which is a match.
                int[] iArr = {videoHeight, targetWidth, targetHeight};
                int smallest = videoWidth;
                for (int k = 0; k < 3; k++) {
                    smallest = Math.min(smallest, iArr[k]);
                }
                // aspect ratios of the video and the target must agree within 2 %
                matchesAspect = smallest > 0 && Math.abs((double) videoWidth * targetHeight / ((double) videoHeight * targetWidth) - 1) < 0.02;
            } else {
                matchesAspect = false;
            }
            int attempt = this.attempt;
            // When only the aspect is off, the control byte is sent before the retry.
            if (matchesViewport && !matchesAspect && attempt < 3) {
                carVideoManager.sendControl(windowId, new byte[]{17});
            }
            if ((!matchesViewport || !matchesAspect) && attempt < 3) {
                carVideoManager.mainHandler.postDelayed(new ConnectTask(carVideoManager, session, windowId, requestId, token, pair2, this.deviceShell, this.name, this.option, attempt + 1, densityDpi), 700L);
                return;
            }
            // A null viewport with a matching aspect ends quietly. A known viewport that never
            // matched, or any aspect mismatch, reports the fallback status.
            if (!matchesAspect || (!matchesViewport && appViewport != null)) {
                carVideoManager.statusText = "地图暂未适应新尺寸，已保留原始比例；可在互联设置中修复当前应用的显示比例";
                carVideoManager.notifyStateChanged();
                return;
            }
        }
    }
}
