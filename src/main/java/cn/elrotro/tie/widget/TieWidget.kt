package cn.elrotro.tie.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.LocalSize
import androidx.glance.action.ActionParameters
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.ContentScale
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import org.json.JSONObject

/** The todo a Todos row hands to CompleteTodoAction. */
val todoUuidKey = ActionParameters.Key<String>("todoUuid")

/**
 * ProductContent treats height >= 180dp as tall and width >= 200dp as wide, so LARGE is both, WIDE
 * is only wide and SMALL is neither.
 */
private val SMALL = DpSize(110.dp, 110.dp)
private val WIDE = DpSize(250.dp, 110.dp)
private val LARGE = DpSize(250.dp, 250.dp)

/** The layouts each kind is drawn at: the list kinds also get a tall one, WEEK needs the width. */
fun ProductKind.sizesFor(): Set<DpSize> = when (this) {
    // These two kinds alone get LARGE among the named kinds, so only they are laid out tall.
    ProductKind.TODAY, ProductKind.TODOS -> setOf(SMALL, WIDE, LARGE)
    // No SMALL here, so WEEK is never laid out narrower than 250dp.
    ProductKind.WEEK -> setOf(WIDE, LARGE)
    else -> setOf(SMALL, WIDE)
}

/** The ten receivers, one per kind, as WidgetUpdater lists them. */
fun allWidgets(): List<ProductReceiver> = listOf(
    TieWidgetReceiver(), TieNextWidgetReceiver(), TieTodoWidgetReceiver(), TieCheckinWidgetReceiver(),
    TieQuickWidgetReceiver(), TieWeekWidgetReceiver(), TieCheckinStatsWidgetReceiver(),
    TieCountdownWidgetReceiver(), TieAnniversaryWidgetReceiver(), TieTimeSenseWidgetReceiver(),
)

/**
 * Redraws the widgets of this receiver with its own kind. GlanceAppWidget.updateAll would take
 * every widget of the shared ProductWidget class and draw all ten kinds as one.
 */
suspend fun ProductReceiver.updateAll(context: Context) {
    // One manager serves the GlanceId lookup for every id below.
    val glanceIds = GlanceAppWidgetManager(context)
    // Ids are looked up by this receiver's concrete class, so only widgets placed through it are
    // redrawn; with none placed the loop does nothing.
    AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, javaClass))
        .forEach { glanceAppWidget.update(context, glanceIds.getGlanceIdBy(it)) }
}

/**
 * Reads the runtime snapshot WidgetUpdater stores: {config, activeCheckin}. Null or unreadable
 * input gives the defaults of WidgetData.
 */
fun parseSnapshot(json: String?): WidgetData {
    // Every field not set in the copy below keeps its value from here.
    val defaults = WidgetData()
    // A null json returns the defaults before parsing, and text the JSONObject constructor rejects
    // gives the defaults too.
    val root = try { JSONObject(json ?: return defaults) } catch (_: Exception) { return defaults }
    // Missing objects become empty ones, so every opt call below falls back to its default instead
    // of failing.
    val config = root.optJSONObject("config") ?: JSONObject()
    val background = config.optJSONObject("background") ?: JSONObject()
    // Stays null when no check-in is running; activeTitle then stays null, which is what Checkin
    // tests to show its hint instead.
    val active = root.optJSONObject("activeCheckin")
    // Read first because activeTitle depends on it.
    val privacy = config.optString("privacy", defaults.privacy)
    // A check-in with a blank title falls back to the fixed label; with no check-in, emoji and
    // place become "". The two show flags default to true, and a missing or blank selected uuid
    // becomes null.
    return defaults.copy(
        // Under counts_only the check-in's own title stays off the home screen.
        activeTitle = active?.let { if (privacy == "counts_only") "打卡" else it.optString("title").ifBlank { "打卡" } },
        activeEmoji = active?.optString("emoji").orEmpty(),
        activePlace = active?.optJSONObject("place")?.optString("location").orEmpty(),
        theme = config.optString("theme", defaults.theme),
        background = background.optString("startColor", defaults.background),
        foreground = background.optString("textColor", defaults.foreground),
        overlay = background.optDouble("overlay", defaults.overlay),
        privacy = privacy,
        showNextItems = config.optBoolean("showNextItems", true),
        showActiveCheckin = config.optBoolean("showActiveCheckin", true),
        selectedCountdownUuid = config.optString("selectedCountdownUuid").ifBlank { null },
        selectedAnniversaryUuid = config.optString("selectedAnniversaryUuid").ifBlank { null },
    )
}

