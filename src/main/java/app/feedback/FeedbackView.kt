/*
 * Builds the whole feedback screen as one vertical LinearLayout for the fixed FeedbackMode in page
 * (WALL, MINE, DETAIL or CREATE), drawing everything from the shared FeedbackState. The
 * constructor lays out a frame that does not change: a title bar, the body column, and a stack
 * that holds a pull-to-refresh scroll of content under a loading column. On CREATE it also builds
 * the form once. render() is the redraw entry: on list and detail pages it clears body and
 * content, rebuilds them from state, then posts a task that carries the old scroll offset. Nothing
 * here writes state. Clicks and text edits go to handler objects built from this view and an
 * integer code, so a state change shows only after render() or updateFormErrors() runs again.
 */
package app.feedback

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import app.bridera.ActionClickListener
import app.bridera.ActionHandler
import app.bridera.ThemedTitleBar
import app.glance.support.parseHexColor
import app.glance.support.withAlpha
import app.imagecrop.ButtonRoleDelegate
import app.imagecrop.FlowLayout
import app.imagecrop.PressAlphaTouchListener
import app.imagecrop.SvgIconView
import app.imagecrop.ViewFactory
import app.main.CallbackAdapter
import app.main.CallbackWrapper
import app.main.DeferredAction
import app.main.TaskRunnable2
import app.overlay.ClickHandler
import app.overlay.DispatchTask
import app.picker.PickerUtils
import app.picker2.ParamForwarder
import app.refresh.PullRefreshLayout
import app.theme.ThemeTokens
import app.function.Clock

import cn.elrotro.tie.MainActivity

/**
 * page never changes after construction and picks the branch that both init and render take. state
 * is only read here, in every render and form update. titleBarListener goes only to the title bar,
 * and onRefresh only to the pull-to-refresh listener.
 */
