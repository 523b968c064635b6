/*
 * Shows the active check-in's emoji as a single 23sp text with no palette color; a blank
 * activeEmoji falls back to the ◎ symbol.
 */
package cn.elrotro.tie.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.glance.text.Text
import androidx.glance.text.TextStyle

internal class CheckinEmojiContent(private val data: WidgetData) {
    @Composable
    operator fun invoke() {
        Text(
            text = data.activeEmoji.ifBlank { "◎" },
            style = TextStyle(fontSize = 23.sp)
        )
    }
}
