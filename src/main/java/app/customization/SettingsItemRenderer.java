/*
 * Fills a LinearLayout with one of three settings sections, chosen by variant. Variant 0 adds a
 * row of equal-width theme-mode buttons, 1 adds reminder-time chips in a flow row, and any other
 * value stacks one card per theme style from the host's catalog. Each control reads its selected
 * state from the settings JSON and takes its colours from the theme tokens. Taps go back to the
 * host through ClickHandler, DeferredAction or ItemClickListener. The host supplies the context,
 * the ViewFactory for dp sizes and drawables, and the catalog; invoke returns Unit after adding
 * the views.
 */
package app.customization;

import app.collect.IndexUtils;
import app.function.Callback;
import app.glance.support.WidgetUtils;
import kotlin.Unit;
import app.login.DeferredAction;
import app.overlay.ClickHandler;
import app.ranges.IntIterator;
import app.theme.ThemeTokens;
import app.timetable.SettingsDefaults;
import app.timetable.SettingsOption;
import app.util.Intrinsics;
import app.util.TouchState;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.imagecrop.ButtonRoleDelegate;
import app.imagecrop.PressAlphaTouchListener;
import app.imagecrop.SvgIconView;
import app.imagecrop.ViewFactory;

public final class SettingsItemRenderer implements Callback {
    /**
     * 0 builds theme-mode buttons, 1 builds reminder chips, and every other value builds style
     * cards.
     */
    public final int variant;
    public final SettingsPanel host;
    /**
     * Current settings, read with optString and optInt so missing keys do not throw.
     */
    public final JSONObject settings;
    public final ThemeTokens theme;

    public SettingsItemRenderer(SettingsPanel settingsPanel, JSONObject settings, ThemeTokens themeTokens, int variant) {
        this.variant = variant;
        this.host = settingsPanel;
        this.settings = settings;
        this.theme = themeTokens;
    }

