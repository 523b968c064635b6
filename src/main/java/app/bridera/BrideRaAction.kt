/*
 * Runs one of several user-interface actions for the bridge screen, chosen by the integer kind
 * given at construction. invoke() switches on kind and returns Unit for every case except kind 4,
 * which returns the private preferences store. Most cases forward to the activity: opening system
 * settings, starting a USB connection, showing the license text, expanding or collapsing the
 * panel, refreshing, hiding, finishing or cancelling. Kind 1 reads the activity's server and
 * pendingDevice before it starts a connection, so a second tap while a session exists or is
 * pending does nothing.
 */
package app.bridera

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import android.provider.Settings
import android.widget.ScrollView
import cn.elrotro.tie.bridera.ui.BrideRaActivity

/**
 * The meaning of each kind value is fixed by the when branches below, and any value outside 0 to 9
 * falls through to the developer-settings branch.
 */
internal class BrideRaAction(val activity: BrideRaActivity, val kind: Int) : app.function.Clock {
    override fun invoke(): Any {
        when (kind) {
            0 -> {
                activity.startActivity(Intent("android.settings.WIFI_SETTINGS"))
                return Unit
            }
            1 -> {
                val server = activity.server
                // The scan only runs when no server is connected and no device is waiting, which
                // keeps repeated taps from opening a second connection.
                if ((server == null || !server.isConnected()) && activity.pendingDevice == null) {
                    val manager = activity.getSystemService(Context.USB_SERVICE) as UsbManager
                    val phones = manager.deviceList.values.filter { device ->
                        (0 until device.interfaceCount).any { index ->
                            val usbInterface = device.getInterface(index)
                            // ADB interface: vendor class 0xff, subclass 0x42, protocol 1
                            usbInterface.interfaceClass == 255 &&
                                usbInterface.interfaceSubclass == 66 &&
                                usbInterface.interfaceProtocol == 1
                        }
                    }
                    // With zero matches only the status text changes, with one match it connects
                    // directly, and with two or more the user picks from a dialog.
                    if (phones.isEmpty()) {
                        activity.status.text = "未发现可用手机，请检查数据线、USB 数据口和手机 USB 调试"
                    } else if (phones.size == 1) {
                        activity.connect(manager, phones.single())
                    } else {
                        // Each list entry shows the product name, or a fallback built from the
                        // device id when the name is null. The tapped index goes to
                        // DeviceSelectHandler together with the same phones list, so the order
                        // shown and the index handed back stay the same.
                        AlertDialog.Builder(activity)
                            .setTitle("选择手机")
                            .setItems(
                                phones.map { it.productName ?: "USB 手机 ${it.deviceId}" }.toTypedArray(),
                                DeviceSelectHandler(activity, manager, phones, 0)
                            )
                            .setNegativeButton("取消", null)
                            .show()
                    }
                }
                return Unit
            }
            2 -> {
                // The whole asset is read into memory and the reader is closed by use before the
                // dialog is built.
                val u = activity.assets.open("licenses/scrcpy-Apache-2.0.txt").bufferedReader().use { it.readText() }
                AlertDialog.Builder(activity)
                    .setTitle("开源许可")
                    .setView(ScrollView(activity).also {
                        it.addView(
                            activity.createLabel(
                                "Ixdelin/scrcpy 5.0.1\n" +
                                    "https://github.com/Ixdelin/scrcpy\n\n$u",
                                12f,
                                0xFF202522.toInt()
                            ).also { label ->
                                label.setPadding(
                                    activity.dp(20),
                                    activity.dp(12),
                                    activity.dp(20),
                                    activity.dp(12)
                                )
                                // A selectable label lets the user copy parts of the license text.
                                label.setTextIsSelectable(true)
                            }
                        )
                    })
                    .setPositiveButton("关闭", null)
                    .show()
                return Unit
            }
            3 -> {
                activity.setExpanded(true)
                return Unit
            }
            // This is the only branch that returns a value rather than Unit.
            4 -> return activity.getSharedPreferences("tie-bridera", Context.MODE_PRIVATE)
            5 -> {
                activity.setExpanded(false)
                return Unit
            }
            6 -> {
                // Refreshing is skipped until the activity reports it has started.
                if (activity.started) {
                    activity.refreshState()
                }
                return Unit
            }
            7 -> {
                activity.moveTaskToBack(true)
                return Unit
            }
            8 -> {
                activity.finish()
                return Unit
            }
            9 -> {
                // If there is no server this is a no-op.
                activity.server?.disconnect("已取消连接")
                return Unit
            }
            else -> {
                // runCatching catches any failure from starting the settings screen, for example
                // when the device has no handler for it, and shows a status hint instead.
                runCatching { activity.startActivity(Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)) }
                    .onFailure { activity.status.text = "请先在系统设置中开启开发者选项" }
                return Unit
            }
        }
    }
}
