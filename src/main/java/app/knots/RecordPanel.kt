/*
 * Shows one kind of Knot record as a full-height vertical panel. The panel has a header with back
 * and create buttons, a search field and a block chosen by kind: a note summary with year
 * progress, countdown filter tabs or three stat counters. Below that is a pull-to-refresh
 * RecyclerView. Data enters only through setState with a KnotListSnapshot, and bindState then
 * filters the items, updates counters and tabs, swaps in an empty view and sends the adapter the
 * narrowest notification it can. User actions leave through the constructor callbacks: typing goes
 * to onQueryChanged, tab clicks and clearing go to onSearch, pull and retry go to onRefresh, and
 * scrolling near the end goes to onLoadMore. The adapter is built around this panel and its public
 * state and items fields, so bindState assigns both before notifying it.
 */
package app.knots

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.login.InputWatcher
import app.theme.ThemeTokens
import app.timetable.CountdownValue
import app.timetable.DateUtils
import app.timetable.Knot
import app.imagecrop.ButtonRoleDelegate
import app.imagecrop.PressAlphaTouchListener
import app.imagecrop.SvgIconView
import app.imagecrop.ViewFactory
import java.time.LocalDate
import java.util.TimeZone
import kotlin.jvm.internal.Ref
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * onBack, onCreate, onQueryChanged, onEdit and onDelete are only captured by listeners built
 * during init. onRefresh and onLoadMore are kept as properties because later methods call them.
 */