/**
 * Any text android.graphics.Color.parseColor rejects gives fallback rather than throwing.
 */
private fun colorOf(hex: String, fallback: Color): Color =
    try { Color(android.graphics.Color.parseColor(hex)) } catch (_: Exception) { fallback }

/** All colours come from the configured text colour, at lower strengths for the quieter parts. */
internal fun paletteFor(data: WidgetData): Palette {
    // An unparseable foreground falls back to a fixed dark ink.
    val ink = colorOf(data.foreground, Color(0xFF263934))
    // accent equals ink; the others are ink at alpha 0.62 for muted, 0.25 for accentSoft, 0.18 for
    // line and 0.08 for surface.
    return Palette(
        ink = ColorProvider(ink),
        muted = ColorProvider(ink.copy(alpha = 0.62f)),
        accent = ColorProvider(ink),
        accentSoft = ColorProvider(ink.copy(alpha = 0.25f)),
        surface = ColorProvider(ink.copy(alpha = 0.08f)),
        line = ColorProvider(ink.copy(alpha = 0.18f)),
    )
}

/**
 * A theme name with no entry here gives null, and ProductContent then paints the configured
 * colour.
 */
private val THEME_BACKGROUNDS = mapOf(
    "mist" to R.drawable.tie_widget_bg_mist, "forest" to R.drawable.tie_widget_bg_forest,
    "midnight" to R.drawable.tie_widget_bg_midnight, "sunset" to R.drawable.tie_widget_bg_sunset,
)

/**
 * The widget root: the photo (darkened by overlay), else the theme's background, else the
 * configured colour; then the kind's body. Tall and wide follow the size being laid out.
 */
@Composable
internal fun ProductContent(context: Context, kind: ProductKind, data: WidgetData, imagePath: String, pending: Set<String>) {
    val size = LocalSize.current
    // An empty path skips decoding; decodeFile gives null for a file it cannot decode, and the
    // theme or colour background is used instead.
    val photo = imagePath.takeIf { it.isNotEmpty() }?.let { BitmapFactory.decodeFile(it) }
    val theme = THEME_BACKGROUNDS[data.theme]
    val root = GlanceModifier.fillMaxSize().cornerRadius(20.dp)
    // The theme image is used only without a photo; otherwise the colour is painted, and a photo
    // is drawn over it.
    Box(
        modifier = if (photo == null && theme != null) root.background(ImageProvider(theme), ContentScale.FillBounds)
        else root.background(ColorProvider(colorOf(data.background, Color(0xFFF4EFE5)))),
    ) {
        if (photo != null) {
            // Crop fills the whole box and cuts the overflow, so the rounded root is covered edge
            // to edge.
            Image(ImageProvider(photo), null, GlanceModifier.fillMaxSize(), contentScale = ContentScale.Crop)
            // An empty black layer at alpha overlay; for example, 0.3 darkens the photo by 30% so
            // text stays readable.
            Box(GlanceModifier.fillMaxSize().background(ColorProvider(Color.Black.copy(alpha = data.overlay.toFloat())))) {}
        }
        // Quick and ProgressTrack subtract this 14dp on each side from the width.
        Column(GlanceModifier.fillMaxSize().padding(14.dp)) {
            // At 250x110 only wide is true, at 250x250 both are, and at 110x110 neither is. The
            // returned body is invoked with this column as its scope.
            ProductContentBody(kind, data, paletteFor(data), size.height >= 180.dp, size.width >= 200.dp, pending, context)(this)
        }
    }
}

