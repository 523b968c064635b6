/*
 * Draws a single bold check mark in the palette's accent color at 10 sp, with no modifier, so its
 * size follows the text.
 */
package cn.elrotro.tie.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle

internal class TodoRowCheckmark(
    private val palette: Palette,
) {
    @Composable
    operator fun invoke() {
        Text(
            "✓",
            style = TextStyle(color = palette.accent, fontSize = 10.sp, fontWeight = FontWeight.Bold),
        )
    }
}
