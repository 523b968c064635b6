/*
 * Maps one argument to a value chosen by an integer scene code, so one class serves as many small
 * functions. These include field extractors for recordings, apps, knots, occurrences and week
 * cards, placeholder fragments, an interface-address parser, a random id and a workspace sync
 * status query. Every result is cast unchecked to R.
 */
package app.main

import adb.AppInfo
import app.event.Event
import app.layout.WirelessAddress
import app.picker2.RecordingResult
import app.sync.KnotDatabase
import app.sync.SyncChangeBuilder
import app.sync.WorkspaceBindingStatus
import app.timetable.Knot
import app.timetable.KnotOccurrence
import app.timetable.WeekCard
import java.io.File
import java.net.URI
import java.net.URLEncoder
import kotlin.random.Random

@Suppress("UNCHECKED_CAST")
class TaskFunction<R>(@JvmField val scene: Int) :
    (Any?) -> R {

    // Always builds the workspace binding status function.
    constructor(builder: SyncChangeBuilder) : this(17)

    /**
     * Each scene expects its own argument type, and a wrong one throws ClassCastException.
     * Negative scenes or scenes above 28 treat the argument as a map entry and give key=value,
     * with the value URL-encoded as UTF-8.
     */
    override fun invoke(param1: Any?): R = when (scene) {
        0 -> File(URI((param1 as RecordingResult).uri)).readBytes()
        1 -> (param1 as AppInfo).packageName
        2 -> {
            param1 as Event
            Unit
        }
        3 -> {
            // Keeps only wireless or bridge interfaces with a usable IPv4 address.
            val line = param1 as String
            val pattern =
                Regex("^\\s*\\d+:\\s+([^\\s:@]+)(?:@[^\\s:]+)?\\s+inet\\s+(\\d+\\.\\d+\\.\\d+\\.\\d+)/\\d+")
            var result: WirelessAddress? = null

            pattern.find(line)
                ?.let { m ->
                    m.groupValues[1].let { iface ->
                        if (Regex("(?:wlan|ap|swlan|wifi|eth)\\d+|br[A-Za-z0-9_]*")
                                .matches(iface)
                        ) {
                            // An octet that does not parse becomes -1 and fails the 0..255 check,
                            // as does 300 in 300.1.1.1.
                            m.groupValues[2]
                                .let { ip ->
                                    ip.split('.')
                                        .map { part ->
                                            part.toIntOrNull()
                                                ?: -1
                                        }.takeIf { it.size == 4 && it.all { n -> n in 0..255 } }
                                        ?.let {
                                            if (listOf(0, 127).contains(it[0]) || it[0] >= 224) null
                                            else WirelessAddress(iface, ip)
                                        }
                                        ?.let { result = it }
                                }

                        }
                    }
                }

            result
        }
        4 -> (param1 as WirelessAddress).host
        5 -> X2.q_2.N(param1 as String, "TIE_ICON_V1:")
        6, 8, 11 -> "${param1 as String}" + "=?"
        7, 9, 10, 12, 15, 16 -> "?"
        13, 21 -> (param1 as Knot).date
        14, 22 -> (param1 as Knot).startMinute
        // The owner is null when the meta value is missing, empty, non-numeric, infinite or NaN.
        // The two counts are of knots that are not soft-deleted and of all outbox rows.
        17 -> (param1 as KnotDatabase).let { db ->
            val owner =
                SyncChangeBuilder.readMeta(db, "sync_owner_user_id")
                    ?.takeIf { it.isNotEmpty() }
                    ?.toDoubleOrNull()
                    ?.takeIf {
                        !java.lang.Double.isInfinite(
                            it
                        ) && !java.lang.Double.isNaN(it)
                    }
            val local = ((C2.o_2.y0(
                db.query(
                    "SELECT COUNT(*) AS total FROM tb_knot WHERE deleted_at IS NULL",
                    emptyList()
                )
            ) as Map<*, *>)["total"] as Number)
                .toLong()
            val pending = ((C2.o_2.y0(db.query("SELECT COUNT(*) AS total FROM tb_sync_outbox", emptyList()))
                as Map<*, *>)["total"] as Number)
                .toLong()
            WorkspaceBindingStatus(owner, local, pending)
        }
        18 -> (param1 as KnotOccurrence).localDate
        19 -> (param1 as KnotOccurrence).startMinute ?: 0
        20 -> (param1 as KnotOccurrence).occurrenceKey
        23 -> (param1 as Knot).id
        24 -> (param1 as WeekCard).date
        25 -> ((param1 as WeekCard).startTime) ?: ""
        26 -> (param1 as WeekCard).id
        28 -> param1 == null
        // nextInt gives 0 to 2147418111, so the result lies in 65536 to 2147483647.
        27 -> Random.nextInt(2147418112) + 65536
        else -> (param1 as Map.Entry<*, *>).let { (k, v) ->
            ("$k=${URLEncoder.encode(v as String, "UTF-8")}")
        }
    } as R

}
