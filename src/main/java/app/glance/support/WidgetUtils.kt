/*
 * Gathers small helpers used across the app: Glance composables plus a RemoteViews translator that
 * walks an Emittable tree, integer converters for WorkManager enums, and a decoder for content-URI
 * trigger bytes. It also has JSON writers and readers for timetable items, attachments, occurrence
 * exceptions, recurrence rules and reminders, and parsers for colors, durations, media frame
 * headers and a versioned binary layout tree. Widget rendering runs buildRemoteViews →
 * applyElement, which inserts a view, calls applyModifiers and then addChildViews → applyElement
 * again for each child, passing down a TranslationContext taken from forChild. The JSON writers
 * leave out null fields, and the readers treat a missing key and JSON null the same way and fill
 * in defaults. Binary readers check every count and size with require and throw
 * IllegalArgumentException when the input is bad.
 */
@file:JvmName("WidgetUtils")
// Parts of Glance and WorkManager copied here use their library-internal members.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.glance.support

import account.VipStatus
import android.content.ComponentName
import android.content.Context
import android.database.Cursor
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.text.ParcelableSpan
import android.text.SpannableString
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.util.Log
import android.util.SizeF
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.RemoteViews
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.DpSize
import androidx.concurrent.futures.AbstractResolvableFuture
import androidx.concurrent.futures.DirectExecutor
import androidx.concurrent.futures.ToContinuation
import androidx.glance.AndroidResourceImageProvider
import androidx.glance.BitmapImageProvider
import androidx.glance.Emittable
import androidx.glance.EmittableImage
import androidx.glance.GlanceModifier
import androidx.glance.GlanceNode
import androidx.glance.Visibility
import androidx.glance.VisibilityModifier
import androidx.glance.action.ActionModifier
import androidx.glance.appwidget.AlignmentModifier
import androidx.glance.appwidget.Api31Impl
import androidx.glance.appwidget.ApplyModifiersApi31Impl
import androidx.glance.appwidget.CornerRadiusModifier
import androidx.glance.appwidget.EmittableSizeBox
import androidx.glance.appwidget.InsertedViewInfo
import androidx.glance.appwidget.LayoutConfiguration
import androidx.glance.appwidget.LayoutType
import androidx.glance.appwidget.RemoteViewsRoot
import androidx.glance.appwidget.SelectableGroupModifier
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.TranslationContext
import androidx.glance.appwidget.action.getFillInIntentForAction
import androidx.glance.appwidget.action.getPendingIntentForAction
import androidx.glance.appwidget.createRootView
import androidx.glance.appwidget.inflateViewStub
import androidx.glance.appwidget.insertContainerView
import androidx.glance.appwidget.insertView
import androidx.datastore.preferences.protobuf.ByteString
import androidx.glance.findModifier
import androidx.glance.layout.Alignment
import androidx.glance.layout.ContentScale
import androidx.glance.layout.EmittableBox
import androidx.glance.layout.EmittableColumn
import androidx.glance.layout.EmittableRow
import androidx.glance.layout.EmittableSpacer
import androidx.glance.layout.HeightModifier
import androidx.glance.layout.PaddingModifier
import androidx.glance.layout.WidthModifier
import androidx.glance.text.EmittableText
import androidx.glance.text.FontWeight
import androidx.glance.unit.ColorProviderApi23Impl
import androidx.glance.unit.Dimension
import androidx.glance.unit.FixedColorProvider
import androidx.glance.unit.ResourceColorProvider
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkInfo
import com.google.common.util.concurrent.ListenableFuture
import app.imagecrop.ButtonRoleDelegate
import kotlinx.coroutines.suspendCancellableCoroutine
import app.stream.Chunk as MediaFrame
import app.stream.DataChunk as MediaPacket
import app.stream.ConfigChunk as VideoSizeFrame
import app.timetable.DateUtils
import app.timetable.HomeTimeWindow
import app.timetable.Knot
import app.timetable.KnotAttachment
import app.timetable.OccurrenceException as NativeOccurrenceException
import app.timetable.PlannedReminder
import app.timetable.RecurrenceRule
import app.timetable.WeekCursor
import org.json.JSONArray
import org.json.JSONObject
import persona.personaLabels
import app.layout.Pane as Node
import app.layout.Bounds as Rect
import app.layout.Workspace as Tree
import util.readBytesExactly
import util.resourceIdsToDp
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.ObjectInputStream
import java.io.Reader
import java.io.StringWriter
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.util.Collections
import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.regex.Pattern

/**
 * Strips a leading "male-" and then "female-" prefix before the lookup. So "male-female-x" loses
 * both prefixes, and "female-wuxia" looks up "wuxia".
 */
fun roleLabel(value: String): String {
    val base = value.removePrefix("male-").removePrefix("female-")
    // A personaLabels entry always wins over the built-in fallbacks. Only "hanfu-reading" uses the
    // prefix of the original value, which was already removed from base, to pick between two
    // labels.
    return personaLabels[base] ?: when (base) {
        "general" -> "将军"
        "royal" -> "龙袍"
        "wuxia" -> "侠客"
        "hanfu-reading" -> if (value.startsWith("female-")) "才女" else "书生"
        else -> "日常伙伴"
    }
}

/**
 * Emits an EmittableBox node into the Glance composition. The update block's set calls copy
 * modifier and contentAlignment onto the node each time they change between recompositions.
 */
@Composable
fun Box(
    modifier: GlanceModifier,
    contentAlignment: Alignment = Alignment.TopStart,
    content: @Composable () -> Unit,
) {
    GlanceNode(
        factory = ::EmittableBox,
        update = {
            this.set(modifier) { this.modifier = it }
            this.set(contentAlignment) { this.contentAlignment = it }
        },
        content = content,
    )
}

/**
 * Emits an EmittableSpacer whose only state is its modifier, and it takes no content.
 */
@Composable
fun Spacer(modifier: GlanceModifier) {
    GlanceNode(
        factory = ::EmittableSpacer,
        update = {
            this.set(modifier) { this.modifier = it }
        },
    )
}

/**
 * A null receiver is a no-op. Otherwise it reads applicationContext and throws the result away, so
 * the getter's side effects are its only effect.
 */
fun Context?.warmApplicationContext() {
    if (this == null) return
    applicationContext
}

/**
 * Inverse of the integer encoding of BackoffPolicy: 0 is EXPONENTIAL and 1 is LINEAR. Any other
 * value throws.
 */
fun intToBackoffPolicy(value: Int): BackoffPolicy = when (value) {
    0 -> BackoffPolicy.EXPONENTIAL
    1 -> BackoffPolicy.LINEAR
    else -> throw IllegalArgumentException("Could not convert $value to BackoffPolicy")
}

/**
 * Codes 0–4 map on every API level. Code 5 maps only on API 30 and above; on older devices it
 * throws like any unknown code.
 */
