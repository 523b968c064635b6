/*
 * Stores the picked number in the picked field, then sorts the two fields into year and week
 * according to mode. It passes both, with the colours, label, view map and theme, to
 * AppHelper.styleDayButtons and finally makes the range label visible.
 */
package app.drawer;

import android.widget.TextView;

import app.theme.ThemeTokens;
import app.util.DateField;
import app.widget.support.AppHelper;

import java.util.LinkedHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A year (mode 0) or week (mode 1) picked in the jump-to-week sheet: the picked field takes the
 * value, and the picker's entries and the week's date range are shown again.
 */
public final class DateChangeListener implements Function1 {
    public final int selectedColor;
    public final int selectedBackground;
    public final int mode;
    public final DateField picked;
    public final DateField other;
    public final TextView rangeLabel;
    public final LinkedHashMap views;
    public final ThemeTokens theme;

    public DateChangeListener(int selectedColor, int selectedBackground, int mode, DateField picked, DateField other, TextView rangeLabel, LinkedHashMap views, ThemeTokens theme) {
        this.selectedColor = selectedColor;
        this.selectedBackground = selectedBackground;
        this.mode = mode;
        this.picked = picked;
        this.other = other;
        this.rangeLabel = rangeLabel;
        this.views = views;
        this.theme = theme;
    }

    @Override
    public Object invoke(Object value) {
        // An argument that is not an Integer throws ClassCastException here, before anything is
        // restyled.
        picked.value = (Integer) value;
        // In mode 0 the picked field is the year and other is the week; any other mode swaps them.
        // For example, picking week 12 in mode 1 passes other as the year and picked as the week.
        DateField year = mode == 0 ? picked : other;
        DateField week = mode == 0 ? other : picked;
        AppHelper.styleDayButtons(selectedColor, selectedBackground, picked.value, year, week, rangeLabel, views, theme);
        // Set after styling, so the label is shown even if it was hidden before the first pick.
        rangeLabel.setVisibility(TextView.VISIBLE);
        // A Kotlin Function1 must return a value, so Unit stands for none.
        return Unit.INSTANCE;
    }
}