    @Override
    public final Object invoke(Object item) {
        try {
            switch (this.variant) {
                case 0:
                    {
                        ThemeTokens theme = this.theme;
                        int textColor = theme.textBody;
                        int accent = theme.accent;
                        ViewGroup container = (LinearLayout) item;
                        Intrinsics.checkNotNullParameter("item", container);
                        SettingsPanel host = this.host;
                        Context context = host.getContext();
                        ViewFactory factory = host.viewFactory;
                        // Buttons go into their own row, horizontal by LinearLayout's default,
                        // which is added to container only after the loop finishes.
                        ViewGroup row = new LinearLayout(context);
                        Iterator iterator = SettingsDefaults.themeModes.iterator();
                        // Tracks each option's position so that only buttons after the first get a
                        // left gap.
                        int index = 0;
                        while (iterator.hasNext()) {
                            Object next = iterator.next();
                            int nextIndex = index + 1;
                            // index turns negative only if the counter overflows int; this guard
                            // aborts instead of using a wrong position.
                            if (index < 0) {
                                IndexUtils.throwIndexOverflow();
                                throw null;
                            }
                            SettingsOption option = (SettingsOption) next;
                            // Selected when the stored themeMode equals the option id.
                            boolean selected = Intrinsics.areEqual(this.settings.optString("themeMode"), option.id);
                            Context optionContext = host.getContext();
                            LinearLayout button = new LinearLayout(optionContext);
                            // Gravity 17 is Gravity.CENTER, centring the icon and label inside the
                            // button.
                            button.setGravity(17);
                            // The selected button is filled and stroked with the accent colour;
                            // the others get fill 0, which is transparent, and a border-coloured
                            // stroke.
                            button.setBackground(ViewFactory.createRoundedBackground(factory, selected ? accent : 0, 8, selected ? accent : theme.border, 8));
                            button.setSelected(selected);
                            button.setContentDescription(option.label);
                            // The tap is handed to ClickHandler together with this option and the
                            // host.
                            button.setOnClickListener(new ClickHandler(option, 24, host));
                            button.setFocusable(true);
                            button.setAccessibilityDelegate(new ButtonRoleDelegate(0));
                            TouchState touchState = new TouchState();
                            touchState.value = 1.0F;
                            button.setOnTouchListener(new PressAlphaTouchListener(touchState, 0.8F));
                            Object companion = SvgIconView.Companion;
                            Context iconContext = button.getContext();
                            Intrinsics.checkNotNullExpressionValue("getContext(...)", iconContext);
                            String icon = option.icon;
                            // Colour -1 is opaque white, used for the icon and label on the
                            // selected button's accent fill.
                            int iconColor = selected ? -1 : textColor;
                            SvgIconView iconView = new SvgIconView(iconContext, icon, iconColor, 0.0F, null, 24);
                            double iconSize = 15;
                            int iconWidth = factory.dp(iconSize);
                            int iconHeight = factory.dp(iconSize);
                            button.addView(iconView, new LinearLayout.LayoutParams(iconWidth, iconHeight));
                            TextView label = ViewFactory.createText(host.viewFactory, option.label, 13.0F, selected ? -1 : textColor, false, false, null, 56);
                            // -2 is WRAP_CONTENT for both dimensions.
                            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-2, -2);
                            labelParams.leftMargin = factory.dp(4);
                            button.addView(label, labelParams);
                            int buttonHeight = factory.dp(40);
                            // Width 0 with weight 1 makes all buttons share the row width equally;
                            // the height is a fixed 40dp.
                            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, buttonHeight, 1.0F);
                            // Buttons after the first get an 8dp gap on their left. With three
                            // modes, for example, the gaps sit before the second and third buttons
                            // only.
                            if (index > 0) {
                                buttonParams.leftMargin = factory.dp(8);
                            }
                            row.addView(button, buttonParams);
                            index = nextIndex;
                        }
                        // -1 is MATCH_PARENT, so the button row spans the container; it sits 10dp
                        // below whatever precedes it.
                        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                        rowParams.topMargin = factory.dp(10);
                        container.addView(row, rowParams);
                        return Unit.INSTANCE;
                    }
                case 1:
                    {
                        LinearLayout layout = (LinearLayout) item;
                        Intrinsics.checkNotNullParameter("item", layout);
                        SettingsPanel host = this.host;
                        // Reminder chips go into a flow row that the host creates and attaches to
                        // layout.
                        ViewGroup row = SettingsPanel.createFlowRow(host, layout, 8);
                        Iterator iterator = SettingsDefaults.reminderMinutes.iterator();
                        while (iterator.hasNext()) {
                            // Entries of reminderMinutes are read as Numbers and narrowed to int.
                            int minutes = ((Number) iterator.next()).intValue();
                            // The label is the number followed by the minutes suffix; for example,
                            // 10 gives "10分钟".
                            String label = minutes + "分钟";
                            // optInt returns 0 when reminderTime is missing. Otherwise a stored 10
                            // selects exactly the chip whose value is 10.
                            boolean selected = this.settings.optInt("reminderTime") == minutes;
                            // The deferred action carries this minute value and the host, and is
                            // handed to the chip as its tap action.
                            DeferredAction clickHandler = new DeferredAction(minutes, 4, host);
                            row.addView(SettingsPanel.createOptionChip(host, this.theme, label, selected, clickHandler));
                        }
                        return Unit.INSTANCE;
                    }
                default:
                    {
                        // Any other variant stacks one card per entry of the catalog's styles
                        // array; getJSONArray throws if that key is missing.
                        ViewGroup container = (LinearLayout) item;
                        Intrinsics.checkNotNullParameter("item", container);
                        SettingsPanel host = this.host;
                        JSONObject catalog = host.themeCatalog;
                        ViewFactory factory = host.viewFactory;
                        JSONArray styles = catalog.getJSONArray("styles");
                        // Runs over indices from 0 up to styles.length() exclusive and returns
                        // Unit when they run out, so an empty array adds no cards.
                        Iterator iterator = WidgetUtils.until(0, styles.length()).iterator();
                        while (true) {
                            IntIterator rangeIterator = (IntIterator) iterator;
                            if (!rangeIterator.hasNext) {
                                return Unit.INSTANCE;
                            }
                            int index = rangeIterator.nextInt();
                            JSONObject style = styles.getJSONObject(index);
                            // Selected when the stored themeStyle equals the style id.
                            boolean selected = Intrinsics.areEqual(this.settings.optString("themeStyle"), style.getString("id"));
                            Context context = host.getContext();
                            LinearLayout card = new LinearLayout(context);
                            // Gravity 16 is Gravity.CENTER_VERTICAL, lining up the swatches, texts
                            // and marker along the card's middle.
                            card.setGravity(16);
                            // Cards are at least 58dp tall, with 10dp horizontal and 8dp vertical
                            // padding.
                            card.setMinimumHeight(factory.dp(58));
                            double horizontal = 10;
                            int paddingHorizontal = factory.dp(horizontal);
                            double vertical = 8;
                            card.setPadding(paddingHorizontal, factory.dp(vertical), factory.dp(horizontal), factory.dp(vertical));
                            ThemeTokens tokens = this.theme;
                            // The selected card uses the accent-surface fill and an accent stroke;
                            // the others use the plain surface fill and the border colour.
                            card.setBackground(ViewFactory.createRoundedBackground(factory, selected ? tokens.accentSurface : tokens.surface, 8, selected ? tokens.accent : tokens.border, 8));
                            card.setSelected(selected);
                            card.setContentDescription(style.getString("name"));
                            // Variant 1 of ItemClickListener sends this style's id to the host's
                            // styleSource.
                            card.setOnClickListener(new ItemClickListener(host, style, 1));
                            card.setFocusable(true);
                            card.setAccessibilityDelegate(new ButtonRoleDelegate(0));
                            TouchState touchState = new TouchState();
                            touchState.value = 1.0F;
                            card.setOnTouchListener(new PressAlphaTouchListener(touchState, 0.8F));
                            Context swatchesContext = host.getContext();
                            // A FrameLayout lets the preview swatches overlap, each placed only by
                            // its left margin.
                            ViewGroup swatches = new FrameLayout(swatchesContext);
                            // Each preview entry is read as a hex colour string; getString throws
                            // if an entry is missing.
                            JSONArray preview = style.getJSONArray("preview");
                            Iterator previewIterator = WidgetUtils.until(0, preview.length()).iterator();
                            while (true) {
                                IntIterator previewRange = (IntIterator) previewIterator;
                                if (!previewRange.hasNext) {
                                    break;
                                }
                                int swatchIndex = previewRange.nextInt();
                                Context swatchContext = host.getContext();
                                View swatch = new View(swatchContext);
                                String color = preview.getString(swatchIndex);
                                Intrinsics.checkNotNullExpressionValue("getString(...)", color);
                                // The swatch's second colour is white (-1) passed through
                                // withAlpha with 0.65.
                                swatch.setBackground(ViewFactory.createRoundedBackground(factory, WidgetUtils.parseHexColor(color), 11, WidgetUtils.withAlpha(0.65, -1), 8));
                                double swatchSize = 22;
                                int swatchWidth = factory.dp(swatchSize);
                                int swatchHeight = factory.dp(swatchSize);
                                FrameLayout.LayoutParams swatchParams = new FrameLayout.LayoutParams(swatchWidth, swatchHeight);
                                // Swatches step 17dp right per index while each is 22dp wide, so
                                // neighbours overlap by 5dp. Index 0 sits at 0dp, 1 at 17dp and 2
                                // at 34dp.
                                swatchParams.leftMargin = factory.dp(swatchIndex * 17);
                                swatches.addView(swatch, swatchParams);
                            }
                            // The swatch strip gets a fixed 54dp by 22dp slot at the start of the
                            // card.
                            int swatchesWidth = factory.dp(54);
                            int swatchesHeight = factory.dp(22);
                            card.addView(swatches, new LinearLayout.LayoutParams(swatchesWidth, swatchesHeight));
                            Context textContext = host.getContext();
                            LinearLayout texts = new LinearLayout(textContext);
                            // Orientation 1 is vertical, stacking the name above the description.
                            texts.setOrientation(1);
                            double textPadding = 9;
                            texts.setPadding(factory.dp(textPadding), 0, factory.dp(textPadding), 0);
                            ViewFactory nameFactory = host.viewFactory;
                            String name = style.getString("name");
                            Intrinsics.checkNotNullExpressionValue("getString(...)", name);
                            // The name is drawn at size 14 in the primary text colour; the
                            // description follows 3dp below at size 11 in the secondary colour.
                            texts.addView(ViewFactory.createText(nameFactory, name, 14.0F, tokens.textPrimary, false, false, Integer.valueOf(600), 24));
                            ViewFactory descriptionFactory = host.viewFactory;
                            String description = style.getString("description");
                            Intrinsics.checkNotNullExpressionValue("getString(...)", description);
                            TextView descriptionView = ViewFactory.createText(descriptionFactory, description, 11.0F, tokens.textSecondary, false, false, null, 56);
                            LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(-1, -2);
                            descriptionParams.topMargin = factory.dp(3);
                            texts.addView(descriptionView, descriptionParams);
                            // Width 0 with weight 1 lets the text column take all the space
                            // between the swatch strip and the marker.
                            card.addView(texts, new LinearLayout.LayoutParams(0, -2, 1.0F));
                            View marker;
                            // A selected card shows an accent check icon; other cards get an empty
                            // View of the same 20dp by 17dp size, so the text column keeps the
                            // same width on every card.
                            if (selected) {
                                Object companion = SvgIconView.Companion;
                                Context markerContext = host.getContext();
                                Intrinsics.checkNotNullExpressionValue("getContext(...)", markerContext);
                                int accent = tokens.accent;
                                marker = new SvgIconView(markerContext, "check", accent, 2.4F, null, 16);
                            } else {
                                Context markerContext = host.getContext();
                                marker = new View(markerContext);
                            }
                            int markerWidth = factory.dp(20);
                            int markerHeight = factory.dp(17);
                            card.addView(marker, new LinearLayout.LayoutParams(markerWidth, markerHeight));
                            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(-1, -2);
                            // The first card sits 10dp below the preceding content; later cards
                            // are 8dp apart.
                            cardParams.topMargin = factory.dp(index == 0 ? 10 : 8);
                            container.addView(card, cardParams);
                        }
                    }
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