fun intToNetworkType(value: Int): NetworkType = when (value) {
    0 -> NetworkType.NOT_REQUIRED
    1 -> NetworkType.CONNECTED
    2 -> NetworkType.UNMETERED
    3 -> NetworkType.NOT_ROAMING
    4 -> NetworkType.METERED
    else -> {
        if (Build.VERSION.SDK_INT >= 30 && value == 5) {
            NetworkType.TEMPORARILY_UNMETERED
        } else {
            throw IllegalArgumentException("Could not convert $value to NetworkType")
        }
    }
}

/**
 * 0 keeps the work as a non-expedited request, 1 drops it, and any other code throws.
 */
fun intToOutOfQuotaPolicy(value: Int): OutOfQuotaPolicy = when (value) {
    0 -> OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST
    1 -> OutOfQuotaPolicy.DROP_WORK_REQUEST
    else -> throw IllegalArgumentException("Could not convert $value to OutOfQuotaPolicy")
}

/**
 * Paired with stateToInt, so codes 0–5 must keep this order for stored values to round-trip.
 */
fun intToState(value: Int): WorkInfo.State = when (value) {
    0 -> WorkInfo.State.ENQUEUED
    1 -> WorkInfo.State.RUNNING
    2 -> WorkInfo.State.SUCCEEDED
    3 -> WorkInfo.State.FAILED
    4 -> WorkInfo.State.BLOCKED
    5 -> WorkInfo.State.CANCELLED
    else -> throw IllegalArgumentException("Could not convert $value to State")
}

/**
 * Encodes by enum ordinal, which gives the same numbers as intToState only while WorkInfo.State is
 * declared in the order ENQUEUED, RUNNING, SUCCEEDED, FAILED, BLOCKED, CANCELLED.
 */
fun stateToInt(state: WorkInfo.State): Int = when (state.ordinal) {
    0 -> 0
    1 -> 1
    2 -> 2
    3 -> 3
    4 -> 4
    5 -> 5
    else -> throw IllegalArgumentException("Could not convert $state to int")
}

/**
 * Expects a Java-serialization stream holding an int count, then for each trigger a UTF URI string
 * followed by a descendants boolean.
 */
