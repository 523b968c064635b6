/*
 * Builds one of two settings rows into the LinearLayout passed to invoke, chosen by variant.
 * Variant 0 lays out a flow row of accent colour swatches read from the host's theme catalog. Any
 * other value lays out option chips for the font families in SettingsDefaults. Selection state
 * comes from the settings JSON, VIP locking from the vip flag and colours from the theme tokens.
 * Taps go back to the host through ItemClickListener or DeferredAction, and invoke returns Unit
 * once the row is filled.
 */
package app.customization;

import app.function.Callback;
import app.glance.support.WidgetUtils;
import kotlin.Unit;
import app.main.DeferredAction;
import app.ranges.IntIterator;
import app.timetable.SettingsDefaults;
import app.timetable.SettingsOption;
import app.util.Intrinsics;
import app.util.TouchState;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.imagecrop.ButtonRoleDelegate;
import app.imagecrop.FlowLayout;
import app.imagecrop.PressAlphaTouchListener;
import app.imagecrop.SvgIconView;
import app.imagecrop.ViewFactory;

import app.theme.ThemeTokens;

public final class AccentFontRenderer implements Callback {
    /**
     * Selects which row invoke builds: 0 for accent swatches, anything else for font-family chips.
     */
    public final int variant;
    public final SettingsPanel host;
    /**
     * Whether the user has VIP; without it, vipOnly accents are dimmed and locked, and the whole
     * font row is dimmed.
     */
    public final boolean vip;
    /**
     * Current settings, read only with optString here so a missing key does not throw.
     */
    public final JSONObject settings;
    public final ThemeTokens theme;

    public AccentFontRenderer(SettingsPanel settingsPanel, boolean vip, JSONObject settings, ThemeTokens themeTokens, int variant) {
        this.variant = variant;
        this.host = settingsPanel;
        this.vip = vip;
        this.settings = settings;
        this.theme = themeTokens;
    }

