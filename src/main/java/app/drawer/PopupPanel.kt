package app.drawer

import app.account.AuthSession
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.elrotro.tie.MainActivity
import app.dispatch.ReflectionCache
import app.dispatch.ViewPatcher
import java.io.Closeable
import java.lang.reflect.Field
import java.util.concurrent.ExecutorService
import app.main.ActionHandler
import app.main.CatalogTask
import app.main.MainActionTask
import app.overlay.OverlayFrame
import app.sync.SyncState
import app.theme.ThemeTokens

internal class PopupPanel(
    val activity: MainActivity,
    private val root: FrameLayout,
    private val theme: MainActionTask<ThemeTokens>,
    private val data: SyncState,
    accounts: AuthSession,
    private val dataWorker: ExecutorService,
    private val imageWorker: ExecutorService,
    val store: CatalogTask,
    private val history: MainActionTask<Boolean>,
    private val callbacks: ActionHandler,
    private val requestRender: MainActionTask<Unit>,
) : Closeable {
    private val scope = accounts.subscribe(ActionHost(this, 0))
    private var openPanel: ShortcutDrawer? = null
    private var currentPanel: OverlayFrame? = null
    private var closed = false

    // Bumped whenever the drawer is hidden or the panel is closed.
    private var generation = 0

    /**
     * A second call while the overlay is open closes it instead of opening another. Calls after
     * close() are ignored.
     */
    fun showPanel(searchToken: String?) {
        if (closed) return
        if (currentPanel != null) {
            closeQuick()
            return
        }
        // The drawer is removed without animation before the overlay is added, so the two are
        // never shown together.
        hidePanel(animate = false)
        val panel = OverlayFrame(
            activity = activity,
            theme = theme.invoke(),
            entries = data.entries(),
            scope = history.owner.config,
            query = searchToken?.trim()?.take(100).orEmpty(),
            onClose = { close() },
            onCreate = ::closeQuick,
        )
        currentPanel = panel
        root.addView(panel, FrameLayout.LayoutParams(-1, -1))
        val cachedField: Field = ReflectionCache.field
        ViewPatcher.patch(panel)
        requestRender.invoke()
    }

    fun closeQuick() {
        currentPanel?.let(root::removeView)
        currentPanel = null
        requestRender.invoke()
    }

    /**
     * Does nothing when no drawer is open. Clearing openPanel first means a second call returns
     * here.
     */
    fun hidePanel(animate: Boolean) {
        val drawer = openPanel ?: return
        openPanel = null
        generation++
        requestRender.invoke()
        val finish = {
            root.removeView(drawer)
        }
        if (!animate) {
            finish()
            return
        }
        val frame = drawer.frame
        // The closing flag stops the 180 ms exit animation from starting twice. The drawer is
        // removed only when the slide ends.
        if (!drawer.closing) {
            drawer.closing = true
            drawer.isEnabled = false
            frame.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            drawer.scrim.animate().alpha(0.0f).setDuration(180L).start()
            frame.animate().translationX(-frame.width.toFloat()).setDuration(180L).withEndAction { finish() }.start()
        }
    }

    /**
     * Idempotent. Setting closed first makes later showPanel calls no-ops.
     */
    override fun close() {
        if (closed) return
        closed = true
        generation++
        scope.close()
        hidePanel(animate = false)
        closeQuick()
    }
}
