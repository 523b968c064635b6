/*
 * Builds a drawer that slides in from the start edge over a dimming scrim, with a profile header,
 * four count tiles and a list of menu rows, all created once in the initializer. A tap on the
 * scrim, the header, a tile or a row first calls close() and then hands off to the activity's
 * popup panel or to the ActionHost callbacks. setCounts and bindUser refresh the tiles and header
 * later, and setCounts relies on countViews having been filled in tile order. close() marks the
 * drawer closed, cancels the entry animations and closes the avatar loader, after which
 * dispatchTouchEvent stops passing touches to child views.
 */
package app.drawer

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import app.bridera.ActivityActionHandler
import app.imagecrop.ButtonRoleDelegate
import app.imagecrop.PressAlphaTouchListener
import app.imagecrop.SvgIconView
import app.imagecrop.UrlImageView
import app.imagecrop.ViewFactory
import app.theme.ThemeTokens

import cn.elrotro.tie.MainActivity

import java.io.Closeable
import java.util.concurrent.Executor

import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min

import org.json.JSONObject

/**
 * The context is taken as MainActivity so the scrim's click handler can reach its popupPanel.
 */
class ShortcutDrawer(
    context: MainActivity,
    private val theme: ThemeTokens,
    worker: Executor,
    @JvmField val session: ActivityActionHandler,
    private val callbacks: ActionHost,
) : FrameLayout(context), Closeable {

    @JvmField val scrim: View
    private val factory: ViewFactory
    @JvmField val panel: FrameLayout
    /**
     * Stacked over initialsView in the same frame; only one of the two is visible at a time,
     * chosen by bindUser from whether an avatar URL is present.
     */
    private val avatar: UrlImageView
    private val initialsView: TextView
    private val nameView: TextView
    private val vipLabel: TextView
    private val syncLabel: TextView
    /**
     * Holds one count TextView per tile, added in tile order, so index i in setCounts addresses
     * the i-th tile.
     */
    private val countViews = ArrayList<TextView>()
    /**
     * The last non-repeated avatar URL seen by bindUser, compared against each new value so the
     * same image is not loaded twice.
     */
    private var avatarUrl = ""
    /**
     * Set by close() and read by dispatchTouchEvent to stop input from reaching children during
     * and after the exit.
     */
    @JvmField var closed = false

    // Set once the exit slide starts (PopupPanel.hidePanel), so it starts only once.
    @JvmField var closing = false

    /**
     * The tone is resolved through toneColor, and tab decides whether a tap calls
     * setBottomTabVisible or navigateTo with screenName.
     */
    private data class MenuItem(val icon: String, val label: String, val screenName: String, val tone: String, val tab: Boolean)

    init {
        factory = ViewFactory(context)
        isFocusable = true
        elevation = factory.dp(50.0).toFloat()
        scrim = View(context).apply {
            // The scrim is black at 0.36 opacity, which gives an alpha of 0.36 × 255 = 91.8,
            // truncated to 91.
            setBackgroundColor(Color.argb((0.36.coerceIn(0.0, 1.0) * 255).toInt(), Color.red(Color.BLACK), Color.green(Color.BLACK), Color.blue(Color.BLACK)))
            setOnClickListener { close(); context.popupPanel?.setVisible(false) }
            contentDescription = "关闭抽屉菜单"
        }
        panel = FrameLayout(context).apply {
            setBackgroundColor(theme.parchment)
            elevation = factory.dp(12.0).toFloat()
        }
        avatar = UrlImageView(context, worker, 256)
        initialsView = factory.textView("未", 22f, Color.WHITE, 600).apply {
            gravity = Gravity.CENTER
            background = factory.roundedBackground(theme.accent, 27)
        }
        nameView = factory.textView("未登录", 20f, theme.ink, 600).apply {
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }
        vipLabel = factory.textView("登录后同步你的日程数据", 12f, theme.inkMute).apply {
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }
        syncLabel = factory.textView("同步中", 11f, theme.inkMute)

        addView(scrim, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        /**
         * The panel width is 84% of the screen width in dp, clamped to 300–340 dp: a 400 dp screen
         * gives 336 dp, a 320 dp screen is raised to 300 dp, and a 480 dp screen is capped at 340
         * dp.
         */
        val width = factory.dp(min(340.0, max(300.0, resources.displayMetrics.widthPixels / resources.displayMetrics.density * 0.84)))
        addView(panel, LayoutParams(width, LayoutParams.MATCH_PARENT, Gravity.START))
        // Keeps the panel clear of the system bars.
        ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Only the top and bottom insets are applied, and this padding replaces whatever
            // applyInsets set earlier.
            panel.setPadding(0, bars.top, 0, bars.bottom)
            insets
        }

        val scroll = ScrollView(context).apply { isVerticalScrollBarEnabled = false }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(factory.dp(16.0), 0, factory.dp(16.0), factory.dp(24.0))
        }
        scroll.addView(content)
        panel.addView(scroll, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        val profileGroup = FrameLayout(context).apply {
            minimumHeight = factory.dp(78.0)
            setOnClickListener { close(); callbacks.invokeNavigationAction(2) }
            isFocusable = true
            accessibilityDelegate = ButtonRoleDelegate(0)
            setOnTouchListener(PressAlphaTouchListener(P2.o_2().apply { a = 1.0f }, 0.85f))
            contentDescription = "个人资料"
        }
        profileGroup.addView(View(context).apply {
            background = GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(theme.accent, theme.parchment),
            ).apply {
                cornerRadius = factory.dp(38.0).toFloat()
            }
            alpha = if (theme.darkMode) 0.10f else 0.08f
        }, LayoutParams(factory.dp(98.0), factory.dp(76.0)).apply {
            // The negative margin cancels the content's 16 dp side padding, so the faint gradient
            // starts at the panel's edge.
            leftMargin = -factory.dp(16.0)
            topMargin = factory.dp(5.0)
        })
        profileGroup.addView(LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(0, factory.dp(16.0), 0, factory.dp(16.0))
            addView(FrameLayout(context).apply {
                addView(initialsView, LayoutParams(factory.dp(54.0), factory.dp(54.0)))
                avatar.scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
                avatar.background = factory.roundedBackground(theme.parchmentSoft, 27)
                avatar.clipToOutline = true
                // The avatar starts hidden so the initials show until bindUser supplies a URL.
                avatar.visibility = View.GONE
                addView(avatar, LayoutParams(factory.dp(54.0), factory.dp(54.0)))
            })
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(nameView)
                addView(vipLabel, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = factory.dp(3.0) })
            }, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { leftMargin = factory.dp(8.0) })
            addView(SvgIconView(context, "chevron-right", theme.inkMute), LinearLayout.LayoutParams(factory.dp(19.0), factory.dp(19.0)))
        }, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        content.addView(profileGroup)

        content.addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(factory.dp(16.0), 0, factory.dp(16.0), factory.dp(16.0))
            addView(LinearLayout(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                addView(sectionLabel("数据概览"), LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
                addView(syncLabel)
            })
            addView(LinearLayout(context).apply {
                // The titles, screen names and tones are parallel lists matched by index, and
                // setCounts repeats the same titles, so all four must keep the same length and
                // order.
                listOf("待办", "笔记", "纪念日", "倒计时").forEachIndexed { index, title ->
                    val screenName = listOf("TodoList", "NoteList", "AnniversaryList", "CountdownList")[index]
                    val color = toneColor(listOf("blue", "amber", "rose", "teal")[index])
                    addView(LinearLayout(context).apply {
                        orientation = LinearLayout.VERTICAL
                        gravity = Gravity.CENTER
                        minimumHeight = factory.dp(64.0)
                        setPadding(0, factory.dp(4.0), 0, factory.dp(4.0))
                        background = itemBackground(color)
                        setOnClickListener { close(); callbacks.navigateTo(screenName) }
                        isFocusable = true
                        accessibilityDelegate = ButtonRoleDelegate(0)
                        setOnTouchListener(PressAlphaTouchListener(P2.o_2().apply { a = 1.0f }, 1.0f))
                        // The description starts at zero items until setCounts replaces it with
                        // the real count.
                        contentDescription = "$title，0项"
                        val count = factory.textView("0", 26f, color, 500).apply {
                            maxLines = 1
                            gravity = Gravity.CENTER
                        }
                        countViews.add(count)
                        addView(count, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                        addView(factory.textView(title, 11f, if (theme.whiteStyle) Color.parseColor("#727a80") else theme.inkSoft), LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { topMargin = factory.dp(4.0) })
                    }, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
                }
            }, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = factory.dp(4.0) })
        })

        content.addView(View(context).apply { setBackgroundColor(if (theme.whiteStyle) Color.parseColor("#e9edf0") else theme.hairline) }, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1))
        content.addView(sectionLabel("功能入口"), LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { leftMargin = factory.dp(16.0); rightMargin = factory.dp(16.0) })
        /**
         * A missing preference counts as true, so by default the list has seven rows, with
         * Laboratory placed between the widget entry and Settings.
         */
        val showLaboratory = context.getSharedPreferences("tie-extension-shortcuts", Context.MODE_PRIVATE).getBoolean("laboratory", true)
        val laboratory = if (showLaboratory) {
            listOf(MenuItem("panels", "实验室", "Laboratory", "indigo", false))
        } else {
            emptyList()
        }
        // The optional laboratory entry goes just before the last menu item.
        (menuItems.dropLast(1) + laboratory + menuItems.last()).forEach { item ->
            val color = toneColor(item.tone)
            val row = LinearLayout(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                minimumHeight = factory.dp(54.0)
                setPadding(factory.dp(16.0), 0, factory.dp(16.0), 0)
                background = itemBackground(color)
                // Every row closes the drawer before acting, so the target screen or tab change
                // happens while the exit is under way.
                setOnClickListener { close(); if (item.tab) callbacks.setBottomTabVisible(item.screenName) else callbacks.navigateTo(item.screenName) }
                isFocusable = true
                accessibilityDelegate = ButtonRoleDelegate(0)
                setOnTouchListener(PressAlphaTouchListener(P2.o_2().apply { a = 1.0f }, 1.0f))
                contentDescription = item.label
            }
            row.addView(FrameLayout(context).apply {
                addView(SvgIconView(context, item.icon, color), LayoutParams(factory.dp(20.0), factory.dp(20.0), Gravity.CENTER))
            }, LinearLayout.LayoutParams(factory.dp(30.0), factory.dp(30.0)).apply { rightMargin = factory.dp(8.0) })
            row.addView(factory.textView(item.label, 15f, if (theme.whiteStyle) Color.parseColor("#222629") else theme.ink), LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            row.addView(SvgIconView(context, "chevron-right", theme.inkMute).apply { alpha = 0.65f }, LinearLayout.LayoutParams(factory.dp(16.0), factory.dp(16.0)))
            content.addView(row)
        }

        /**
         * The scrim starts transparent and the panel starts shifted left by its full width; the
         * posted step then animates both into place once the view has been queued to run.
         */
        scrim.alpha = 0f
        panel.translationX = -width.toFloat()
        post {
            scrim.animate().alpha(1f)
            panel.animate().translationX(0f)
        }
    }

    /**
     * Missing entries show 0 and extra entries are ignored: with counts [3, 1], the tiles show 3,
     * 1, 0 and 0.
     */
    fun setCounts(counts: List<Int>, synced: Boolean) {
        // The sync label shows only when synced is true and is removed from the layout otherwise.
        syncLabel.visibility = if (synced) VISIBLE else GONE
        countViews.forEachIndexed { index, view ->
            val value = if (index in counts.indices) counts[index] else 0
            view.text = value.toString()
            (view.parent as View).contentDescription = "${listOf("待办", "笔记", "纪念日", "倒计时")[index]}，${value}项"
        }
    }

    fun bindUser(user: JSONObject) {
        // A user counts as logged in only when the token string is non-empty.
        val loggedIn = user.optString("token").length > 0
        // The name falls back from nickname to username to a generic label, and the initials take
        // the first character of whichever is chosen.
        val name = if (loggedIn) user.optString("nickname").ifEmpty { user.optString("username").ifEmpty { "用户" } } else "未登录"
        nameView.text = name
        initialsView.text = name.take(1)
        val vip = user.optInt("vip")
        vipLabel.text = when {
            !loggedIn -> "登录后同步你的日程数据"
            vip <= 0 -> "普通用户"
            else -> user.optString("vip_plan_name").ifEmpty {
                when (vip) {
                    1 -> "月卡会员"
                    2 -> "年卡会员"
                    3 -> "终身会员"
                    else -> "VIP 会员"
                }
            }
        }
        val url = user.optString("avatar")
        avatar.visibility = if (url.isEmpty()) GONE else VISIBLE
        initialsView.visibility = if (url.isEmpty()) VISIBLE else GONE
        // Repeated binds with the same URL skip loadUrl; an empty URL is still stored, so a later
        // non-empty URL triggers a new load.
        if (url != avatarUrl) {
            avatarUrl = url
            if (url.isNotEmpty()) avatar.loadUrl(url)
        }
    }

    /**
     * Section headings use a fixed grey in the white style and the theme's soft ink otherwise,
     * with extra space above.
     */
    private fun sectionLabel(text: String): TextView = factory.textView(text, 12f, if (theme.whiteStyle) Color.parseColor("#727a80") else theme.inkSoft, 500).apply {
        setPadding(0, factory.dp(16.0), 0, factory.dp(4.0))
    }

    /**
     * "accent" takes the theme colour; each named tone has its own dark and light pair, and any
     * other tone, such as "slate", falls to the default pair.
     */
    private fun toneColor(tone: String) = if (tone == "accent") theme.accent else when (tone) {
        "teal" -> if (theme.darkMode) Color.parseColor("#83c8b5") else Color.parseColor("#408c7a")
        "blue" -> if (theme.darkMode) Color.parseColor("#93b6e0") else Color.parseColor("#537bab")
        "amber" -> if (theme.darkMode) Color.parseColor("#d6b179") else Color.parseColor("#a87b40")
        "indigo" -> if (theme.darkMode) Color.parseColor("#a9b4e5") else Color.parseColor("#7988ba")
        "rose" -> if (theme.darkMode) Color.parseColor("#e5a0b2") else Color.parseColor("#bd6d80")
        else -> if (theme.darkMode) Color.parseColor("#a3b6c8") else Color.parseColor("#70869b")
    }

    /**
     * The pressed state must be added before the empty state set, because a StateListDrawable uses
     * the first entry that matches and an empty set matches every state.
     */
    private fun itemBackground(color: Int) = StateListDrawable().apply {
        // The pressed fill is the item's own colour at a low alpha, stronger in dark mode than in
        // light mode.
        addState(intArrayOf(android.R.attr.state_pressed), factory.roundedBackground(
            Color.argb(((if (theme.darkMode) 0.1411764705882353 else 0.07058823529411765).coerceIn(0.0, 1.0) * 255).toInt(), Color.red(color), Color.green(color), Color.blue(color)),
            6,
        ))
        addState(IntArray(0), factory.roundedBackground(Color.TRANSPARENT, 6))
    }

    /**
     * This only stops the enter animation and releases the avatar loader; the view stays attached,
     * so the caller must still run the exit and remove it.
     */
    override fun close() {
        closed = true
        scrim.animate().cancel()
        panel.animate().cancel()
        avatar.close()
    }

    /**
     * Once closed, the event is not passed on and false is returned, so neither the rows nor the
     * scrim react to further taps.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean = !closed && super.dispatchTouchEvent(event)

    /** Pads the panel clear of the system bars (left, top, right, bottom) until the insets listener runs. */
    fun applyInsets(insets: List<Int>, animate: Boolean) = panel.setPadding(0, insets[1], 0, insets[3])

    companion object {
        @JvmField val sharedLock = Any()

        // The list order is the display order, and it must stay non-empty because last() throws on
        // an empty list.
        private val menuItems = listOf(
            MenuItem("user", "个人中心", "UserCenter", "slate", true),
            MenuItem("wallet", "账本", "Ledger", "teal", true),
            MenuItem("orbit", "记忆星图", "MemoryAtlas", "accent", false),
            MenuItem("messages", "客服与反馈", "FeedbackWall", "teal", false),
            MenuItem("panels", "桌面与锁屏组件", "WidgetSettings", "indigo", false),
            MenuItem("settings", "设置", "Settings", "slate", false),
        )
    }
}
