/*
 * Pushes video settings from a CarVideoManager to its streams as control messages. Mode 0 only
 * sets a status message and notifies listeners. Any other mode walks the workspace panes, limited
 * to the pane matching filterId when that is set. For each pane with an encoder it sends a bitrate
 * message and then a size message. Each message is sent only when its value differs from the last
 * value recorded in the stopped, requestedSizes and scales maps.
 */
package app.bridera.tasks;

import app.core.Pair2;
import app.layout.Pane;
import app.layout.QualityPreset;
import app.picker.PickerUtils;
import app.util.Checks;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.LinkedHashMap;
import java.util.List;

public final class SettingsSyncTask implements Runnable {
    public final int mode;
    public final CarVideoManager owner;

    public SettingsSyncTask(int i, CarVideoManager carvideomanager) {
        this.mode = i;
        this.owner = carvideomanager;
    }

    @Override
    public final void run() {
        try {
            switch (this.mode) {
                case 0:
                    CarVideoManager carVideoManager = this.owner;
                    carVideoManager.statusText = "无法打开手机蓝牙设置，请在手机上手动打开";
                    carVideoManager.notifyStateChanged();
                    return;
                default:
                    CarVideoManager carVideoManager2 = this.owner;
                    LinkedHashMap lastBitrate = carVideoManager2.scales;
                    LinkedHashMap committedMode = carVideoManager2.requestedSizes;
                    LinkedHashMap str = carVideoManager2.stopped;
                    for (Pane lastMode : (List<Pane>) carVideoManager2.workspace.panes) {
                        Integer content = carVideoManager2.workspace.filterId;
                        if (content != null) {
                            int i = lastMode.id;
                            if (content.intValue() != i) {
                                continue;
                            }
                        }
                        // A pane with no entry in encoders is skipped without touching the
                        // recorded maps, so all its values get sent once an encoder exists.
                        LinkedHashMap above = carVideoManager2.encoders;
                        int i2 = lastMode.id;
                        if (above.get(i2) != null) {
                            Pair2 size = carVideoManager2.getVideoSize(i2);
                            int i3 = carVideoManager2.computeVideoSize(i2).dpi;
                            // A per-pane entry in qualityOverrides takes precedence over the
                            // global qualityPreset.
                            QualityPreset str2 = (QualityPreset) carVideoManager2.qualityOverrides.get(i2);
                            if (str2 == null) {
                                str2 = carVideoManager2.qualityPreset;
                            }
                            int i4 = str2.bitrate;
                            Integer pending = (Integer) str.get(i2);
                            // The stopped map holds the last bitrate sent for each pane; an equal
                            // value skips the message.
                            if (pending == null || pending.intValue() != i4) {
                                str.put(i2, Integer.valueOf(i4));
                                // Accepted bitrates run from 128 to 4096 inclusive; anything else
                                // throws out of run() and ends the loop, so later panes aren't
                                // updated in this run.
                                if (128 > i4 || i4 >= 4097) {
                                    throw new IllegalArgumentException("Failed requirement.");
                                }
                                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                                DataOutputStream raw = new DataOutputStream(buffer);
                                try {
                                    // The message is three bytes: the byte 24, then the bitrate as
                                    // a big-endian 16-bit value, so 2000 gives 24, 0x07, 0xD0.
                                    raw.writeByte(24);
                                    raw.writeShort(i4);
                                } catch (Throwable exc) {
                                    // On a write failure, the finally block passes the stream and
                                    // the error to closeSuppressed before the error propagates.
                                    try {
                                        throw exc;
                                    } finally {
                                        PickerUtils.closeSuppressed(raw, exc);
                                    }
                                }
                                raw.close();
                                byte[] bytes = buffer.toByteArray();
                                Checks.requireValue("let(...)", bytes);
                                carVideoManager2.sendControl(i2, bytes);
                            }
                            // The size message is skipped only when requestedSizes holds the
                            // current size and scales holds the current dpi; a change in either
                            // resends both values and calls retryWindow.
                            if (Checks.areEqual(committedMode.get(i2), size)) {
                                Integer carVideoManager3 = (Integer) lastBitrate.get(i2);
                                if (carVideoManager3 != null) {
                                    if (carVideoManager3.intValue() == i3) {
                                        continue;
                                    }
                                }
                            }
                            committedMode.put(i2, size);
                            lastBitrate.put(i2, Integer.valueOf(i3));
                            carVideoManager2.sendControl(i2, PickerUtils.encodeSize(((Number) size.first).intValue(), ((Number) size.second).intValue(), i3));
                            carVideoManager2.retryWindow(i2);
                        }
                    }
                    return;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them on run()
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
