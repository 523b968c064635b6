/*
 * Records a widget tap that completes a to-do by appending a "complete_todo" entry for the uuid to
 * a JSON inbox in shared preferences and adding the uuid to a pending set, then redrawing every
 * widget; without a uuid nothing is written.
 */
package cn.elrotro.tie.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

class CompleteTodoAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        val uuid = parameters.get(todoUuidKey).orEmpty()
        if (uuid.isEmpty()) return
        val prefs = context.getSharedPreferences("tie_widget", Context.MODE_PRIVATE)
        val inbox = try {
            // A stored inbox that fails to parse falls back to an empty array, so older queued
            // entries are lost on this write.
            JSONArray(prefs.getString("action_inbox_v1", "[]"))
        } catch (e: Exception) {
            JSONArray()
        }
        inbox.put(
            JSONObject()
                .put("id", UUID.randomUUID().toString())
                .put("type", "complete_todo")
                .put("targetUuid", uuid)
                .put("createdAt", System.currentTimeMillis())
        )
        // A repeated tap adds no second pending mark, though the inbox still gets another entry.
        val pending = prefs.getStringSet("pending_completed_v1", emptySet()).orEmpty().toMutableSet().apply { add(uuid) }
        prefs.edit()
            .putString("action_inbox_v1", inbox.toString())
            .putStringSet("pending_completed_v1", pending)
            .apply()
        // Every widget is redrawn so it picks up the new pending set, each receiver's with its own
        // kind (see updateAll in TieWidget.kt).
        allWidgets().forEach { it.updateAll(context) }
    }
}
