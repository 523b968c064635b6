/*
 * Runs one of three activity steps chosen by scene: startup, marking pending service work
 * completed, or refreshing the home view.
 */
package app.main

import cn.elrotro.tie.MainActivity
import cn.elrotro.tie.MainApplication

class MainActivityTask(@JvmField val activity: MainActivity, @JvmField val scene: Int) : Runnable {
    override fun run() {
        when (scene) {
            0 -> activity.startup()
            // A thrown failure counts as zero, and only a positive count posts scene 2 to the UI
            // thread.
            1 -> runCatching {
                (activity.application as MainApplication).getServices()
                    .markPendingCompleted()
            }.getOrDefault(0)
                .takeIf { it > 0 }?.run {
                    activity.runOnUiThread(MainActivityTask(activity, 2))
                }
            else -> if (!activity.closing && activity.home?.isAttachedToWindow == true) activity.refreshHome()
        }

    }
}
