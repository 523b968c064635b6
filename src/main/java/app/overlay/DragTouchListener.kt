/*
 * Moves a floating overlay window as the finger drags it and tells a drag apart from a tap. The
 * five Ref holders keep the press origin and the moved flag between separate touch events. Each
 * move writes the new position into the controller's lastX/lastY and calls updateSize, which
 * re-clamps and applies it. On release the window can snap to the nearer side edge.
 */
package app.overlay

import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import app.picker.PickerUtils
import kotlin.jvm.internal.Ref

/**
 * 悬浮窗拖动监听：按下时记录起点，移动时跟随手指更新位置，
 * 抬起或取消时可吸附到左右边缘，未移动的抬起视为点击。
 */
class DragTouchListener(
    private val controller: OverlayController,
    private val startRawX: Ref.FloatRef,
    private val startRawY: Ref.FloatRef,
    private val startX: Ref.IntRef,
    private val startY: Ref.IntRef,
    private val moved: Ref.BooleanRef,
    private val snapToEdge: Boolean,
    private val onTap: (() -> Any?)?,
) : View.OnTouchListener {

    /**
     * Returns false when no overlay is attached, so the event passes on; otherwise it consumes
     * every event.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val controller = this.controller
        val overlay = controller.overlayView
        if (overlay == null) {
            return false
        }

        val params = (overlay.layoutParams as WindowManager.LayoutParams)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                this.startRawX.element = event.rawX
                this.startRawY.element = event.rawY
                this.startX.element = params.x
                this.startY.element = params.y
                // Cleared on every press so a drag from the previous gesture cannot suppress this
                // gesture's tap.
                this.moved.element = false
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = Math.abs(event.rawX - this.startRawX.element)
                val dy = Math.abs(event.rawY - this.startRawY.element)
                // Uses Manhattan distance against a 6dp threshold: at 12px for 6dp, dx 8 plus dy 5
                // gives 13 and marks a drag, while smaller jitter still moves the window but keeps
                // the tap.
                if (dx + dy > PickerUtils.dpToPixelsInt(controller.service, 6)) {
                    this.moved.element = true
                }
                // Computed from the press origin rather than by adding up deltas, so rounding
                // errors do not build up over many move events.
                controller.lastX = (this.startX.element + event.rawX - this.startRawX.element).toInt()
                controller.lastY = (this.startY.element + event.rawY - this.startRawY.element).toInt()
                controller.updateSize(params.width, params.height)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (this.snapToEdge && this.moved.element) {
                    // Compares the window's midpoint to the screen centre. With width 1080, window
                    // 168 and x 500, the midpoint is 584, which is at least 540, so lastX becomes
                    // 912 (right edge).
                    val midX = params.x + params.width / 2
                    val centerX = controller.getScreenSize().first / 2
                    controller.lastX = if (midX >= centerX) {
                        controller.getScreenSize().first - params.width
                    } else {
                        0
                    }
                    controller.updateSize(params.width, params.height)
                }
                // CANCEL never counts as a tap. onTap is skipped for ImageButton views, which only
                // get performClick.
                if (!this.moved.element && event.actionMasked == MotionEvent.ACTION_UP) {
                    view.performClick()
                    val tap = this.onTap
                    if (tap != null && view !is ImageButton) {
                        tap.invoke()
                    }
                }
            }
        }
        return true
    }
}
