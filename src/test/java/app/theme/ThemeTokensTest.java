package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import app.glance.support.WidgetUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** design-tokens.json read for each theme mode and style, and the app's hex colour form. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeTokensTest {

    private static ThemeTokens tokens(String settings) throws Exception {
        return new ThemeTokens(RuntimeEnvironment.getApplication(), new JSONObject(settings));
    }

    @Test
    public void modeAndStyleChooseThePalette() throws Exception {
        // The white style in light mode: ink text on white surfaces and its fixed surface colours.
        ThemeTokens light = tokens("{\"themeMode\":\"light\"}");
        assertFalse(light.darkMode);
        assertTrue(light.whiteStyle);
        assertEquals(light.ink, light.inkWhite);
        assertEquals(Color.parseColor("#f6f8f7"), light.surfaceTint);

        // The white style in dark mode: white text, the style's dark palette, a flat gradient.
        ThemeTokens dark = tokens("{\"themeMode\":\"dark\",\"themeStyle\":\"white\"}");
        assertTrue(dark.darkMode);
        assertFalse(dark.whiteStyle);
        assertEquals(-1, dark.inkWhite);
        assertEquals(dark.parchmentSoft, dark.surfaceTint);
        assertEquals(dark.parchment, dark.gradient("primary")[0]);
        assertEquals(dark.parchment, dark.gradient("primary")[1]);
        assertTrue(Color.luminance(dark.ink) > Color.luminance(dark.parchment));

        // Another style takes its own palette and the chosen accent; "auto" follows the night flag.
        ThemeTokens fresh = tokens("{\"themeMode\":\"light\",\"themeStyle\":\"fresh\",\"accentColor\":\"focus\"}");
        assertFalse(fresh.whiteStyle);
        assertEquals(-1, fresh.inkWhite);
        assertEquals(Color.parseColor("#3A5BA8"), fresh.accent);
        assertFalse(tokens("{}").darkMode);
        RuntimeEnvironment.setQualifiers("night");
        assertTrue(tokens("{}").darkMode);
    }

    @Test
    public void hexColoursPutAlphaLast() {
        assertEquals(Color.argb(0xCC, 0x00, 0x8b, 0xc2), WidgetUtils.parseHexColor("#008bc2CC"));
        assertEquals(Color.rgb(0x00, 0x8b, 0xc2), WidgetUtils.parseHexColor("#008bc2"));
    }
}
