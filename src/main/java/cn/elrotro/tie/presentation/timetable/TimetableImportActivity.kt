package cn.elrotro.tie.presentation.timetable

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import app.belverix.BaseActivity
import app.imagecrop.ViewFactory
import app.contract.IntentBuilder
import app.picker2.ActionInboxSync
import app.theme.ThemeTokens
import app.timetable.TimetableImportPreview
import cn.elrotro.tie.MainApplication

class TimetableImportActivity : BaseActivity() {
    /**
     * A null uri means nothing was picked, so the current preview is kept. Any picked file
     * discards the old preview.
     */
    private val pickFile = registerForResult({ uri ->
        if (uri != null) {
            resetPreview()
        }
    }, IntentBuilder(0))

    private lateinit var viewModel: ActionInboxSync
    private lateinit var ui: ViewFactory
    private lateinit var theme: ThemeTokens
    private lateinit var body: LinearLayout
    private lateinit var code: EditText
    private lateinit var start: EditText
    private lateinit var reminder: Spinner
    private lateinit var previewView: TextView
    private lateinit var error: TextView
    private lateinit var read: Button
    private lateinit var save: Button
    private var parsed: TimetableImportPreview? = null
    private var lastCode: String? = null
    private var busy = false
    /**
     * Changed only by resetPreview, which adds one on every call.
     */
    private var generation = 0

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Settings are read on the data executor and `ui` is set later on the UI thread. The add*
        // helpers must not run before that callback.
        appInstance.dataExecutor.execute {
            val settings = viewModel.legacyPrefs.readSettings()
            runOnUiThread {
                // The activity may have closed while settings were read, so ui is left unset.
                if (isFinishing || isDestroyed) return@runOnUiThread
                ui = ViewFactory(settings.uiScale)
            }
        }
    }

    /**
     * Passing true disables both buttons and every input. Passing false enables them all again.
     * All these views must already be set.
     */
    private fun setBusy(isBusy: Boolean) {
        busy = isBusy
        val enabled = !isBusy
        read.isEnabled = enabled
        save.isEnabled = enabled
        code.isEnabled = enabled
        start.isEnabled = enabled
        reminder.isEnabled = enabled
    }

    private fun resetPreview() {
        generation++
        parsed = null
        // This can run before the views exist. `parsed` is still cleared, but the view reset is
        // skipped to avoid touching uninitialized fields.
        if (!this::save.isInitialized) return
        save.visibility = View.GONE
        previewView.text = ""
        error.text = ""
    }

    /**
     * Each helper appends to `body`, so views appear in the order they are added.
     */
    private fun addButton(text: String, onClick: () -> Unit): Button {
        val button = Button(this)
        button.text = text
        button.isAllCaps = false
        button.setTextColor(theme.accent)
        button.setOnClickListener { onClick() }
        body.addView(
            button,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ui.dp(48.0)).apply {
                topMargin = ui.dp(12.0)
            }
        )
        return button
    }

    private fun addText(text: String, size: Float): TextView {
        val view = TextView(this)
        view.text = text
        view.textSize = size
        view.setTextColor(theme.ink)
        view.setPadding(0, ui.dp(8.0), 0, ui.dp(8.0))
        body.addView(
            view,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        )
        return view
    }

    private fun addInput(hint: String): EditText {
        val input = EditText(this)
        input.hint = hint
        input.textSize = 14f
        input.setTextColor(theme.ink)
        input.setSingleLine()
        body.addView(input, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ui.dp(48.0)))
        return input
    }

    private val appInstance: MainApplication get() = application as MainApplication
}