class FeedbackView(
    activity: MainActivity,
    val theme: ThemeTokens,
    val page: FeedbackMode,
    @JvmField val state: FeedbackState,
    titleBarListener: FeedbackCloseTask,
    @JvmField val repository: CallbackAdapter,
    onRefresh: DispatchTask,
    @JvmField val onBack: DispatchTask,
    @JvmField val store: CallbackAdapter,
    @JvmField val onNavigate: ActionHandler,
    @JvmField val onRetry: DispatchTask,
    @JvmField var listener: ParamForwarder?,
) : LinearLayout(activity) {
    /**
     * Cached once, and used for the refresh spinner colours, the loading bar tint and the service
     * button's text.
     */
    private val inkWhite = theme.inkWhite
    /**
     * Switches many fills between the theme's parchment colours (when true) and white overlays
     * drawn with partial alpha (when false).
     */
    private val whiteStyle = theme.whiteStyle
    /**
     * Property initializers run from top to bottom, so this must stay above every field that calls
     * createText or createColumn, because those helpers use dimens. All dp conversions and box
     * drawables in this view go through it.
     */
    @JvmField val dimens = ViewFactory(activity)
    /**
     * Its scrollY is read at the start of render, before content is cleared, and handed to a task
     * posted at the end.
     */
    @JvmField val scroll = ScrollView(activity)
    /**
     * Wraps scroll. Enabled only on WALL and MINE; on the other pages the pull gesture does
     * nothing.
     */
    val refresh = PullRefreshLayout(activity)
    /**
     * Holds the cards and sits inside scroll. On CREATE it holds the form instead, and that
     * survives because render returns before removeAllViews runs for that page.
     */
    val content = createColumn()
    /**
     * Added straight under the title bar and outside the scroll, so whatever render puts here
     * stays fixed while content scrolls. WALL puts its header, stats, sort tabs and new-feedback
     * button here.
     */
    val body = createColumn()
    /**
     * Overlays refresh and loadingView, which render toggles between. On CREATE it also holds the
     * bottom submit bar.
     */
    val stack = FrameLayout(activity)
    /**
     * Holds the spinner plus a message for the page. While it is visible, render hides both
     * refresh and body.
     */
    val loadingView = createColumn()
    /**
     * Both inputs get a FormTextWatcher with code 0 in createInputField. Neither input is added to
     * the layout on pages other than CREATE.
     */
    @JvmField val titleInput = EditText(activity)
    @JvmField val contentInput = EditText(activity)
    /**
     * These four texts start empty and are filled only by updateFormErrors, which means only on
     * CREATE.
     */
    val titleError = createText("", 10f, theme.inkMute)
    val contentError = createText("", 10f, theme.inkMute)
    val titleCounter = createText("", 10f, theme.inkMute)
    val contentCounter = createText("", 10f, theme.inkMute)
    /**
     * The insertion order follows FeedbackUtils.categories. In every row, child 0 is the icon
     * frame and child 1 is the label, and updateFormErrors casts by those positions.
     */
    val categoryViews = linkedMapOf<String, LinearLayout>()
    /**
     * Built for every page but added to the layout only on CREATE. Its child 0 is the label
     * TextView, which updateFormErrors rewrites. Its click goes to FeedbackActionTask code 1.
     */
    val submitButton = createButton("提交审核", theme.accent, 50, Color.WHITE, 13f, FeedbackActionTask(this, 1))
    /**
     * lateinit, and assigned only in the CREATE branch of init. updateFormErrors checks
     * isInitialized on titleField before touching either field.
     */
    lateinit var titleField: LinearLayout
    lateinit var contentField: LinearLayout
    /**
     * Read only when WALL renders, to add the link to the user's own feedback. It defaults to
     * false, and a change shows only after the next render.
     */
    var stateIsLoggedIn = false

    /**
     * The children are added in this order: title, body, stack. That order is their order from top
     * to bottom. The stack gets height 0 with weight 1, so it takes all the height left below the
     * title and body.
     */
    init {
        orientation = VERTICAL
        background = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            theme.gradient("primary"),
        )

        val title = ThemedTitleBar(activity, theme, page.title, titleBarListener)
        if (page == FeedbackMode.WALL) {
            // When whiteStyle is off, the fill is white with alpha (255 * 0.2).toInt() = 51. The
            // button is 30dp tall and its click goes to FeedbackActionTask code 2.
            val service = createButton(
                text = "联系客服",
                fillColor = if (whiteStyle) theme.parchmentDeep else Color.argb(
                    (255 * 0.2.coerceIn(0.0, 1.0)).toInt(),
                    Color.red(Color.WHITE),
                    Color.green(Color.WHITE),
                    Color.blue(Color.WHITE),
                ),
                height = 30,
                textColor = inkWhite,
                textSize = 11f,
                onClick = FeedbackActionTask(this, 2),
            )
            // Overlays the title bar's end edge, centred vertically, 16dp in from the right.
            title.addView(
                service,
                FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    dimens.dpToPx(30.0),
                    Gravity.END or Gravity.CENTER_VERTICAL,
                ).apply { rightMargin = dimens.dpToPx(16.0) },
            )
        }
        addView(title, LayoutParams(LayoutParams.MATCH_PARENT, dimens.dpToPx(44.0)))
        addView(body, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        // The bottom padding depends on the page. CREATE uses 110dp, which is more than the 74dp
        // submit bar that overlays the bottom of the stack, so the last form text can scroll clear
        // of it. DETAIL uses 100dp, and the other pages use 24dp.
        content.setPadding(
            dimens.dpToPx(16.0),
            0,
            dimens.dpToPx(16.0),
            if (page == FeedbackMode.CREATE) {
                dimens.dpToPx(110.0)
            } else if (page == FeedbackMode.DETAIL) {
                dimens.dpToPx(100.0)
            } else {
                dimens.dpToPx(24.0)
            },
        )
        // Makes content at least as tall as the visible scroll area, even when it holds only an
        // empty state or a loading-free short list.
        scroll.isFillViewport = true
        scroll.isVerticalScrollBarEnabled = false
        scroll.addView(content)
        refresh.addView(scroll)
        refresh.setColorSchemeColors(inkWhite)
        // The pull gesture reaches onRefresh through CallbackWrapper with code 4. The spinner's
        // own visibility is set again in each render from state.refreshing.
        refresh.setOnRefreshListener(CallbackWrapper(4, onRefresh))
        refresh.isEnabled = page == FeedbackMode.WALL || page == FeedbackMode.MINE
        // refresh is added before loadingView, so loadingView draws on top whenever both are
        // visible.
        stack.addView(refresh, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        loadingView.gravity = Gravity.CENTER
        loadingView.addView(
            ProgressBar(activity).apply { indeterminateTintList = ColorStateList.valueOf(inkWhite) },
            LayoutParams(dimens.dpToPx(26.0), dimens.dpToPx(26.0)),
        )
        // DETAIL and CREATE get an empty message here, so on those pages only the spinner shows.
        loadingView.addView(
            createText(
                when (page) {
                    FeedbackMode.MINE -> "正在读取审核进度…"
                    FeedbackMode.WALL -> "正在加载反馈与需求…"
                    else -> ""
                },
                13f,
                theme.mutedText(),
            ),
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { topMargin = dimens.dpToPx(12.0) },
        )
        stack.addView(loadingView, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(stack, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))

        // The form is built once. Later renders only restyle it through updateFormErrors and never
        // rebuild it.
        if (page == FeedbackMode.CREATE) {
            addWithMargin(
                content,
                createHeaderCard(
                    "把问题说清楚，更容易得到解决",
                    "请说明使用场景、遇到的问题和你期待的结果。避免填写手机号、地址等隐私信息。",
                ),
                8,
            )
            // Section labels take a 24dp top margin, and the control under each one takes 8dp.
            addWithMargin(content, createText("反馈类型", 13f, theme.inkWhite, 700), 24)
            // The category chips wrap onto new lines inside this FlowLayout, which is given 8 as
            // its second argument.
            val categoryView = FlowLayout(context, 8)
            FeedbackUtils.categories.forEach { (key, title) ->
                val row = LinearLayout(context).apply {
                    gravity = Gravity.CENTER_VERTICAL
                    setPadding(dimens.dpToPx(10.0), 0, dimens.dpToPx(10.0), 0)
                    contentDescription = title
                    isFocusable = true
                    // Together with isFocusable and contentDescription, this lets each chip be
                    // announced and focused as a button.
                    setAccessibilityDelegate(ButtonRoleDelegate(0))
                    val touchState = P2.o_2().apply { a = 1f }
                    // The touch state is created per row inside apply, so no two chips share one.
                    // The row fades to 0.2f alpha while pressed.
                    setOnTouchListener(PressAlphaTouchListener(touchState, 0.2f))
                    // The click passes only the category key. The selected look comes later, from
                    // state.category in updateFormErrors, and not from the click itself.
                    setOnClickListener(ClickHandler(this@FeedbackView, 12, key))
                }
                row.addView(
                    FrameLayout(context).apply {
                        // getValue throws NoSuchElementException for any key outside these five,
                        // so every entry in FeedbackUtils.categories has to use one of them.
                        val iconName = mapOf(
                            "feature" to "lightbulb",
                            "experience" to "sparkles",
                            "bug" to "bug",
                            "widget" to "panels",
                            "other" to "ellipsis",
                        ).getValue(key)
                        addView(
                            SvgIconView(context, iconName, theme.inkWhite),
                            FrameLayout.LayoutParams(dimens.dpToPx(15.0), dimens.dpToPx(15.0), Gravity.CENTER),
                        )
                    },
                    LinearLayout.LayoutParams(dimens.dpToPx(24.0), dimens.dpToPx(24.0)).apply {
                        rightMargin = dimens.dpToPx(6.0)
                    },
                )
                row.addView(
                    createText(title, 11f, theme.inkWhite, 700).apply { isSingleLine = true },
                    LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT),
                )
                // Stored under its key so that updateFormErrors can restyle the row later.
                categoryViews[key] = row
                categoryView.addView(row, ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, dimens.dpToPx(40.0)))
            }
            addWithMargin(content, categoryView, 8)
            addWithMargin(content, createText("一句话标题", 13f, theme.inkWhite, 700), 24)
            // The title allows at most 100 characters on one line. The counter text in
            // updateFormErrors prints /100, so the two limits have to change together.
            titleField = createInputField(
                titleInput,
                100,
                "例如：希望桌面组件能显示正在进行的打卡",
                false,
                titleError,
                titleCounter,
            )
            addWithMargin(content, titleField, 8)
            addWithMargin(content, createText("详细说明", 13f, theme.inkWhite, 700), 24)
            // The detail field is multi-line and capped at 3000 characters, to match the /3000
            // counter in updateFormErrors.
            contentField = createInputField(
                contentInput,
                3000,
                "在什么情况下会用到？\n现在有什么不方便？\n理想的结果是什么？",
                true,
                contentError,
                contentCounter,
            )
            addWithMargin(content, contentField, 8)
            addWithMargin(
                content,
                createText(
                    "提交即表示你同意该反馈以匿名形式公开展示；审核仅用于去除广告、隐私和重复内容。",
                    10f,
                    theme.mutedText(),
                ).apply { setLineSpacing(dimens.dpToPx(6.0).toFloat(), 1f) },
                16,
            )

            // The bar is 74dp tall: 12dp top padding, the 50dp button, and 12dp bottom padding. It
            // is pinned to the bottom of the stack over the scroll.
            stack.addView(
                FrameLayout(context).apply {
                    setPadding(
                        dimens.dpToPx(16.0),
                        dimens.dpToPx(12.0),
                        dimens.dpToPx(16.0),
                        dimens.dpToPx(12.0),
                    )
                    setBackgroundColor(if (whiteStyle) theme.parchment else parseHexColor("#1A2226D1"))
                    addView(submitButton, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, dimens.dpToPx(50.0)))
                },
                FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, dimens.dpToPx(74.0), Gravity.BOTTOM),
            )
            // Gives the new fields their frames, hints and counters straight away. Until this
            // runs, the field containers have no background.
            updateFormErrors()
        }

        // Runs for every page, so the first frame already reflects state. On CREATE it hides
        // loadingView and repeats the form update.
        render()
    }

    fun createColumn(): LinearLayout = LinearLayout(context).apply { orientation = VERTICAL }

    /**
     * weight defaults to 400. A non-null maxLines also sets end ellipsizing; with null, the line
     * limit is left as dimens.createTextView set it.
     */
    fun createText(text: String, sizeDp: Float, color: Int, weight: Int = 400, maxLines: Int? = null): TextView =
        dimens.createTextView(
            text,
            sizeDp,
            color,
            weight,
        ).apply {
            // Turns off the extra font padding, so margins and minimum heights set on texts decide
            // the spacing.
            includeFontPadding = false
            maxLines?.let {
                this.maxLines = it
                ellipsize = TextUtils.TruncateAt.END
            }
        }

    /**
     * Returns a padded column that holds the field, and under it a row with the error text on the
     * left and the counter on the right. The column gets no background here; applyFieldState sets
     * one on each update.
     */
    fun createInputField(
        field: EditText,
        maxLength: Int,
        hint: String,
        multiline: Boolean,
        error: TextView,
        counter: TextView,
    ): LinearLayout {
        val container = createColumn()
        container.setPadding(dimens.dpToPx(16.0), dimens.dpToPx(5.0), dimens.dpToPx(16.0), dimens.dpToPx(8.0))
        // Removing the EditText's own background leaves the container's box drawable as the only
        // visible frame.
        field.background = null
        field.textSize = 14f
        field.setTextColor(theme.ink)
        field.setHintTextColor(theme.inkMute)
        field.hint = hint
        // LengthFilter stops typed or pasted text at maxLength. This caps the values that the
        // counters show.
        field.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        field.setPadding(0, if (multiline) dimens.dpToPx(12.0) else 0, 0, 0)
        field.gravity = if (multiline) Gravity.TOP else Gravity.CENTER_VERTICAL
        // A multi-line field gets TYPE_CLASS_TEXT with the multi-line flag, 12dp top padding and
        // top gravity. A single-line field gets plain text, centred vertically.
        field.inputType = (if (multiline) InputType.TYPE_TEXT_FLAG_MULTI_LINE else 0) or InputType.TYPE_CLASS_TEXT
        if (!multiline) {
            field.isSingleLine = true
        }
        // The field is 180dp tall when multi-line and 48dp otherwise.
        container.addView(field, LayoutParams(LayoutParams.MATCH_PARENT, dimens.dpToPx(if (multiline) 180.0 else 48.0)))
        container.addView(
            LinearLayout(context).apply {
                // Width 0 with weight 1 lets the error text take all the width the counter leaves
                // free.
                addView(error, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
                addView(counter)
            },
        )

        // Both fields get a watcher built with code 0, so it can only tell them apart through
        // whatever it reads from this view.
        field.addTextChangedListener(FormTextWatcher(this, 0))
        return container
    }

    /**
     * Restyles one form field. The error message shows only when state.submitting is true and
     * errorMessage is not empty. That case gives a red border and red text; every other case shows
     * hintMessage in inkMute over a hairline border. For example, while submitting is false the
     * title always shows its four-character hint, whatever lengthHint returned.
     */
    fun applyFieldState(
        field: LinearLayout,
        error: TextView,
        errorMessage: String,
        hintMessage: String,
    ) {
        val visibleError = (state.submitting && errorMessage.isNotEmpty())
        field.background = dimens.createBoxDrawable(
            theme.parchmentSoft,
            18,
            if (visibleError) parseHexColor("#E8786E") else theme.hairlineOrSurface,
        )
        error.text = if (visibleError) errorMessage else hintMessage
        error.setTextColor(if (visibleError) parseHexColor("#C44F48") else theme.inkMute)
    }

    /**
     * Builds a rounded card with a bold title and a muted body text. The title size depends on the
     * page: 16 on CREATE, 17 on WALL and 18 otherwise. When whiteStyle is off, the fill is white
     * at alpha (0.14 * 255).toInt() = 35.
     */
    fun createHeaderCard(title: String, body: String): LinearLayout =
        createColumn().apply {
            background = dimens.createBoxDrawable(
                if (whiteStyle) {
                    theme.parchmentDeep
                } else {
                    Color.argb(
                        (0.14.coerceIn(0.0, 1.0) * 255).toInt(),
                        Color.red(Color.WHITE),
                        Color.green(Color.WHITE),
                        Color.blue(Color.WHITE),
                    )
                },
                18,
            )
            setPadding(
                dimens.dpToPx(16.0),
                dimens.dpToPx(16.0),
                dimens.dpToPx(16.0),
                dimens.dpToPx(16.0),
            )
            addWithMargin(
                this,
                createText(
                    title,
                    if (page == FeedbackMode.CREATE) 16f else if (page == FeedbackMode.WALL) 17f else 18f,
                    theme.inkWhite,
                    800,
                ),
                0,
            )
            // The body sits 7dp under the title, with 6dp of extra line spacing.
            addWithMargin(
                this,
                createText(body, 12f, theme.mutedText()).apply { setLineSpacing(dimens.dpToPx(6.0).toFloat(), 1f) },
                7,
            )
        }

    /**
     * The card sets its own layoutParams with an 8dp bottom margin. That margin survives
     * content.addView(card), which reuses those params, and also addWithMargin, which copies
     * bottomMargin. The padding is applied equally on all four sides.
     */
    fun createCard(padding: Int): LinearLayout =
        createColumn().apply {
            // A second ViewFactory on the same context supplies the drawable and the elevation,
            // while the padding uses dimens.
            val factory = ViewFactory(context)
            val drawable = factory.createBoxDrawable(theme.parchmentSoft, 18)
            // The hairline stroke and the 1dp elevation are added only in whiteStyle. Otherwise
            // the card is a flat fill.
            if (whiteStyle) {
                drawable.setStroke(1, theme.hairlineOrSurface)
            }
            background = drawable
            clipToOutline = true
            elevation = if (whiteStyle) factory.dpToPx(1.0).toFloat() else 0f
            setPadding(dimens.dpToPx(padding.toDouble()), dimens.dpToPx(padding.toDouble()), dimens.dpToPx(padding.toDouble()), dimens.dpToPx(padding.toDouble()))
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = dimens.dpToPx(8.0)
            }
        }

    /**
     * Always adds the child at full width and wrapped height, replacing any width, height or top
     * margin the child had. The only value kept is bottomMargin, and only when the old params are
     * LinearLayout params. For example, addWithMargin(body, header, 8) gives a top margin of
     * dpToPx(8.0).
     */
    fun addWithMargin(parent: LinearLayout, child: View, top: Int) {
        parent.addView(
            child,
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = dimens.dpToPx(top.toDouble())
                // This keeps, for example, the 8dp bottom gap that createCard set on its cards.
                bottomMargin = (child.layoutParams as? LayoutParams)?.bottomMargin ?: 0
            },
        )
    }

    /**
     * width is passed as createBoxDrawable's second argument. MINE passes 0 and DETAIL passes 6.
     * color goes to FeedbackOverlayView together with this view.
     */
    fun wrapWithBackground(child: View, color: Int, width: Int, background: Int): FeedbackOverlayView =
        FeedbackOverlayView(color, this, context).apply {
            // View groups skip their own drawing by default. This turns it back on, so the overlay
            // view's drawing runs.
            setWillNotDraw(false)
            setBackground(dimens.createBoxDrawable(background, width))
            clipToOutline = true
            addView(child, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }

    /**
     * Builds a rounded tappable frame with one centred, bold label; that label is child 0.
     * minimumHeight and the label's height both come from height. The drawable gets 17 when height
     * is 50 and 15 otherwise, and the button fades to 0.85f alpha while pressed.
     */
    fun createButton(
        text: String,
        fillColor: Int,
        height: Int,
        textColor: Int,
        textSize: Float,
        onClick: Clock,
    ): FrameLayout =
        FrameLayout(context).apply {
            minimumHeight = dimens.dpToPx(height.toDouble())
            background = dimens.createBoxDrawable(
                fillColor,
                if (height == 50) 17 else 15,
            )
            setPadding(dimens.dpToPx(11.0), 0, dimens.dpToPx(11.0), 0)
            isFocusable = true
            setAccessibilityDelegate(ButtonRoleDelegate(0))
            val touchState = P2.o_2().apply { a = 1f }
            setOnTouchListener(PressAlphaTouchListener(touchState, 0.85f))
            // The visible text doubles as the accessibility label. The click is routed through
            // ActionClickListener with code 5.
            contentDescription = text
            setOnClickListener(ActionClickListener(onClick, 5))
            addView(
                createText(text, textSize, textColor, 800).apply { gravity = Gravity.CENTER },
                FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    dimens.dpToPx(height.toDouble()),
                    Gravity.CENTER,
                ),
            )
        }

    /**
     * Appends a message to content. With search true it is a padded card with a tap-to-retry line
     * (FeedbackMineClickHandler code 2) and a 24dp top margin. With search false it is a centred
     * column under an inbox icon, with no top margin.
     */
    fun showEmptyState(title: String, body: String, search: Boolean) {
        val card = if (search) {
            createCard(32)
        } else {
            createColumn().apply {
                gravity = Gravity.CENTER
                setPadding(dimens.dpToPx(32.0), dimens.dpToPx(48.0), dimens.dpToPx(32.0), dimens.dpToPx(48.0))
            }
        }
        if (!search) {
            card.addView(
                SvgIconView(context, "inbox", parseHexColor("#8A8277")),
                LayoutParams(dimens.dpToPx(44.0), dimens.dpToPx(44.0)).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    bottomMargin = dimens.dpToPx(16.0)
                },
            )
        }
        // Both texts are centred, and the sizes and weights follow search: title 16/800 against
        // 17/600, body 12 against 13.
        addWithMargin(
            card,
            createText(title, if (search) 16f else 17f, theme.ink, if (search) 800 else 600).apply {
                gravity = Gravity.CENTER
            },
            0,
        )
        addWithMargin(
            card,
            createText(body, if (search) 12f else 13f, theme.inkMute).apply { gravity = Gravity.CENTER },
            8,
        )
        if (search) {
            addWithMargin(
                card,
                createText("点击重试", 12f, theme.darkerAccent, 800).apply {
                    gravity = Gravity.CENTER
                    setOnClickListener(FeedbackMineClickHandler(this@FeedbackView, 2))
                },
                12,
            )
        }
        addWithMargin(content, card, if (search) 24 else 0)
    }

    /**
     * Returns early unless the page is CREATE and titleField has been assigned, so calls on other
     * pages, or before the form is built, change nothing. The two messages from
     * PickerUtils.lengthHint are built with minimums of 4 and 10, and applyFieldState decides
     * whether they show.
     */
    fun updateFormErrors() {
        if (page != FeedbackMode.CREATE || !this::titleField.isInitialized) return
        val title = PickerUtils.lengthHint(state.title, "请填写反馈标题", 4, "标题还需补充")
        val detail = PickerUtils.lengthHint(state.content, "请填写详细说明", 10, "详细说明还需补充")
        applyFieldState(titleField, titleError, title, "至少 4 个字")
        applyFieldState(contentField, contentError, detail, "至少 10 个字")
        // Counts characters in state, not in the EditText. For example, a title "abc" shows 3/100.
        titleCounter.text = "${state.title.length}/100"
        contentCounter.text = "${state.content.length}/3000"

        // Every chip is restyled on each call. Only the chip whose key equals state.category gets
        // the accent text, icon stroke, tinted icon box and accent border, and isSelected. If
        // state.category matches no key, none is selected.
        categoryViews.forEach { (key, view) ->
            val selected = key == state.category
            // These casts rely on the child order set in init: icon frame first, label second.
            val iconBack = (view.getChildAt(0) as FrameLayout)
            val label = (view.getChildAt(1) as TextView)
            label.setTextColor(if (selected) theme.darkerAccent else theme.inkWhite)
            (iconBack.getChildAt(0) as SvgIconView).apply {
                strokePaint.color = if (selected) theme.darkerAccent else theme.inkWhite
                invalidate()
            }
            // A selected icon box uses accent at alpha (0.094 * 255).toInt() = 23. An unselected
            // one uses parchmentDeep in whiteStyle, or white at alpha 40 otherwise.
            iconBack.background = dimens.createBoxDrawable(
                if (selected) {
                    Color.argb(
                        (0.094.coerceIn(0.0, 1.0) * 255).toInt(),
                        Color.red(theme.accent),
                        Color.green(theme.accent),
                        Color.blue(theme.accent),
                    )
                } else if (whiteStyle) {
                    theme.parchmentDeep
                } else {
                    Color.argb(
                        (0.16.coerceIn(0.0, 1.0) * 255).toInt(),
                        Color.red(Color.WHITE),
                        Color.green(Color.WHITE),
                        Color.blue(Color.WHITE),
                    )
                },
                8,
            )
            // An unselected chip uses parchmentDeep, or white at alpha (0.13 * 255).toInt() = 33.
            // A selected chip uses parchmentSoft with an accent border.
            view.background = dimens.createBoxDrawable(
                if (selected) {
                    theme.parchmentSoft
                } else {
                    if (whiteStyle) theme.parchmentDeep else Color.argb(
                        (0.13.coerceIn(0.0, 1.0) * 255).toInt(),
                        Color.red(Color.WHITE),
                        Color.green(Color.WHITE),
                        Color.blue(Color.WHITE),
                    )
                },
                14,
                if (selected) theme.accent else theme.hairlineOrSurface,
            )
            view.isSelected = selected
        }

        (submitButton.getChildAt(0) as TextView).text = if (state.hasMore) "正在提交…" else "提交审核"
        // state.hasMore drives the label above, this enabled flag and the alpha below. While it is
        // true, the button reads as in progress, ignores taps and drops to 0.45 alpha.
        submitButton.isEnabled = !state.hasMore
        submitButton.alpha = if (state.hasMore) 0.45f else 1f
    }

    /**
     * Redraws the screen from state. CREATE only restyles the form and returns. The other pages
     * clear content and body, rebuild them for their page, then post the old scroll offset. Each
     * call creates all-new views and listeners for the cards.
     */
    fun render() {
        if (page == FeedbackMode.CREATE) {
            loadingView.visibility = View.GONE
            refresh.visibility = View.VISIBLE
            updateFormErrors()
            return
        }
        // The loading column shows when state.showAll is true, and also on DETAIL while no item is
        // selected. refresh and body then both hide, so stale content never shows under the
        // spinner.
        loadingView.visibility = if (state.showAll || (page == FeedbackMode.DETAIL && state.selected == null)) View.VISIBLE else View.GONE
        refresh.visibility = if (loadingView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        body.visibility = refresh.visibility
        // The pull spinner follows state.refreshing on every render, including renders that start
        // or stop it.
        refresh.setRefreshing(state.refreshing)
        // Read before removeAllViews, because clearing content can shrink the scroll range and
        // change scrollY.
        val startY = scroll.scrollY
        content.removeAllViews()
        body.removeAllViews()

        when (page) {
            FeedbackMode.WALL -> {
                // The padding is set again at the end of this branch with an 8dp bottom, and that
                // later value is the one that stays.
                body.setPadding(dimens.dpToPx(16.0), 0, dimens.dpToPx(16.0), 0)
                val header = createHeaderCard(
                    "问题反馈与需求共建",
                    "反馈使用问题、提出产品建议，也可以查看和支持大家关注的需求。",
                )
                val headerIcon = SvgIconView(context, "messages", theme.darkerAccent)
                // The header card's texts move into a column placed beside the icon.
                val headerText = createColumn()
                // Always takes child 0 until none are left, so the title and body keep their
                // order. A view has to leave one parent before another can accept it.
                while (header.childCount > 0) {
                    val child = header.getChildAt(0)
                    header.removeView(child)
                    headerText.addView(child)
                }
                val headerRow = LinearLayout(context)
                val iconFrame = FrameLayout(context)
                // A near-opaque white box, alpha (0.92 * 255).toInt() = 234, behind the 23dp icon.
                iconFrame.background = dimens.createBoxDrawable(
                    Color.argb(
                        (0.92.coerceIn(0.0, 1.0) * 255).toInt(),
                        Color.red(Color.WHITE),
                        Color.green(Color.WHITE),
                        Color.blue(Color.WHITE),
                    ),
                    15,
                )
                iconFrame.addView(
                    headerIcon,
                    FrameLayout.LayoutParams(dimens.dpToPx(23.0), dimens.dpToPx(23.0), Gravity.CENTER),
                )
                headerRow.addView(iconFrame, LayoutParams(dimens.dpToPx(44.0), dimens.dpToPx(44.0)))
                headerRow.addView(
                    headerText,
                    LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { leftMargin = dimens.dpToPx(16.0) },
                )
                // After the loop the header is empty, so this row becomes its only child.
                header.addView(headerRow)
                // The link is appended to the text column, so it lines up under the header body.
                // Its click uses FeedbackMineClickHandler code 0.
                if (stateIsLoggedIn) {
                    val mine = createText("查看我的反馈  ›", 11f, theme.inkWhite, 800)
                    mine.minimumHeight = dimens.dpToPx(24.0)
                    mine.setOnClickListener(FeedbackMineClickHandler(this, 0))
                    addWithMargin(headerText, mine, 9)
                }
                addWithMargin(body, header, 8)

                val stats = LinearLayout(context)
                stats.background = dimens.createBoxDrawable(theme.surfaceMuted, 10)
                stats.setPadding(0, dimens.dpToPx(11.0), 0, dimens.dpToPx(11.0))
                // Three equal-width cells with a coloured dot, the count from state.pageInfo and a
                // label. The counts are shown as given, with no formatting.
                for ((label, count, color) in listOf(
                    Triple("已规划", state.pageInfo.planned, "#C28949"),
                    Triple("处理中", state.pageInfo.inProgress, "#4E9185"),
                    Triple("已完成", state.pageInfo.completed, "#718D65"),
                )) {
                    val stat = LinearLayout(context)
                    stat.gravity = Gravity.CENTER
                    val dot = View(context)
                    dot.background = dimens.createBoxDrawable(parseHexColor(color), 4)
                    stat.addView(
                        dot,
                        LayoutParams(dimens.dpToPx(7.0), dimens.dpToPx(7.0)).apply { rightMargin = dimens.dpToPx(6.0) },
                    )
                    stat.addView(
                        createText(count.toString(), 14f, theme.ink, 800),
                        LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                            rightMargin = dimens.dpToPx(4.0)
                        },
                    )
                    stat.addView(createText(label, 11f, theme.inkMute))
                    stats.addView(stat, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
                }
                addWithMargin(body, stats, 8)

                val sorts = LinearLayout(context)
                sorts.setPadding(dimens.dpToPx(4.0), dimens.dpToPx(4.0), dimens.dpToPx(4.0), dimens.dpToPx(4.0))
                sorts.background = dimens.createBoxDrawable(
                    if (whiteStyle) {
                        theme.parchmentDeep
                    } else {
                        Color.argb(
                            (0.14.coerceIn(0.0, 1.0) * 255).toInt(),
                            Color.red(Color.WHITE),
                            Color.green(Color.WHITE),
                            Color.blue(Color.WHITE),
                        )
                    },
                    14,
                )
                // The tab whose key equals state.sort gets the parchmentSoft fill and ink text.
                // The others are transparent with muted text, and each click passes its key to
                // DeferredAction with code 11.
                for ((key, label) in listOf(
                    Pair("popular", "最受支持"),
                    Pair("newest", "最新反馈"),
                    Pair("roadmap", "处理进展"),
                )) {
                    val tab = createButton(
                        label,
                        if (state.sort == key) theme.parchmentSoft else 0,
                        36,
                        if (state.sort == key) theme.ink else theme.mutedText(),
                        12f,
                        DeferredAction(this, 11, key),
                    )
                    sorts.addView(tab, LayoutParams(0, dimens.dpToPx(36.0), 1f))
                }
                addWithMargin(body, sorts, 16)
                // This button's click uses FeedbackActionTask code 0. Code 1 is the form submit,
                // and code 2 is the title-bar service button.
                addWithMargin(body, createButton("＋ 提交反馈", theme.ink, 46, Color.WHITE, 13f, FeedbackActionTask(this, 0)), 8)
                // The notice shows while state.loading is true, on top of whatever items are still
                // in state.
                if (state.loading) {
                    val switching = createText("正在切换内容…", 11f, theme.mutedText())
                    switching.gravity = Gravity.CENTER
                    switching.minimumHeight = dimens.dpToPx(28.0)
                    addWithMargin(body, switching, 4)
                }
                // The inline retry row appears only when items exist. With an error and no items,
                // the empty state below shows the error instead, so only one of the two ever
                // appears.
                if (state.error.isNotEmpty() && state.items.isNotEmpty()) {
                    val retry = createText(state.error + "    重试", 11f, theme.mutedText(), maxLines = 1)
                    retry.minimumHeight = dimens.dpToPx(38.0)
                    retry.gravity = Gravity.CENTER_VERTICAL
                    retry.setOnClickListener(FeedbackMineClickHandler(this, 1))
                    addWithMargin(body, retry, 8)
                }
                body.setPadding(dimens.dpToPx(16.0), 0, dimens.dpToPx(16.0), dimens.dpToPx(8.0))

                // Each card opens through FeedbackItemClickHandler code 1, and the support chip
                // inside it uses code 2.
                for (feedback in state.items) {
                    val card = createCard(16)
                    card.setOnClickListener(FeedbackItemClickHandler(this, feedback, 1))
                    val status = feedback.status
                    val supported = feedback.supported
                    val statusInfo = FeedbackUtils.statusFor(status)
                    // The badge text depends on the status. "in_progress" gives the fixed text.
                    // "planned", "completed" and "merged" use statusFor's first value. Everything
                    // else, including "published" and unknown values, falls back to the public
                    // label. For example, "rejected" shows the public label, but its colour still
                    // comes from statusFor.
                    val statusText = if (status == "in_progress") {
                        "处理中"
                    } else if (status != "published" && status in listOf("planned", "in_progress", "completed", "merged")) {
                        statusInfo.first
                    } else {
                        "已公开"
                    }
                    val statusColor = statusInfo.second

                    val statusRow = LinearLayout(context)
                    // The category key is looked up in FeedbackUtils.categories, and an unmatched
                    // key shows the fallback label.
                    statusRow.addView(
                        createText(
                            FeedbackUtils.categories.firstOrNull { it.first == feedback.category }?.second ?: "其他",
                            11f,
                            theme.darkerAccent,
                            700,
                        ),
                        LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f),
                    )
                    // The badge text uses statusFor's colour, and the badge fill uses the same
                    // colour at 0.094 alpha through withAlpha.
                    val badge = createText("● $statusText", 10f, parseHexColor(statusColor), 700)
                    badge.background = dimens.createBoxDrawable(
                        withAlpha(0.094, parseHexColor(statusColor)),
                        12,
                    )
                    badge.setPadding(dimens.dpToPx(8.0), dimens.dpToPx(5.0), dimens.dpToPx(8.0), dimens.dpToPx(5.0))
                    statusRow.addView(badge)
                    card.addView(statusRow)

                    val titleView = createText(feedback.title, 17f, theme.ink, 800)
                    titleView.setLineSpacing(dimens.dpToPx(7.0).toFloat(), 1f)
                    addWithMargin(card, titleView, 10)
                    val contentView = createText(feedback.content, 13f, theme.inkSoft, maxLines = 3)
                    contentView.setLineSpacing(dimens.dpToPx(7.0).toFloat(), 1f)
                    addWithMargin(card, contentView, 7)

                    val footer = LinearLayout(context)
                    footer.gravity = Gravity.CENTER_VERTICAL
                    // The footer uses updatedAt when it is present and createdAt otherwise. The
                    // text is limited to one line.
                    footer.addView(
                        createText(
                            "${feedback.author} · ${FeedbackUtils.formatDate(feedback.updatedAt ?: feedback.createdAt, false)}",
                            10f,
                            theme.inkMute,
                            maxLines = 1,
                        ),
                        LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f),
                    )
                    val support = LinearLayout(context)
                    support.gravity = Gravity.CENTER
                    support.setPadding(dimens.dpToPx(11.0), 0, dimens.dpToPx(11.0), 0)
                    // The chip is disabled while this item's id is in state.selectedIds.
                    // isSelected and the accent styling follow feedback.supported.
                    support.isEnabled = !state.selectedIds.contains(feedback.id)
                    support.isSelected = supported
                    // Screen readers hear the count with its label, the same string as the visible
                    // text.
                    support.contentDescription = "${feedback.supportCount} 支持"
                    val fillColor = if (supported) withAlpha(0.08, theme.accent) else theme.parchment
                    support.background = dimens.createBoxDrawable(
                        fillColor,
                        17,
                        if (supported) theme.accent else theme.hairline,
                    )
                    support.isFocusable = true
                    support.setAccessibilityDelegate(ButtonRoleDelegate(0))
                    val touchState = P2.o_2().apply { a = 1f }
                    support.setOnTouchListener(PressAlphaTouchListener(touchState, 0.2f))
                    support.setOnClickListener(FeedbackItemClickHandler(this, feedback, 2))
                    support.addView(
                        SvgIconView(
                            context,
                            "thumbs-up",
                            if (supported) theme.darkerAccent else theme.inkMute,
                            1.9f, if (supported) withAlpha(0.157, theme.accent) else null,
                        ),
                        LayoutParams(dimens.dpToPx(14.0), dimens.dpToPx(14.0)).apply {
                            rightMargin = dimens.dpToPx(5.0)
                        },
                    )
                    support.addView(
                        createText(
                            "${feedback.supportCount} 支持",
                            11f,
                            if (supported) theme.darkerAccent else theme.inkSoft,
                            700,
                        ),
                    )
                    footer.addView(support, LayoutParams(LayoutParams.WRAP_CONTENT, dimens.dpToPx(34.0)))
                    addWithMargin(card, footer, 14)
                    content.addView(card)
                }
                // WALL's empty state is the search-style card exactly when state.error is not
                // empty. The error text then becomes its body.
                if (state.items.isEmpty()) {
                    showEmptyState(
                        if (state.error.isNotEmpty()) "暂时无法加载" else "还没有公开反馈",
                        state.error.ifEmpty { "欢迎提交第一个问题或建议" },
                        state.error.isNotEmpty(),
                    )
                }
            }
            FeedbackMode.MINE -> {
                // content was just cleared, so this header card is its child 0. The next line
                // relies on that to raise the card's bottom margin to 16dp.
                addWithMargin(
                    content,
                    createHeaderCard(
                        "每条反馈都有去向",
                        "这里会保留审核结果、处理进展和团队回复。公开后的反馈可以获得其他用户支持。",
                    ),
                    8,
                )
                (content.getChildAt(0).layoutParams as LayoutParams).bottomMargin = dimens.dpToPx(16.0)
                // MINE cards take no click themselves. Only the link line below is tappable.
                for (feedback in state.items) {
                    val card = createCard(16)
                    // statusFor supplies the label, the hex colour used for the text and the reply
                    // frame, and a default reply used when feedback.reply is empty.
                    val statusInfo = FeedbackUtils.statusFor(feedback.status)
                    val statusRow = LinearLayout(context).apply {
                        addView(
                            createText(statusInfo.first, 11f, parseHexColor(statusInfo.second), 800),
                            LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f),
                        )
                        addView(
                            createText(FeedbackUtils.formatDate(feedback.submittedAt, true), 10f, theme.inkMute),
                        )
                    }
                    card.addView(statusRow)
                    addWithMargin(card, createText(feedback.title, 17f, theme.ink, 800), 10)
                    addWithMargin(card, createText(feedback.content, 13f, theme.inkSoft, maxLines = 3), 7)
                    val reply = feedback.reply.ifEmpty { statusInfo.third }
                    // The reply text sits inside FeedbackOverlayView, which receives the status
                    // colour, over a parchment fill.
                    addWithMargin(
                        card,
                        wrapWithBackground(
                            createText(reply, 11f, theme.inkSoft).apply {
                                setPadding(dimens.dpToPx(13.0), dimens.dpToPx(7.0), 0, dimens.dpToPx(7.0))
                            },
                            parseHexColor(statusInfo.second),
                            0,
                            theme.parchment,
                        ),
                        13,
                    )
                    // The link to the public entry shows only for these four statuses, so "merged"
                    // and any other status get none. Its click uses FeedbackItemClickHandler code
                    // 0.
                    if (feedback.status in listOf("published", "planned", "in_progress", "completed")) {
                        addWithMargin(
                            card,
                            createText(
                                "查看公开反馈 · ${feedback.supportCount} 人支持  →",
                                11f,
                                theme.darkerAccent,
                                800,
                            ).apply {
                                setOnClickListener(FeedbackItemClickHandler(this@FeedbackView, feedback, 0))
                            },
                            13,
                        )
                    }
                    content.addView(card)
                }
                // MINE's empty state is always the plain style, with no retry line.
                if (state.items.isEmpty()) {
                    showEmptyState("还没有提交反馈", "从客服与反馈页面说说你的想法", false)
                }
            }
            // Nothing is drawn while selected is null; the loading column covers that case.
            FeedbackMode.DETAIL -> {
                val selected = state.selected
                if (selected != null) {
                    val card = createCard(24)
                    // The badge colours are fixed hex values and do not follow the status. Only
                    // the label text varies.
                    val badge = LinearLayout(context)
                    badge.gravity = Gravity.CENTER_VERTICAL
                    badge.setPadding(dimens.dpToPx(9.0), 0, dimens.dpToPx(9.0), 0)
                    badge.background = dimens.createBoxDrawable(parseHexColor("#5B765218"), 13)
                    val dot = View(badge.context)
                    dot.background = dimens.createBoxDrawable(parseHexColor("#5B7652"), 3)
                    badge.addView(
                        dot,
                        LayoutParams(dimens.dpToPx(6.0), dimens.dpToPx(6.0)).apply { rightMargin = dimens.dpToPx(5.0) },
                    )
                    val status = selected.status
                    val supported = selected.supported
                    badge.addView(
                        createText(
                            if (status in listOf("published", "planned", "in_progress", "completed", "merged")) {
                                FeedbackUtils.statusFor(status).first
                            } else {
                                "已发布"
                            },
                            10f,
                            parseHexColor("#5B7652"),
                            800,
                        ),
                    )
                    card.addView(badge, LayoutParams(LayoutParams.WRAP_CONTENT, dimens.dpToPx(26.0)))
                    val accent = theme.accent
                    val titleView = createText(selected.title, 23f, theme.ink, 800)
                    titleView.setLineSpacing(dimens.dpToPx(9.0).toFloat(), 1f)
                    addWithMargin(card, titleView, 16)
                    val contentView = createText(selected.content, 14f, theme.inkSoft)
                    contentView.setLineSpacing(dimens.dpToPx(10.0).toFloat(), 1f)
                    addWithMargin(card, contentView, 16)
                    // The team reply box appears only when selected.reply is not empty.
                    if (selected.reply.isNotEmpty()) {
                        val replyBox = createColumn()
                        replyBox.setPadding(dimens.dpToPx(19.0), dimens.dpToPx(16.0), dimens.dpToPx(16.0), dimens.dpToPx(16.0))
                        addWithMargin(replyBox, createText("产品团队回应", 11f, theme.darkerAccent, 800), 0)
                        addWithMargin(replyBox, createText(selected.reply, 12f, theme.inkSoft), 5)
                        addWithMargin(card, wrapWithBackground(replyBox, accent, 6, theme.parchmentDeep), 24)
                    }
                    addWithMargin(content, card, 16)

                    val progress = createCard(24)
                    addWithMargin(progress, createText("进展", 15f, theme.ink, 800), 0)
                    // Step one is always done, and each later step needs a further status. For
                    // example, "in_progress" marks the first three steps done, while "merged"
                    // marks only the first.
                    listOf(
                        Pair("反馈已公开", true),
                        Pair("进入产品规划", status in listOf("planned", "in_progress", "completed")),
                        Pair("正在开发", status in listOf("in_progress", "completed")),
                        Pair("已完成", status == "completed"),
                    ).forEachIndexed { index, (label, done) ->
                        val step = LinearLayout(context)
                        // Each step is a 22 by 42dp marker column: a 9dp dot near the top and,
                        // below it, a 2dp connector pinned to the bottom. The connector and the
                        // dot are both coloured by the step's own done flag.
                        val marker = FrameLayout(context)
                        val stepDot = View(context)
                        stepDot.background = dimens.createBoxDrawable(
                            parseHexColor(if (done) "#5B7652" else "#D3CEC4"),
                            5,
                        )
                        marker.addView(
                            stepDot,
                            FrameLayout.LayoutParams(
                                dimens.dpToPx(9.0),
                                dimens.dpToPx(9.0),
                                Gravity.TOP or Gravity.CENTER_HORIZONTAL,
                            ).apply { topMargin = dimens.dpToPx(4.0) },
                        )
                        // The last step has no connector line below its dot.
                        if (index != 3) {
                            // Only indices 0 to 2 draw a connector; index 3 is the fourth and
                            // final step.
                            val line = View(context)
                            line.setBackgroundColor(parseHexColor(if (done) "#AABCA3" else "#E4E0D8"))
                            marker.addView(
                                line,
                                FrameLayout.LayoutParams(
                                    dimens.dpToPx(2.0),
                                    dimens.dpToPx(23.0),
                                    Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
                                ).apply { bottomMargin = dimens.dpToPx(3.0) },
                            )
                        }
                        step.addView(marker, LayoutParams(dimens.dpToPx(22.0), dimens.dpToPx(42.0)))
                        step.addView(
                            createText(
                                label,
                                12f,
                                parseHexColor(if (done) "#4A514B" else "#9A958B"),
                                if (done) 700 else 400,
                            ),
                        )
                        // The first step sits 14dp under the heading, and the others stack with no
                        // gap.
                        addWithMargin(progress, step, if (index == 0) 14 else 0)
                    }
                    content.addView(progress)

                    val supportRow = LinearLayout(context)
                    supportRow.gravity = Gravity.CENTER_VERTICAL
                    supportRow.setPadding(dimens.dpToPx(16.0), dimens.dpToPx(16.0), dimens.dpToPx(16.0), dimens.dpToPx(16.0))
                    supportRow.background = dimens.createBoxDrawable(
                        if (supported) theme.parchmentDeep else theme.surfaceMuted,
                        18,
                        if (supported) accent else theme.hairlineOrSurface,
                    )
                    // The whole row is one tappable button for FeedbackItemClickHandler code 3.
                    // Like the WALL chip, it is disabled while this id is in state.selectedIds.
                    supportRow.isFocusable = true
                    supportRow.setAccessibilityDelegate(ButtonRoleDelegate(0))
                    val touchState = P2.o_2().apply { a = 1f }
                    supportRow.setOnTouchListener(PressAlphaTouchListener(touchState, 0.2f))
                    supportRow.setOnClickListener(FeedbackItemClickHandler(this, selected, 3))
                    supportRow.isEnabled = !state.selectedIds.contains(selected.id)
                    supportRow.isSelected = supported
                    // When supported, the icon gets a fill of accent at alpha (0.157 *
                    // 255).toInt() = 40. Otherwise the fill is null.
                    val icon = SvgIconView(
                        context,
                        "thumbs-up",
                        if (supported) theme.darkerAccent else theme.inkMute,
                        1.9f, if (supported) {
                            Color.argb(
                                (0.157.coerceIn(0.0, 1.0) * 255).toInt(),
                                Color.red(accent),
                                Color.green(accent),
                                Color.blue(accent),
                            )
                        } else {
                            null
                        },
                    )
                    supportRow.addView(
                        icon,
                        LayoutParams(dimens.dpToPx(27.0), dimens.dpToPx(27.0)).apply {
                            rightMargin = dimens.dpToPx(16.0)
                        },
                    )
                    val supportText = createColumn()
                    addWithMargin(
                        supportText,
                        createText(
                            if (supported) "已支持这个想法" else "我也需要这个功能",
                            14f,
                            if (supported) theme.darkerAccent else theme.ink,
                            800,
                        ),
                        0,
                    )
                    addWithMargin(
                        supportText,
                        createText("已有 ${selected.supportCount} 人支持", 10f, theme.inkMute),
                        4,
                    )
                    supportRow.addView(supportText)
                    addWithMargin(content, supportRow, 0)
                }
            }
            else -> Unit
        }

        // Posting defers the task until the main thread has finished this rebuild, and hands it
        // the scrollY read before content was cleared.
        scroll.post(TaskRunnable2(startY, 4, this))
    }
}