@Composable
internal fun Header(kind: ProductKind, data: WidgetData, palette: Palette) {
    // The when has no else, so a new ProductKind will not compile here until it gets a title and
    // note; QUICK gets neither.
    val (title, note) = when (kind) {
        ProductKind.TODAY -> data.weekday to "${data.progress}%"
        ProductKind.NEXT -> "接下来" to data.weekday
        ProductKind.TODOS -> "待办" to "${data.todoCount} 项"
        ProductKind.CHECKIN -> "打卡" to "连续 ${data.streakDays} 天"
        ProductKind.QUICK -> "" to ""
        ProductKind.WEEK -> "本周" to "${data.weekMinutes} 分钟"
        ProductKind.CHECKIN_STATS -> "打卡统计" to "本周"
        ProductKind.COUNTDOWN -> "倒数日" to ""
        ProductKind.ANNIVERSARY -> "纪念日" to ""
        ProductKind.TIME_SENSE -> "时间感" to data.year.toString()
    }
    Row(GlanceModifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The weight makes the title take whatever width the note leaves, which keeps the note at
        // the right edge.
        Text(title, GlanceModifier.defaultWeight(), TextStyle(color = palette.ink, fontSize = 13.sp, fontWeight = FontWeight.Bold), maxLines = 1)
        Text(note, style = TextStyle(color = palette.muted, fontSize = 9.sp), maxLines = 1)
    }
}

/**
 * Two single-line texts shown when a kind has nothing to draw.
 */
@Composable
internal fun EmptyState(title: String, subtitle: String, palette: Palette) {
    Column {
        Text(title, style = TextStyle(color = palette.ink, fontSize = 12.sp, fontWeight = FontWeight.Bold), maxLines = 1)
        Text(subtitle, style = TextStyle(color = palette.muted, fontSize = 8.sp), maxLines = 1)
    }
}

@Composable
internal fun Today(data: WidgetData, palette: Palette, tall: Boolean, wide: Boolean) {
    // At LARGE wide is also true, so this row body wins and the tall agenda below is only reached
    // at a tall, narrow size.
    if (wide) {
        Row(GlanceModifier.fillMaxWidth()) { TodayRowBody(data, palette)(this) }
    } else {
        // A 110dp column with a 30dp progress badge.
        TodaySummary(data, palette, 110.dp, 30.dp)
        if (tall) {
            Spacer(GlanceModifier.height(10.dp))
            Column { TodayAgendaBody(data, palette)(this) }
        }
    }
}

/** Progress in a round badge of size ring, the headline and today's counts, in width. */
@Composable
internal fun TodaySummary(data: WidgetData, palette: Palette, width: Dp, ring: Dp) {
    Column(GlanceModifier.width(width)) {
        // A radius of half the ring turns the box into a circle: a 30dp ring gets a 15dp radius.
        Box(GlanceModifier.size(ring).cornerRadius(ring / 2).background(palette.accentSoft), contentAlignment = Alignment.Center) {
            Text("${data.progress}%", style = TextStyle(color = palette.ink, fontSize = 9.sp, fontWeight = FontWeight.Bold))
        }
        Spacer(GlanceModifier.height(6.dp))
        // Only the headline may wrap, to two lines; the counts line below stays on one.
        Text(data.headline, style = TextStyle(color = palette.ink, fontSize = 11.sp, fontWeight = FontWeight.Bold), maxLines = 2)
        Text("待完成 ${data.todoCount} · 已完成 ${data.completedCount}", style = TextStyle(color = palette.muted, fontSize = 8.sp), maxLines = 1)
    }
}

@Composable
internal fun AgendaRow(item: WidgetItem, palette: Palette) {
    Row(GlanceModifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // A 3x22dp strip in the item's own colour marks each agenda row.
        Box(GlanceModifier.width(3.dp).height(22.dp).cornerRadius(2.dp).background(itemColor(item, palette))) {}
        Spacer(GlanceModifier.width(6.dp))
        // The weight gives the text column all the width the strip and gap leave.
        Column(GlanceModifier.defaultWeight(), content = { AgendaRowContent(item, palette)(this) })
    }
}

/**
 * Only values starting with '#' are parsed, and one that fails parsing shows gray; any other value
 * uses the palette accent.
 */
private fun itemColor(item: WidgetItem, palette: Palette): ColorProvider =
    if (item.color.startsWith("#")) ColorProvider(colorOf(item.color, Color.Gray)) else palette.accent