fun byteArrayToContentUriTriggers(bytes: ByteArray?): Set<Constraints.ContentUriTrigger> {
    val triggers = mutableSetOf<Constraints.ContentUriTrigger>()
    // Null input means no triggers and gives an empty set, not an error.
    if (bytes == null) {
        return triggers
    }
    val byteStream = ByteArrayInputStream(bytes)
    var objectStream: ObjectInputStream? = null
    try {
        objectStream = ObjectInputStream(byteStream)
        // A zero or negative count reads nothing and returns the empty set.
        var count = objectStream.readInt()
        while (count > 0) {
            val uri = Uri.parse(objectStream.readUTF())
            val triggerForDescendants = objectStream.readBoolean()
            // Adding to a set collapses duplicate triggers, so the result can be smaller than
            // count.
            triggers.add(Constraints.ContentUriTrigger(uri, triggerForDescendants))
            count--
        }
    } catch (e: IOException) {
        e.printStackTrace()
    } finally {
        // Each close is wrapped on its own so a failure closing one stream still closes the other.
        if (objectStream != null) {
            try {
                objectStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        try {
            byteStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    return triggers
}

/**
 * Passing deletedAt as Any? picks the put(String, Object) overload so null is accepted. org.json
 * removes a key put with a null value, so null fields are left out of the object.
 */
fun attachmentToJson(item: KnotAttachment) = JSONObject().apply { put("uuid", item.uuid); put("knotUuid", item.knotUuid); put("assetId", item.assetId); put("createdAt", item.createdAt); put("updatedAt", item.updatedAt); put("kind", item.kind); put("displayName", item.displayName); put("localUri", item.localUri); put("relativePath", item.relativePath); put("previewUri", item.previewUri); put("previewRelativePath", item.previewRelativePath); put("mime", item.mime); put("size", item.size); put("sha256", item.sha256); put("metadata", item.metadata); put("source", item.source); put("sourceDeviceId", item.sourceDeviceId); put("sortOrder", item.sortOrder); put("storageMode", item.storageMode); put("localState", item.localState); put("serverRevision", item.serverRevision); put("deletedAt", item.deletedAt as Any?) }

/**
 * The first five fields are required and throw JSONException when missing. Every other field falls
 * back to a default when absent or null, for example kind "image", size 0 and storageMode
 * "device_only".
 */
fun jsonToAttachment(json: JSONObject) = KnotAttachment(
    json.getString("uuid"),
    json.getString("knotUuid"),
    json.getString("assetId"),
    json.getLong("createdAt"),
    json.getLong("updatedAt"),
    if (json.hasValue("kind")) json.getString("kind") else "image",
    if (json.hasValue("displayName")) json.getString("displayName") else "",
    if (json.hasValue("localUri")) json.getString("localUri") else "",
    if (json.hasValue("relativePath")) json.getString("relativePath") else null,
    if (json.hasValue("previewUri")) json.getString("previewUri") else null,
    if (json.hasValue("previewRelativePath")) json.getString("previewRelativePath") else null,
    if (json.hasValue("mime")) json.getString("mime") else "",
    if (json.hasValue("size")) json.getLong("size") else 0,
    if (json.hasValue("sha256")) json.getString("sha256") else null,
    json.optJSONObject("metadata"),
    if (json.hasValue("source")) json.getString("source") else "files",
    if (json.hasValue("sourceDeviceId")) json.getString("sourceDeviceId") else "",
    if (json.hasValue("sortOrder")) json.getInt("sortOrder") else 0,
    if (json.hasValue("storageMode")) json.getString("storageMode") else "device_only",
    if (json.hasValue("localState")) json.getString("localState") else "metadata_only",
    if (json.hasValue("serverRevision")) json.getLong("serverRevision") else 0,
    if (json.hasValue("deletedAt")) json.getLong("deletedAt") else null
)

/**
 * Default contentFormat that jsonToItem uses when the key is absent or null.
 */
private const val TEXT_FORMAT_PLAIN = "plain"


/**
 * Negative input is clamped to zero. Hours are not wrapped at 24, so 3_723_000 ms gives "01:02:03"
 * and 360_000_000 ms gives "100:00:00".
 */
fun formatDuration(ms: Long): String {
    val safeMs = maxOf(0, ms)
    val hours = safeMs / 3_600_000
    val minutes = (safeMs / 60_000) % 60
    val seconds = (safeMs / 1_000) % 60
    return String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes, seconds)
}

/**
 * True only when the key exists and its value is not JSON null. The nullable-field readers use
 * this so both cases fall back to the same default.
 */
fun JSONObject.hasValue(name: String): Boolean = has(name) && !isNull(name)

// Accepts "#RRGGBBAA"; anything else goes to Color.parseColor.
fun parseHexColor(value: String): Int {
    // Only a nine-character "#" string is split here. For "#008bc2CC" the last pair gives alpha
    // 204 (0xCC), then red 0, green 139 and blue 194 come from the first three pairs.
    if (!value.startsWith("#") || value.length != 9) return Color.parseColor(value)
    val alpha = value.substring(7, 9).toInt(16)
    val red = value.substring(1, 3).toInt(16)
    val green = value.substring(3, 5).toInt(16)
    val blue = value.substring(5, 7).toInt(16)
    return Color.argb(alpha, red, green, blue)
}

/**
 * Keeps the RGB of color and replaces its alpha. opacity is clamped to 0..1, and the product is
 * truncated, so 0.5 gives 127 rather than 128.
 */
fun withAlpha(opacity: Double, color: Int): Int = Color.argb((opacity.coerceIn(0.0, 1.0) * 255).toInt(), Color.red(color), Color.green(color), Color.blue(color))

/**
 * Makes the view focusable and dims it while a finger is down. The alpha in effect at ACTION_DOWN
 * is saved in restingAlpha, which this view's listener keeps, and restored on ACTION_UP or
 * ACTION_CANCEL.
 */
fun applyPressFeedback(view: View, pressedAlpha: Float) {
    view.isFocusable = true
    view.accessibilityDelegate = ButtonRoleDelegate(0)
    var restingAlpha = 1.0f
    view.setOnTouchListener { touched, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                restingAlpha = touched.alpha
                touched.alpha = pressedAlpha
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> touched.alpha = restingAlpha
        }
        // Returning false leaves the event unconsumed, so the view's own click and touch handling
        // still runs after the alpha change.
        false
    }
}

/**
 * Same behavior as applyPressFeedback under a second name.
 */
fun enableTouchFeedback(view: View, pressedAlpha: Float) = applyPressFeedback(view, pressedAlpha)

fun until(start: Int, end: Int): app.ranges.IntRange = app.ranges.RangesKt.until(start, end)

/** The home timetable's visible hours from the settings, in minutes; the whole day when unset. */
fun readTimeWindow(settings: JSONObject) =
    HomeTimeWindow(settings.optInt("homeStartHour", 0) * 60, settings.optInt("homeEndHour", 24) * 60)

/**
 * Every field is required. A missing key or a value of the wrong type throws JSONException instead
 * of falling back to a default.
 */
fun jsonToReminder(json: JSONObject) = PlannedReminder(
    json.getString("key"),
    json.getString("knotUuid"),
    json.getString("occurrenceKey"),
    json.getString("date"),
    json.getLong("at"),
    json.getString("title"),
    json.getString("content"),
    json.getBoolean("sound"),
    json.getString("zone")
)

/**
 * Every field is optional. Missing numbers read as 0, is_vip as false and plan as an empty string.
 */
fun parseVipStatus(json: JSONObject): VipStatus {
    val isVip = json.optBoolean("is_vip")
    val plan = json.optString("plan")
    // A missing or JSON-null expire_time becomes null. Any other value is kept as its string form,
    // so a numeric timestamp comes back as its digits.
    val expireTime = json.opt("expire_time")?.takeIf { it != JSONObject.NULL }?.toString()
    return VipStatus(
        isVip,
        plan,
        expireTime,
        json.optInt("daily_limit"),
        json.optInt("daily_used"),
        json.optInt("monthly_limit"),
        json.optInt("monthly_used"),
        json.optInt("remaining"),
    )
}

/**
 * Writes every Knot field under its own name. Nullable values cast to Any? are removed by
 * put(null), so jsonToItem sees them as missing and restores null or its default.
 */
fun itemToJson(item: Knot) = JSONObject().apply {
    put("uuid", item.uuid)
    put("kind", item.kind)
    put("anchorDate", item.anchorDate)
    put("createdAt", item.createdAt)
    put("updatedAt", item.updatedAt)
    put("title", item.title)
    put("content", item.content)
    put("contentFormat", item.contentFormat)
    put("endDate", item.endDate)
    put("startMinute", item.startMinute as Any?)
    put("endMinute", item.endMinute as Any?)
    put("allDay", item.allDay)
    put("timeMode", item.timeMode)
    put("originTimezone", item.originTimezone)
    put("startAtUtc", item.startAtUtc as Any?)
    put("endAtUtc", item.endAtUtc as Any?)
    put("status", item.status)
    put("progress", item.progress)
    put("completedAt", item.completedAt as Any?)
    put("priority", item.priority)
    // The recurrence rule is nested as its own object in the shape parseRecurrence reads back.
    put("recurrence", recurrenceToJson(item.recurrence))
    put("reminder", item.reminder)
    put("color", item.color)
    put("category", item.category)
    put("tags", JSONArray(item.tags))
    put("location", item.location)
    put("extra", item.extra)
    put("source", item.source)
    put("sourceRef", item.sourceRef)
    put("seriesParentUuid", item.seriesParentUuid)
    put("seriesGroupUuid", item.seriesGroupUuid)
    put("serverRevision", item.serverRevision)
    put("revision", item.revision)
    put("deletedAt", item.deletedAt as Any?)
    // A null attachment list removes the key entirely. An empty list is written as an empty array,
    // so the two cases stay distinct after a round trip.
    put("attachments", item.attachments?.let { attachments -> JSONArray(attachments.map(::attachmentToJson)) })
}

/**
 * uuid, kind, anchorDate, createdAt and updatedAt are required and throw JSONException when
 * missing. All later fields are optional and get defaults when absent or null.
 */
fun jsonToItem(json: JSONObject) = Knot(
    json.getString("uuid"),
    json.getString("kind"),
    json.getString("anchorDate"),
    json.getLong("createdAt"),
    json.getLong("updatedAt"),
    if (json.hasValue("title")) json.getString("title") else "",
    if (json.hasValue("content")) json.getString("content") else "",
    if (json.hasValue("contentFormat")) json.getString("contentFormat") else TEXT_FORMAT_PLAIN,
    if (json.hasValue("endDate")) json.getString("endDate") else null,
    if (json.hasValue("startMinute")) json.getInt("startMinute") else null,
    if (json.hasValue("endMinute")) json.getInt("endMinute") else null,
    if (json.hasValue("allDay")) json.getBoolean("allDay") else false,
    if (json.hasValue("timeMode")) json.getString("timeMode") else "floating",
    if (json.hasValue("originTimezone")) json.getString("originTimezone") else null,
    if (json.hasValue("startAtUtc")) json.getLong("startAtUtc") else null,
    if (json.hasValue("endAtUtc")) json.getLong("endAtUtc") else null,
    if (json.hasValue("status")) json.getString("status") else "active",
    if (json.hasValue("progress")) json.getDouble("progress") else 0.0,
    if (json.hasValue("completedAt")) json.getLong("completedAt") else null,
    if (json.hasValue("priority")) json.getInt("priority") else 0,
    parseRecurrence(json.optJSONObject("recurrence") ?: JSONObject().put("type", "single")),
    json.optJSONObject("reminder"),
    if (json.hasValue("color")) json.getString("color") else "#008bc2CC",
    if (json.hasValue("category")) json.getString("category") else "",
    json.optJSONArray("tags").toStringList(),
    if (json.hasValue("location")) json.getString("location") else "",
    json.optJSONObject("extra") ?: JSONObject(),
    if (json.hasValue("source")) json.getString("source") else "manual",
    if (json.hasValue("sourceRef")) json.getString("sourceRef") else null,
    if (json.hasValue("seriesParentUuid")) json.getString("seriesParentUuid") else null,
    if (json.hasValue("seriesGroupUuid")) json.getString("seriesGroupUuid") else json.getString("uuid"),
    if (json.hasValue("serverRevision")) json.getLong("serverRevision") else 0,
    if (json.hasValue("revision")) json.getLong("revision") else 1,
    if (json.hasValue("deletedAt")) json.getLong("deletedAt") else null,
    json.optJSONArray("attachments")?.let { arr -> (0 until arr.length()).map { arr.getJSONObject(it).let(::jsonToAttachment) } }
)

/**
 * Nullable minutes, UTC bounds and deletedAt are cast to Any? so null removes the key.
 * overrideMask is written as an array of strings.
 */
fun occurrenceToJson(item: NativeOccurrenceException) = JSONObject().apply {
    put("uuid", item.uuid); put("seriesUuid", item.seriesUuid); put("occurrenceKey", item.occurrenceKey); put("type", item.type); put("baseSeriesRevision", item.baseSeriesRevision); put("createdAt", item.createdAt); put("updatedAt", item.updatedAt); put("effectiveLocalDate", item.effectiveLocalDate); put("effectiveStartMinute", item.effectiveStartMinute as Any?); put("effectiveEndMinute", item.effectiveEndMinute as Any?); put("effectiveStartUtc", item.effectiveStartUtc as Any?); put("effectiveEndUtc", item.effectiveEndUtc as Any?); put("overrideMask", JSONArray(item.overrideMask)); put("overridePayload", item.overridePayload); put("serverRevision", item.serverRevision); put("revision", item.revision); put("deletedAt", item.deletedAt as Any?)
}

/**
 * The first seven fields are required. Effective date and times default to null, the mask to an
 * empty list, the payload to an empty object, serverRevision to 0 and revision to 1.
 */
fun jsonToOccurrence(json: JSONObject) = NativeOccurrenceException(
        json.getString("uuid"), json.getString("seriesUuid"), json.getString("occurrenceKey"), json.getString("type"), json.getLong("baseSeriesRevision"), json.getLong("createdAt"), json.getLong("updatedAt"),
        if (json.hasValue("effectiveLocalDate")) json.getString("effectiveLocalDate") else null, if (json.hasValue("effectiveStartMinute")) json.getInt("effectiveStartMinute") else null, if (json.hasValue("effectiveEndMinute")) json.getInt("effectiveEndMinute") else null,
        if (json.hasValue("effectiveStartUtc")) json.getLong("effectiveStartUtc") else null, if (json.hasValue("effectiveEndUtc")) json.getLong("effectiveEndUtc") else null, json.optJSONArray("overrideMask").toStringList(), json.optJSONObject("overridePayload") ?: JSONObject(), if (json.hasValue("serverRevision")) json.getLong("serverRevision") else 0, if (json.hasValue("revision")) json.getLong("revision") else 1, if (json.hasValue("deletedAt")) json.getLong("deletedAt") else null
    )

/**
 * Null interval, days, until or weekStart remove their keys, which parseRecurrence reads back as
 * null.
 */
fun recurrenceToJson(rule: RecurrenceRule) = JSONObject().apply {
    put("type", rule.type)
    put("interval", rule.interval as Any?)
    put("days", rule.days?.let(::JSONArray))
    put("until", rule.until)
    put("weekStart", rule.weekStart as Any?)
}

/**
 * Only type is required. interval is read with getDouble, so a stored integer such as 2 comes back
 * as 2.0.
 */
fun parseRecurrence(json: JSONObject) = RecurrenceRule(
    json.getString("type"),
    if (json.hasValue("interval")) json.getDouble("interval") else null,
    json.optJSONArray("days")?.let { arr -> (0 until arr.length()).map { arr.getInt(it) } },
    if (json.hasValue("until")) json.getString("until") else null,
    if (json.hasValue("weekStart")) json.getInt("weekStart") else null
)

/**
 * A null array yields an empty list, so missing tags or masks never produce null.
 */
fun JSONArray?.toStringList(): List<String> = if (this == null) emptyList() else (0 until length()).map { getString(it) }

/**
 * The returned set has exactly one element and cannot be modified.
 */
fun <T> singletonSet(value: T): Set<T> = Collections.singleton(value)

/**
 * Reads the year from the first four characters and compares dates as strings, which orders
 * correctly only for zero-padded yyyy-MM-dd text.
 */
fun isoWeekOf(date: String): WeekCursor {
    val y = date.take(4).toInt()
    val nextStart = yearStartDate(y + 1)
    // A date on or after the start of the next year's first week counts as week 1 of that year.
    if (date >= nextStart) return WeekCursor(y + 1, 1)
    // Whole weeks since this year's first week start, plus one, so the first seven days from
    // yearStartDate give week 1.
    val week = DateUtils.daysBetween(yearStartDate(y), date) / 7 + 1
    return WeekCursor(y, week)
}

/**
 * Moves January 1 back by weekdayOf(start) − 1 days to the start of the week that contains it, so
 * the result can fall in December of the previous year.
 */
fun yearStartDate(year: Int): String {
    val start = "%04d-01-01".format(Locale.ROOT, year)
    return DateUtils.addDays(1 - DateUtils.weekdayOf(start), start)
}

// Last value of the progression from min towards value with the given step.
fun floorToStep(min: Int, value: Int, step: Int): Int {
    // A zero step throws IllegalArgumentException.
    require(step != 0) { "Step is zero." }
    return if (step > 0) {
        // Example with min 1, step 3 and value 9: (9 mod 3 − 1 mod 3) mod 3 is 2, so the result is
        // 7, the last of 1, 4, 7 not above 9. A value at or below min is returned unchanged.
        if (min < value) value - (value.mod(step) - min.mod(step)).mod(step) else value
    } else {
        // The negative-step case mirrors the positive one with −step as the modulus and rounds
        // value up toward min.
        if (min > value) value + (min.mod(-step) - value.mod(-step)).mod(-step) else value
    }
}

/**
 * Tries the plain column name first, then the backtick-quoted name. If neither exists,
 * getColumnIndexOrThrow throws IllegalArgumentException.
 */
fun Cursor.columnIndexOf(name: String): Int { val idx = getColumnIndex(name); return if (idx >= 0) idx else getColumnIndexOrThrow("`$name`") }

/**
 * Reads 8192-character chunks until end of stream. The reader is not closed here, so the caller
 * keeps ownership of it.
 */
fun readAllText(reader: Reader): String {
    val out = StringWriter()
    val buffer = CharArray(8192)
    while (true) {
        val read = reader.read(buffer)
        // read returns −1 only at end of stream, so a zero-length read keeps looping.
        if (read < 0) break
        out.write(buffer, 0, read)
    }
    return out.toString()
}

/**
 * A null or unrecognized status gets the default badge.
 */
fun badgeEmoji(status: String?): String = when (status) {
    "knot_spark" -> "✨"
    "stellar_ambassador" -> "🌟"
    "gold_ambassador" -> "👑"
    "promotion_ambassador" -> "🏅"
    "growth_talent" -> "📣"
    else -> "🪢"
}

// Reinterprets the bits of an unsigned 64-bit value as a double.
fun unsignedLongToDouble(value: Long): Double = (value ushr 11).toDouble() * 2048 + (value and 0x7ffL)

// A negative header carries a video size (width in the low word), otherwise it is a packet header.
fun readMediaFrame(input: InputStream): MediaFrame {
    // Reads a big-endian long header and an int length. Both reads throw EOFException if the
    // stream ends early.
    val data = DataInputStream(input)
    val header = data.readLong()
    val length = data.readInt()
    if (header < 0L) {
        // The low 32 bits of the header give the width and length gives the height. Both must be
        // within 1..16384.
        val width = header.toInt()
        if (width !in 1..16384 || length !in 1..16384) {
            throw IllegalArgumentException("\u65e0\u6548\u7684\u89c6\u9891\u5c3a\u5bf8")
        }
        // Bit 32 of the header becomes the boolean flag of the size frame.
        return VideoSizeFrame(width, length, (header ushr 32 and 1L) != 0L)
    }
    // A packet payload may be 0 to 16777216 bytes, which is 16 MiB.
    if (length < 0 || length > 16777216) {
        throw IllegalArgumentException("\u97f3\u89c6\u9891\u5e27\u8fc7\u5927")
    }
    // The low 61 bits are the packet value, and bits 62 and 61 are two flags. For example, header
    // 0x4000000000000005 gives value 5, first flag true and second flag false.
    return MediaPacket(
        header and 0x1fffffffffffffffL,
        (header and 0x4000000000000000L) != 0L,
        (header and 0x2000000000000000L) != 0L,
        readBytesExactly(input, length),
    )
}

/**
 * An already-completed future returns without suspending. A failed one rethrows the cause from its
 * ExecutionException rather than the wrapper.
 */
suspend fun <T> ListenableFuture<T>.await(): T {
    try {
        if (isDone) {
            return AbstractResolvableFuture.getUninterruptibly(this)
        }
    } catch (e: ExecutionException) {
        throw e.cause!!
    }
    // Otherwise it suspends until the listener resumes the continuation on the completing thread.
    // Cancelling the coroutine cancels the future without interrupting its work.
    return suspendCancellableCoroutine { continuation ->
        addListener(ToContinuation(this, continuation), DirectExecutor.INSTANCE)
        continuation.invokeOnCancellation { cancel(false) }
    }
}

/**
 * Produces a C-style escaped string. The quote characters and backslash get a backslash in front,
 * control bytes 7–13 use letter escapes, printable ASCII is copied as is, and every other byte
 * becomes a three-digit octal escape.
 */
fun escapeBytes(value: ByteString): String = buildString(value.size()) {
    for (i in 0 until value.size()) {
        // byteAt sign-extends, so bytes from 0x80 up are negative here and always fall to the
        // octal branch.
        val b = value.byteAt(i).toInt()
        when (b) {
            '"'.code -> append("\\\"")
            '\''.code -> append("\\'")
            '\\'.code -> append("\\\\")
            7 -> append("\\a")
            8 -> append("\\b")
            9 -> append("\\t")
            10 -> append("\\n")
            11 -> append("\\v")
            12 -> append("\\f")
            13 -> append("\\r")
            in 32..126 -> append(b.toChar())
            else -> append('\\').append(((b ushr 6 and 3) + '0'.code).toChar()).append(((b ushr 3 and 7) + '0'.code).toChar()).append(((b and 7) + '0'.code).toChar())
        }
    }
}

/**
 * Upper limit on the byte array that decodeTree accepts.
 */
private const val MAX_PROTOBUF_FRAME_BYTES = 4096

/**
 * Largest attachment-node count that decodeTree accepts for version 2 and later.
 */
private const val MAX_COLLECTION_SIZE = 8

/**
 * Upper bound for each node's count field that readTreeNode checks.
 */
private const val MAX_NODE_KEY_BYTES = 1000

/**
 * Layout is an int version, an int node count, an int root id, that many nodes, and from version 2
 * an int attachment count followed by those nodes.
 */
fun decodeTree(bytes: ByteArray): Tree {
    require(bytes.size <= MAX_PROTOBUF_FRAME_BYTES)
    DataInputStream(ByteArrayInputStream(bytes)).use { input ->
        val version = input.readInt()
        // The upper bound is exclusive, so versions 1 to 3 are accepted.
        require(version in 1..<PROTOBUF_FRAME_VERSION)
        val modifierCount = input.readInt()
        // This count is bounded by the same exclusive limit as the version, so only 1 to 3 nodes
        // are accepted.
        require(modifierCount in 1..<PROTOBUF_FRAME_VERSION)
        val rootId = input.readInt()
        val modifiers = (0 until modifierCount).map { readTreeNode(input, version) }
        val attachments = if (version >= 2) input.readInt().also { require(it in 0..MAX_COLLECTION_SIZE) }.let { count -> (0 until count).map { readTreeNode(input, version) } } else emptyList()
        // ByteArrayInputStream reports the exact number of unread bytes, so any trailing data
        // after the last node is rejected.
        require(input.available() == 0)
        return Tree(modifiers, rootId, attachments, 0)
    }
}

/**
 * Each node is an int kind (0..31), an int count (1..1000) and a UTF class name. From version 3 a
 * boolean follows, and if it is true, four ints for the bounds.
 */
fun readTreeNode(input: DataInputStream, version: Int): Node {
    val kind = input.readInt()
    val count = input.readInt()
    val className = input.readUTF()
    require(kind in 0..31 && count in 1..MAX_NODE_KEY_BYTES)
    if (className.isNotEmpty()) {
        // A non-empty name must have at least two dot-separated parts. So "a.b_1" passes and a
        // bare "Widget" throws.
        val pattern = Pattern.compile("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z0-9_]+)+")
        require(pattern.matcher(className).matches())
    }
    val bounds = if (version >= 3 && input.readBoolean()) Rect(input.readInt(), input.readInt(), input.readInt(), input.readInt()) else null
    // An empty name is stored as null, which matches how writeNode writes a null package name as
    // "".
    return Node(kind, if (className.isEmpty()) null else className, count, bounds)
}

private const val PROTOBUF_FRAME_VERSION = 4

/**
 * Writes two ints, a UTF string, a presence boolean and, if present, four rect ints. This is the
 * same order readTreeNode reads for version 3.
 */
fun writeNode(stream: DataOutputStream, node: Node) {
    val rect = node.rect
    stream.writeInt(node.id)
    stream.writeInt(node.weight)
    stream.writeUTF(node.packageName ?: "")
    stream.writeBoolean(rect != null)
    if (rect == null) return
    stream.writeInt(rect.left)
    stream.writeInt(rect.top)
    stream.writeInt(rect.right)
    stream.writeInt(rect.bottom)
}

fun createProxy(clazz: Class<*>, handler: InvocationHandler?): Any? {
    // No handler means no proxy, and null is returned.
    if (handler == null) return null
    // The proxy is defined in this file's class loader.
    return clazz.cast(Proxy.newProxyInstance(object {}.javaClass.classLoader, arrayOf(clazz), handler))
}

/**
 * Translates the root of a Glance composition into RemoteViews for one widget. Each layout gets a
 * fresh view-id counter and background flag so ids restart at 1 per layout.
 */
internal fun buildRemoteViews(
    context: Context,
    appWidgetId: Int,
    element: RemoteViewsRoot,
    layoutConfiguration: LayoutConfiguration?,
    rootViewIndex: Int,
    layoutSize: DpSize,
    actionBroadcastReceiver: ComponentName?,
): RemoteViews {
    val isRtl = context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
    val translationContext = TranslationContext(
        context,
        appWidgetId,
        isRtl,
        layoutConfiguration,
        -1,
        false,
        AtomicInteger(1),
        InsertedViewInfo(),
        AtomicBoolean(false),
        layoutSize,
        -1,
        -1,
        false,
        null,
        actionBroadcastReceiver,
    )
    val children = element.children
    // all() is true for an empty list, so a root with no children goes to the size-box path, where
    // first() throws NoSuchElementException.
    if (!children.all { it is EmittableSizeBox }) {
        // A root with any child that is not a size box must have exactly one child, or single()
        // throws.
        val child = children.single()
        val rootViewInfo = createRootView(translationContext, child.modifier, rootViewIndex)
        val views = rootViewInfo.remoteViews
        applyElement(
            views,
            translationContext.forChild(rootViewInfo.view, 0)
                .copy(lastViewId = AtomicInteger(1), isBackgroundSpecified = AtomicBoolean(false)),
            child,
        )
        return views
    }
    // The size mode is taken from the first size box, and all boxes are assumed to share it.
    val sizeMode = (children.first() as EmittableSizeBox).sizeMode
    val sizedViews = children.map { child ->
        val size = (child as EmittableSizeBox).size
        val rootViewInfo = createRootView(translationContext, child.modifier, rootViewIndex)
        val views = rootViewInfo.remoteViews
        applyElement(
            views,
            translationContext.forChild(rootViewInfo.view, 0)
                .copy(lastViewId = AtomicInteger(1), isBackgroundSpecified = AtomicBoolean(false), layoutSize = size),
            child,
        )
        // Each layout is keyed by its size in dp so the system can pick one for the widget's
        // current size.
        SizeF(size.width.value, size.height.value) to views
    }
    return when (sizeMode) {
        is SizeMode.Single -> sizedViews.single().second
        is SizeMode.Responsive, SizeMode.Exact -> {
            if (Build.VERSION.SDK_INT >= 31) {
                // API 31 and above accept a size-to-layout map. Boxes with equal sizes collapse in
                // toMap, and the later one wins.
                Api31Impl.createRemoteViews(sizedViews.toMap())
            } else {
                require(sizedViews.size == 1 || sizedViews.size == 2) { "unsupported views size" }
                val views = sizedViews.map { it.second }
                when (views.size) {
                    1 -> views[0]
                    // Before API 31 at most two layouts fit, and the two-argument RemoteViews
                    // constructor treats the first as landscape and the second as portrait.
                    2 -> RemoteViews(views[0], views[1])
                    else -> throw IllegalArgumentException("There must be between 1 and 2 views.")
                }
            }
        }
    }
}

/**
 * Each child gets its position index through forChild.
 */
internal fun addChildViews(
    views: RemoteViews,
    translationContext: TranslationContext,
    parent: InsertedViewInfo,
    children: List<Emittable>,
) {
    // Only the first ten children are rendered, and any further children are dropped without a
    // warning.
    children.take(10).forEachIndexed { index, child ->
        applyElement(views, translationContext.forChild(parent, index), child)
    }
}

/**
 * Only dp and resource sizes count as fixed. Null, wrap, fill and expand do not.
 */
fun Dimension?.isFixed(): Boolean = when (this) {
    is Dimension.Dp, is Dimension.Resource -> true
    Dimension.Expand, Dimension.Fill, Dimension.Wrap, null -> false
}

/**
 * Before API 31 only wrap, fill or expand are allowed here, and a fixed height throws. From API 31
 * to 32, wrap and expand are skipped and left to the inflated layout. From API 33 every height is
 * set.
 */
fun applyHeight(views: RemoteViews, modifier: HeightModifier, viewId: Int) {
    val height = modifier.height
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
        require(height in listOf(Dimension.Wrap, Dimension.Fill, Dimension.Expand)) { "Using a height of $height requires a complex layout before API 31" }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || height !in listOf(Dimension.Wrap, Dimension.Expand)) {
        ApplyModifiersApi31Impl.setViewHeight(views, viewId, height)
    }
}

/**
 * Collects the supported modifiers and applies size, click action, corner radius, padding and
 * visibility to the view in that order.
 */
internal fun applyModifiers(translationContext: TranslationContext, views: RemoteViews, modifier: GlanceModifier, viewDef: InsertedViewInfo) {
    val context = translationContext.context
    var actionModifier: ActionModifier? = null
    var widthModifier: WidthModifier? = null
    var heightModifier: HeightModifier? = null
    var paddingModifier: PaddingModifier? = null
    var cornerRadius: Dimension? = null
    var visibility: Visibility = Visibility.Visible
    // Later modifiers of the same kind overwrite earlier ones, so the last width, height, padding
    // or action in the chain wins.
    modifier.foldIn(Unit) { _, element ->
        when (element) {
            is ActionModifier -> actionModifier = element
            is WidthModifier -> widthModifier = element
            is HeightModifier -> heightModifier = element
            is PaddingModifier -> paddingModifier = element
            is VisibilityModifier -> visibility = element.visibility
            is CornerRadiusModifier -> cornerRadius = element.radius
            else -> {}
        }
    }
    val viewId = viewDef.mainViewId
    // Without a complex view, size goes straight to the main view through applyWidth and
    // applyHeight.
    if (viewDef.complexViewId == -1) {
        widthModifier?.let { applyWidth(views, it, viewId) }
        heightModifier?.let { applyHeight(views, it, viewId) }
    } else {
        check(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            "There is currently no valid use case where a complex view is used on Android S"
        }
        val width = widthModifier?.width
        val height = heightModifier?.height
        // A fixed width or height in a complex view is applied through an inflated sizing stub.
        // The layout for that stub is chosen by whether the other dimension fills or expands.
        if (width.isFixed() || height.isFixed()) {
            val matchWidth = width is Dimension.Fill || width is Dimension.Expand
            val matchHeight = height is Dimension.Fill || height is Dimension.Expand
            val sizeLayout = when {
                matchWidth && matchHeight -> 2131362958
                matchWidth -> 2131362959
                matchHeight -> 2131362960
                else -> 2131362961
            }
            val sizeViewId = views.inflateViewStub(translationContext, 2131165359, sizeLayout, null)
            when (width) {
                is Dimension.Dp -> views.setInt(
                    sizeViewId,
                    "setWidth",
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width.dp.value, context.resources.displayMetrics).toInt(),
                )
                is Dimension.Resource -> views.setInt(sizeViewId, "setWidth", context.resources.getDimensionPixelSize(width.res))
                Dimension.Expand, Dimension.Fill, Dimension.Wrap, null -> {}
            }
            when (height) {
                is Dimension.Dp -> views.setInt(
                    sizeViewId,
                    "setHeight",
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height.dp.value, context.resources.displayMetrics).toInt(),
                )
                is Dimension.Resource -> views.setInt(sizeViewId, "setHeight", context.resources.getDimensionPixelSize(height.res))
                Dimension.Expand, Dimension.Fill, Dimension.Wrap, null -> {}
            }
        }
    }
    actionModifier?.let { resolved ->
        val action = resolved.action
        // An action target id set by a parent takes priority over this view's own id.
        val targetId = translationContext.actionTargetId ?: viewId
        try {
            // Descendants of lazy collections get a fill-in intent, because RemoteViews collection
            // items take their clicks from a template on the list.
            if (translationContext.isLazyCollectionDescendant) {
                views.setOnClickFillInIntent(targetId, getFillInIntentForAction(action, translationContext, targetId))
            } else {
                views.setOnClickPendingIntent(targetId, getPendingIntentForAction(action, translationContext, targetId))
            }
        } catch (t: Throwable) {
            Log.e("GlanceAppWidget", "Unrecognized Action: $action", t)
        }
    }
    cornerRadius?.let { radius ->
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ApplyModifiersApi31Impl.applyRoundedCorners(views, viewId, radius)
        } else {
            Log.w("GlanceAppWidget", "Cannot set the rounded corner of views before Api 31.")
        }
    }
    paddingModifier?.let { padding ->
        val resources = context.resources
        // Each side adds the dp value of its resource ids to its literal dp value.
        val left = resourceIdsToDp(padding.left.resourceIds, resources) + padding.left.dp.value
        val start = resourceIdsToDp(padding.start.resourceIds, resources) + padding.start.dp.value
        val top = resourceIdsToDp(padding.top.resourceIds, resources) + padding.top.dp.value
        val right = resourceIdsToDp(padding.right.resourceIds, resources) + padding.right.dp.value
        val end = resourceIdsToDp(padding.end.resourceIds, resources) + padding.end.dp.value
        val bottom = resourceIdsToDp(padding.bottom.resourceIds, resources) + padding.bottom.dp.value
        val isRtl = translationContext.isRtl
        // Relative start and end padding fold into absolute left and right. In LTR, start adds to
        // left and end to right, and RTL swaps them. For example, start 8dp with left 0 in LTR
        // gives 8dp on the left.
        val absoluteLeft = left + (if (isRtl) end else start)
        val absoluteRight = right + (if (!isRtl) end else start)
        val displayMetrics = context.resources.displayMetrics
        views.setViewPadding(
            viewDef.mainViewId,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, absoluteLeft, displayMetrics).toInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, top, displayMetrics).toInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, absoluteRight, displayMetrics).toInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottom, displayMetrics).toInt(),
        )
    }
    // Visibility is always written, so a view with no VisibilityModifier is set back to VISIBLE.
    views.setViewVisibility(
        viewId,
        when (visibility) {
            Visibility.Visible -> View.VISIBLE
            Visibility.Invisible -> View.INVISIBLE
            Visibility.Gone -> View.GONE
        },
    )
}

