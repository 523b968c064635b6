package cn.elrotro.tie.widget

import app.color.ColorSource

/**
 * File-private, so only code in this file can build one.
 */
private data class Palette(
    val ink: ColorSource,
    val muted: ColorSource,
    val accent: ColorSource,
    val accentSoft: ColorSource,
    val surface: ColorSource,
    val line: ColorSource,
)