class RecordPanel(
  private val activity: Activity,
  val kind: CarPanelController,
  val theme: ThemeTokens,
  private val now: () -> Long,
  onBack: () -> Unit,
  onCreate: () -> Unit,
  onQueryChanged: (String) -> Unit,
  private val onRefresh: () -> Unit,
  private val onLoadMore: () -> Unit,
  @JvmField val onSearch: (String) -> Unit,
  onEdit: (Knot) -> Unit,
  onDelete: (Knot) -> Unit
) : LinearLayout(activity) {
  /**
   * Every dp-to-pixel conversion (px), styled TextView (text) and rounded background (box) in this
   * panel comes from here.
   */
  private val dp = ViewFactory(activity)
  @JvmField val contentLayout = LinearLayout(activity)
  val search = EditText(activity)
  val recycler = RecyclerView(activity)
  val refresh = SwipeRefreshLayout(activity)
  private val listContainer = FrameLayout(activity)
  /**
   * The linked map keeps the insertion order all, upcoming, expired. It is filled only for the
   * countdown panel, so for other kinds the tab loop in bindState does nothing.
   */
  private val tabViews = linkedMapOf<String, TextView>()
  private val countViews = mutableListOf<TextView>()
  /**
   * This view is attached only in the note layout, and bindState rewrites its text from
   * next.total. In dark style its text alpha is 0.82 × 255, truncated to 209.
   */
  private val summaryView = dp.text("你留下了 0 段记录", 12f,
    if (theme.whiteStyle) theme.mutedText() else Color.argb((0.82.coerceIn(0.0, 1.0) * 255).toInt(), 255, 255, 255))
  @JvmField val clearButton = FrameLayout(activity)
  /**
   * Edit and delete requests are cast to Knot before reaching the constructor callbacks. The same
   * builder also supplies the panel's gradient background.
   */
  @JvmField val panelBuilder = TaskCardBuilder(
    activity,
    theme,
    now,
    { knot -> onEdit(knot as Knot) },
    { knot -> onDelete(knot as Knot) }
  )
  /**
   * The last snapshot passed to bindState. loadMoreIfNeeded reads its hasMore, loading,
   * loadingMore and refreshing flags.
   */
  @JvmField var state = KnotListSnapshot()
  /**
   * The filtered list from the last bind. bindState compares it by equality with the new list to
   * choose the notification.
   */
  @JvmField var items: List<Knot> = emptyList()
  private val adapter = KnotListAdapter(this)
  /**
   * setState increments this on each call. A deferred bind runs only if no newer setState has
   * happened since it was posted.
   */
  var updateSerial = 0
  // The names ClickAction uses for the search field and the refresh action.
  @JvmField val searchInput = search
  /**
   * Wraps onRefresh as an O2.a_2 and returns whatever onRefresh returns.
   */
  @JvmField val retryAction = object : O2.a_2 { override fun invoke(): Any = onRefresh() }

  init {
    orientation = VERTICAL
    // This lets clearSearchFocus move focus onto the panel itself, so the search field does not
    // take it back.
    isFocusableInTouchMode = true
    // 序号：0 待办、1 笔记、2 纪念日，其余为倒计时
    setBackground(panelBuilder.gradientBackground(
      when (kind.ordinal) {
        0 -> theme.gradient("primary")
        3 -> theme.gradient("success")
        else -> theme.gradient("accent")
      },
      0,
      kind == CarPanelController.NOTE
    ))
    applyStatusBarStyle()

    val header = FrameLayout(activity)
    header.setPadding(dp.px(15.0), 0, dp.px(15.0), 0)
    if (kind != CarPanelController.NOTE) {
      // Non-note headers get parchment in white style, otherwise white at alpha 255 × 0.10 = 25.
      header.setBackgroundColor(if (theme.whiteStyle) theme.parchment else Color.argb((255 * 0.10.coerceIn(0.0, 1.0)).toInt(), 255, 255, 255))
    }
    header.addView(
      dp.text(kind.title, 18f, theme.inkWhite, 600).apply {
        gravity = Gravity.CENTER
        maxLines = 1
      },
      FrameLayout.LayoutParams(-1, -1)
    )
    // The back icon is 18 dp on note panels and 19 dp elsewhere, inside a 30 dp button.
    header.addView(
      createActionButton(
        "arrow-left",
        "返回",
        if (kind == CarPanelController.NOTE) 18 else 19,
        onBack
      ),
      FrameLayout.LayoutParams(dp.px(30.0), dp.px(30.0), Gravity.START or Gravity.CENTER_VERTICAL)
    )
    // Notes get a text button at the end of the header, while other kinds get a 21 dp plus icon.
    if (kind == CarPanelController.NOTE) {
      val create = dp.text("新建", 14f, theme.inkWhite, 600)
      create.gravity = Gravity.CENTER
      create.contentDescription = kind.createLabel
      create.setOnClickListener { onCreate() }
      create.makePressable(pressedAlpha = 0.2f)
      header.addView(create, FrameLayout.LayoutParams(-2, -1, Gravity.END))
    } else {
      header.addView(
        createActionButton("plus", kind.createLabel, 21, onCreate),
        FrameLayout.LayoutParams(dp.px(30.0), dp.px(30.0), Gravity.END or Gravity.CENTER_VERTICAL)
      )
    }
    addView(header, LayoutParams(-1, dp.px(44.0)))

    contentLayout.orientation = VERTICAL
    // Clipping is off so that the 8 dp elevated stats card below can draw its shadow past its
    // bounds.
    contentLayout.clipChildren = false
    contentLayout.clipToPadding = false
    val searchHint = when (kind.ordinal) {
      0 -> "搜索待办事项..."
      1 -> "搜索标题或内容"
      2 -> "搜索纪念日..."
      else -> "搜索倒计时..."
    }
    search.apply {
      hint = searchHint
      contentDescription = searchHint
      setSingleLine(true)
      gravity = Gravity.CENTER_VERTICAL
      textSize = 14f
      // The typeface is borrowed from a throwaway TextView made by dp.text, so the search field
      // matches the panel's other text.
      typeface = dp.text("", 14f, Color.BLACK).typeface
      // Notes give the field its own padding and rounded background. For other kinds the
      // surrounding searchRow provides both, so the field sets them to zero and null.
      setPadding(if (kind == CarPanelController.NOTE) dp.px(14.0) else 0, 0, if (kind == CarPanelController.NOTE) dp.px(14.0) else 0, 0)
      background = if (kind == CarPanelController.NOTE) dp.box(theme.parchmentSoft, 10) else null
      setTextColor(if (kind == CarPanelController.NOTE) theme.ink else Color.parseColor("#333333"))
      setHintTextColor(if (kind == CarPanelController.NOTE) theme.inkMute else Color.parseColor("#999999"))
      setIncludeFontPadding(true)
      if (kind != CarPanelController.NOTE) {
        this.imeOptions = EditorInfo.IME_ACTION_SEARCH
      }
      // The clear button is attached only for non-note panels. For notes this visibility change
      // has no visible effect.
      // InputWatcher 3 shows the clear button for non-empty text and reports the text.
      addTextChangedListener(InputWatcher(this@RecordPanel, onQueryChanged, 3))
    }

    if (kind != CarPanelController.NOTE) {
      val searchBox = FrameLayout(activity)
      searchBox.setPadding(dp.px(15.0), dp.px(10.0), dp.px(15.0), dp.px(10.0))
      val searchRow = LinearLayout(activity)
      searchRow.gravity = Gravity.CENTER_VERTICAL
      searchRow.setPadding(dp.px(14.0), 0, dp.px(14.0), 0)
      // Alpha 242 is about 95% opaque white. The tab backgrounds in bindState use the same value.
      searchRow.background = dp.box(Color.argb(242, 255, 255, 255), 20)
      searchRow.addView(
        SvgIconView(activity, "search", theme.inkMute),
        LinearLayout.LayoutParams(dp.px(15.0), dp.px(15.0)).apply { rightMargin = dp.px(8.0) }
      )
      searchRow.addView(search, LinearLayout.LayoutParams(0, dp.px(40.0), 1f))

      clearButton.background = dp.box(Color.parseColor("#f0f0f0"), 10)
      clearButton.contentDescription = "清空"
      clearButton.visibility = GONE
      // setText("") also goes through the InputWatcher attached above, so clearing reaches both
      // that watcher and onSearch("").
      clearButton.setOnClickListener {
        search.setText("")
        onSearch("")
      }
      clearButton.makePressable(pressedAlpha = 0.2f)
      clearButton.addView(
        SvgIconView(activity, "x", theme.inkSoft),
        FrameLayout.LayoutParams(dp.px(13.0), dp.px(13.0), Gravity.CENTER)
      )
      searchRow.addView(clearButton, LinearLayout.LayoutParams(dp.px(20.0), dp.px(20.0)).apply {
        leftMargin = dp.px(6.0)
      })
      searchBox.addView(searchRow, FrameLayout.LayoutParams(-1, dp.px(40.0)))
      contentLayout.addView(searchBox)
    }

    if (kind == CarPanelController.NOTE) {
      contentLayout.setPadding(dp.px(16.0), dp.px(16.0), dp.px(16.0), 0)
      // The progress is computed once, when the panel is built, so the percent is not refreshed if
      // the day changes while the panel is alive.
      val p = computeTimeProgress()
      val summaryRow = LinearLayout(activity)
      summaryRow.gravity = Gravity.CENTER_VERTICAL
      summaryRow.setPadding(dp.px(2.0), 0, dp.px(2.0), 0)
      summaryRow.addView(
        dp.text("${p.year} 已走过 ${p.percent}%", 13f, theme.inkWhite, 600),
        LinearLayout.LayoutParams(0, -2, 1f)
      )
      summaryRow.addView(summaryView)
      contentLayout.addView(
        summaryRow,
        LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = dp.px(8.0) }
      )
      contentLayout.addView(
        search,
        LinearLayout.LayoutParams(-1, dp.px(44.0)).apply { bottomMargin = dp.px(16.0) }
      )
    } else if (kind == CarPanelController.COUNTDOWN) {
      // In the countdown layout, contentLayout holds only the search box and is added here,
      // directly under the header and above the tabs.
      addView(contentLayout)
      val tabs = LinearLayout(activity)
      tabs.setPadding(dp.px(15.0), 0, dp.px(15.0), dp.px(12.0))
      // The first string of each pair is the filter key that bindState compares with next.filter
      // to mark the active tab.
      listOf("all" to "全部", "upcoming" to "即将到期", "expired" to "已结束").forEachIndexed { index, item ->
        val tab = dp.text(item.second, 13f, theme.inkWhite)
        tab.setPadding(dp.px(16.0), dp.px(8.0), dp.px(16.0), dp.px(8.0))
        tab.setOnClickListener { setFilter(item.first) }
        tab.makePressable(pressedAlpha = 0.8f)
        tab.contentDescription = item.second
        tabViews[item.first] = tab
        tabs.addView(tab, LinearLayout.LayoutParams(-2, -2).apply {
          if (index > 0) leftMargin = dp.px(10.0)
        })
      }
      addView(tabs)
    } else {
      val statsWrap = FrameLayout(activity)
      statsWrap.setPadding(dp.px(15.0), 0, dp.px(15.0), dp.px(15.0))
      statsWrap.clipChildren = false
      statsWrap.clipToPadding = false
      val row = LinearLayout(activity)
      row.gravity = Gravity.CENTER_VERTICAL
      row.setPadding(dp.px(10.0), dp.px(15.0), dp.px(10.0), dp.px(15.0))
      row.background = dp.box(Color.argb(242, 255, 255, 255), 12)
      row.elevation = dp.px(8.0).toFloat()
      // The label order must match the counts list in bindState, which fills countViews by index.
      val labels = if (kind == CarPanelController.TODO) {
        listOf("全部", "今日", "本周")
      } else {
        listOf("全部纪念", "本月", "即将到来")
      }
      labels.forEachIndexed { index, label ->
        if (index > 0) {
          // A 1 px by 30 dp divider goes before every column except the first, giving two dividers
          // for three columns.
          row.addView(View(activity).apply { setBackgroundColor(Color.parseColor("#e0e0e0")) }, LinearLayout.LayoutParams(1, dp.px(30.0)))
        }
        val column = LinearLayout(activity)
        column.orientation = VERTICAL
        column.gravity = Gravity.CENTER_HORIZONTAL
        val countView = dp.text(
          "0",
          24f,
          if (kind == CarPanelController.TODO) theme.accent else Color.parseColor("#FF6B6B"),
          700
        )
        countViews.add(countView)
        column.addView(countView, LinearLayout.LayoutParams(-2, -2))
        column.addView(
          dp.text(label, 12f, Color.parseColor("#999999")),
          LinearLayout.LayoutParams(-2, -2).apply { topMargin = dp.px(4.0) }
        )
        row.addView(column, LinearLayout.LayoutParams(0, -2, 1f))
      }
      statsWrap.addView(row)
      contentLayout.addView(statsWrap)
    }

    recycler.layoutManager = LinearLayoutManager(activity)
    recycler.adapter = adapter
    // With no animator, payload notifications such as "timer" rebind rows in place without change
    // animations.
    recycler.itemAnimator = null
    recycler.clipToPadding = false
    // With clipToPadding off, this bottom padding (32 dp for notes, 80 dp otherwise) lets the last
    // row scroll clear of the panel bottom.
    recycler.setPadding(0, 0, 0, if (kind == CarPanelController.NOTE) dp.px(32.0) else dp.px(80.0))
    recycler.isVerticalScrollBarEnabled = kind == CarPanelController.NOTE
    recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      // Every scroll step re-runs the load-more check. That method's guards keep repeat calls
      // cheap while a load is in flight.
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = loadMoreIfNeeded()
    })
    refresh.addView(
      recycler,
      ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    )
    refresh.setOnRefreshListener { onRefresh() }
    listContainer.addView(refresh, FrameLayout.LayoutParams(-1, -1))
    // listContainer takes all remaining height. Its child 0 is always the refresh layout, and
    // bindState may add the empty view as child 1.
    addView(listContainer, LayoutParams(-1, 0, 1f))
    // Binding an empty snapshot right away gives the counters, tabs and list a consistent initial
    // state.
    setState(KnotListSnapshot())
  }

  /**
   * Marks the view focusable, gives it ButtonRoleDelegate(0) for accessibility, and fades it to
   * pressedAlpha through PressAlphaTouchListener while pressed.
   */
  private fun View.makePressable(pressedAlpha: Float) {
    isFocusable = true
    accessibilityDelegate = ButtonRoleDelegate(0)
    val touchState = P2.o_2()
    touchState.a = 1f
    setOnTouchListener(PressAlphaTouchListener(touchState, pressedAlpha))
  }

  /**
   * icon is the icon's size in dp, not a resource. Note panels pass 2.1f as the icon view's last
   * argument, others pass 1.9f.
   */
  private fun createActionButton(
    name: String,
    description: String,
    icon: Int,
    onClick: () -> Unit
  ): FrameLayout {
    val button = FrameLayout(activity)
    button.background = dp.box(
      if (theme.whiteStyle) theme.parchmentDeep else Color.argb((255 * 0.2.coerceIn(0.0, 1.0)).toInt(), 255, 255, 255),
      15
    )
    button.contentDescription = description
    button.setOnClickListener { onClick() }
    button.makePressable(pressedAlpha = 0.7f)
    button.addView(
      SvgIconView(
        activity,
        name,
        theme.inkWhite,
        if (kind == CarPanelController.NOTE) 2.1f else 1.9f
      ),
      FrameLayout.LayoutParams(dp.px(icon.toDouble()), dp.px(icon.toDouble()), Gravity.CENTER)
    )
    return button
  }

  /**
   * Status bar icons are light-appearance in white style, and navigation bar icons are
   * light-appearance whenever the theme is not dark. The method is public so it can be re-applied
   * after a theme change.
   */
  fun applyStatusBarStyle() {
    WindowCompat.getInsetsController(activity.window, this).apply {
      isAppearanceLightStatusBars = theme.whiteStyle
    }
    WindowCompat.getInsetsController(activity.window, this).isAppearanceLightNavigationBars = !theme.darkMode
  }

  /**
   * RecyclerView throws if notified while it is computing a layout, so binding is posted in that
   * case. Example: serial 5 is posted, then another setState binds serial 6 directly; when the
   * posted runnable runs, 5 ≠ 6 and it does nothing.
   */
  fun setState(value: KnotListSnapshot) {
    val serial = ++updateSerial
    if (recycler.isComputingLayout) {
      post { if (serial == updateSerial) bindState(value) }
    } else {
      bindState(value)
    }
  }

  /**
   * oldItems and oldItemCount are read before state and items are replaced, because the
   * notification choice at the end compares old with new.
   */
  fun bindState(next: KnotListSnapshot) {
    val oldItems = items
    val oldItemCount = adapter.itemCount
    state = next
    @Suppress("UNCHECKED_CAST")
    val itemsSource = next.items as List<Knot>
    @Suppress("UNCHECKED_CAST")
    val nextStats = next.countdowns as Map<String, CountdownValue>
    val stats = next.stats
    // A knot with no entry in countdowns fails both the upcoming and the expired test, so it
    // appears only under "all" or another filter value.
    val filteredItems = when (next.filter) {
      "upcoming" -> itemsSource.filter { knot -> nextStats[knot.uuid]?.expired == false }
      "expired" -> itemsSource.filter { knot -> nextStats[knot.uuid]?.expired == true }
      else -> itemsSource
    }
    items = filteredItems
    summaryView.text = "你留下了 ${next.total} 段记录"

    val counts = when (kind) {
      CarPanelController.TODO -> listOf(stats.total, stats.today, stats.week)
      else -> listOf(stats.total, stats.month, stats.upcoming)
    }
    countViews.forEachIndexed { index, view ->
      view.text = counts[index].toString()
    }

    tabViews.forEach { (key, tab) ->
      val active = next.filter == key
      tab.isSelected = active
      // The typeface of a throwaway TextView sets the weight: 600 for the active tab, 400
      // otherwise.
      tab.typeface = dp.text("", 13f, Color.BLACK, if (active) 600 else 400).typeface
      tab.setTextColor(
        if (theme.whiteStyle) {
          if (active) theme.accent else theme.mutedText()
        } else {
          if (active) Color.parseColor("#4ECDC4") else Color.argb((255 * 0.9.coerceIn(0.0, 1.0)).toInt(), 255, 255, 255)
        }
      )
      tab.background = dp.box(
        if (active) Color.argb(242, 255, 255, 255) else {
          if (theme.whiteStyle) theme.parchmentDeep else Color.argb((255 * 0.2.coerceIn(0.0, 1.0)).toInt(), 255, 255, 255)
        },
        16
      )
    }

    // The list is hidden only for countdowns that have loaded at least once and whose filtered
    // list is empty. For example, choosing "expired" with no expired knots shows the empty view.
    val showList = !(kind == CarPanelController.COUNTDOWN && next.firstLoaded && items.isEmpty())
    refresh.visibility = if (showList) VISIBLE else GONE
    if (showList) {
      // A second child can only be the empty view, and adding it only when one child is present
      // keeps repeated binds from stacking copies.
      if (listContainer.childCount > 1) listContainer.removeViewAt(1)
    } else if (listContainer.childCount == 1) {
      listContainer.addView(createEmptyView(), FrameLayout.LayoutParams(-1, -1))
    }
    refresh.setRefreshing(next.refreshing)
    // 列表内容未变时：倒计时整体刷新剩余时间，其余只刷新末尾的 footer
    if (kind == CarPanelController.COUNTDOWN && oldItems == items && adapter.itemCount > 0) {
      adapter.notifyItemRangeChanged(0, adapter.itemCount, "timer")
    } else if (oldItems == items && oldItemCount == adapter.itemCount) {
      if (items.isNotEmpty()) {
        // Only the last position gets the "footer" payload. For example, with 11 adapter rows,
        // position 10 is refreshed.
        adapter.notifyItemRangeChanged(adapter.itemCount - 1, 1, "footer")
      }
    } else {
      adapter.notifyDataSetChanged()
    }
    // The check is posted so that the scroll range it reads reflects the layout after this
    // notification.
    recycler.post { loadMoreIfNeeded() }
  }

  /**
   * Returns true only when the search field had focus and the keyboard was visible, after hiding
   * the keyboard and moving focus to the panel. Otherwise nothing changes and it returns false.
   */
  fun clearSearchFocus(): Boolean {
    if (search.hasFocus()) {
      val insets = ViewCompat.getRootWindowInsets(this)
      if (insets != null && insets.isVisible(WindowInsetsCompat.Type.ime())) {
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(search.windowToken, 0)
        search.clearFocus()
        requestFocus()
        return true
      }
    }
    return false
  }

  fun loadMoreIfNeeded() {
    // Loading stops while the list is hidden, detached or empty, when no more pages exist, or
    // while any load or refresh is running.
    if (refresh.visibility != VISIBLE || !isAttachedToWindow || items.isEmpty() || !state.hasMore() ||
      state.loading || state.loadingMore || state.refreshing
    ) {
      return
    }
    // Example: range 3000, extent 1000 and offset 1800 leave 200 px. With a height of 1000, 200 ≤
    // 300 triggers onLoadMore.
    val scrollableHeight = recycler.computeVerticalScrollRange() - recycler.computeVerticalScrollExtent()
    val remainingHeight = scrollableHeight - recycler.computeVerticalScrollOffset()
    if (remainingHeight <= recycler.height * 0.3) onLoadMore()
  }

  /**
   * Note panels get no icon and 72 dp vertical padding, while other kinds get an icon chosen by
   * ordinal and 80 dp.
   */
  fun createEmptyView(): LinearLayout {
    val box = LinearLayout(activity)
    box.orientation = VERTICAL
    box.gravity = Gravity.CENTER
    val isNote = kind == CarPanelController.NOTE
    box.setPadding(
      dp.px(15.0),
      dp.px(if (isNote) 72.0 else 80.0),
      dp.px(15.0),
      dp.px(if (isNote) 72.0 else 80.0)
    )

    if (!isNote) {
      val iconName = when (kind.ordinal) {
        0 -> "list-checks"
        2 -> "calendar-heart"
        else -> "alarm-clock"
      }
      box.addView(
        SvgIconView(activity, iconName, theme.mutedText()),
        LinearLayout.LayoutParams(dp.px(54.0), dp.px(54.0)).apply { bottomMargin = dp.px(15.0) }
      )
    }

    val title = when (kind.ordinal) {
      0 -> "暂无待办事项"
      1 -> "还没有短笔记"
      2 -> "暂无纪念日"
      else -> "暂无倒计时"
    }
    val hint = when (kind.ordinal) {
      0 -> "点击右上角 + 创建你的第一个待办"
      1 -> "不必长篇大论，一句话也值得留下。"
      2 -> "点击右上角 + 记录你的重要时刻"
      else -> "点击右上角 + 创建你的第一个倒计时"
    }
    box.addView(dp.text(title, if (isNote) 16f else 18f, theme.inkWhite, 600).apply {
      gravity = Gravity.CENTER
    })

    val hintAlpha = when (kind) {
      CarPanelController.TODO -> 0.88
      CarPanelController.NOTE -> 0.78
      else -> 0.7
    }
    box.addView(dp.text(
      hint,
      13f,
      if (theme.whiteStyle) theme.mutedText() else Color.argb((255 * hintAlpha.coerceIn(0.0, 1.0)).toInt(), 255, 255, 255)
    ).apply {
      gravity = Gravity.CENTER
    }, LinearLayout.LayoutParams(-2, -2).apply { topMargin = dp.px(8.0) })
    return box
  }

  /**
   * The tab key goes out through onSearch, the same callback the clear button calls with "".
   */
  private fun setFilter(filter: String) {
    onSearch(filter)
  }

  /**
   * The year comes from the local date of now() in the default zone, and start and end are
   * DateUtils instants for Jan 1 of this year and the next. Rounding the day count absorbs clock
   * shifts, giving 365 or 366. Example: Feb 1 in a 365-day year gives day 31, elapsed 32 and
   * percent round(32 / 365 × 100) = 9.
   */
  private fun computeTimeProgress(): TimeProgress {
    val nowMillis = now()
    val zone = TimeZone.getDefault().id
    val year = LocalDate.parse(DateUtils.localDateMinuteOf(nowMillis, zone).first as String).year
    val start = DateUtils.localToUtcMillis(0, "$year-01-01", zone)
    val end = DateUtils.localToUtcMillis(0, "${year + 1}-01-01", zone)
    val total = ((end - start) / 86_400_000.0).roundToInt()
    val day = floor((nowMillis - start) / 86_400_000.0).toInt()
    // Clamping keeps the first day at 1 and stops elapsed from passing total, so percent stays
    // between 0 and 100.
    val elapsed = (day + 1).coerceIn(1, total)
    val percent = ((elapsed.toDouble() / total) * 100).roundToInt()
    return TimeProgress(year, total, elapsed, percent, (total - elapsed).coerceAtLeast(0))
  }

  /**
   * The panel reads only year and percent from this result.
   */
  private class TimeProgress(
    val year: Int,
    val totalDays: Int,
    val elapsedDays: Int,
    val percent: Int,
    val remainingDays: Int
  )
}