@Composable
internal fun Next(data: WidgetData, palette: Palette, wide: Boolean) {
    // Only the first of nextItems is shown.
    val item = data.nextItems.firstOrNull()
    if (item == null) {
        EmptyState("今天已从容", "没有后续安排", palette)
    } else if (wide) {
        Row(GlanceModifier.fillMaxWidth()) {
            // In the wide layout the time gets a fixed 90dp column and the rest goes to the
            // content.
            Column(GlanceModifier.width(90.dp), content = { NextTimeContent(item, palette)(this) })
            Column(GlanceModifier.defaultWeight(), content = { NextContent(item, palette, data)(this) })
        }
    } else {
        Column(content = { NextContent(item, palette, data)(this) })
        // In the narrow layout the time sits under the content instead.
        Text(item.time, style = TextStyle(color = palette.accent, fontSize = 10.sp, fontWeight = FontWeight.Bold), maxLines = 1)
    }
}

@Composable
internal fun Todos(data: WidgetData, palette: Palette, pending: Set<String>, max: Int) {
    // take copes with max above the list size; max caps the rows per size.
    val todos = data.todos.take(max)
    // Under counts_only the list comes empty: the header's count stands alone unless it is 0.
    if (todos.isEmpty() && (data.privacy != "counts_only" || data.todoCount == 0)) return EmptyState("待办都完成了", "今天没有未完成的待办", palette)
    todos.forEachIndexed { index, item ->
        TodoRow(item, palette, item.uuid in pending)
        if (index < todos.lastIndex) Spacer(GlanceModifier.height(5.dp))
    }
}

/** A todo that can be completed here (a single one) takes a tap; a tapped one shows ✓ until the app applies it. */
@Composable
private fun TodoRow(item: WidgetItem, palette: Palette, done: Boolean) {
    val row = GlanceModifier.fillMaxWidth()
    Row(
        if (item.canComplete && !done) row.clickable(actionRunCallback<CompleteTodoAction>(actionParametersOf(todoUuidKey to item.uuid))) else row,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 14dp circle: accentSoft with a checkmark once pending, line colour before.
        Box(GlanceModifier.size(14.dp).cornerRadius(7.dp).background(if (done) palette.accentSoft else palette.line), contentAlignment = Alignment.Center) {
            if (done) TodoRowCheckmark(palette)()
        }
        Spacer(GlanceModifier.width(6.dp))
        // The weight lets the title shrink to one line, keeping the time at the right.
        Text(item.title, GlanceModifier.defaultWeight(), TextStyle(color = if (done) palette.muted else palette.ink, fontSize = 11.sp), maxLines = 1)
        Text(item.time, style = TextStyle(color = palette.muted, fontSize = 8.sp), maxLines = 1)
    }
}

/** Tap opens the check-in page: to finish the running one or start one. */
@Composable
internal fun Checkin(data: WidgetData, palette: Palette, wide: Boolean) {
    // The whole row is one tap target, opening the check-in page in either state.
    Row(GlanceModifier.fillMaxSize().clickable(openLink(LocalContext.current, "tie://checkin")), verticalAlignment = Alignment.CenterVertically) {
        Box(GlanceModifier.size(44.dp).cornerRadius(22.dp).background(palette.surface), contentAlignment = Alignment.Center, content = { CheckinEmojiContent(data)() })
        Spacer(GlanceModifier.width(10.dp))
        Column(GlanceModifier.defaultWeight()) {
            // A null activeTitle, set by parseSnapshot when no check-in is running, picks the
            // hint.
            if (data.activeTitle != null) CheckinActiveContent(data, palette)(this) else CheckinHintContent(data, palette)(this)
        }
        // The summary column appears only in wide layouts.
        if (wide) Column(content = { CheckinSummaryContent(data, palette)(this) })
    }
}

private fun openLink(context: Context, uri: String) =
    actionStartActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClassName(context, "cn.elrotro.tie.MainActivity"))

