/*
 * Builds a labelled percentage control: a header with the label and a large percent readout, a
 * SliderView track, an optional row of preset buttons 0, 25, 50, 75 and 100, and an optional
 * caption. updateViews clamps the value to 0..100 and restyles every view. commit does the same
 * and then notifies onChange followed by onSlidingComplete; preset taps, drag releases and
 * accessibility actions all go through it. tracking marks a drag in progress, during which
 * setValue from outside is ignored so the thumb does not jump under the finger.
 */
package app.imagecrop;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.ranges.RangesKt;
import app.bridera.ClickActionListener;
import app.collect.IndexUtils;
import app.collect.Lists;
import app.function.Callback;

public final class ValueSlider extends LinearLayout {
    public final int accentColor;
    public final int textColor;
    public final int trackColor;
    public final ViewFactory factory;
    public final String label;
    public final TextView valueText;
    /**
     * Maps each preset percent to its button in insertion order. It is empty when presets are off,
     * and updateViews then has nothing to restyle.
     */
    public final LinkedHashMap presetViews;
    public final SliderView slider;
    public Callback onChange;
    public Callback onSlidingComplete;
    public boolean disabled;
    /**
     * Assigned here only in updateViews, which clamps it to 0..100.
     */
    public int value;
    /**
     * True from touch down until release, cancel or disabling.
     */
    public boolean tracking;

