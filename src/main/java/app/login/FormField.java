/*
 * A labelled single-line text input built in code. It shows a caption above a rounded row holding
 * an EditText plus either a caller-supplied end view or a clear button. The constructor wires two
 * ClearClickListener kinds, a FocusBackgroundListener and an InputWatcher onto these views.
 * setValue writes text from code and raises updatingText for the duration of the write.
 */
package app.login;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.function.Callback;
import app.imagecrop.ButtonRoleDelegate;
import app.imagecrop.ViewFactory;
import app.imagecrop.PressAlphaTouchListener;
import app.imagecrop.SvgIconView;
import app.theme.ThemeTokens;
import app.util.Intrinsics;
import app.util.TouchState;

public final class FormField extends LinearLayout {
    public final ThemeTokens theme;
    public final Callback onChange;
    public final ViewFactory styler;
    public final EditText editor;
    public final LinearLayout editorRow;
    public final FrameLayout clearContainer;
    /**
     * True only while setValue is writing text into the editor.
     */
    public boolean updatingText;

    public FormField(Context context, ThemeTokens theme, String label, String hint, String initialValue, int inputType, View endView, Callback onChange) {
        super(context);
        Intrinsics.checkNotNullParameter("theme", theme);
        Intrinsics.checkNotNullParameter("value", initialValue);
        this.theme = theme;
        this.onChange = onChange;
        this.styler = new ViewFactory(context);
        this.editor = new EditText(context);
        this.editorRow = new LinearLayout(context);
        this.clearContainer = new FrameLayout(context);
        setOrientation(LinearLayout.VERTICAL);
        ViewFactory styler = this.styler;
        TextView labelView = ViewFactory.createTextView(styler, label, 12.0f, theme.inkSoft, false, false, 600, 24);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-1, -2);
        labelParams.bottomMargin = styler.dpToPx(7);
        addView(labelView, labelParams);
        this.editorRow.setGravity(Gravity.CENTER_VERTICAL);
        this.editorRow.setPadding(styler.dpToPx(14), 0, styler.dpToPx(14), 0);
        this.editorRow.setBackground(ViewFactory.createBoxDrawable(styler, theme.parchmentSoft, 10, theme.hairline, 8));
        // The row and the editor both have a 52dp minimum, so the field keeps its height even when
        // empty.
        this.editorRow.setMinimumHeight(styler.dpToPx(52));
        addView(this.editorRow, new LinearLayout.LayoutParams(-1, -2));
        this.editor.setTextSize(15.0f);
        this.editor.setTextColor(theme.ink);
        this.editor.setHintTextColor(theme.inkMute);
        this.editor.setHint(hint);
        this.editor.setBackground(null);
        this.editor.setPadding(0, 0, 0, 0);
        this.editor.setGravity(Gravity.CENTER_VERTICAL);
        this.editor.setInputType(inputType);
        this.editor.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        this.editor.setSingleLine(true);
        // The keyboard shows Next unless a caller changes it through getEditor().
        this.editor.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        this.editor.setText(initialValue);
        this.editor.setContentDescription(label);
        this.editor.setMinimumHeight(styler.dpToPx(52));
        // Zero width with weight 1 gives the editor all row width left after the end view or clear
        // button.
        this.editorRow.addView(this.editor, new LinearLayout.LayoutParams(0, -2, 1.0f));
        // A caller's end view takes the place of the clear button; clearContainer is then created
        // but not added to the row.
        if (endView != null) {
            this.editorRow.addView(endView);
        } else {
            FrameLayout frameLayout = this.clearContainer;
            frameLayout.addView(new SvgIconView(context, "x", theme.inkMute, 0.0f, null, 24), new FrameLayout.LayoutParams(styler.dpToPx(16), styler.dpToPx(16), Gravity.CENTER));
            frameLayout.setContentDescription("清空".concat(label));
            frameLayout.setFocusable(true);
            frameLayout.setOnClickListener(new ClearClickListener(this, 0));
            frameLayout.setFocusable(true);
            frameLayout.setAccessibilityDelegate(new ButtonRoleDelegate(0));
            TouchState touchState = new TouchState();
            touchState.value = 1.0f;
            frameLayout.setOnTouchListener(new PressAlphaTouchListener(touchState, 0.2f));
            this.editorRow.addView(frameLayout, new LinearLayout.LayoutParams(styler.dpToPx(24), styler.dpToPx(24)));
            // The clear button starts hidden when the initial value is empty, since there is
            // nothing to clear.
            frameLayout.setVisibility(initialValue.length() == 0 ? View.GONE : View.VISIBLE);
        }
        this.editorRow.setOnClickListener(new ClearClickListener(this, 1));
        this.editor.setOnFocusChangeListener(new FocusBackgroundListener(this));
        this.editor.addTextChangedListener(new InputWatcher(endView, this, 0));
    }

    /**
     * Equal text returns at once, leaving the cursor and text listeners undisturbed. Otherwise it
     * sets the text and puts the cursor at the end: setValue("123") on "12" leaves the caret at 3.
     */
    public final void setValue(String str) {
        EditText editText = this.editor;
        if (Intrinsics.areEqual(editText.getText().toString(), str)) {
            return;
        }
        this.updatingText = true;
        editText.setText(str);
        editText.setSelection(str.length());
        this.updatingText = false;
    }

    public final EditText getEditor() {
        return this.editor;
    }
}
