/*
 * Runs one of two LAN-screen actions on the activity. Mode 0 applies the loaded profile and starts
 * local-network receiving: it takes a multicast lock, registers the service, starts DNS-SD
 * discovery and begins periodic refresh. Any other mode adds the payload to the selected files and
 * refreshes the selection UI.
 */
package app.lan

import android.content.Context
import android.net.nsd.NsdManager
import android.net.wifi.WifiManager
import cn.elrotro.tie.presentation.lan.LanActivity
import org.json.JSONObject

class LanTask2(
    private val activity: LanActivity,
    private val payload: JSONObject,
    private val mode: Int,
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // If the activity is already destroyed, nothing is set up, so no lock is taken and
                // no discovery is started.
                if (activity.destroyed) {
                    return
                }
                activity.profile = payload
                activity.name.setText(payload.getString("nickname"))
                activity.status.text = "保持此页面打开即可接收文件"
                activity.nsdManager = activity.getSystemService(NsdManager::class.java)
                val wifiManager = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                // Because the lock is not reference-counted, a single release frees it however
                // many times it was acquired.
                activity.multicastLock = wifiManager.createMulticastLock("TieLan").apply { setReferenceCounted(false); acquire() }
                activity.registerService()
                val listener = DiscoveryListener(activity)
                // The listener is kept on the activity so the discovery it started can be
                // referenced later.
                activity.nsdManager?.discoverServices("_tie-lan2._tcp.", NsdManager.PROTOCOL_DNS_SD, listener)
                activity.discoveryListener = listener
                activity.handler.post(activity.refreshTask)
            }
            else -> {
                // The count shown comes from the array's length after this append.
                activity.selectedFiles.put(payload)
                activity.selection.text = "已选择 ${activity.selectedFiles.length()} 个文件"
                activity.updateSelection()
                activity.updateSendState()
            }
        }
    }
}
