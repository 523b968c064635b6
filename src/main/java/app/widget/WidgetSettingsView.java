/*
 * Builds a vertical settings screen and holds the callbacks its click listeners reach through
 * public fields. At construction it reads the bundled "widget-settings.json" asset into catalog
 * and nests the content column inside a scroll view. The static helpers then create cards, section
 * headings, option chips, selection frames and tappable rows. Several of them append directly into
 * content or into a caller-supplied container. Sizes are given in dp and converted through the
 * shared ViewFactory styler. close releases the current image session and counts how many times it
 * ran.
 */
package app.widget;

import app.main.CallbackAdapter;

import app.main.MainActionTask;


import app.bridera.ActionHandler;

import app.imagecrop.ButtonRoleDelegate;

import app.imagecrop.FlowLayout;

import app.imagecrop.PressAlphaTouchListener;

import app.imagecrop.UrlImageView;

import app.imagecrop.ViewFactory;

import app.membership.MembershipAction;

import app.picker.PickerUtils;

import app.theme.ThemeTokens;

import app.text.Charsets;

import app.util.Intrinsics;

import app.util.TouchState;

import app.voice.SwitchAction;


import app.glance.support.WidgetUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.elrotro.tie.MainActivity;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public final class WidgetSettingsView extends LinearLayout implements Closeable {
    /**
     * Incremented on every close call, including calls that find no session to release.
     */
    public int closeCount;
    /**
     * Owned by this view: close closes it and clears the field.
     */
    public UrlImageView session;
    public final Executor worker;
    public final MainActionTask callbacks;
    public final CallbackAdapter selector;
    public final SettingUpdater selectionUpdater;
    public final ActionHandler options;
    public final SettingUpdater privacyUpdater;
    public final MembershipAction countdownAction;
    public final MembershipAction anniversaryAction;
    public final JSONObject catalog;
    public final ScrollView scroll;
    public final LinearLayout content;
    public final ViewFactory styler;

    /**
     * Fails with IOException if the asset cannot be opened or read, and with JSONException if its
     * text is not a single JSON object.
     */
    public WidgetSettingsView(MainActivity context, Executor worker, MainActionTask callbacks, CallbackAdapter selector, SettingUpdater selectionUpdater, ActionHandler options, SettingUpdater privacyUpdater, MembershipAction countdownAction, MembershipAction anniversaryAction) throws IOException, JSONException {
        super(context);
        Intrinsics.checkNotNullParameter("worker", worker);
        this.worker = worker;
        this.callbacks = callbacks;
        this.selector = selector;
        this.selectionUpdater = selectionUpdater;
        this.options = options;
        this.privacyUpdater = privacyUpdater;
        this.countdownAction = countdownAction;
        this.anniversaryAction = anniversaryAction;
        InputStream stream = context.getAssets().open("widget-settings.json");
        Intrinsics.checkNotNullExpressionValue("open(...)", stream);
        Charset charset = Charsets.UTF_8;
        InputStreamReader reader = new InputStreamReader(stream, charset);
        // The asset is decoded as UTF-8 through an 8192-character buffer.
        BufferedReader reader1 = new BufferedReader(reader, 8192);
        String s;
        try {
            // If reading fails, closeFinally closes the reader with the failure as cause and the
            // original error is rethrown. On success the reader is closed explicitly just after.
            s = WidgetUtils.readAllText(reader1);
        }
        catch(Throwable e3) {
            try {
                throw e3;
            }
            finally {
                PickerUtils.closeFinally(reader1, e3);
            }
        }
        reader1.close();
        // The catalog is parsed once here and kept for the lifetime of the view.
        catalog = new JSONObject(s);
        ScrollView scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        scroll = scrollView;
        LinearLayout layout = new LinearLayout(context);
        // 1 is LinearLayout.VERTICAL, so added sections stack top to bottom.
        layout.setOrientation(1);
        content = layout;
        styler = new ViewFactory(context);

        setOrientation(VERTICAL);
        // A ScrollView takes a single direct child, so content is that child and all rows are
        // added into content rather than into scroll.
        scroll.addView(content);
    }

    /**
     * Mask bits select the card options. Bit 4 clear means the bordered card style. Bit 8 set
     * forces 14dp padding. For example, mask 12 gives the plain style with 14dp, and mask 0 gives
     * the bordered style with defaultPadding.
     */
    public static LinearLayout buildCardDefaults(WidgetSettingsView view, ThemeTokens theme, int defaultPadding, int mask) {
        boolean useCard = (mask & 4) == 0;
        double padding = (mask & 8) != 0 ? 14 : defaultPadding;
        return buildCard(view, theme, useCard, (int) padding);
    }

    public static final LinearLayout buildCard(WidgetSettingsView view, ThemeTokens theme, boolean useCard, int padding) {
        Context context = view.getContext();
        // In the light theme the fill is white at alpha 0.13*255, truncated to 33. The dark theme
        // uses parchmentSoft.
        int cardColor = theme.isDark ? theme.parchmentSoft : Color.argb(
                (int) (kotlin.ranges.RangesKt.coerceIn(0.13, 0.0, 1.0) * 255),
                Color.red(Color.WHITE),
                Color.green(Color.WHITE),
                Color.blue(Color.WHITE)
        );
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        // The same dp value is converted once per side, giving equal padding all round.
        card.setPadding(
                view.styler.dpToPx((double) padding),
                view.styler.dpToPx((double) padding),
                view.styler.dpToPx((double) padding),
                view.styler.dpToPx((double) padding)
        );

        if (useCard) {
            // The bordered style uses the light border of white at alpha 0.28*255, truncated to
            // 71, or hairlineOrSurface in the dark theme.
            card.setBackground(ViewFactory.createBoxDrawable(
                    view.styler,
                    cardColor,
                    18,
                    theme.isDark ? theme.hairlineOrSurface : Color.argb(
                            (int) (kotlin.ranges.RangesKt.coerceIn(0.28, 0.0, 1.0) * 255),
                            Color.red(Color.WHITE),
                            Color.green(Color.WHITE),
                            Color.blue(Color.WHITE)
                    ),
                    8
            ));
        } else {
            // The plain style always fills with parchmentSoft and passes no border colour. A
            // one-pixel stroke is added only in the dark theme.
            Context context2 = card.getContext();
            Intrinsics.checkNotNullExpressionValue("getContext(...)", context2);
            ViewFactory themeStyler = new ViewFactory(context2);
            GradientDrawable drawable = ViewFactory.createBoxDrawable(themeStyler, theme.parchmentSoft, 18, null, 12);
            if (theme.isDark) {
                drawable.setStroke(1, theme.hairlineOrSurface);
            }
            card.setBackground(drawable);
            // Clipping to the outline keeps child views inside the background's shape.
            card.setClipToOutline(true);
            // Elevation is 1dp in the dark theme and none in the light theme.
            card.setElevation(theme.isDark ? (float) themeStyler.dpToPx(1) : 0.0f);
        }

        return card;
    }

    /**
     * Creates a top-to-bottom two-colour gradient from the hex strings, with the corner radius
     * converted from dp.
     */
    public final GradientDrawable gradient(int radius, String startHex, String endHex) {
        GradientDrawable drawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{
                        WidgetUtils.parseHexColor(startHex),
                        WidgetUtils.parseHexColor(endHex)
                }
        );
        drawable.setCornerRadius(styler.dpToPx(radius));
        return drawable;
    }

    /**
     * Appends a heading and then its body text to view.content, so calling it repeatedly stacks
     * sections in call order.
     */
    public static final void addSection(WidgetSettingsView view, ThemeTokens theme, String title, String content) {
        LinearLayout layout = view.content;
        TextView titleView = ViewFactory.createTextView(view.styler, title, 15.0F, theme.inkWhite, false, false, 800, 24);

        // 28dp above the heading separates it from whatever section came before.
        LinearLayout.LayoutParams sectionParams = view.layoutParams(28, 0);
        layout.addView(titleView, sectionParams);

        LinearLayout layout2 = view.content;
        // In the light theme the body colour is white at alpha 0.66*255, truncated to 168. The
        // dark theme uses mutedText.
        TextView contentColor = ViewFactory.createTextView(view.styler, content, 10.0F, theme.isDark ?
                        theme.mutedText() : Color.argb(
                                (int) (kotlin.ranges.RangesKt.coerceIn(0.66, 0.0, 1.0) * 255),
                                Color.red(Color.WHITE),
                                Color.green(Color.WHITE),
                                Color.blue(Color.WHITE)
                        ),
                false, false, null, 56);
        contentColor.setLineSpacing(view.styler.dpToPx(4), 1.0F);

        // The body sits 5dp under its heading and leaves 12dp below.
        LinearLayout.LayoutParams contentParams = view.layoutParams(5, 12);
        layout2.addView(contentColor, contentParams);
    }

    /**
     * Produces full-width (-1, MATCH_PARENT), wrap-height (-2, WRAP_CONTENT) parameters with l1 as
     * the top margin and l2 as the bottom margin, both in dp.
     */
    public final LinearLayout.LayoutParams layoutParams(int l1, int l2) {
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(-1, -2);
        layout.topMargin = this.styler.dpToPx((double)l1);
        layout.bottomMargin = this.styler.dpToPx((double)l2);
        return layout;
    }

    @Override  // java.io.Closeable
    public final void close() {
        ++this.closeCount;
        UrlImageView current = this.session;
        if(current != null) {
            current.close();
        }
        this.session = null;
    }

    public static final void addOptionButton(JSONObject settings, FlowLayout layout, WidgetSettingsView view, ThemeTokens theme, String label, String mode) {
        // optString yields "" for an absent key, so a missing uuid counts as unset.
        String countdownUuid = settings.optString("selectedCountdownUuid");
        String anniversaryUuid = settings.optString("selectedAnniversaryUuid");
        // Rebuilds the current selection in the "type:uuid" form that SettingUpdater kind 0
        // parses. A countdown uuid wins over an anniversary uuid, and with neither set the result
        // is "auto".
        String selectedMode = countdownUuid.length() > 0 ? "countdown:" + countdownUuid
                : anniversaryUuid.length() > 0 ? "anniversary:" + anniversaryUuid : "auto";
        // The chip is highlighted only when its mode string matches exactly, for example
        // "anniversary:xyz" against a settings object holding only that anniversary uuid.
        boolean isSelected = Intrinsics.areEqual(selectedMode, mode);
        TextView optionView = ViewFactory.createTextView(view.styler, label, 10.0F,
                isSelected ? theme.darkerAccent() : theme.inkSoft,
                false, false, 700, 24);
                
        // Long labels wrap to at most two lines within 246dp, and the chip keeps at least 38dp of
        // height.
        optionView.setMaxLines(2);
        optionView.setMaxWidth(view.styler.dpToPx(246));
        optionView.setMinimumHeight(view.styler.dpToPx(38));
        optionView.setGravity(Gravity.CENTER_VERTICAL);
        double horizontalPadding = 13;
        double verticalPadding = 9;
        optionView.setPadding(
                view.styler.dpToPx(horizontalPadding),
                view.styler.dpToPx(verticalPadding),
                view.styler.dpToPx(horizontalPadding),
                view.styler.dpToPx(verticalPadding)
        );
        optionView.setBackground(ViewFactory.createBoxDrawable(
                view.styler,
                isSelected ? theme.parchmentDeep : theme.parchmentSoft,
                15,
                isSelected ? theme.accent : theme.hairlineOrSurface,
                8
        ));
        optionView.setSelected(isSelected);
        optionView.setFocusable(true);
        optionView.setAccessibilityDelegate(new ButtonRoleDelegate(0));
        TouchState touchState = new TouchState();
        // The touch state starts at 1, and the listener is given 0.7 for the pressed state.
        touchState.value = 1f;
        optionView.setOnTouchListener(new PressAlphaTouchListener(touchState, 0.7f));
        // Kind 1 makes the click pass this chip's mode string to the view's privacyUpdater.
        optionView.setOnClickListener(new OptionClickListener(view, mode, 1));
        layout.addView(optionView);
    }

    /**
     * Builds a selection marker. The outline uses the accent when selected and the hairline colour
     * otherwise, and it is filled with colour 0.
     */
    public static final FrameLayout buildFrame(WidgetSettingsView view, ThemeTokens theme, boolean isSelected) {
        int dotShadowColor = theme.accent;
        Context context = view.getContext();
        ViewFactory styler = view.styler;
        FrameLayout frame = new FrameLayout(context);
        frame.setBackground(ViewFactory.createBoxDrawable(
                styler,
                0,
                10,
                isSelected ? dotShadowColor : theme.hairline,
                8
        ));
        // The centred 10dp accent dot is added only for the selected state, so an unselected frame
        // is an empty outline.
        if (isSelected) {
            Context dotContext = frame.getContext();
            View dot = new View(dotContext);
            dot.setBackground(ViewFactory.createBoxDrawable(
                    styler,
                    dotShadowColor,
                    5,
                    null,
                    12
            ));
            double dotSize = 10;
            frame.addView(dot, new FrameLayout.LayoutParams(
                    view.styler.dpToPx(dotSize),
                    view.styler.dpToPx(dotSize),
                    Gravity.CENTER
            ));
        }
        return frame;
    }

    public static final void addRow(WidgetSettingsView view, ThemeTokens theme, LinearLayout content, String title, String subtitle, View trailing, boolean dividerAbove, SwitchAction action) {
        // dividerAbove decides whether a 1-pixel divider is drawn above the row.
        if (dividerAbove) {
            View divider = new View(view.getContext());
            divider.setBackgroundColor(theme.hairline);
            // The divider is exactly 1 pixel high, not 1dp, and spans the full width.
            content.addView(divider, new LinearLayout.LayoutParams(-1, 1));
        }
        Context context = view.getContext();
        ViewFactory styler = view.styler;
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Each row is at least 66dp tall with 9dp of vertical padding.
        row.setMinimumHeight(styler.dpToPx(66));
        double verticalPadding = 9;
        row.setPadding(
                0,
                view.styler.dpToPx(verticalPadding),
                0,
                view.styler.dpToPx(verticalPadding)
        );
        // Without an action the row is display only: it gets no focus, description, touch feedback
        // or click handler.
        if (action != null) {
            row.setContentDescription(title);
            row.setFocusable(true);
            row.setAccessibilityDelegate(new ButtonRoleDelegate(0));
            TouchState touchState = new TouchState();
            touchState.value = 1.0f;
            row.setOnTouchListener(new PressAlphaTouchListener(touchState, 0.7f));
            // This listener comes from the app.bridera package, not the widget
            // ActionClickListener, and it receives the row's action with the fixed value 16.
            row.setOnClickListener(new app.bridera.ActionClickListener(action, 16));
        }
        LinearLayout textContainer = new LinearLayout(view.getContext());
        textContainer.setOrientation(LinearLayout.VERTICAL);
        textContainer.addView(ViewFactory.createTextView(
                view.styler,
                title,
                12.0F,
                theme.ink,
                false,
                false,
                700,
                24
        ));
        TextView subtitleView = ViewFactory.createTextView(
                view.styler,
                subtitle,
                9.0F,
                theme.inkMute,
                false,
                false,
                null,
                56
        );
        // Subtitle lines get 3dp of extra spacing and sit 4dp below the title.
        subtitleView.setLineSpacing((float) styler.dpToPx(3), 1.0f);
        LinearLayout.LayoutParams subtitleParams = view.layoutParams(4, 0);
        textContainer.addView(subtitleView, subtitleParams);
        // Zero width with weight 1 lets the text column take whatever width remains after the
        // trailing view.
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                0,
                -2,
                1.0f
        );
        // A 12dp gap separates the text from the trailing view.
        containerParams.rightMargin = styler.dpToPx(12);
        row.addView(textContainer, containerParams);
        // The trailing view is added with default parameters, so it keeps its own size at the
        // row's end.
        row.addView(trailing);
        content.addView(row);
    }

    public final JSONObject getCatalog() {
        return catalog;
    }

    public final ScrollView getScroll() {
        return scroll;
    }
}
