/*
 * Builds and shows the home page customization screen and rebuilds all of it from the stored
 * settings each time buildPage runs. The constructor wires the page callbacks into one
 * CustomizationView, registers a settings listener, builds the page once and hands pageView to
 * multiActionCallback. Each build reads a settings snapshot, raises pageView.generation, and
 * discards and recreates every view except the single ThemePreviewView, which is reused across
 * builds. It then posts a scroll restore tagged with that generation. The editor shares the
 * dialog, closed and picking fields with its steps, and close() releases the listener, the dialog
 * and the page in that order.
 */
package app.account2

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.sync.SyncState as BackendManager
import app.bridera.ActivityActionHandler
import app.bridera.ThemedTitleBar
import app.glance.support.parseHexColor
import app.glance.support.withAlpha
import app.config.ApiClient
import app.customization.CustomizationView
import app.customization.ScrollToRunnable
import app.customization.ThemePreviewView
import app.imagecrop.SvgIconView
import app.imagecrop.ViewFactory
import app.main.MainActionTask
import app.main.MultiActionCallback
import app.overlay.DispatchTask
import app.picker2.MediaPicker
import app.broadcast.Broadcaster as DataClientService
import app.theme.ThemeTokens
import cn.elrotro.tie.MainActivity
import java.io.Closeable
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import org.json.JSONObject

/**
 * Builds the home customization page and rebuilds all of it whenever anything changes. It owns the
 * settings listener, the alert dialog and pageView, and releases them in close(). Its steps in the
 * Java files (SettingsAction, SyncResultHandler, ActivityActionHandler, DispatchTask 21/22 ...)
 * know it as HomeThemeEditor and read its fields; host is the settings store, also read as store.
 */
