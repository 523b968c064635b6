package app.bridera.tasks;

import android.graphics.Bitmap;

import adb.AdbAuth2;
import adb.AdbConnection;
import adb.DeviceShell;
import app.function.Callback;
import app.layout.PhoneDisplay;
import app.layout.QualityPreset;
import app.main.TaskRunnable;
import app.transport.AdbUsbConnection;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Connects to the phone on the manager's executor: the ADB handshake, the phone-side server push,
 * then its screen, apps, quality and icon catalogue. The result goes to the main thread as a
 * SessionSetupTask; a failure as ScheduledRunnable kind 4.
 */
public final class PhoneLinkTask implements Runnable {
    public final CarVideoManager owner;
    public final int generation;
    public final AdbIdentityTask identity;
    public final Callback transport;

    public PhoneLinkTask(CarVideoManager owner, int generation, AdbIdentityTask identity, Callback transport) {
        this.owner = owner;
        this.generation = generation;
        this.identity = identity;
        this.transport = transport;
    }

    @Override
    public final void run() {
        AdbConnection connection = null;
        try {
            connection = AdbAuth2.connect(identity, transport, new StreamAttachCallback(generation, owner));
            DeviceShell shell = new DeviceShell(connection, false);
            shell.pushServerJar(owner.context);
            PhoneDisplay display = shell.getDisplayInfo();
            List apps = shell.listApps();
            // A quality chosen in the settings wins; otherwise the phone's memory decides.
            String chosen = owner.preferences.getString("stream-quality", null);
            QualityPreset quality = chosen != null ? QualityPreset.valueOf(chosen) : QualityPreset.forMemory(shell.getTotalMemory());
            Map catalog = shell.getIconCatalog();
            // Icons already on disk are shown at once; the others are fetched later.
            LinkedHashMap bitmaps = new LinkedHashMap();
            for (Object item : catalog.entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                byte[] bytes = owner.iconDiskCache.readBytes((String) entry.getValue());
                Bitmap icon = bytes == null ? null : CarVideoManager.decodeIcon(bytes);
                if (icon != null) {
                    bitmaps.put(entry.getKey(), icon);
                }
            }
            // Only a USB link can be switched to wireless debugging.
            boolean usb = connection.transport instanceof AdbUsbConnection;
            owner.mainHandler.post(new SessionSetupTask(generation, owner, bitmaps, connection, shell, usb, quality, display, apps, catalog));
        } catch (Exception e) {
            if (connection != null) {
                connection.close();
            }
            owner.mainHandler.post(new TaskRunnable(generation, owner, e, 4));
        }
    }
}
