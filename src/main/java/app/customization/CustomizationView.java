package app.customization;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import cn.elrotro.tie.MainActivity;

import app.account2.SettingsAction;
import app.account2.SyncResultHandler;
import app.bridera.ActivityActionHandler;
import app.companion.MultiClickListener;
import app.drawer.DispatchClickListener;
import app.glance.support.WidgetUtils;
import app.imagecrop.ValueSlider;
import app.imagecrop.ViewFactory;
import app.internal.CompatHelper;
import app.main.MultiActionCallback;
import app.overlay.DispatchTask;
import app.picker.PickerUtils;
import app.ranges.IntIterator;
import app.text.Charsets;
import app.text.StringSplitter;
import app.theme.ThemeTokens;
import app.util.DateHolder;
import app.util.Intrinsics;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CustomizationView extends LinearLayout implements Closeable {
    public final JSONObject catalog;
    public final ViewFactory styles;
    public final ScrollView scroll;
    public final LinearLayout content;
    public final Executor worker;
    public final SettingsAction colorCallback;
    public final ActivityActionHandler changeCallback;
    public final SyncResultHandler presetCallback;
    public final DispatchTask dismissAction;
    public final DispatchTask resetAction;
    public final SettingsAction invalidAction;
    /** changeCallback and dismissAction under the names the background-mode click uses. */
    public final ActivityActionHandler onSettingChanged;
    public final DispatchTask onPickBackground;
    public int generation;
    public ThemePreviewView currentPreview;

    public CustomizationView(MainActivity activity, Executor worker, SettingsAction colorCallback, ActivityActionHandler changeCallback, SyncResultHandler presetCallback, DispatchTask dismissAction, DispatchTask resetAction, SettingsAction invalidAction) throws IOException, JSONException {
        super(activity);
        Intrinsics.checkNotNullParameter("worker", worker);
        this.worker = worker;
        this.colorCallback = colorCallback;
        this.changeCallback = this.onSettingChanged = changeCallback;
        this.presetCallback = presetCallback;
        this.dismissAction = this.onPickBackground = dismissAction;
        this.resetAction = resetAction;
        this.invalidAction = invalidAction;
        InputStream stream = activity.getAssets().open("home-customization.json");
        Intrinsics.checkNotNullExpressionValue("open(...)", stream);
        Charset charset = Charsets.DEFAULT;
        InputStreamReader reader = new InputStreamReader(stream, charset);
        BufferedReader buffered = new BufferedReader(reader, 8192);
        String readAllText;
        try {
            readAllText = WidgetUtils.readAllText(buffered);
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                PickerUtils.closeSuppressed(buffered, th);
            }
        }
        buffered.close();
        this.catalog = new JSONObject(readAllText);
        this.styles = new ViewFactory(activity);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setVerticalScrollBarEnabled(false);
        this.scroll = scrollView;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        this.content = layout;
        setOrientation(LinearLayout.VERTICAL);
        this.scroll.addView(layout);
    }

    public static void addSliderRow(LinearLayout container, String label, String key, String unit, JSONObject settings, CustomizationView host, ThemeTokens tokens) {
        Context context = host.getContext();
        Intrinsics.checkNotNullExpressionValue("getContext(...)", context);
        ValueSlider slider = new ValueSlider(context, tokens.accent, WidgetUtils.parseHexColor("#344054"), WidgetUtils.parseHexColor("#98A2B3"), WidgetUtils.parseHexColor("#E4E7EC"), label, unit, false);
        slider.setValue(settings.optDouble(key));
        slider.setOnChange(new MultiActionCallback(host, 20, key));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        ViewFactory factory = host.styles;
        params.topMargin = factory.dpToPx(18);
        params.leftMargin = factory.dpToPx(4);
        params.rightMargin = factory.dpToPx(4);
        container.addView(slider, params);
    }

    public static void addSwitchRow(LinearLayout container, String label, String subtitle, String key, JSONObject settings, CustomizationView host, ThemeTokens tokens) {
        LinearLayout row = new LinearLayout(host.getContext());
        row.setGravity(16);
        ViewFactory factory = host.styles;
        row.setMinimumHeight(factory.dpToPx(60));
        LinearLayout textColumn = new LinearLayout(host.getContext());
        textColumn.setOrientation(LinearLayout.VERTICAL);
        textColumn.addView(ViewFactory.createTextView(host.styles, label, 14.0f, WidgetUtils.parseHexColor("#344054"), true, false, null, 48));
        TextView subtitleView = ViewFactory.createTextView(host.styles, subtitle, 10.0f, WidgetUtils.parseHexColor("#98A2B3"), false, false, null, 56);
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(-1, -2);
        subtitleParams.topMargin = factory.dpToPx(3);
        textColumn.addView(subtitleView, subtitleParams);
        row.addView(textColumn, new LinearLayout.LayoutParams(0, -2, 1.0f));
        Switch toggle = new Switch(host.getContext());
        toggle.setChecked(settings.optBoolean(key));
        toggle.setContentDescription(label);
        toggle.setTrackTintList(new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked}, new int[0]}, new int[]{tokens.accent, WidgetUtils.parseHexColor("#D0D5DD")}));
        toggle.setThumbTintList(ColorStateList.valueOf(-1));
        toggle.setOnCheckedChangeListener(new CheckedChangeListener((LinearLayout) host, key, 0));
        row.addView(toggle);
        container.addView(row);
    }

    /** The page's clicks, as the studio's page builder names them. */
    public final void updatePreset(JSONObject preset) {
        new ThemeClickListener(this, preset, 0).onClick(this);
    }

    public final void updateFont(JSONObject font) {
        new ThemeClickListener(this, font, 1).onClick(this);
    }

    public final void updateHomeImage(JSONObject mode, JSONObject settings) {
        new MultiClickListener(mode, settings, this, 6).onClick(this);
    }

    public final void openPicker() {
        new ButtonClickListener(this, 0).onClick(this);
    }

    public final void resetToDefaults() {
        new ButtonClickListener(this, 1).onClick(this);
    }

    public final LinearLayout addSectionCard(ThemeTokens tokens, String label, String hint) {
        return addSectionCard(this, tokens, label, hint);
    }

    public final void addColorRow(JSONObject settings, int generation, ThemeTokens tokens, LinearLayout sectionContent, String label, String key) throws JSONException {
        addColorRow(settings, this, generation, tokens, sectionContent, label, key);
    }

    public final void addSliderRow(LinearLayout container, String label, String key, String unit, JSONObject settings, ThemeTokens tokens) {
        addSliderRow(container, label, key, unit, settings, this, tokens);
    }

    public final void addSwitchRow(LinearLayout container, String label, String subtitle, String key, JSONObject settings, ThemeTokens tokens) {
        addSwitchRow(container, label, subtitle, key, settings, this, tokens);
    }

    @Override
    public final void close() {
        this.generation++;
        ThemePreviewView preview = this.currentPreview;
        if (preview != null) {
            preview.close();
        }
        this.currentPreview = null;
    }

    public final JSONObject getCatalog() {
        return this.catalog;
    }

    public final ScrollView getScroll() {
        return this.scroll;
    }

    public static final void addColorRow(JSONObject settings, CustomizationView host, int generation, ThemeTokens tokens, LinearLayout sectionContent, String labelParam, String key) throws JSONException {
        String value = settings.getString(key);
        LinearLayout row = new LinearLayout(host.getContext());
        row.setGravity(16);
        row.addView(ViewFactory.createTextView(host.styles, labelParam, 13.0f, WidgetUtils.parseHexColor("#344054"), true, false, null, 48), new LinearLayout.LayoutParams(0, -2, 1.0f));
        View swatch = new View(host.getContext());
        ViewFactory factory = host.styles;
        swatch.setBackground(ViewFactory.createBoxDrawable(factory, WidgetUtils.parseHexColor(value), 7, null, 12));
        LinearLayout.LayoutParams swatchParams = new LinearLayout.LayoutParams(factory.dpToPx(22), factory.dpToPx(22));
        swatchParams.rightMargin = factory.dpToPx(8);
        row.addView(swatch, swatchParams);
        EditText input = new EditText(host.getContext());
        input.setText(value);
        input.setTextSize(12.0f);
        input.setGravity(17);
        input.setSingleLine();
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
        input.setInputType(528385);
        input.setImeOptions(6);
        input.setTextColor(WidgetUtils.parseHexColor("#344054"));
        input.setBackground(ViewFactory.createBoxDrawable(factory, WidgetUtils.parseHexColor("#F2F4F7"), 8, null, 12));
        input.setContentDescription(labelParam.concat("十六进制颜色"));
        DateHolder holder = new DateHolder();
        holder.value = value;
        input.setOnFocusChangeListener(new HexFocusChangeListener(generation, holder, input, value, key, host));
        input.setOnEditorActionListener(new HexEditorActionListener(generation, holder, input, value, key, host));
        row.addView(input, new LinearLayout.LayoutParams(factory.dpToPx(84), factory.dpToPx(34)));
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
        rowParams.topMargin = factory.dpToPx(17);
        sectionContent.addView(row, rowParams);
        LinearLayout paletteContainer = new LinearLayout(host.getContext());
        JSONArray palette = host.catalog.getJSONArray("palette");
        for (IntIterator it = (IntIterator) app.ranges.RangesKt.until(0, palette.length()).iterator(); it.hasNext; ) {
            String color = palette.getString(it.nextInt());
            FrameLayout chip = new FrameLayout(host.getContext());
            Locale locale = Locale.ROOT;
            String upperValue = value.toUpperCase(locale);
            Intrinsics.checkNotNullExpressionValue("toUpperCase(...)", upperValue);
            chip.setBackground(factory.createDrawable(0, 17, ((upperValue.equals(color)) ? tokens.accent : '\u0000'), 2));
            chip.setContentDescription(labelParam + " " + color);
            String upperColor = value.toUpperCase(locale);
            Intrinsics.checkNotNullExpressionValue("toUpperCase(...)", upperColor);
            chip.setSelected(upperColor.equals(color));
            View circle = new View(chip.getContext());
            circle.setBackground(ViewFactory.createBoxDrawable(factory, WidgetUtils.parseHexColor(color), 13, WidgetUtils.parseHexColor("#98A2B3"), 8));
            chip.addView(circle, new FrameLayout.LayoutParams(factory.dpToPx(26), factory.dpToPx(26), 17));
            chip.setOnClickListener(new DispatchClickListener(input, host, key, color, 1));
            LinearLayout.LayoutParams paletteParams = new LinearLayout.LayoutParams(factory.dpToPx(34), factory.dpToPx(34));
            paletteParams.rightMargin = factory.dpToPx(7);
            paletteContainer.addView(chip, paletteParams);
        }
        HorizontalScrollView scrollView = new HorizontalScrollView(host.getContext());
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.addView(paletteContainer);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(-1, factory.dpToPx(44));
        scrollParams.topMargin = factory.dpToPx(10);
        sectionContent.addView(scrollView, scrollParams);
    }

    public static void commitHexInput(int generation, DateHolder currentHex, EditText input, String fallback, String key, CustomizationView host) {
        String value;
        if (generation == host.generation) {
            value = input.getText().toString();
            Intrinsics.checkNotNullParameter("value", value);
            value = CompatHelper.trimWhitespace(value);
            Locale locale = Locale.ROOT;
            Intrinsics.checkNotNullExpressionValue("ROOT", locale);
            String hexInput = value.toUpperCase(locale);
            Intrinsics.checkNotNullExpressionValue("toUpperCase(...)", hexInput);
            if (!StringSplitter.startsWithChar(hexInput, '#')) {
                hexInput = "#".concat(hexInput);
            }
            Pattern compile2 = Pattern.compile("#[0-9A-F]{6}");
            Intrinsics.checkNotNullExpressionValue("compile(...)", compile2);
            Intrinsics.checkNotNullParameter("input", hexInput);
            Matcher matcher = compile2.matcher(hexInput);
            if (!matcher.matches()) {
                hexInput = null;
            }
            if (hexInput == null) {
                input.setText(fallback);
                host.invalidAction.execute();
            } else {
                input.setText(hexInput);
                String key1 = (String) currentHex.value;
                if (!hexInput.equals(key1)) {
                    currentHex.value = hexInput;
                    host.changeCallback.invoke(key, hexInput);
                }
            }
        }
    }

    public static LinearLayout addSectionCard(CustomizationView container, ThemeTokens tokens, String label, String hint) {
        TextView titleView = ViewFactory.createTextView(container.styles, label, 16.0f, tokens.titleText, false, false, 800, 24);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
        ViewFactory factory = container.styles;
        titleParams.topMargin = factory.dpToPx(22);
        container.content.addView(titleView, titleParams);
        TextView hintView = ViewFactory.createTextView(container.styles, hint, 11.0f, tokens.mutedText(), false, false, null, 56);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = factory.dpToPx(3);
        params.bottomMargin = factory.dpToPx(9);
        container.content.addView(hintView, params);
        Context context = container.getContext();
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(factory.dpToPx(14), factory.dpToPx(14), factory.dpToPx(14), factory.dpToPx(14));
        Context cardContext = card.getContext();
        Intrinsics.checkNotNullExpressionValue("getContext(...)", cardContext);
        ViewFactory cardFactory = new ViewFactory(cardContext);
        GradientDrawable background = ViewFactory.createBoxDrawable(cardFactory, tokens.parchmentSoft, 16, null, 12);
        if (tokens.whiteStyle) {
            background.setStroke(1, tokens.hairlineOrSurface);
        }
        card.setBackground(background);
        card.setClipToOutline(true);
        card.setElevation(tokens.whiteStyle ? (float) cardFactory.dpToPx(1) : 0.0f);
        container.content.addView(card, new LinearLayout.LayoutParams(-1, -2));
        return card;
    }
}
