/*
 * Captures the arguments of one text call and, when invoked with a Composer, replays them into
 * PickerUtils.LabeledText with the lowest bit of changedMask forced on. The field width carries
 * the maxLines constructor argument, the second invoke argument must be a Number, and each call
 * returns Unit.INSTANCE.
 */
package ui.text;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

import kotlin.Unit;

import ui.modifier.Modifier;

import app.picker.PickerUtils;

import kotlin.jvm.internal.Lambda;

public final class TextDrawer extends Lambda implements Function2 {
    public final String text;
    public final Modifier modifier;
    public final TextStyle style;
    public final int width;
    public final int changedMask;
    public final int defaultMask;

    public TextDrawer(String text, Modifier modifier, TextStyle style, int maxLines, int changed, int defaultFlags) {
        super(2);
        this.text = text;
        this.modifier = modifier;
        this.style = style;
        this.width = maxLines;
        this.changedMask = changed;
        this.defaultMask = defaultFlags;
    }

    @Override
    public final Object invoke(Object obj, Object secondArg) {
        Composer composer = (Composer) obj;
        ((Number) secondArg).intValue();
        PickerUtils.LabeledText(text, modifier, style, width, composer,
                changedMask | 1, defaultMask);
        return Unit.INSTANCE;
    }
}
