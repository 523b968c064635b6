package cn.elrotro.tie.widget

import androidx.glance.unit.ColorProvider

/**
 * Internal, so the widget composables of this module can take one; built by paletteFor.
 */
internal data class Palette(
    val ink: ColorProvider,
    val muted: ColorProvider,
    val accent: ColorProvider,
    val accentSoft: ColorProvider,
    val surface: ColorProvider,
    val line: ColorProvider,
)