@Composable
internal fun Quick(context: Context, palette: Palette) {
    // Two buttons and a 6dp gap share the width inside the 14dp padding.
    val width = (LocalSize.current.width - 34.dp) / 2
    // At 250dp wide each button is (250 - 34) / 2 = 108dp. The two rows share the height equally.
    Column(GlanceModifier.fillMaxSize()) {
        Row(GlanceModifier.fillMaxWidth().defaultWeight()) { QuickLinksRowFirst(context, palette, width)(this) }
        Spacer(GlanceModifier.height(6.dp))
        Row(GlanceModifier.fillMaxWidth().defaultWeight()) { QuickLinksRowSecond(context, palette, width)(this) }
    }
}

@Composable
internal fun QuickLink(context: Context, icon: String, label: String, uri: String, palette: Palette, width: Dp) {
    // A fixed-width tile that fills the row's height and is tappable as a whole.
    Column(
        GlanceModifier.width(width).fillMaxHeight().cornerRadius(14.dp).background(palette.surface).clickable(openLink(context, uri)),
        verticalAlignment = Alignment.CenterVertically,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(icon, style = TextStyle(color = palette.accent, fontSize = 16.sp, fontWeight = FontWeight.Bold))
        Text(label, style = TextStyle(color = palette.ink, fontSize = 10.sp))
    }
}

@Composable
internal fun Week(data: WidgetData, palette: Palette, tall: Boolean) {
    // With no days the empty state replaces the chart.
    if (data.week.isEmpty()) return EmptyState("本周暂无安排", "打开结绳记查看本周", palette)
    // Bottom alignment lines up day columns of different heights at their base.
    Row(GlanceModifier.fillMaxWidth(), verticalAlignment = Alignment.Bottom) {
        // Equal weights split the width evenly among however many days the list holds.
        data.week.forEach { day ->
            Column(GlanceModifier.defaultWeight(), horizontalAlignment = Alignment.CenterHorizontally) { WeekDayBody(day, palette, tall)(this) }
        }
    }
}

@Composable
internal fun CheckinStats(data: WidgetData, palette: Palette) {
    // Today's figures sit above the stats row, 8dp apart.
    Column(GlanceModifier.fillMaxWidth(), content = { CheckinStatsTodayContent(data, palette)(this) })
    Spacer(GlanceModifier.height(8.dp))
    Row(GlanceModifier.fillMaxWidth(), content = { CheckinStatsRowContent(palette, data)(this) })
}

/** A pinned date's day count and title; a missing one shows how to add it. */
@Composable
internal fun Pinned(date: PinnedDate?, palette: Palette, wide: Boolean, anniversary: Boolean = false) {
    // With no date the empty text is chosen by the anniversary flag.
    if (date == null) return EmptyState(if (anniversary) "还没有纪念日" else "还没有倒数日", "在结绳记中添加后显示", palette)
    // Wide puts the title left with the weight and the day count right; narrow stacks the count
    // above the title.
    if (wide) {
        Row(GlanceModifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(GlanceModifier.defaultWeight(), content = { PinnedTitleContent(date, palette, anniversary)(this) })
            Row(verticalAlignment = Alignment.Bottom, content = { PinnedDaysContent(date, palette)(this) })
        }
    } else {
        Row(verticalAlignment = Alignment.Bottom, content = { PinnedDaysContent(date, palette)(this) })
        Column(content = { PinnedTitleContent(date, palette, anniversary)(this) })
    }
}

@Composable
internal fun TimeSense(data: WidgetData, palette: Palette) {
    // The body is invoked in a full-width column.
    Column(GlanceModifier.fillMaxWidth()) { TimeSenseBody(data, palette)(this) }
}

/** A bar over the content width (inside the 14dp padding), filled to percent. */
@Composable
internal fun ProgressTrack(percent: Int, palette: Palette) {
    // The width minus both 14dp paddings: a 250dp widget gives a 222dp track.
    val width = LocalSize.current.width - 28.dp
    Box(GlanceModifier.width(width).height(6.dp).cornerRadius(3.dp).background(palette.accentSoft)) {
        // percent is clamped first, so 150 fills the track and -5 leaves it empty; 40 on a 222dp
        // track fills 88.8dp.
        Box(GlanceModifier.width(width * percent.coerceIn(0, 100) / 100).height(6.dp).cornerRadius(3.dp).background(palette.accent)) {}
    }
}
