/*
 * Manages two layers over the home container: a side drawer and a full-screen quick-create
 * overlay. Only one of them is shown at a time, because opening the overlay first hides the drawer
 * without animation. Every show, hide or close calls onOpened so the host can update itself.
 * close() ends the account subscription and tears down both layers, after which showPanel does
 * nothing.
 */
package app.drawer

import app.account.AuthSession
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.elrotro.tie.MainActivity
import app.collect.TaggedLambda
import app.dispatch.ReflectionCache
import app.dispatch.ViewPatcher
import java.io.Closeable
import java.lang.reflect.Field
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import app.function.Callback
import app.function.Clock
import app.main.CatalogTask
import app.overlay.DispatchTask
import app.overlay.OverlayFrame
import app.sync.SyncState
import app.theme.ThemeTokens
import org.json.JSONObject

/**
 * The home page's layers over [container]: the drawer ([openPanel], opened by MainActionTask 22,
 * its counts from [store] on [ioExecutor]) and the quick-create overlay ([currentPanel]).
 * [navigation] opens a route; [onOpened] refreshes the host's back handling after each change.
 */
class PopupPanel(
    @JvmField val activity: MainActivity,
    @JvmField val container: FrameLayout,
    @JvmField val cache: Clock,
    @JvmField val dataSource: SyncState,
    accounts: AuthSession,
    @JvmField val ioExecutor: ExecutorService,
    @JvmField val uiExecutor: Executor,
    @JvmField val store: CatalogTask,
    @JvmField val navigation: Callback,
    @JvmField val onOpened: Clock,
) : Closeable {
    /** The user state the drawer's screens check for a session. */
    @JvmField val session: SyncState = dataSource
    /**
     * The subscription is released in close().
     */
    private val scope = accounts.subscribe(ActionHost(this, 0))
    @JvmField var openPanel: ShortcutDrawer? = null
    @JvmField var currentPanel: OverlayFrame? = null
    @JvmField var closed = false
    @JvmField var busy = false
    @JvmField var requestId = 0

    // Bumped whenever the drawer is hidden or the panel is closed.
    @JvmField var changeCount = 0

    /**
     * Calling this while the overlay is open closes it instead, so repeated calls toggle the
     * overlay.
     */
    fun showPanel(origin: String?, activeCheckin: JSONObject?) {
        if (closed) return
        if (currentPanel != null) {
            closeQuick()
            return
        }
        // The drawer is removed at once, so it never animates underneath the new overlay.
        hidePanel(animate = false)
        val panel = OverlayFrame(
            activity,
            cache.invoke() as ThemeTokens,
            dataSource.getUser(),
            activeCheckin,
            origin.orEmpty(),
            TaggedLambda(11, this),
            DispatchTask(0, this, PopupPanel::class.java, "dismissPanel", "dismissPanel()V", 0, 0, 15),
        )
        currentPanel = panel
        // -1 for both dimensions is MATCH_PARENT, so the overlay covers the whole container.
        container.addView(panel, FrameLayout.LayoutParams(-1, -1))
        val cachedField: Field? = ReflectionCache.field
        ViewPatcher.patch(panel)
        onOpened.invoke()
    }

    /**
     * With no overlay open, this still calls onOpened.
     */
    fun closeQuick() {
        currentPanel?.let(container::removeView)
        currentPanel = null
        onOpened.invoke()
    }

    /**
     * These entry points all delegate to closeQuick; setCurrent ignores its argument.
     */
    fun dismissPanel() = closeQuick()

    fun closeCurrent() = closeQuick()

    fun setCurrent(panel: OverlayFrame?) = closeQuick()

    fun closeOpen(animate: Boolean) = hidePanel(animate)

    fun setVisible(visible: Boolean) {
        if (!visible) hidePanel(animate = true)
    }

    /**
     * openPanel is cleared and the count bumped before the view is removed, so a second call
     * during the animation returns early.
     */
    fun hidePanel(animate: Boolean) {
        val drawer = openPanel ?: return
        openPanel = null
        changeCount++
        onOpened.invoke()
        val finish = {
            container.removeView(drawer)
        }
        if (!animate) {
            finish()
            return
        }
        val frame = drawer.panel
        // The closing flag stops the animation from being started twice on the same drawer. The
        // drawer is also disabled and its focus blocked while it slides out.
        if (!drawer.closing) {
            drawer.closing = true
            drawer.isEnabled = false
            frame.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            drawer.scrim.animate().alpha(0.0f).setDuration(180L).start()
            // The drawer slides left by its own width over 180 ms, in step with the scrim fade,
            // and is removed when the slide ends.
            frame.animate().translationX(-frame.width.toFloat()).setDuration(180L).withEndAction { finish() }.start()
        }
    }

    /**
     * Repeated calls return early, so teardown happens at most once.
     */
    override fun close() {
        if (closed) return
        closed = true
        changeCount++
        scope.close()
        hidePanel(animate = false)
        closeQuick()
    }
}
