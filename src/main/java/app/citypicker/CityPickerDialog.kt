/*
 * Builds a full-screen dialog for picking a place from a list of JSON place objects. The dialog
 * has a header with cancel, title and clear actions, a search box, and a list backed by an
 * adapter, plus an empty-state message. The init block lays out the views and styles the window
 * edge to edge. show sizes the window, gives the root focus and sets the bar appearance, and
 * dismiss hides the keyboard first. Clicks, text changes and inset changes go to listener objects
 * that hold this dialog and a numeric tag.
 */
package app.citypicker

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.feedback.FormTextWatcher
import app.main.CallbackWrapper
import app.theme.ThemeTokens
import app.window.WindowStyles
import cn.elrotro.tie.R
import app.imagecrop.ViewFactory
import org.json.JSONObject

/** Full-screen city / region search over the place catalog; title is the adcode shown as selected. */
class CityPickerDialog(@JvmField val activity: Activity, @JvmField val theme: ThemeTokens, @JvmField val places: List<JSONObject>, @JvmField val title: String, @JvmField val onPlaceSelected: (JSONObject?) -> Unit) : Dialog(activity, R.style.WeekThemePicker) {
    /**
     * Converts dp values and builds the text views and input background used throughout init.
     */
    @JvmField val viewFactory: ViewFactory = ViewFactory(activity)
    /**
     * Root of the content view; being focusable in touch mode lets show hand it focus.
     */
    @JvmField val rootLayout: LinearLayout = LinearLayout(activity).apply {
        orientation = 1
        setBackgroundColor(theme.parchment)
        isFocusableInTouchMode = true
    }
    /**
     * Starts as the full places list.
     */
    @JvmField var filteredPlaces: List<JSONObject> = places
    /**
     * Assigned in init, because ItemAdapter is built with this dialog.
     */
    @JvmField val placeAdapter: ItemAdapter

    init {
        val listView = ListView(activity)
        listView.divider = ColorDrawable(theme.hairline)
        listView.dividerHeight = 1
        listView.isVerticalScrollBarEnabled = false
        placeAdapter = ItemAdapter(this)
        // Must run before setContentView below, because Android rejects window feature requests
        // once content is set.
        requestWindowFeature(1)
        val header = LinearLayout(activity)
        header.gravity = 16
        header.setPadding(viewFactory.dp(16.0), 0, viewFactory.dp(16.0), 0)
        val cancelView = viewFactory.createTextView("取消", 14.0f, theme.inkSoft)
        cancelView.gravity = 16
        cancelView.setOnClickListener(ButtonClickListener(this, 0))
        header.addView(cancelView, LinearLayout.LayoutParams(viewFactory.dp(58.0), viewFactory.dp(40.0)))
        val titleView = viewFactory.createTextView("选择城市或地区", 17.0f, theme.ink, true)
        titleView.gravity = 17
        header.addView(titleView, LinearLayout.LayoutParams(0, -1, 1.0f))
        val clearView = viewFactory.createTextView("清除", 14.0f, theme.accent)
        clearView.gravity = 8388629
        clearView.setOnClickListener(ButtonClickListener(this, 1))
        header.addView(clearView, LinearLayout.LayoutParams(viewFactory.dp(58.0), viewFactory.dp(40.0)))
        rootLayout.addView(header, LinearLayout.LayoutParams(-1, viewFactory.dp(52.0)))
        val divider = View(activity)
        divider.setBackgroundColor(theme.hairline)
        rootLayout.addView(divider, LinearLayout.LayoutParams(-1, 1))
        val searchBox = EditText(activity)
        searchBox.textSize = 15.0f
        searchBox.setTextColor(theme.ink)
        searchBox.setHintTextColor(theme.inkMute)
        searchBox.hint = "搜索城市、省份或行政区划代码"
        searchBox.contentDescription = searchBox.hint
        searchBox.setSingleLine(true)
        searchBox.setPadding(viewFactory.dp(16.0), 0, viewFactory.dp(16.0), 0)
        searchBox.inputType = 524289
        searchBox.background = viewFactory.inputBackground(theme.parchmentDeep, 10)
        // Each edit is reported to FormTextWatcher, built with tag 1 and this dialog.
        searchBox.addTextChangedListener(FormTextWatcher(this, 1))
        val params = LinearLayout.LayoutParams(-1, viewFactory.dp(44.0))
        params.setMargins(viewFactory.dp(16.0), viewFactory.dp(16.0), viewFactory.dp(16.0), viewFactory.dp(16.0))
        rootLayout.addView(searchBox, params)
        val listContainer = FrameLayout(activity)
        listContainer.addView(listView, FrameLayout.LayoutParams(-1, -1))
        val emptyView = viewFactory.createTextView("未找到匹配地区", 14.0f, theme.inkMute)
        emptyView.gravity = 49
        emptyView.setPadding(0, viewFactory.dp(60.0), 0, 0)
        listContainer.addView(emptyView, FrameLayout.LayoutParams(-1, -1))
        // ListView shows emptyView in place of rows whenever the adapter reports no items.
        listView.emptyView = emptyView
        listView.adapter = placeAdapter
        listView.onItemClickListener = ItemClickListener(this)
        rootLayout.addView(listContainer, LinearLayout.LayoutParams(-1, 0, 1.0f))
        // Inset changes on the root are handed to CallbackWrapper with tag 9 and this dialog.
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, CallbackWrapper(9, this))
        setContentView(rootLayout)
        val dialogWindow = window
        // The window can be null; all window styling is skipped then.
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(ColorDrawable(theme.parchment))
            WindowStyles.applyEdgeToEdge(dialogWindow)
            dialogWindow.clearFlags(2)
            dialogWindow.statusBarColor = 0
            dialogWindow.navigationBarColor = 0
            // These two contrast setters exist only from API 29.
            if (Build.VERSION.SDK_INT >= 29) {
                dialogWindow.isNavigationBarContrastEnforced = false
                dialogWindow.isStatusBarContrastEnforced = false
            }
            dialogWindow.setSoftInputMode(19)
        }
    }

    /**
     * Hides the keyboard while rootLayout still has a window token, then closes.
     */
    override fun dismiss() {
        val imm = activity.getSystemService("input_method") as InputMethodManager
        imm.hideSoftInputFromWindow(rootLayout.windowToken, 0)
        super.dismiss()
    }

    override fun show() {
        super.show()
        // Runs after super.show, once the window exists, so the full-screen size applies to the
        // shown window.
        window?.setLayout(-1, -1)
        val root: View = rootLayout
        root.requestFocus()
        // In a light theme the bars get dark icons, and in dark mode they get light ones.
        WindowInsetsControllerCompat(window!!, root).isAppearanceLightStatusBars = !theme.darkMode
        WindowInsetsControllerCompat(window!!, root).isAppearanceLightNavigationBars = !theme.darkMode
        // Posted to the root so it runs after the current layout pass.
        root.post(E.k_2(23, this))
    }
}