/**
 * Dispatches on the element's concrete type. Each branch inserts the matching view, applies
 * modifiers and recurses into children where there are any.
 */
internal fun applyElement(views: RemoteViews, translationContext: TranslationContext, element: Emittable) {
    when (element) {
        is EmittableBox -> {
            val viewDef = views.insertContainerView(
                translationContext,
                LayoutType.Box,
                element.children.size,
                element.modifier,
                element.contentAlignment.horizontal,
                element.contentAlignment.vertical,
            )
            applyModifiers(translationContext, views, element.modifier, viewDef)
            // Every child gets the box's alignment appended to its modifier before insertion, so
            // each child is placed by that alignment. This changes the child elements themselves.
            element.children.forEach { child ->
                child.modifier = child.modifier.then(AlignmentModifier(element.contentAlignment))
            }
            addChildViews(views, translationContext, viewDef, element.children)
        }

        is EmittableRow -> {
            val layoutType = when {
                // The radio variant of a row is used only on API 31 and above when a
                // selectable-group modifier is present.
                Build.VERSION.SDK_INT >= 31 && element.modifier.any { it is SelectableGroupModifier } -> LayoutType.RadioRow
                else -> LayoutType.Row
            }
            val viewDef = views.insertContainerView(
                translationContext,
                layoutType,
                element.children.size,
                element.modifier,
                null,
                element.verticalAlignment,
            )
            views.setInt(viewDef.mainViewId, "setGravity", Alignment(element.horizontalAlignment, element.verticalAlignment).toGravity())
            // Clearing actionTargetId makes the row's own click go to the row view. Its children
            // still get the original context.
            applyModifiers(translationContext.copy(actionTargetId = null), views, element.modifier, viewDef)
            addChildViews(views, translationContext, viewDef, element.children)
            if (element.modifier.any { it is SelectableGroupModifier } && element.children.isNotEmpty()) {
                for (child in element.children) {
                }
            }
        }

        is EmittableColumn -> {
            val layoutType = when {
                Build.VERSION.SDK_INT >= 31 && element.modifier.any { it is SelectableGroupModifier } -> LayoutType.RadioColumn
                else -> LayoutType.Column
            }
            val viewDef = views.insertContainerView(
                translationContext,
                layoutType,
                element.children.size,
                element.modifier,
                element.horizontalAlignment,
                null,
            )
            // Gravity combines both alignments. See toGravity for how the bits are built.
            views.setInt(viewDef.mainViewId, "setGravity", Alignment(element.horizontalAlignment, element.verticalAlignment).toGravity())
            applyModifiers(translationContext.copy(actionTargetId = null), views, element.modifier, viewDef)
            addChildViews(views, translationContext, viewDef, element.children)
            if (element.modifier.any { it is SelectableGroupModifier } && element.children.isNotEmpty()) {
                for (child in element.children) {
                }
            }
        }

        is EmittableText -> {
            val viewDef = views.insertView(translationContext, LayoutType.Text, element.modifier)
            val id = viewDef.mainViewId
            val text = element.text
            val style = element.style
            val maxLines = element.maxLines
            val context = translationContext.context
            // Int.MAX_VALUE means no limit, so setMaxLines is not called for it.
            if (maxLines != Int.MAX_VALUE) {
                views.setInt(id, "setMaxLines", maxLines)
            }
            if (style == null) {
                views.setTextViewText(id, text)
            } else {
                val string = SpannableString(text)
                val stringEnd = string.length
                // Font sizes must be in sp, and any other unit throws IllegalArgumentException.
                style.fontSize?.let { size ->
                    if (!size.isSp) {
                        throw IllegalArgumentException("Only Sp is currently supported for font sizes")
                    }
                    views.setTextViewTextSize(id, TypedValue.COMPLEX_UNIT_SP, size.value)
                }
                val styles = ArrayList<ParcelableSpan>()
                // The font weight maps to one of three text-appearance resources. The span then
                // covers the whole string.
                style.fontWeight?.let { weight ->
                    val textAppearance = when (weight) {
                        FontWeight.Bold -> 2131623964
                        FontWeight.Medium -> 2131623966
                        else -> 2131623967
                    }
                    styles.add(TextAppearanceSpan(context, textAppearance))
                }
                styles.forEach {
                    string.setSpan(it, 0, stringEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                views.setTextViewText(id, string)

                // Text color is set only when a style is present. Fixed and resource colors are
                // supported, and any other provider only logs a warning.
                when (val color = style.color) {
                    is FixedColorProvider -> views.setTextColor(id, color.color.toArgb())
                    is ResourceColorProvider -> {
                        // From API 31 the color resource is set directly on the view.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            views.setColorStateList(id, "setTextColor", color.resId)
                        } else {
                            // Before API 31 the color resource is resolved to a single ARGB value
                            // once, at render time.
                            views.setTextColor(id, ComposeColor(ColorProviderApi23Impl.getColor(context, color.resId)).toArgb())
                        }
                    }
                    else -> {
                        Log.w("GlanceAppWidget", "Unexpected text color: $color")
                    }
                }
            }
            applyModifiers(translationContext, views, element.modifier, viewDef)
        }

        is EmittableSpacer -> {
            val viewDef = views.insertView(translationContext, LayoutType.Frame, element.modifier)
            applyModifiers(translationContext, views, element.modifier, viewDef)
        }

        is EmittableImage -> {
            // Each supported content scale maps to a decorative image layout. Any other scale logs
            // a warning and falls back to ImageFit.
            val layoutType = when (element.contentScale) {
                ContentScale.Crop -> LayoutType.ImageCropDecorative
                ContentScale.Fit -> LayoutType.ImageFitDecorative
                ContentScale.FillBounds -> LayoutType.ImageFillBoundsDecorative
                else -> {
                    Log.w("GlanceAppWidget", "Unsupported ContentScale user: ${element.contentScale}")
                    LayoutType.ImageFit
                }
            }
            val viewDef = views.insertView(translationContext, layoutType, element.modifier)
            val id = viewDef.mainViewId
            // Only resource and bitmap image providers are supported. Any other provider throws.
            when (val provider = element.provider) {
                is AndroidResourceImageProvider -> views.setImageViewResource(id, provider.resId)
                is BitmapImageProvider -> views.setImageViewBitmap(id, provider.bitmap)
                else -> throw IllegalArgumentException("An unsupported ImageProvider type was used.")
            }
            applyModifiers(translationContext, views, element.modifier, viewDef)
            // With ContentScale.Fit and a wrap-content width or height, the image adjusts its bounds
            // to keep its aspect ratio.
            val adjustViewBounds = element.contentScale == ContentScale.Fit &&
                (element.modifier.findModifier<WidthModifier>()?.width == Dimension.Wrap ||
                    element.modifier.findModifier<HeightModifier>()?.height == Dimension.Wrap)
            // The flag is always written, so images that do not meet the condition have
            // adjustViewBounds cleared.
            views.setBoolean(id, "setAdjustViewBounds", adjustViewBounds)
        }

        else -> {
            // Any element of a type not handled above must be a size box, or rendering throws.
            require(element is EmittableSizeBox) { "Unknown element type ${element.javaClass.canonicalName}" }
            val children = element.children
            require(children.size <= 1) {
                "Size boxes can only have at most one child ${element.children.size}. The normalization of " +
                    "the composition tree failed."
            }
            // A size box with no child renders nothing. Otherwise its child is rendered with the
            // same context.
            children.firstOrNull()?.let { child ->
                applyElement(views, translationContext, child)
            }
        }
    }
}

/**
 * ORs the horizontal and vertical gravity bits. For example, CenterHorizontally with Bottom gives
 * CENTER_HORIZONTAL | BOTTOM, which is 0x51.
 */
fun Alignment.toGravity(): Int {
    var gravity = 0
    gravity = gravity or when (horizontal) {
        Alignment.Horizontal.Start -> Gravity.START
        Alignment.Horizontal.End -> Gravity.END
        Alignment.Horizontal.CenterHorizontally -> Gravity.CENTER_HORIZONTAL
        else -> {
            Log.w("GlanceAppWidget", "Unknown horizontal alignment: $horizontal")
            Gravity.START
        }
    }
    gravity = gravity or when (vertical) {
        Alignment.Vertical.Top -> Gravity.TOP
        Alignment.Vertical.Bottom -> Gravity.BOTTOM
        Alignment.Vertical.CenterVertically -> Gravity.CENTER_VERTICAL
        else -> {
            Log.w("GlanceAppWidget", "Unknown vertical alignment: $vertical")
            Gravity.TOP
        }
    }
    return gravity
}

/**
 * Same API rules as applyHeight. A fixed width below API 31 throws, wrap and expand are skipped on
 * API 31–32, and every width is set from API 33.
 */
fun applyWidth(views: RemoteViews, modifier: WidthModifier, viewId: Int) {
    val width = modifier.width
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
        require(width in listOf(Dimension.Wrap, Dimension.Fill, Dimension.Expand)) { "Using a width of $width requires a complex layout before API 31" }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || width !in listOf(Dimension.Wrap, Dimension.Expand)) {
        ApplyModifiersApi31Impl.setViewWidth(views, viewId, width)
    }
}
