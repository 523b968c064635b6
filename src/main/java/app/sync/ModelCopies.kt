/*
 * Gives the Java model classes a copy function with named parameters. Each default is the
 * receiver's current value, so a call changes only the arguments it names and passes every other
 * field through to a new constructor call. The Knot version covers all of its constructor
 * arguments. The attachment and exception versions expose only a few fields, and every other field
 * is passed on from the receiver unchanged.
 */
package app.sync

import app.timetable.Knot
import app.timetable.KnotAttachment
import app.timetable.OccurrenceException
import app.timetable.RecurrenceRule
import org.json.JSONObject

// The Kotlin callers copy the Java model classes with named arguments, as data classes allow.

fun Knot.copy(
    uuid: String = this.uuid, kind: String? = this.kind, anchorDate: String = this.anchorDate, createdAt: Long = this.createdAt,
    updatedAt: Long = this.updatedAt, title: String = this.title, content: String = this.content, contentFormat: String = this.contentFormat,
    endDate: String? = this.endDate, startMinute: Int? = this.startMinute, endMinute: Int? = this.endMinute, allDay: Boolean = this.allDay,
    timeMode: String? = this.timeMode, originTimezone: String? = this.originTimezone, startAtUtc: Long? = this.startAtUtc,
    endAtUtc: Long? = this.endAtUtc, status: String = this.status, progress: Double = this.progress, completedAt: Long? = this.completedAt,
    priority: Int = this.priority, recurrence: RecurrenceRule = this.recurrence, reminder: JSONObject? = this.reminder,
    color: String = this.color, category: String = this.category, tags: List<*> = this.tags, location: String = this.location,
    extra: JSONObject? = this.extra, source: String? = this.source, sourceRef: String? = this.sourceRef,
    seriesParentUuid: String? = this.seriesParentUuid, seriesGroupUuid: String = this.seriesGroupUuid,
    serverRevision: Long = this.serverRevision, revision: Long = this.revision, deletedAt: Long? = this.deletedAt,
    attachments: List<KnotAttachment>? = this.attachments,
) = Knot(uuid, kind, anchorDate, createdAt, updatedAt, title, content, contentFormat, endDate, startMinute, endMinute, allDay, timeMode,
    originTimezone, startAtUtc, endAtUtc, status, progress, completedAt, priority, recurrence, reminder, color, category, tags, location, extra,
    source, sourceRef, seriesParentUuid, seriesGroupUuid, serverRevision, revision, deletedAt, attachments)

/**
 * Only deletedAt can be changed. For example, attachment.copy(deletedAt = 5L) gives an attachment
 * equal field by field to the original except for deletedAt.
 */
fun KnotAttachment.copy(deletedAt: Long? = this.deletedAt) = KnotAttachment(uuid, knotUuid, assetId, createdAt, updatedAt, kind, displayName,
    localUri, relativePath, previewUri, previewRelativePath, mime, size, sha256, metadata, source, sourceDeviceId, sortOrder, storageMode,
    localState, serverRevision, deletedAt)

/**
 * Only the identity, timestamp and revision fields can be changed. The series, occurrence key,
 * type, base revision, effective times and override data always come from the receiver.
 */
fun OccurrenceException.copy(
    uuid: String = this.uuid, createdAt: Long = this.createdAt, updatedAt: Long = this.updatedAt,
    serverRevision: Long = this.serverRevision, revision: Long = this.revision, deletedAt: Long? = this.deletedAt,
) = OccurrenceException(uuid, seriesUuid, occurrenceKey, type, baseSeriesRevision, createdAt, updatedAt, effectiveLocalDate,
    effectiveStartMinute, effectiveEndMinute, effectiveStartUtc, effectiveEndUtc, overrideMask, overridePayload, serverRevision, revision, deletedAt)
