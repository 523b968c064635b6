/*
 * Shows a floating overlay window through WindowManager in one of two forms: a 64dp collapsed icon
 * button, or an expanded rounded frame that holds a MirrorView, a drag bar and a resize handle.
 * showOverlay always tears down the current window first, builds the chosen form and passes it to
 * addOverlay. addOverlay clamps the shared lastX/lastY into the usable area reported by
 * getScreenSize. DragTouchListener later rewrites lastX/lastY and calls updateSize, which clamps
 * and applies them again, so the position carries over between showOverlay calls. Lost overlay
 * permission or a failed add or update all end the same way: the session is unlocked and
 * dismissCallback runs.
 */
package app.overlay

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import app.bridera.IconDrawable
import app.bridera.tasks.CarServiceTask
import app.core.Pair2
import app.picker.PickerUtils
import app.util.IntCell
import cn.elrotro.tie.bridera.session.CarConnectionService
import kotlin.jvm.internal.Ref

/**
 * “轻量模式”悬浮投屏宿主：浮动按钮 / 展开窗口 / 拖拽吸附。
 */
class OverlayController(
    @JvmField val service: CarConnectionService,
    @JvmField val session: MirrorSession,
    @JvmField val toggleAction: DispatchTask,
    @JvmField val dismissCallback: CarServiceTask,
) {

    /**
     * The window currently attached to WindowManager, or null when none is. It is set only after
     * addView succeeds, and touch listeners ignore events while it is null.
     */
    @JvmField var overlayView: View? = null
    /**
     * The mirror content of the expanded window; its texture is released on every teardown.
     */
    var menu: MirrorView? = null
    /**
     * An optional menu panel that removeMenu detaches from whatever parent holds it.
     */
    @JvmField var panel: LinearLayout? = null
    /**
     * Set by showOverlay from the usable screen size and the requested aspect ratio.
     */
    @JvmField var expandedWidth: Int = 0
    @JvmField var expandedHeight: Int = 0
    /**
     * -1 means no position yet; addOverlay turns a negative value into a default (x at 0, y
     * centred).
     */
    var lastX: Int = -1
    var lastY: Int = -1
    val windowManager: WindowManager =
        service.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    companion object {
        /**
         * Excludes the whole view from system edge gestures so swipes reach it. The rectangle uses
         * the current size, so callers re-run it from layout-change listeners, guarded to API 29
         * and later.
         */
        fun excludeSystemGestures(view: View) {
            view.setSystemGestureExclusionRects(
                listOf(
                    Rect(0, 0, view.width, view.height)
                )
            )
        }

        /**
         * Adds a 40dp-high row to the panel, with an 18dp icon and a label, that runs action
         * through ClickHandler when clicked.
         */
        @JvmStatic
        fun addMenuItem(controller: OverlayController, panel: LinearLayout, label: String, description: String, action: () -> Unit) {
            val item = LinearLayout(controller.service)
            item.setGravity(Gravity.CENTER_VERTICAL)
            item.setContentDescription(description)
            item.setPadding(
                PickerUtils.dpToPixelsInt(controller.service, 8),
                0,
                PickerUtils.dpToPixelsInt(controller.service, 8),
                0
            )
            val icon = ImageView(item.context)
            icon.setImageDrawable(IconDrawable(label, -12826538))
            item.addView(icon, LinearLayout.LayoutParams(
                PickerUtils.dpToPixelsInt(controller.service, 18),
                PickerUtils.dpToPixelsInt(controller.service, 18)
            ))
            val text = PickerUtils.createTextView(item.context, description, 13f, -12826538)
            // Zero width with weight 1 lets the label fill whatever width the icon and margin
            // leave.
            val textParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
            textParams.leftMargin = PickerUtils.dpToPixelsInt(controller.service, 12)
            item.addView(text, textParams)
            item.setFocusable(true)
            item.setOnClickListener(ClickHandler(controller, 0, action))
            panel.addView(item, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                PickerUtils.dpToPixelsInt(controller.service, 40)
            ))
        }
    }

    // ---------------------------------------------------------------------
    // 展开面板
    // ---------------------------------------------------------------------

    fun removeMenu() {
        // Does nothing harmful if the panel was never attached; the reference is cleared in every
        // case.
        val view = panel
        if (view != null) {
            val parent = view.parent as? ViewGroup
            parent?.removeView(view)
        }
        panel = null
    }

    // ---------------------------------------------------------------------
    // 拖动监听
    // ---------------------------------------------------------------------

    fun attachDragListener(view: View, snapToEdge: Boolean, onTap: ActionTask?) {
        // Creates fresh holders on each call so every view gets its own drag state, which the
        // listener keeps across events.
        val refs = Ref.FloatRef()
        val refs2 = Ref.FloatRef()
        val refs3 = Ref.IntRef()
        val refs4 = Ref.IntRef()
        val refs5 = Ref.BooleanRef()

        view.setOnTouchListener(
            DragTouchListener(
                this,
                refs,
                refs2,
                refs3,
                refs4,
                refs5,
                snapToEdge,
                onTap
            )
        )
    }

    // ---------------------------------------------------------------------
    // 添加 / 调整宿主窗口
    // ---------------------------------------------------------------------

    fun addOverlay(view: View, width: Int, height: Int) {
        // Defaults an unset position to the left edge and vertical centre; for example, screen
        // height 2000 and window height 168 give lastY 916.
        val screen = getScreenSize()
        val screenWidth = screen.first
        val screenHeight = screen.second

        if (lastX < 0) {
            lastX = 0
        }
        if (lastY < 0) {
            lastY = (screenHeight - height) / 2
        }

        val layoutType = if (Build.VERSION.SDK_INT >= 26) {
            2038
        } else {
            @Suppress("DEPRECATION")
            2002
        }
        val params = WindowManager.LayoutParams(
            width,
            height,
            layoutType,
            40,
            -3
        )

        params.gravity = Gravity.TOP or Gravity.LEFT
        if (Build.VERSION.SDK_INT >= 30) {
            params.setFitInsetsTypes(WindowInsets.Type.systemBars() or WindowInsets.Type.displayCutout())
            params.setFitInsetsIgnoringVisibility(true)
        }

        // The upper bound is never negative, so a window wider than the screen is pinned to x 0.
        // With width 1080, window 168 and lastX 1000, x becomes 912.
        params.x = lastX.coerceIn(
            0,
            (screenWidth - width).takeIf { it >= 0 } ?: 0
        )
        params.y = lastY.coerceIn(
            0,
            (screenHeight - height).takeIf { it >= 0 } ?: 0
        )

        // Only a successful add records overlayView and the clamped position. On failure
        // overlayView stays null, which showOverlay checks before wiring its listeners.
        try {
            windowManager.addView(view, params)
            overlayView = view
            lastX = params.x
            lastY = params.y
        } catch (e: Exception) {
            menu?.removeTexture()
            menu = null
            overlayView = null
            session.setLocked(false)
            dismissCallback.execute()
        }
    }

    /**
     * Runs the teardown if permission was revoked while a window shows. If the window no longer
     * fits, for example after the usable area shrinks, it shrinks the window to the screen and
     * re-clamps it, then refreshes the mirror UI.
     */
    fun update() {
        if (overlayView != null && !Settings.canDrawOverlays(service)) {
            removeOverlay()
            session.setLocked(false)
            dismissCallback.execute()
            return
        }
        val view = overlayView
        if (view != null) {
            val params = view.layoutParams as WindowManager.LayoutParams
            if (params.width > getScreenSize().first ||
                params.height > getScreenSize().second ||
                params.x + params.width > getScreenSize().first ||
                params.y + params.height > getScreenSize().second
            ) {
                updateSize(
                    minOf(params.width, getScreenSize().first),
                    minOf(params.height, getScreenSize().second)
                )
            }
        }
        menu?.updateUi()
    }

    // ---------------------------------------------------------------------
    // 移除
    // ---------------------------------------------------------------------

    fun removeOverlay() {
        // Can be called when nothing is shown. It removes the panel, then the texture, then the
        // window; a failed removal is handed to wrapFailure and the state is cleared anyway.
        removeMenu()
        menu?.removeTexture()
        menu = null
        overlayView?.let { view ->
            try {
                windowManager.removeViewImmediate(view)
            } catch (ignored: Throwable) {
                PickerUtils.wrapFailure(ignored)
            }
        }
        overlayView = null
    }

    // ---------------------------------------------------------------------
    // 屏幕尺寸（扣除系统栏/刘海/状态栏后的可用区域）
    // ---------------------------------------------------------------------

    fun getScreenSize(): Pair2<Int, Int> {
        // Returns usable width and height, each at least 1, so clamps and divisions never see
        // zero. On API 30 and later it subtracts system bar and cutout insets even while hidden:
        // 1080x2400 bounds with insets of 80 top and 48 bottom give 1080x2272.
        if (Build.VERSION.SDK_INT >= 30) {
            // Android 11+ 使用 maximumWindowMetrics 获取最大可用区域
            val metrics = windowManager.maximumWindowMetrics
            val insets = metrics.windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.systemBars() or WindowInsets.Type.displayCutout()
            )
            // 可用宽度 = 总宽度 - 左右 inset
            val usableWidth = metrics.bounds.width() - insets.left - insets.right
            // 可用高度 = 总高度 - 上下 inset
            val usableHeight = metrics.bounds.height() - insets.top - insets.bottom
            return Pair2(maxOf(usableWidth, 1), maxOf(usableHeight, 1))
        }

        // Legacy path: use DisplayMetrics + status_bar_height
        val metrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getMetrics(metrics)
        val resources = service.resources
        // Subtracts the status bar height only when the platform dimension resource exists;
        // otherwise 0 is subtracted.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight = if (resourceId != 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
        return Pair2(maxOf(metrics.widthPixels, 1), maxOf(metrics.heightPixels - statusBarHeight, 1))
    }

    // ---------------------------------------------------------------------
    // 展示小条 / 展开面板
    // ---------------------------------------------------------------------

    fun showOverlay(expanded: Boolean) {
        // Checks permission first so no window is built that WindowManager would refuse.
        if (!Settings.canDrawOverlays(this.service)) {
            removeOverlay()
            this.session.setLocked(false)
            this.dismissCallback.execute()
            return
        }

        // Ensures at most one overlay window exists before a new one is built.
        this.removeOverlay()
        val screen = this.getScreenSize()
        val screenWidth = screen.first
        val screenHeight = screen.second

        if (!expanded) {
            val frame = PickerUtils.createImageButton(this.service, "phone", "展开 Lite 悬浮投屏", ActionTask(this, 2))
            frame.setBackground(null)
            frame.setImageDrawable(IconDrawable("phone", -14184523))
            val padding = PickerUtils.dpToPixelsInt(this.service, 5)
            frame.setPadding(padding, padding, padding, padding)
            frame.setElevation(0f)
            // The collapsed button always docks at the left edge and keeps any earlier vertical
            // position.
            this.lastX = 0
            if (this.lastY < 0) {
                this.lastY = (screenHeight - PickerUtils.dpToPixelsInt(this.service, 64)) / 2
            }

            addOverlay(
                frame,
                PickerUtils.dpToPixelsInt(this.service, 64),
                PickerUtils.dpToPixelsInt(this.service, 64)
            )
            this.attachDragListener(
                frame,
                true,
                ActionTask(this, 3)
            )
            if (Build.VERSION.SDK_INT >= 29) {
                frame.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ -> excludeSystemGestures(v) }
            }
            // Only the expanded form holds the session lock.
            this.session.setLocked(false)
            return
        }

        // The expanded window starts at the top and at first takes the full usable height.
        this.expandedHeight = screenHeight
        this.lastY = 0
        // When no request is pending, 1080x2400 is used as the aspect ratio.
        val pending = (this.session.pendingRequest ?: app.core.Pair2(1080, 2400)) as app.core.Pair2<Int, Int>

        val reservedHeight = 28
        // Fits the width to the aspect ratio inside the height left after a 28dp reserve. At 3x
        // density with height 2272, that leaves 2188; 2188*1080/2400 gives 984, which is above
        // 240dp (720) and within the width 1080.
        val availableHeight = maxOf(this.expandedHeight - PickerUtils.dpToPixelsInt(this.service, reservedHeight), 1)
        val idealWidth = maxOf(
            (availableHeight.toFloat() * pending.first / pending.second.toFloat()).toInt(),
            PickerUtils.dpToPixelsInt(this.service, 240)
        )
        this.expandedWidth = idealWidth.coerceIn(
            minOf(PickerUtils.dpToPixelsInt(this.service, 240), screenWidth),
            screenWidth
        )
        // The height is already at most screenHeight; this only raises it to 240dp when the screen
        // is taller than that.
        this.expandedHeight = this.expandedHeight.coerceIn(
            minOf(PickerUtils.dpToPixelsInt(this.service, 240), screenHeight),
            screenHeight
        )

        val item = MirrorView(
            this.service,
            this.session,
            ActionTask(this, 0),
            this.toggleAction,
            ActionTask(this, 1),
            null,
            DispatchTask(0, this, OverlayController::class.java, "toggleMenu", "toggleMenu()V", 0, 0, 0),
            0x20
        )
        this.menu = item
        val stackTouchListener = OverlayFrame(this, this.service)
        stackTouchListener.setContentDescription("Lite 悬浮投屏窗口")
        val container = GradientDrawable()
        container.setColor(0)
        container.setCornerRadius(PickerUtils.dpToPixelsInt(this.service, 12).toFloat())
        // Rounded 12dp corners with clipToOutline clip the mirror content to the same outline as
        // the 1dp border.
        container.setStroke(PickerUtils.dpToPixelsInt(this.service, 1), 1433830289)
        stackTouchListener.setBackground(container)
        stackTouchListener.setClipToOutline(true)
        stackTouchListener.setElevation(PickerUtils.dpToPixelsInt(this.service, 8).toFloat())
        stackTouchListener.addView(
            item,
            FrameLayout.LayoutParams(-1, -1)
        )
        val controlStrip = FrameLayout(this.service)
        controlStrip.setContentDescription("调整悬浮投屏大小")
        val actionsPanel = HomeCardView(this, controlStrip.context)
        controlStrip.addView(
            actionsPanel,
            FrameLayout.LayoutParams(-1, -1)
        )
        // A 28dp square resize handle drawn on top of the mirror content.
        stackTouchListener.addView(
            controlStrip,
            FrameLayout.LayoutParams(
                PickerUtils.dpToPixelsInt(this.service, 28),
                PickerUtils.dpToPixelsInt(this.service, 28),
                8388693
            )
        )
        this.addOverlay(stackTouchListener, this.expandedWidth, this.expandedHeight)
        // If addOverlay failed, it has already dismissed and unlocked, so no listeners are wired
        // and no lock is taken.
        if (this.overlayView == null) return
        item.bottomBar.setContentDescription("拖动悬浮投屏")
        // The bottom bar moves the window without edge snapping and without a tap action.
        this.attachDragListener(item.bottomBar, false, null)
        if (Build.VERSION.SDK_INT >= 29) {
            item.bottomBar.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ -> excludeSystemGestures(v) }
            controlStrip.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ -> excludeSystemGestures(v) }
        }
        // Holders for TouchHandler, with two of them seeded from the current expanded size.
        val touchState = IntCell()
        val touchState2 = IntCell()
        val field = IntCell()
        field.value = this.expandedWidth.toFloat()
        val field2 = IntCell()
        field2.value = this.expandedHeight.toFloat()
        controlStrip.setOnTouchListener(
            TouchHandler(touchState, touchState2, field, this, field2)
        )
        this.session.setLocked(true)
    }

    /**
     * No-op without a window. It applies the size, clamps lastX/lastY into the screen and writes
     * them back, so the stored position never drifts off screen. With width 1080, window 984 and
     * lastX 200, x becomes 96. A failed layout update tears down and dismisses.
     */
    fun updateSize(width: Int, height: Int) {
        val view = overlayView
        if (view != null) {
            val params = view.layoutParams as WindowManager.LayoutParams
            params.width = width
            params.height = height
            params.x = lastX.coerceIn(0, (getScreenSize().first - width).coerceAtLeast(0))
            params.y = lastY.coerceIn(0, (getScreenSize().second - height).coerceAtLeast(0))
            val tmpY = params.y
            lastX = params.x
            lastY = tmpY
            try {
                windowManager.updateViewLayout(view, params)
            } catch (ignored: Throwable) {
                PickerUtils.wrapFailure(ignored)
                removeOverlay()
                session.setLocked(false)
                dismissCallback.execute()
                return
            }
        }
    }

}