    @Override
    public final Object invoke(Object item) {
        try {
            switch (this.variant) {
                case 0:
                    {
                        LinearLayout layout = (LinearLayout) item;
                        Intrinsics.checkNotNullParameter("item", layout);
                        SettingsPanel host = this.host;
                        JSONObject catalog = host.themeCatalog;
                        ViewFactory factory = host.viewFactory;
                        JSONArray accents = catalog.getJSONArray("accents");
                        // Every swatch frame built in the loop is added to this flow row, which
                        // the host creates and attaches to layout.
                        ViewGroup row = SettingsPanel.createFlowRow(host, layout, 12);
                        // Iterates indices from 0 up to accents.length() exclusive; with an empty
                        // array the first check returns at once and the row stays empty.
                        Iterator iterator = WidgetUtils.until(0, accents.length()).iterator();
                        // This loop only leaves by returning, so case 0 never falls through into
                        // the default branch even though it has no break.
                        while (true) {
                            IntIterator rangeIterator = (IntIterator) iterator;
                            if (!rangeIterator.hasNext) {
                                return Unit.INSTANCE;
                            }
                            JSONObject accent = accents.getJSONObject(rangeIterator.nextInt());
                            int locked;
                            // An accent is locked only when it is marked vipOnly and the user is
                            // not VIP; getBoolean throws if the entry has no vipOnly key.
                            if (accent.getBoolean("vipOnly") && !this.vip) {
                                locked = 1;
                            } else {
                                locked = 0;
                            }
                            // Selected when the stored accentColor equals this accent's id.
                            boolean selected = Intrinsics.areEqual(this.settings.optString("accentColor"), accent.getString("id"));
                            Context context = host.getContext();
                            FrameLayout swatchFrame = new FrameLayout(context);
                            // Only the selected swatch gets an outline in the primary text colour;
                            // every other swatch passes colour 0, which is fully transparent.
                            swatchFrame.setBackground(factory.createOutline(0, 22, selected ? this.theme.textPrimary : 0, 2));
                            swatchFrame.setSelected(selected);
                            // Locked swatches append a VIP-only note to the spoken description, so
                            // screen readers announce the lock.
                            swatchFrame.setContentDescription(accent.getString("name")
                                    + (locked != 0 ? "，VIP 专属" : ""));
                            Context swatchContext = swatchFrame.getContext();
                            View swatch = new View(swatchContext);
                            String color = accent.getString("color");
                            Intrinsics.checkNotNullExpressionValue("getString(...)", color);
                            // The catalog's hex string is parsed into the fill colour of the inner
                            // swatch.
                            swatch.setBackground(ViewFactory.createRoundedBackground(factory, WidgetUtils.parseHexColor(color), 18, null, 12));
                            // Locked swatches are drawn at 40% opacity.
                            swatch.setAlpha(locked != 0 ? 0.4F : 1.0F);
                            double swatchSize = 36;
                            int swatchWidth = factory.dp(swatchSize);
                            int swatchHeight = factory.dp(swatchSize);
                            // Gravity 17 is Gravity.CENTER, so the 36dp swatch sits centred in the
                            // 44dp frame with 4dp left on each side for the outline.
                            swatchFrame.addView(swatch, new FrameLayout.LayoutParams(swatchWidth, swatchHeight, 17));
                            if (locked != 0) {
                                Object companion = SvgIconView.Companion;
                                Context lockContext = swatchFrame.getContext();
                                Intrinsics.checkNotNullExpressionValue("getContext(...)", lockContext);
                                // The lock icon is white (colour -1) and is added after the
                                // swatch, so it draws on top of the dimmed colour.
                                SvgIconView lockIcon = new SvgIconView(lockContext, "lock", -1, 2.2F, null, 16);
                                double lockSize = 15;
                                int lockWidth = factory.dp(lockSize);
                                int lockHeight = factory.dp(lockSize);
                                swatchFrame.addView(lockIcon, new FrameLayout.LayoutParams(lockWidth, lockHeight, 17));
                            }
                            // Locked swatches still get the click listener; variant 0 hands the id
                            // and vipOnly flag to the host, so the locked case is passed on rather
                            // than blocked here.
                            swatchFrame.setOnClickListener(new ItemClickListener(host, accent, 0));
                            swatchFrame.setFocusable(true);
                            swatchFrame.setAccessibilityDelegate(new ButtonRoleDelegate(0));
                            // Each frame gets its own TouchState starting at full opacity, given
                            // to the touch listener together with the value 0.8.
                            TouchState touchState = new TouchState();
                            touchState.value = 1.0F;
                            swatchFrame.setOnTouchListener(new PressAlphaTouchListener(touchState, 0.8F));
                            double frameSize = 44;
                            int frameWidth = factory.dp(frameSize);
                            int frameHeight = factory.dp(frameSize);
                            // Frames are fixed 44dp squares inside the flow row.
                            row.addView(swatchFrame, new ViewGroup.LayoutParams(frameWidth, frameHeight));
                        }
                    }
                default:
                    {
                        LinearLayout layout = (LinearLayout) item;
                        Intrinsics.checkNotNullParameter("item", layout);
                        SettingsPanel host = this.host;
                        FlowLayout row = SettingsPanel.createFlowRow(host, layout, 8);
                        // Without VIP the whole font row is drawn at 40% opacity; chips are still
                        // created with their actions.
                        row.setAlpha(this.vip ? 1.0F : 0.4F);
                        // One chip per entry in SettingsDefaults.fontFamilies, in list order.
                        for (SettingsOption option : (List<SettingsOption>) SettingsDefaults.fontFamilies) {
                            String label = option.label;
                            // A chip is selected when the stored fontFamily equals the option id.
                            boolean selected = Intrinsics.areEqual(this.settings.optString("fontFamily"), option.id);
                            // The deferred action holds the host and this option and is handed to
                            // createOptionChip as the chip's action.
                            DeferredAction action = new DeferredAction(host, 24, option);
                            row.addView(SettingsPanel.createOptionChip(host, this.theme, label, selected, action));
                        }
                        return Unit.INSTANCE;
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
