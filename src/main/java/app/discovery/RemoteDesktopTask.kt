/*
 * Runs one of several actions on a RemoteDesktopActivity, chosen by the integer kind fixed at
 * construction, each time the Clock invoke() is called. Most branches close the toolbar and then
 * act on the activity's nullable session or connection: showing the soft keyboard, sending mouse
 * states, toggling touch mode, resetting zoom or ending the session. Two branches build dialogs
 * and store them in activity.activeDialog, so a later call can dismiss the one on screen. Every
 * branch returns Unit except kind 8, which returns a new ViewFactory.
 */
package app.discovery

import android.app.AlertDialog
import android.content.Context
import android.view.inputmethod.InputMethodManager
import app.function.Clock
import app.imagecrop.ViewFactory
import app.remote.frame.FrameStats
import app.remote.frame.TaskDispatcher
import cn.elrotro.tie.presentation.remote.RemoteDesktopActivity
import java.util.Locale

/**
 * Kinds 0 to 10 have their own branches; any other value, negative ones included, falls to the
 * else branch and opens the setup help dialog.
 */
class RemoteDesktopTask(val activity: RemoteDesktopActivity, val kind: Int) : Clock {
    override fun invoke(): Any? {
        val activity = activity
        when (kind) {
            0 -> activity.removeToolbar()
            1 -> {
                activity.removeToolbar()
                // Focus is requested before showSoftInput because Android's input method manager
                // generally ignores a request for a view that does not hold focus.
                activity.session?.requestFocus()
                (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .showSoftInput(activity.session, InputMethodManager.SHOW_IMPLICIT)
            }
            2 -> {
                // State 4 is sent and immediately followed by state 0, so the session is left in
                // state 0 afterwards.
                activity.session?.apply { sendMouseState(4); sendMouseState(0) }
                activity.removeToolbar()
            }
            3 -> {
                activity.session?.apply {
                    // An active drag is ended and state 0 is sent before directTouch flips, so no
                    // drag carries over into the other mode.
                    if (dragging) { dragging = false; sendMouseState(0) }
                    directTouch = !directTouch
                }
                // Unlike the other branches, the toolbar is shown again after the toggle rather
                // than left closed.
                activity.removeToolbar(); activity.showToolbar()
            }
            4 -> {
                activity.session?.resetZoom()
                activity.removeToolbar()
            }
            5 -> {
                activity.removeToolbar()
                val connection = activity.connection
                // With no connection the toolbar is still closed, but no dialog appears.
                if (connection != null) {
                    val builder: AlertDialog.Builder = activity.newDialogBuilder()
                    // Mbps is bytes × 8 ÷ seconds ÷ 1,000,000, so 50,000,000 bytes over 40 s gives
                    // 400,000,000 ÷ 40 = 10,000,000 bits/s, shown as 10.00. The full-screen figure
                    // is width × height × displayCount, so 1920 × 1080 × 10 displays gives
                    // 20,736,000 pixels. Draw time is averaged over drawCount, while the other
                    // display times are averaged over displayCount.
                    activity.activeDialog = builder
                        .setTitle("连接统计")
                        .setMessage(
                            String.format(
                                Locale.ROOT,
                                "%d×%d\n接收 %.2f MB · 平均 %.2f Mbps\n更新 %d 次 · 显示 %d 次\n实际矩形编码 ZRLE %d / Zlib %d / Hextile %d / Raw %d / CopyRect %d\n每次更新：总处理 %.1f ms · 解码 %.1f ms · 分块快照 %.1f ms\n每次显示：等待 %.1f ms · 位图更新 %.1f ms · 绘制 %.1f ms\n位图更新量 %d 像素（全屏更新对照 %d）\n输入排队平均 %.1f ms\n统计为本次会话累计；不是端到端延迟。",
                                connection.width,
                                connection.height,
                                connection.stats.receivedBytes.get() / 1_000_000.0,
                                // elapsed session time in seconds, at least 1 ms
                                connection.stats.receivedBytes.get() * 8 /
                                    ((System.nanoTime() - connection.stats.startNanos) / 1e9).coerceAtLeast(0.001) /
                                    1_000_000.0,
                                connection.stats.updateCount.get(),
                                connection.stats.displayCount.get(),
                                connection.stats.zrleCount.get(),
                                connection.stats.zlibCount.get(),
                                connection.stats.hextileCount.get(),
                                connection.stats.rawCount.get(),
                                connection.stats.copyRectCount.get(),
                                FrameStats.average(connection.stats.processTime.get(), connection.stats.updateCount.get()),
                                FrameStats.average(connection.stats.decodeTime.get(), connection.stats.updateCount.get()),
                                FrameStats.average(connection.stats.snapshotTime.get(), connection.stats.updateCount.get()),
                                FrameStats.average(connection.stats.displayWaitTime.get(), connection.stats.displayCount.get()),
                                FrameStats.average(connection.stats.bitmapUpdateTime.get(), connection.stats.displayCount.get()),
                                FrameStats.average(connection.stats.drawTime.get(), connection.stats.drawCount.get()),
                                connection.stats.bitmapPixels.get(),
                                connection.width.toLong() * connection.height * connection.stats.displayCount.get(),
                                FrameStats.average(connection.stats.inputQueueTime.get(), connection.stats.inputQueueCount.get())
                            )
                        )
                        .setPositiveButton("关闭", null)
                        .show()
                }
            }
            6 -> activity.sendEvent(TaskDispatcher(9))
            7 -> { activity.removeToolbar(); activity.showDisconnectDialog() }
            // This is the only branch whose result is not Unit.
            8 -> return ViewFactory(activity)
            9 -> activity.finish()
            10 -> activity.startDiscovery()
            else -> {
                // Any dialog already on screen is dismissed first, so activeDialog tracks only the
                // new help dialog.
                activity.activeDialog?.dismiss()
                // The positive button passes a DialogClickListener with code 0; the negative
                // button only closes the dialog.
                activity.activeDialog = activity.newDialogBuilder()
                    .setTitle("连接 Mac")
                    .setMessage("1. 将此设备与 Mac 连接到同一局域网。\n\n2. 在 Mac 打开「系统设置 → 通用 → 共享」，开启「屏幕共享」。\n\n3. 将用于登录的 Mac 用户加入允许访问的用户列表。\n\n4. 返回此页面重新查找，输入 Mac 用户名和登录密码。无需另设 VNC 密码。\n\n访客 Wi-Fi、设备隔离或休眠可能阻止发现。")
                    .setPositiveButton("重新查找", DialogClickListener(activity, 0))
                    .setNegativeButton("关闭", null)
                    .show()
            }
        }
        return Unit
    }

}
