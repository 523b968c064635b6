/*
 * Loads design tokens from the design-tokens.json asset and, in the constructor, resolves them
 * into colour ints for one style, one light or dark mode and one accent, each chosen from the
 * settings object. The constructor reads the whole asset, picks the style and its palette, then
 * the accent, then fills the colour fields, many under several alias names. color, gradient and
 * mutedText read the same palette and style later. Every Throwable, including failed JSON lookups,
 * is passed up unchanged through rethrow.
 */
package app.theme;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;

import app.collect.CollectionUtils;
import app.glance.support.WidgetUtils;
import app.picker.PickerUtils;
import app.ranges.IntIterator;
import app.ranges.IntRange;
import app.text.Charsets;
import app.util.Intrinsics;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * {@link ThemeTokens} holds the design tokens defined in {@code design-tokens.json}, resolved for
 * the selected theme style, mode and accent: the palette colors and the gradients.
 */
public final class ThemeTokens {

    /**
     * Parsed asset root; the styles and accents arrays are read from it.
     */
    public final JSONObject tokens;
    public final JSONArray styles;
    public final JSONObject style;
    public final JSONObject palette;

    /**
     * Loads the design tokens from assets.
     *
     * @param context  any context used to read assets and detect the dark-mode setting.
     * @param settings the {@link JSONObject} of user settings (theme mode, style and accent).
     */
    public ThemeTokens(Context context, JSONObject settings) {
        try {
            Intrinsics.checkNotNullParameter("context", context);
            Intrinsics.checkNotNullParameter("settings", settings);
            InputStream inputStream = context.getAssets().open("design-tokens.json");
            Intrinsics.checkNotNullExpressionValue("open(...)", inputStream);

            Charset charset = Charsets.UTF_8;
            InputStreamReader inputStreamReaderInstance =
                   new InputStreamReader(inputStream, charset);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReaderInstance, 8192);
            String result;
            try {
                result = WidgetUtils.readAllText(bufferedReader);
            } catch (Throwable throwable) {
                // Close the reader, keeping the read failure as the thrown exception.
                PickerUtils.closeSuppressed(bufferedReader, throwable);
                throw throwable;
            }
            // Closed before parsing, so a JSON error does not leave the asset open.
            bufferedReader.close();
            JSONObject parsedTokens = new JSONObject(result);
            this.tokens = parsedTokens;

            // "dark" forces dark and "light" forces light; any other value, including the default
            // "auto", uses the night bits of uiMode. Example: "auto" with the system in night mode
            // gives darkMode true.
            String themeMode = settings.optString("themeMode", "auto");
            // dark mode follows the system night flag, unless the user overrides it.
            this.darkMode = Intrinsics.areEqual(themeMode, "dark") || (!Intrinsics.areEqual(themeMode, "light")
                    && (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_YES);

            this.styles = tokens.getJSONArray("styles");

            // chosen style, falling back to the first style when unknown.
            JSONObject style_ex = null;

            // The styles are copied into a list in index order and scanned for the first whose id
            // equals themeStyle (default "white"), so duplicate ids resolve to the earliest entry.
            IntRange styleRange = app.ranges.RangesKt.until(0, styles.length());
            ArrayList styleList = new ArrayList(CollectionUtils.collectionSizeOrDefault(styleRange));
            Iterator iterator = styleRange.iterator();
            while (true) {
                if (!((IntIterator) iterator).hasNext) {
                    break;
                }
                int int_next = ((IntIterator) iterator).nextInt();
                styleList.add((Object) styles.getJSONObject(int_next));
            }

            Iterator iterator_f = styleList.iterator();
            while (true) {
                if (iterator_f.hasNext()) {
                    JSONObject candidate = (JSONObject) iterator_f.next();
                    if (Intrinsics.areEqual(candidate.getString("id"), settings.optString("themeStyle", "white"))) {
                        style_ex = candidate;
                        break;
                    }
                } else {
                    break;
                }
            }
            // An unknown themeStyle falls back to the first style; an empty styles array makes
            // getJSONObject(0) throw JSONException.
            this.style = style_ex == null ? styles.getJSONObject(0) : style_ex;
            // The palette must be set after darkMode and before any color call, since color reads
            // it.
            this.palette = style.getJSONObject(darkMode ? "dark" : "light");

            // The accent is found the same way, by accentColor (default "neutral"), and its color
            // string is taken.
            JSONArray accents = tokens.getJSONArray("accents");
            IntRange accentRange = app.ranges.RangesKt.until(0, accents.length());
            ArrayList accentList = new ArrayList(CollectionUtils.collectionSizeOrDefault(accentRange));
            Iterator accentIterator = accentRange.iterator();
            while (true) {
                if (!((IntIterator) accentIterator).hasNext) {
                    break;
                }
                int accentIndex = ((IntIterator) accentIterator).nextInt();
                accentList.add((Object) accents.getJSONObject(accentIndex));
            }
            Iterator accentListIterator = accentList.iterator();
            JSONObject accentEntry = null;
            while (true) {
                if (accentListIterator.hasNext()) {
                    JSONObject candidate = (JSONObject) accentListIterator.next();
                    if (Intrinsics.areEqual(candidate.getString("id"), settings.optString("accentColor", "neutral"))) {
                        accentEntry = candidate;
                        break;
                    }
                } else {
                    break;
                }
            }
            String accent_color = accentEntry == null ? null : accentEntry.getString("color");
            // With no matching accent entry, the palette's vermillion is used; a matching entry
            // without a color key throws instead.
            if (accent_color == null) {
                accent_color = this.palette.getString("vermillion");
            }
            Intrinsics.checkNotNull(accent_color);
            this.accent = WidgetUtils.parseHexColor(accent_color);

            this.parchment = color("parchment");
            this.parchmentSoft = color("parchmentSoft");
            this.parchmentDeep = color("parchmentDeep");
            this.vermillion = color("vermillion");
            this.sage = color("sage");
            this.gold = color("gold");
            // ink only for the white style in light mode; otherwise -1, which as an ARGB int is
            // opaque white.
            this.inkWhite = (Intrinsics.areEqual(this.style.getString("id"), "white") && !this.darkMode) ? color("ink") : -1;

            // The same white-and-light test switches hairlineOrSurface and surfaceTint to fixed
            // literal colours instead of palette entries.
            boolean pointerRHS = Intrinsics.areEqual(this.style.getString("id"), "white") && !this.darkMode;
            boolean boolRHS = pointerRHS;
            this.whiteStyle = boolRHS;

            this.hairlineOrSurface = boolRHS ? WidgetUtils.parseHexColor("#dbe3df") : color("hairline");
            this.surfaceTint = (Intrinsics.areEqual(this.style.getString("id"), "white") && !this.darkMode) ? WidgetUtils.parseHexColor("#f6f8f7") : parchmentSoft;
            this.ink = color("ink");
            this.inkSoft = color("inkSoft");
            this.inkMute = color("inkMute");
            this.hairline = color("hairline");
            this.dark = this.isDark = this.darkMode;
            this.lightStyle = this.lightStatusBar = this.whiteStyle;
            this.background = this.colorParchment = this.parchment;
            this.surface = this.surfaceColor = this.surfaceMuted = this.surfaceTint;
            this.iconBackground = this.parchmentDeep;
            this.textPrimary = this.textBody = this.textColor = this.titleText = this.colorInk = this.contrastColor = this.ink;
            this.textSecondary = this.secondaryTextColor = this.inkSoft;
            this.textTertiary = this.textMuted = this.muted = this.hintColor = this.trackOff = this.inkMute;
            this.colorHairline = this.track = this.hairline;
            this.border = this.stroke = this.outline = this.lightBorderOrSurface = this.hairlineOrSurface;
            this.danger = this.vermillion;
            this.highlight = this.darkAccentColor = this.accent;
            // darkerAccent reads the accent field, so this must run after accent is assigned.
            this.primary = this.primaryColor = this.darkerAccent = darkerAccent();
            // Keeps the accent's red, green and blue but sets alpha to 36 of 255.
            this.accentSoft = this.accentSurface = Color.argb(36, Color.red(this.accent), Color.green(this.accent), Color.blue(this.accent));
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }
    /**
     * True when the palette in use is the style's dark set.
     */
    public final boolean darkMode;
    /** The currently active accent color as an ARGB int. */
    public final int accent;
    public final int parchment;
    public final int hairline;
    public final int parchmentSoft;
    public final int parchmentDeep;
    public final int vermillion;
    public final int sage;
    public final int gold;
    public final int inkWhite;
    public final boolean whiteStyle;
    /**
     * Fixed border colour for the white style in light mode, the palette hairline otherwise.
     */
    public final int hairlineOrSurface;
    public final int surfaceTint;
    public final int ink;
    public final int inkSoft;
    public final int inkMute;

    // The same colours under the names screens read them by.
    public final boolean dark;
    public final boolean isDark;
    public final boolean lightStyle;
    public final boolean lightStatusBar;
    public final int background;
    public final int colorParchment;
    public final int surface;
    public final int surfaceColor;
    public final int surfaceMuted;
    public final int iconBackground;
    public final int textPrimary;
    public final int textBody;
    public final int textColor;
    public final int titleText;
    public final int colorInk;
    public final int contrastColor;
    public final int textSecondary;
    public final int secondaryTextColor;
    public final int textTertiary;
    public final int textMuted;
    public final int muted;
    public final int hintColor;
    public final int trackOff;
    public final int colorHairline;
    public final int track;
    public final int border;
    public final int stroke;
    public final int outline;
    public final int lightBorderOrSurface;
    public final int danger;
    public final int highlight;
    public final int darkAccentColor;
    /** The accent deepened for text and fills on light surfaces; darkerAccent() gives the same. */
    public final int primary;
    public final int primaryColor;
    public final int darkerAccent;
    /** The accent at about 14% opacity, for selected backgrounds. */
    public final int accentSoft;
    public final int accentSurface;

    /** Returns a named palette color as an ARGB int. */
    public final int color(String name) {
        // Looks the name up in the chosen palette and parses the hex string; a missing name throws
        // JSONException, passed on by rethrow.
        try {
            String value = this.palette.getString(name);
            Intrinsics.checkNotNullExpressionValue("getString(...)", value);
            return WidgetUtils.parseHexColor(value);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Scales each accent channel by 0.82 and rounds, dropping the accent's alpha for an opaque
     * colour. Example: red 200, green 100, blue 50 gives 164, 82, 41.
     */
    public final int darkerAccent() {
        int red = Color.red(this.accent);
        int green = Color.green(this.accent);
        int blue = Color.blue(this.accent);
        float factor = 0.82f;
        return Color.rgb(
                Math.round(factor * red),
                Math.round(factor * green),
                Math.round(factor * blue)
        );
    }

    /**
     * The palette inkSoft for the white style in light mode; otherwise white (-1) passed through
     * WidgetUtils.withAlpha with 0.8.
     */
    public final int mutedText() {
        return whiteStyle ? color("inkSoft") :
                WidgetUtils.withAlpha(0.8d, -1);
    }


    /** Resolves a named gradient into its ARGB color stops. */
    public final int[] gradient(String name) {
        // The white style in dark mode ignores name and returns parchment as both stops, a flat
        // two-stop gradient.
        try {
            if (Intrinsics.areEqual(this.style.getString("id"), "white")
                    && darkMode) {
                int stop = parchment;
                return new int[]{stop, stop};
            }
            // The style's gradients object gives an array of hex strings, parsed in order; an
            // empty array gives an empty result, and an unknown name throws JSONException.
            JSONArray gradient = this.style.getJSONObject("gradients").getJSONArray(name);
            int length = gradient.length();
            int[] colours = new int[length];
            for (int i = 0; i < length; i++) {
                String stopColor = gradient.getString(i);
                Intrinsics.checkNotNullExpressionValue("getString(...)", stopColor);
                colours[i] = WidgetUtils.parseHexColor(stopColor);
            }

            return colours;

        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /** Rethrows the given exception unchanged, checked or not. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to type variable T is unchecked, so checked exceptions such as IOException pass
        // through undeclared; the RuntimeException return type lets callers write throw rethrow(e)
        // to end a path.
        throw (T) thrown;
    }
}
