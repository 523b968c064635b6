/*
 * Builds the laboratory settings screen in code: a full-height vertical layout with a title bar on
 * top and a scrollable card of three navigation rows below it. onCreate reads the stored settings
 * into ThemeTokens, which supplies every color and style flag used by the container, header, card
 * and rows. The window's insets handling and bar appearance are set up before the header and rows
 * are added. addSettingRow appends one tappable row to whatever layout it is given.
 */
package cn.elrotro.tie.presentation.settings;

import E.a0_2;
import E.b0_2;
import E.c0_2;
import E.u_2;

import P2.o_2;

import app.bridera.ActionClickListener;
import app.bridera.ThemedTitleBar;

import app.sync.NativeSettingsStore;

import androidx.activity.ComponentActivity;

import app.imagecrop.ButtonRoleDelegate;
import app.imagecrop.PressAlphaTouchListener;
import app.imagecrop.SvgIconView;
import app.imagecrop.ViewFactory;

import app.customization.InsetsListener;
import app.insets.InsetsCallback;
import app.customization.LaboratoryNavigationAction;

import app.theme.ThemeTokens;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.json.JSONObject;

public final class LaboratoryActivity extends ComponentActivity {
    public static final int BASE_INDEX = 0;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            final ViewFactory factory = new ViewFactory(this);
            // The settings are stored as {"state": {...}, "version": 0}; a missing stored value
            // falls back to an empty state, so ThemeTokens always gets a parsable object.
            final String storedJson = new NativeSettingsStore(this).getValue("tie.setting.v1");
            final ThemeTokens t = new ThemeTokens(this, new JSONObject((storedJson != null) ? storedJson : "{\"state\":{}}").getJSONObject("state"));
            final LinearLayout container = new LinearLayout(this);
            container.setOrientation(1);
            container.setBackgroundColor(t.parchment);
            A2.a_2.F(this.getWindow());
            this.setContentView(container);
            final InsetsListener listener = new InsetsListener(0);
            final Field cachedField = E.D_2.a;
            u_2.u(container, listener);
            final Window window = this.getWindow();
            final InsetsCallback insetsTarget = new InsetsCallback(container);
            a.a_2 insetsController;
            // The controller type is chosen by API level; for example, SDK 29 takes the 26-and-up
            // branch and gets b0_2. All three branches receive the same window and container
            // callback.
            if (Build.VERSION.SDK_INT >= 30) {
                insetsController = new c0_2(window, insetsTarget);
            }
            else if (Build.VERSION.SDK_INT >= 26) {
                insetsController = new b0_2(window, insetsTarget);
            }
            else {
                insetsController = new a0_2(window, insetsTarget);
            }
            // Both controller calls receive true only when the theme is not dark.
            final boolean lightBars = !t.darkMode;
            insetsController.K(lightBars);
            insetsController.J(lightBars);
            final ThemedTitleBar header = new ThemedTitleBar(this, t, "实验室", new LaboratoryNavigationAction(this, 0));
            // The header is full width (-1 is MATCH_PARENT) with a fixed height of 44dp.
            container.addView(header, new LinearLayout.LayoutParams(-1, factory.dpToPx(44)));
            final LinearLayout rows = new LinearLayout(this);
            rows.setOrientation(1);
            rows.setPadding(factory.dpToPx(16), factory.dpToPx(24), factory.dpToPx(16), factory.dpToPx(24));
            final ScrollView scrollView = new ScrollView(this);
            scrollView.addView(rows);
            // Zero height with weight 1 lets the scroll view take all the vertical space left
            // below the header.
            container.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
            final LinearLayout body = rows;
            final LinearLayout card = new LinearLayout(this);
            card.setOrientation(1);
            final Context context = card.getContext();
            P2.i_2.e("getContext(...)", context);
            final ViewFactory vf = new ViewFactory(context);
            final GradientDrawable background = ViewFactory.createBoxDrawable$default(vf, t.parchmentSoft, 10, null, 12);
            // The stroke and the 1dp elevation below are applied only in white style; otherwise
            // the card has no border and elevation 0.
            if (t.whiteStyle) {
                background.setStroke(1, t.hairlineOrSurface);
            }
            card.setBackground(background);
            // Clipping to the outline keeps row content inside the card background's outline.
            card.setClipToOutline(true);
            float ev;
            if (t.whiteStyle) {
                ev = (float)vf.dpToPx(1);
            }
            else {
                ev = 0.0f;
            }
            card.setElevation(ev);
            body.addView(card);
            // Rows appear in call order. Each row gets its own LaboratoryNavigationAction index
            // from 1 to 3, and the header uses 0.
            addSettingRow(this, t, factory, card, "手车互联", "panels", new LaboratoryNavigationAction(this, 1));
            addSettingRow(this, t, factory, card, "远程桌面", "monitor-cog", new LaboratoryNavigationAction(this, 2));
            addSettingRow(this, t, factory, card, "局域网传输", "inbox", new LaboratoryNavigationAction(this, 3));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Appends one full-width, 64dp-high row to linearLayout. The row holds a leading icon, a label
     * that fills the middle and a trailing chevron, with click, focus, accessibility and touch
     * handling attached.
     */
    public static final void addSettingRow(final LaboratoryActivity activity, final ThemeTokens themeTokens, final ViewFactory viewFactory, final LinearLayout linearLayout, final String title, final String icon, final app.function.Clock action) {
        final LinearLayout row = new LinearLayout(activity);
        // 16 is Gravity.CENTER_VERTICAL, which centers the icon, label and chevron within the
        // row's height.
        row.setGravity(16);
        row.setPadding(viewFactory.dpToPx(18), 0, viewFactory.dpToPx(18), 0);
        // The title also serves as the content description, so the row is announced by its label.
        row.setContentDescription(title);
        row.addView(new SvgIconView(activity, icon, themeTokens.accent, 0.0f, null, 24), new LinearLayout.LayoutParams(viewFactory.dpToPx(22), viewFactory.dpToPx(22)));
        final TextView label = ViewFactory.createTextView$default(viewFactory, title, 15.0f, themeTokens.ink, false, false, null, 56);
        // Zero width with weight 1 gives the label all the space between the two icons and pushes
        // the chevron to the row's end.
        final LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        labelParams.leftMargin = viewFactory.dpToPx(14);
        row.addView(label, labelParams);
        row.addView(new SvgIconView(activity, "chevron-right", themeTokens.inkMute, 0.0f, null, 24), new LinearLayout.LayoutParams(viewFactory.dpToPx(18), viewFactory.dpToPx(18)));
        row.setOnClickListener(new ActionClickListener(action, 12));
        row.setFocusable(true);
        row.setAccessibilityDelegate(new ButtonRoleDelegate(0));
        // Each row gets its own touchState, starting at 1.0f, so rows do not share it.
        final o_2 touchState = new o_2();
        touchState.a = 1.0f;
        row.setOnTouchListener(new PressAlphaTouchListener(touchState, 0.75f));
        linearLayout.addView(row, new LinearLayout.LayoutParams(-1, viewFactory.dpToPx(64)));
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The return type lets onCreate write throw rethrow(t); the method never returns normally.
        throw (T) thrown;
    }
}