internal class HomeThemeEditor(
    @JvmField val activity: MainActivity,
    @JvmField val host: ApiClient,
    @JvmField val navigator: MediaPicker,
    worker: ExecutorService,
    multiActionCallback: MultiActionCallback,
    @JvmField val fileStore: MainActionTask,
) : Closeable {
    /**
     * executor is the constructor's worker seen as a plain Executor, and store is a second name
     * for host; both point at the same objects as the originals.
     */
    @JvmField val executor: Executor = worker
    @JvmField val store: ApiClient = host
    /**
     * The callbacks in the view constructor's order: back (close, then fileStore), set one value,
     * apply a preset's values, pick a photo, confirm the reset, and the invalid colour alert. Each
     * change is written on the executor; the settings listener then rebuilds the page.
     */
    @JvmField val pageView = CustomizationView(
        activity,
        worker,
        SettingsAction(this, 0),
        ActivityActionHandler(6, this),
        SyncResultHandler(this, 0),
        DispatchTask(0, this, HomeThemeEditor::class.java, "openPicker", "openPicker()V", 0, 0, 21),
        DispatchTask(0, this, HomeThemeEditor::class.java, "onResetRequested", "onResetRequested()V", 0, 0, 22),
        SettingsAction(this, 2),
    )
    /**
     * The Closeable returned by addListener is kept only so close() can unregister the
     * SettingsAction(this, 3) listener; it is registered during construction, before init runs the
     * first build.
     */
    private val workerService = (host.dataClient as DataClientService).
    addListener(SettingsAction(this, 3))
    /**
     * At most one alert is held at a time, because showAlert dismisses the previous dialog before
     * storing the new one.
     */
    @JvmField var dialog: AlertDialog? = null
    /**
     * Checked by showAlert and close(); nothing in this class sets it back to false once close()
     * has run.
     */
    @JvmField var closed = false
    /**
     * buildPage reads this once into wasPicking; while it is true, the image mode's picker button
     * shows its alternate label and is disabled.
     */
    @JvmField var picking = false

    /**
     * Property initializers run in declaration order before this block, so pageView, the listener,
     * closed and picking all exist before the first build. The built page is then shown.
     */
    init {
        buildPage()
        multiActionCallback.invoke(pageView)
    }

    /**
     * Does nothing after close(), so no dialog can be shown on a torn-down page; the positive
     * button has a null listener and only dismisses.
     */
    fun showAlert(title: String, message: String) {
        if (closed) return
        dialog?.dismiss()
        dialog = AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("确定", null).show()
    }

    fun showMessage(title: String, message: String) = showAlert(title, message)

    fun showError(title: String, message: String) = showAlert(title, message)

    fun refresh() = buildPage()

    /**
     * Performs a full rebuild with no diffing: every card, row and listener is recreated from the
     * current settings, so each change costs one complete rebuild of the page.
     */
    fun buildPage() {
        // settings and style are each derived from a safeState() call; every branch below reads
        // settings, while the preview reads its own copy made from it.
        val settings = (host.syncHelper as BackendManager).safeState()
        val style = ThemeTokens(activity, (host.syncHelper as BackendManager).safeState())
        val wasPicking = picking
        // The generation number identifies this build; for example, if generation was 4, this
        // build is 5, and the same value goes to addColorRow and to the ScrollToRunnable posted at
        // the end.
        val buildVersion = pageView.generation + 1
        pageView.generation = buildVersion
        // The scroll offset must be captured before the views are removed, or the position would
        // be lost once the page is rebuilt.
        val scrollY = pageView.scroll.scrollY
        // A View can have only one parent, so the reused preview is detached from the previous
        // build's frame first; without this, adding it to the new frame later throws
        // IllegalStateException.
        pageView.currentPreview?.let { old ->
            (old.parent as? ViewGroup)?.removeView(old)
        }
        var preview = pageView.currentPreview
        // Clears both the page root and the content column, so the title bar, scroll container and
        // all cards must be added again below.
        pageView.removeAllViews()
        pageView.content.removeAllViews()
        pageView.background = GradientDrawable(GradientDrawable.Orientation.TL_BR, style.gradient("primary"))

        pageView.addView(
            ThemedTitleBar(pageView.context, style, "主页个性化工作室", pageView.colorCallback),
            LinearLayout.LayoutParams(-1, pageView.styles.dpToPx(44.0)),
        )
        val paddingX = pageView.styles.dpToPx(16.0)
        pageView.content.setPadding(paddingX, 0, paddingX, pageView.styles.dpToPx(36.0))
        // A height of 0 with weight 1 makes the scroll area fill whatever height remains under the
        // 44dp title bar.
        pageView.addView(pageView.scroll, LinearLayout.LayoutParams(-1, 0, 1f))
        pageView.content.addView(
            pageView.styles.createTextView(
                "每一项设置都会即时预览并自动保存，仅影响当前设备的主页。",
                12.0f,
                style.mutedText(),
            ).apply {
                setLineSpacing(pageView.styles.dpToPx(3.0).toFloat(), 1.0f)
            },
            LinearLayout.LayoutParams(-1, -2).also {
                it.topMargin = pageView.styles.dpToPx(8.0)
                it.bottomMargin = pageView.styles.dpToPx(12.0)
            },
        )

        // The frame gives the preview a translucent white border: white at 0.22 alpha with an 8dp
        // inner padding.
        val previewFrame = FrameLayout(pageView.context).apply {
            background = pageView.styles.createBoxDrawable(withAlpha(0.22, Color.WHITE), 22)
            val p = pageView.styles.dpToPx(8.0)
            setPadding(p, p, p, p)
        }
        if (preview == null) {
            preview = ThemePreviewView(pageView.context, pageView.worker)
        }
        // This is the same ImageView object as preview.image, captured before the data is replaced
        // and later used to load the photo.
        var firstLaunchImage = preview.image
        // Rebuilding from toString() gives the preview its own JSONObject, separate from the
        // settings object the rows below read.
        preview.data = JSONObject(settings.toString())
        preview.style = style
        // The theme mode fills with style.parchment, gradient blends homeBackgroundColor into
        // homeBackgroundSecondaryColor, and any other mode repeats homeBackgroundColor as both
        // stops for a flat fill; getString throws JSONException if a needed colour key is absent.
        val bgMode = preview.data.optString("homeBackgroundMode", "theme")
        preview.background = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            when (bgMode) {
                "gradient" -> intArrayOf(
                    parseHexColor(preview.data.getString("homeBackgroundColor")),
                    parseHexColor(preview.data.getString("homeBackgroundSecondaryColor")),
                )

                else -> intArrayOf(
                    if (bgMode == "theme") style.parchment else parseHexColor(preview.data.getString("homeBackgroundColor")),
                    if (bgMode == "theme") style.parchment else parseHexColor(preview.data.getString("homeBackgroundColor")),
                )
            },
        ).apply {
            cornerRadius = preview.styles.dpToPx(16.0).toFloat()
        }
        // The photo shows only in image mode with a non-empty URI; opacity is stored as a
        // percentage, so the default 65 becomes alpha 0.65.
        preview.image.visibility =
            if (bgMode == "image" && preview.data.optString("homeBackgroundImageUri").length > 0) View.VISIBLE else View.GONE
        if (preview.image.visibility == View.VISIBLE) {
            preview.image.alpha = (preview.data.optDouble("homeBackgroundImageOpacity", 65.0) / 100).toFloat()
            firstLaunchImage.loadUrl(preview.data.getString("homeBackgroundImageUri"))
        }
        (preview.getChildAt(2) as SvgIconView).also {
            it.strokePaint.color = parseHexColor(preview.data.optString("homeTextColor", "#243236"))
            it.invalidate()
        }
        preview.overlay.invalidate()
        previewFrame.addView(preview, FrameLayout.LayoutParams(-1, -1))
        pageView.currentPreview = preview
        pageView.content.addView(previewFrame, LinearLayout.LayoutParams(-1, pageView.styles.dpToPx(285.0)))

        // Each preset becomes an equal-width column (width 0, weight 1) made of a 44dp gradient
        // swatch from start to end and its name; a tap passes the whole preset object to
        // updatePreset.
        val presetSection = pageView.addSectionCard(style, "灵感方案", "先选气质，再继续微调")
        val presetRow: LinearLayout = LinearLayout(pageView.context)
        val presets = pageView.catalog.getJSONArray("presets")
        (0 until presets.length()).forEach { index2 ->
            val preset = presets.getJSONObject(index2)
            presetRow.addView(
                LinearLayout(pageView.context).apply {
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.CENTER
                    contentDescription = preset.getString("name")
                    setOnClickListener {
                        pageView.updatePreset(preset)
                    }
                    addView(
                        View(context).apply {
                            background =
                                GradientDrawable(
                                    GradientDrawable.Orientation.TOP_BOTTOM,
                                    intArrayOf(
                                        parseHexColor(preset.getString("start")),
                                        parseHexColor(
                                            preset.getString("end"),

                                                ),
                                    ),
                                ).apply {
                                    cornerRadius = pageView.styles.dpToPx(14.0).toFloat()
                                }
                        },
                        LinearLayout.LayoutParams(pageView.styles.dpToPx(44.0), pageView.styles.dpToPx(44.0)),
                    )
                    addView(
                        pageView.styles.createTextView(
                            preset.getString("name"),
                            11.0f,
                            parseHexColor("#475467"),
                            true,
                        ).apply {
                            layoutParams = LinearLayout.LayoutParams(-2, -2).also {
                                it.topMargin = pageView.styles.dpToPx(6.0)
                            }
                        },
                    )
                },
                LinearLayout.LayoutParams(0, -2, 1f),
            )
        }
        presetSection.addView(presetRow)

        val backgroundCard = pageView.addSectionCard(style, "主页背景", "主题、纯色、渐变或自己的照片")
        val segmented = LinearLayout(pageView.context).apply {
            setPadding(
                pageView.styles.dpToPx(3.0),
                pageView.styles.dpToPx(3.0),
                pageView.styles.dpToPx(3.0),
                pageView.styles.dpToPx(3.0),
            )
            background = pageView.styles.createBoxDrawable(parseHexColor("#F0F2F4"), 12)
        }
        // One segment is marked active when its value equals the stored mode, which defaults to
        // theme; each click handler captures this build's settings snapshot.
        val modes = pageView.catalog.getJSONArray("modes")
        val currentMode = settings.optString("homeBackgroundMode", "theme")
        (0 until modes.length()).forEach { index2 ->
            val mode = modes.getJSONObject(index2)
            val active = mode.getString("value") == currentMode
            segmented.addView(
                pageView.styles.createTextView(
                    mode.getString("label"),
                    12.0f,
                    if (active) Color.WHITE else parseHexColor("#667085"),
                    true,
                ).apply {
                    gravity = Gravity.CENTER
                    background = pageView.styles.createBoxDrawable(if (active) style.accent else Color.TRANSPARENT, 9)
                    contentDescription = mode.getString("label")
                    isSelected = active
                    setOnClickListener { pageView.updateHomeImage(mode, settings) }
                },
                LinearLayout.LayoutParams(0, pageView.styles.dpToPx(36.0), 1f),
            )
        }
        backgroundCard.addView(segmented)

        // The rows depend on the mode: theme adds no colour rows, gradient adds start and end
        // colours, any other mode adds one base colour, and image mode also adds the picker button
        // and the opacity slider.
        if (currentMode != "theme") {
            pageView.addColorRow(settings, buildVersion, style, backgroundCard, if (currentMode == "gradient") "渐变起始色" else "背景底色", "homeBackgroundColor")
        }
        if (currentMode == "gradient") {
            pageView.addColorRow(settings, buildVersion, style, backgroundCard, "渐变结束色", "homeBackgroundSecondaryColor")
        }
        if (currentMode == "image") {
            backgroundCard.addView(
                pageView.styles.createTextView(
                    if (wasPicking) "正在打开相册…" else "重新选择背景照片",
                    13.0f,
                    style.accent,
                    true,
                ).apply {
                    gravity = Gravity.CENTER
                    background = pageView.styles.createBoxDrawable(Color.TRANSPARENT, 12, style.accent)
                    isEnabled = !wasPicking
                    setOnClickListener { pageView.openPicker() }
                },
                LinearLayout.LayoutParams(-1, pageView.styles.dpToPx(44.0)).also {
                    it.topMargin = pageView.styles.dpToPx(14.0)
                },
            )

            pageView.addSliderRow(backgroundCard, "照片可见度", "homeBackgroundImageOpacity", "降低可见度可以让文字更清楚", settings, style)
        }

        val typographyCard = pageView.addSectionCard(style, "文字与字体", "标题、日期、时间轴和事项文字统一生效")
        pageView.addColorRow(settings, buildVersion, style, typographyCard, "主页文字颜色", "homeTextColor")
        val fontRow: LinearLayout = LinearLayout(pageView.context)
        val fonts = pageView.catalog.getJSONArray("fonts")
        (0 until fonts.length()).forEach { index2 ->
            val font = fonts.getJSONObject(
                index2,
            )
            // optString returns an empty string when fontFamily is unset, so a font counts as
            // active only on an exact match with its value.
            val active = settings.optString("fontFamily") == font.getString("value")
            fontRow.addView(
                LinearLayout(pageView.context).apply {
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.CENTER
                    background = pageView.styles.createBoxDrawable(
                        if (active) {
                            // An active font tile gets an accent tint at roughly 24 of 255 alpha,
                            // with the fraction truncated by toInt.
                            Color.argb(
                                (255 * 0.09411764705882353.coerceIn(0.0, 1.0)).toInt(),
                                Color.red(style.accent),
                                Color.green(style.accent),
                                Color.blue(style.accent),
                            )
                        } else {
                            Color.TRANSPARENT
                        },
                        12,
                        if (active) style.accent else parseHexColor("#E4E7EC"),
                    )
                    contentDescription = font.getString("label")
                    isSelected = active
                    setOnClickListener {
                        pageView.updateFont(font)
                    }
                    addView(
                        pageView.styles.createTextView(
                            "结",
                            22.0f,
                            if (active) style.accent else parseHexColor("#344054"),
                            true,
                        ).apply {
                            gravity = Gravity.CENTER
                            // The value system maps to the sans-serif family, and any other value
                            // is passed to Typeface.create as a family name in bold.
                            typeface = Typeface.create(
                                if (font.getString("value") == "system") "sans-serif"
                                else font.getString("value"),
                                Typeface.BOLD,
                            )
                        },
                    )
                    addView(
                        pageView.styles.createTextView(
                            font.getString("label"),
                            10.0f,
                            if (active) style.accent else parseHexColor("#667085"),
                            true,
                        ).apply {
                            layoutParams = LinearLayout.LayoutParams(-2, -2).also {
                                it.topMargin = pageView.styles.dpToPx(5.0)
                            }
                        },
                    )
                },
                LinearLayout.LayoutParams(0, pageView.styles.dpToPx(72.0), 1f).also {
                    // Only tiles after the first get an 8dp left margin, so the row starts flush
                    // with the card edge.
                    if (index2 > 0) it.leftMargin = pageView.styles.dpToPx(8.0)
                },
            )
        }
        typographyCard.addView(
            fontRow,
            LinearLayout.LayoutParams(-1, -2).also {
                it.topMargin = pageView.styles.dpToPx(14.0)
            },
        )

        val gridCard = pageView.addSectionCard(style, "网格与层次", "在清晰边界与沉浸背景之间自由平衡")
        pageView.addSwitchRow(gridCard, "显示事项进度条", "在主页事项卡片底部显示进度与完成状态", "homeProgressVisible", settings, style)
        // A height of 1 in LayoutParams is in pixels, not dp, so this separator is one pixel high
        // at any density.
        gridCard.addView(
            View(pageView.context).apply {
                setBackgroundColor(parseHexColor("#E4E7EC"))
            },
            LinearLayout.LayoutParams(-1, 1),
        )

        pageView.addSwitchRow(gridCard, "显示分割线", "同时控制时间网格、表头与全天区域边界", "homeDividerVisible", settings, style)
        // The divider colour and clarity rows exist only while homeDividerVisible is on, which
        // defaults to true.
        if (settings.optBoolean("homeDividerVisible", true)) {
            pageView.addColorRow(settings, buildVersion, style, gridCard, "分割线颜色", "homeDividerColor")
            pageView.addSliderRow(gridCard, "分割线清晰度", "homeDividerOpacity", "", settings, style)
        }
        pageView.addSliderRow(gridCard, "卡片与全天区域不透明度", "homeSurfaceOpacity", "背景照片较丰富时建议提高", settings, style)
        pageView.content.addView(
            pageView.styles.createTextView(
                    "恢复主页默认样式",
                    14.0f,
                    parseHexColor("#D05C52"),
                    true,
                ).apply {
                    gravity = Gravity.CENTER
                    // The reset button's drawable and elevation come from a fresh ViewFactory
                    // rather than pageView.styles; its stroke and 1dp elevation apply only to the
                    // light style.
                    val buttonStyles = ViewFactory(context)
                    background =
                        buttonStyles.createBoxDrawable(style.parchmentSoft, 14).apply {
                            if (style.lightStyle) setStroke(1, style.lightBorderOrSurface)
                        }
                    clipToOutline = true
                    elevation = if (style.lightStyle) buttonStyles.dpToPx(1.0).toFloat() else 0.0f
                    setOnClickListener { pageView.resetToDefaults() }
                },
            LinearLayout.LayoutParams(-1, pageView.styles.dpToPx(48.0)).also {
            it.topMargin = pageView.styles.dpToPx(22.0)
        },
        )

        // Posting defers the scroll restore until after the new views are laid out; the runnable
        // receives this build's generation and the saved offset.
        pageView.post(ScrollToRunnable(buildVersion, pageView, scrollY, 0))
    }

    /**
     * Marking closed first makes repeated calls return early; then the settings listener is
     * removed, the dialog is dismissed and cleared, and pageView is closed.
     */
    override fun close() {
        if (closed) return
        closed = true
        workerService.close()
        dialog?.dismiss()
        dialog = null
        pageView.close()
    }
}
