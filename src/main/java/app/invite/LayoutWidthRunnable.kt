/*
 * Sets a LinearLayout's width to a fraction of the host's badge box width. Mode 0 uses 78% and any
 * other mode 86%, so a 200 px badge gives 156 or 172 px.
 */
package app.invite

import android.widget.LinearLayout

class LayoutWidthRunnable(
    private val layout: LinearLayout,
    private val host: InviteView,
    private val mode: Int,
) : Runnable {
    override fun run() {
        val layoutParams = layout.layoutParams as LinearLayout.LayoutParams
        val badgeWidth = host.badgeBox.width
        val width = if (mode == 0) {
            (badgeWidth * 0.78).toInt()
        } else {
            (badgeWidth * 0.86).toInt()
        }
        layoutParams.width = width
        layout.layoutParams = layoutParams
    }
}