    public ValueSlider(Context context, int accentColor, int labelColor, int textColor, int trackColor, String label, String caption, boolean presets) {
        super(context);
        this.accentColor = accentColor;
        this.textColor = textColor;
        this.trackColor = trackColor;
        this.factory = new ViewFactory(context);
        this.presetViews = new LinkedHashMap();
        this.label = label;
        SliderView slider = new SliderView(context, this);
        slider.setFocusable(true);
        // 1 marks the track as important for accessibility, so services expose it.
        slider.setImportantForAccessibility(1);
        this.slider = slider;
        setOrientation(1);
        // Children are left unclipped so the thumb disc, centred on the track's end at 0 or 100,
        // can draw past the slider's edges.
        setClipChildren(false);
        setClipToPadding(false);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(16);
        header.addView(ViewFactory.createTextView(this.factory, label, 14f, labelColor, true, false, null, 48), new LinearLayout.LayoutParams(0, -2, 1f));
        this.valueText = ViewFactory.createTextView(this.factory, "0%", 22f, accentColor, true, false, null, 48);
        header.addView(this.valueText);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(-1, -2);
        headerParams.bottomMargin = this.factory.dpToPx(12);
        addView(header, headerParams);
        addView(slider, new LinearLayout.LayoutParams(-1, this.factory.dpToPx(44)));
        if (presets) {
            LinearLayout presetRow = new LinearLayout(context);
            int index = 0;
            for (Object next : Lists.of(new Integer[]{0, 25, 50, 75, 100})) {
                int index2 = index + 1;
                if (index < 0) {
                    IndexUtils.throwIndexOverflow();
                    throw null;
                }
                final int preset = ((Number) next).intValue();
                // A weighted spacer goes between buttons but not before the first, so the five
                // buttons spread evenly across the row.
                if (index > 0) {
                    presetRow.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1f));
                }
                TextView option = ViewFactory.createTextView(this.factory, String.valueOf(preset), 12f, this.textColor, true, false, null, 48);
                option.setGravity(17);
                option.setMinWidth(this.factory.dpToPx(42));
                option.setPadding(this.factory.dpToPx(8), 0, this.factory.dpToPx(8), 0);
                option.setContentDescription("\u5b8c\u6210\u8fdb\u5ea6 " + preset + "%");
                // Each preset tap is handled by a ClickActionListener that gets the preset value
                // and this slider.
                option.setOnClickListener(new ClickActionListener(preset, 1, this));
                this.presetViews.put(Integer.valueOf(preset), option);
                presetRow.addView(option, new LinearLayout.LayoutParams(-2, this.factory.dpToPx(30)));
                index = index2;
            }
            LinearLayout.LayoutParams presetParams = new LinearLayout.LayoutParams(-1, -2);
            presetParams.topMargin = this.factory.dpToPx(8);
            addView(presetRow, presetParams);
        }
        if (caption.length() > 0) {
            TextView captionText = ViewFactory.createTextView(this.factory, caption, 11f, this.textColor, false, false, null, 56);
            captionText.setGravity(17);
            LinearLayout.LayoutParams captionParams = new LinearLayout.LayoutParams(-1, -2);
            captionParams.topMargin = this.factory.dpToPx(9);
            addView(captionText, captionParams);
        }
        // The slider starts at 0 without notifying listeners, since updateViews calls neither
        // callback.
        updateViews(0);
    }

    // Rounds half up and clamps to 0..100.
    public static int roundToPercent(double value) {
        // Examples: 42.5 becomes 43, 42.49 becomes 42, and -3 becomes 0.
        return RangesKt.coerceIn((int) Math.floor(value + 0.5d), 0, 100);
    }

    public final void commit(int percent) {
        // Listeners receive the clamped value, not the raw argument, e.g. commit(120) reports 100.
        updateViews(percent);
        Callback callback = this.onChange;
        if (callback != null) {
            callback.handle(Integer.valueOf(this.value));
        }
        Callback callback2 = this.onSlidingComplete;
        if (callback2 != null) {
            callback2.handle(Integer.valueOf(this.value));
        }
    }

    public final void updateViews(int percent) {
        String valueText;
        this.value = RangesKt.coerceIn(percent, 0, 100);
        TextView textView = this.valueText;
        valueText = this.value + "%";
        textView.setText(valueText);
        Set<Map.Entry<Integer, TextView>> entries = this.presetViews.entrySet();
        for (Map.Entry<Integer, TextView> element : entries) {
            int integerValue = element.getKey().intValue();
            TextView view = element.getValue();
            // Only the preset that matches the value exactly is filled with the accent colour and
            // white text; the rest are transparent, so a value such as 30 highlights none.
            view.setTextColor(integerValue == this.value ? -1 : this.textColor);
            int background = integerValue == this.value ? this.accentColor : 0;
            view.setBackground(ViewFactory.roundedBackground(this.factory, background, 15, null, 12));
            view.setSelected(integerValue == this.value);
        }
        // Invalidating makes the track redraw its thumb at the new value.
        this.slider.invalidate();
        SliderView sliderView = this.slider;
        // Screen readers hear the label, a full-width comma and the percent.
        sliderView.setContentDescription(this.label + "\uff0c" + value + "%");
    }

    public final Callback getOnChange() {
        return this.onChange;
    }

    public final Callback getOnSlidingComplete() {
        return this.onSlidingComplete;
    }

    public final void setDisabled(boolean disabled) {
        this.disabled = disabled;
        // A disabled slider fades to 55% opacity and its presets stop taking taps; the track
        // checks disabled on each touch.
        setAlpha(disabled ? 0.55f : 1f);
        Iterator preset = this.presetViews.values().iterator();
        while (preset.hasNext()) {
            ((TextView) preset.next()).setEnabled(!disabled);
        }
        // Disabling mid-drag ends the drag without committing and hands touch interception back to
        // the parent.
        if (disabled && this.tracking) {
            this.tracking = false;
            this.slider.getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    public final void setOnChange(Callback callback) {
        this.onChange = callback;
    }

    public final void setOnSlidingComplete(Callback callback) {
        this.onSlidingComplete = callback;
    }

    public final void setValue(double value) {
        // External updates are ignored during a drag. Otherwise the value is rounded and clamped,
        // e.g. 66.6 shows 67%, and no listener is called.
        if (this.tracking) {
            return;
        }
        updateViews(roundToPercent(value));
    }
}
