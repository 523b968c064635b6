package cn.elrotro.tie.presentation.timetable

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import app.belverix.BaseActivity
import app.dispatch.DispatchRunnable
import app.function.Clock
import app.imagecrop.ViewFactory
import app.contract.IntentBuilder
import app.importer.ParseResult
import app.main.CallbackWrapper
import app.main.TaskRunnable
import app.picker2.ActionInboxSync
import app.theme.ThemeTokens
import app.timetable.TimetableImportPreview
import app.timetable.TimetableShareKt
import cn.elrotro.tie.MainApplication
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import org.json.JSONObject

/**
 * The timetable share import (导入课程表). Its services are loaded off the main thread
 * (DispatchRunnable kind 25) and the screen is built by app.account2.TaskRunnable kind 2, which
 * sets the views below; app.timetableui holds its buttons and results. A share is read from a code
 * or link, a scanned QR code or a picked file, previewed, then imported as knots.
 */
class TimetableImportActivity : BaseActivity() {
    /**
     * A null uri means nothing was picked, so the current preview is kept. Any picked file
     * discards the old preview and is read as the share.
     */
    private val pickFile = registerForResult({ uri: Uri? ->
        if (uri != null) {
            resetPreview()
            readFile(uri)
        }
    }, IntentBuilder(0))

    /** A scanned code goes into the code field (CallbackWrapper's import kind). */
    private val scanner = registerForResult({ result: com.journeyapps.barcodescanner.ScanIntentResult ->
        CallbackWrapper(1, this).handleResult(ParseResult(result.contents))
    }, ScanContract())

    lateinit var viewModel: ActionInboxSync
    lateinit var uiScale: ViewFactory
    lateinit var theme: ThemeTokens
    lateinit var bodyLayout: LinearLayout
    @JvmField var codeInput: EditText? = null
    lateinit var startInput: EditText
    lateinit var reminderSpinner: Spinner
    lateinit var previewView: TextView
    lateinit var errorView: TextView
    lateinit var readButton: Button
    lateinit var saveButton: Button
    @JvmField var parsed: TimetableImportPreview? = null
    /** The account the screen was opened under; an import under another one is refused. */
    @JvmField var lastCode: String? = null
    @JvmField var busy = false
    /**
     * Changed only by resetPreview, which adds one on every call.
     */
    @JvmField var generation = 0

    /** The names the share result step reads the views and services under. */
    val runtime: ActionInboxSync get() = viewModel
    val read: Button get() = readButton
    val save: Button get() = saveButton
    val error: TextView get() = errorView

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        appInstance.dataExecutor.execute(DispatchRunnable(25, this))
    }

    /**
     * Passing true disables both buttons and every input. Passing false enables them all again.
     * All these views must already be set.
     */
    fun setBusy(isBusy: Boolean) {
        busy = isBusy
        val enabled = !isBusy
        readButton.isEnabled = enabled
        saveButton.isEnabled = enabled
        codeInput?.isEnabled = enabled
        startInput.isEnabled = enabled
        reminderSpinner.isEnabled = enabled
    }

    fun resetPreview() {
        generation++
        parsed = null
        // This can run before the views exist. `parsed` is still cleared, but the view reset is
        // skipped to avoid touching uninitialized fields.
        if (!this::saveButton.isInitialized) return
        saveButton.visibility = View.GONE
        previewView.text = ""
        errorView.text = ""
    }

    /** A new reminder choice reads the share again, so the preview's knots carry it. */
    fun refreshPreview() {
        if (parsed != null) {
            resetPreview()
            app.timetableui.ImportAction(this, 2).invoke()
        }
    }

    /** The reminder offset chosen: none, on time, or 15 minutes before. */
    fun reminderOffset(): Int? = when (reminderSpinner.selectedItemPosition) {
        1 -> 0
        2 -> 15
        else -> null
    }

    fun scanCode() {
        scanner.launch(ScanOptions().setPrompt("扫描课表二维码").setBeepEnabled(false))
    }

    fun openFile() {
        pickFile.launch(arrayOf("application/json", "text/plain"))
    }

    /** Parses a picked share file off the main thread; the result is shown as a code's would be (kind 26). */
    private fun readFile(uri: Uri) {
        if (!this::readButton.isInitialized) return
        setBusy(true)
        val token = generation
        val start = startInput.text.toString().trim()
        val offset = reminderOffset()
        appInstance.executor.execute {
            val result = runCatching {
                val text = contentResolver.openInputStream(uri)!!.use { it.readBytes().toString(Charsets.UTF_8) }
                TimetableShareKt.parseTimetableShare(JSONObject(text), start, offset)
            }
            runOnUiThread(TaskRunnable(this, token, result, 26))
        }
    }

    /**
     * Each helper appends to `body`, so views appear in the order they are added.
     */
    fun addButton(text: String, onClick: Clock): Button {
        val button = Button(this)
        button.text = text
        button.isAllCaps = false
        button.setTextColor(theme.accent)
        button.setOnClickListener { onClick.invoke() }
        bodyLayout.addView(
            button,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, uiScale.dp(48.0)).apply {
                topMargin = uiScale.dp(12.0)
            }
        )
        return button
    }

    fun addText(text: String, size: Float): TextView {
        val view = TextView(this)
        view.text = text
        view.textSize = size
        view.setTextColor(theme.ink)
        view.setPadding(0, uiScale.dp(8.0), 0, uiScale.dp(8.0))
        bodyLayout.addView(
            view,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        )
        return view
    }

    fun addLine(text: String, size: Float): TextView = addText(text, size)

    fun addInput(hint: String): EditText {
        val input = EditText(this)
        input.hint = hint
        input.textSize = 14f
        input.setTextColor(theme.ink)
        input.setSingleLine()
        bodyLayout.addView(input, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, uiScale.dp(48.0)))
        return input
    }

    val appInstance: MainApplication get() = application as MainApplication

    companion object {
        @JvmField var DEFAULT_VALUE = 0
    }
}
