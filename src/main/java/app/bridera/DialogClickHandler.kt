/*
 * Serves as one click listener for many unrelated dialogs, with the integer kind choosing the
 * behaviour. For each kind, target and argument are cast to the types that branch needs, so a
 * listener built with a mismatched pair throws ClassCastException on click. Only kinds 1 and 2 use
 * the which index and dismiss the dialog themselves. The other kinds copy text, start background
 * tasks, edit preferences, or run a stored action only after checking a closed, active or busy
 * flag on the target.
 */
package app.bridera

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast
import app.account2.SettingsPage
import app.account3.UserCenterView
import app.bridera.tasks.CarVideoManager
import app.discovery.MacEndpoint
import app.feedback.FeedbackController
import app.imagecrop.ItemActionTask
import app.imagecrop.MediaPickerView
import app.layout.Pane
import app.lan.PeerActionTask
import app.main.DeferredAction
import app.main.MultiActionCallback
import app.picker.PickerUtils
import app.overlay.KeyState
import app.sync.AttachmentInfo
import app.timetable.ImportTask
import app.voice.RecordingController
import cn.elrotro.tie.MainActivity
import cn.elrotro.tie.bridera.ui.BrideRaActivity
import cn.elrotro.tie.presentation.lan.LanActivity
import cn.elrotro.tie.presentation.ledger.LedgerActivity
import cn.elrotro.tie.presentation.remote.RemoteDesktopActivity
import cn.elrotro.tie.presentation.timetable.TimetableImportActivity
import org.json.JSONObject

/**
 * which is the index of the tapped list item, or the button constant for button clicks, and only
 * some kinds read it.
 */
internal class DialogClickHandler(
    val target: Any,
    val kind: Int,
    val argument: Any?
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                val activity = target as BrideRaActivity
                val text = argument as String
                (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                    .setPrimaryClip(ClipData.newPlainText("窗口显示状态", text))
                // The toast confirms the copy. Kind 6 copies without one.
                Toast.makeText(activity, "已复制", Toast.LENGTH_SHORT).show()
            }
            1 -> {
                run {
                    val manager = target as CarVideoManager
                    // modes must have the same order as the items shown, because which indexes it
                    // directly.
                    val modes = argument as List<KeyState>
                    val settings = manager.keyRelay
                    val mode = modes[which]
                    // The enum name is stored and the listener is invoked after the edit is
                    // queued, so it reads the new mode.
                    settings.prefs.edit().putString("lite-media-mode", mode.name).apply()
                    settings.listener.invoke()
                    dialog.dismiss()
                }
            }
            2 -> {
                val manager = target as CarVideoManager
                val pane = argument as Pane
                val id = pane.id
                // Three choices map to a nullable flag. With which 0 the override is removed, with
                // which 1 navigation is true, and any other index, such as 2, gives false.
                val navigation = if (which == 0) {
                    null
                } else {
                    which == 1
                }
                // The pane is looked up again by id among the currently visible panes. If it has
                // gone or has no package name, nothing is saved, but the dialog is still
                // dismissed.
                val current = manager.workspace.visiblePanes().filterIsInstance<Pane>().firstOrNull { it.id == id }
                val packageName = current?.packageName
                if (packageName != null) {
                    val editor = manager.preferences.edit()
                    if (navigation == null) {
                        editor.remove("window-navigation:$packageName")
                    } else {
                        editor.putBoolean("window-navigation:$packageName", navigation)
                    }
                    editor.apply()
                    // SharedPreferences.apply updates memory at once, so the state listeners already
                    // see the new value before the layout flush.
                    manager.notifyStateChanged()
                    manager.scheduleFlush()
                }
                dialog.dismiss()
            }
            3 -> {
                run {
                    val picker = target as MediaPickerView
                    val item = argument as JSONObject
                    // The item action runs on the picker's executor with mode 1 rather than on the
                    // click thread.
                    picker.executor.execute(ItemActionTask(picker, item, 1))
                }
            }
            4 -> {
                val picker = target as MediaPickerView
                val info = argument as AttachmentInfo
                // Ignores the click while another operation runs. Setting loading before the
                // pick starts makes repeated taps no-ops.
                if (!picker.closed && !picker.loading) {
                    picker.loading = true
                    picker.updateBusyState()
                    picker.refreshItems()
                    // The same callback receives both the normal pick result and a synchronous
                    // failure, so there is one path that handles the outcome.
                    val callback = MultiActionCallback(picker, 6, info)
                    try {
                        // Reading the "kind" key happens inside the try, so a missing key is also
                        // reported through the callback as a failure.
                        picker.capture.pickDocument(info.primary.get("kind").toString(), callback)
                    } catch (e: Exception) {
                        callback(app.core.Result(PickerUtils.wrapFailure(e)))
                    }
                }
            }
            5 -> {
                val controller = target as FeedbackController
                val action = argument as (() -> Any)?
                if (controller.isActive() && action != null) {
                    action()
                }
            }
            6 -> {
                run {
                    val activity = target as LanActivity
                    val code = argument as String
                    (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                        .setPrimaryClip(ClipData.newPlainText("结绳记配对码", code))
                }
            }
            7 -> {
                val input = target as EditText
                val activity = argument as LanActivity
                // The code is read from the input field at click time, so edits made until the
                // click count.
                val code = input.text.toString()
                activity.status.text = "正在连接对方…"
                // The peer request runs in the background with mode 2 after the status shows that
                // a connection is in progress.
                activity.runInBackground(
                    PeerActionTask(
                        activity, code,
                        2
                    )
                )
            }
            8 -> {
                run {
                    val activity = target as LedgerActivity
                    val entry = argument as JSONObject
                    // The editor is opened for the chosen entry with the activity's current
                    // recurring rules.
                    LedgerActivity.showEntryEditor(activity, entry, activity.recurringRules, null, 8)
                }
            }
            9 -> {
                val page = target as SettingsPage
                val action = argument as () -> Any
                // The action is dropped if the page has already closed.
                if (!page.closed) {
                    action()
                }
            }
            10 -> {
                val activity = target as RemoteDesktopActivity
                val endpoint = argument as MacEndpoint
                (activity.credentials.prefs as android.content.SharedPreferences).edit().remove(endpoint.id).apply()
            }
            11 -> {
                run {
                    val activity = target as TimetableImportActivity
                    val text = argument as String
                    // busy is set before the task is queued, so further clicks while it is set
                    // start no second import.
                    if (!activity.busy) {
                        activity.busy = true
                        activity.appInstance.executor.execute(ImportTask(activity, text, 0))
                    }
                }
            }
            12 -> {
                val view = target as UserCenterView
                val action = argument as DeferredAction
                view
                    .activity
                    .let {
                        // The action runs only when the view's activity is a MainActivity, and
                        // otherwise the click does nothing.
                        it as? MainActivity
                    }
                    ?.let { MainActivity.runAction(it, action, 1) }
            }
            else -> {
                // Every other kind is treated as a recording controller, with the same
                // active-and-non-null check as kind 5.
                val controller = target as RecordingController
                val action = argument as (() -> Any)?
                if (controller.isActive() && action != null) {
                    action()
                }
            }
        }
    }
}
