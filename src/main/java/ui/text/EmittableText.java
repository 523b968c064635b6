/*
 * A mutable text node holding a string, style, modifier and line limit. text starts empty, style
 * null, modifier EmptyModifier.EMPTY and maxLines Integer.MAX_VALUE, which leaves the line count
 * effectively unlimited.
 */
package ui.text;

import ui.modifier.EmptyModifier;
import ui.modifier.LayoutNode;
import ui.modifier.Modifier;

public final class EmittableText implements LayoutNode {
    public Modifier modifier = EmptyModifier.EMPTY;
    public String text = "";
    public TextStyle style;
    public int maxLines;

    @Override
    public final Modifier getModifier() { return modifier; }
    @Override
    public final void setModifier(Modifier modifier) { this.modifier = modifier; }

    @Override
    public final LayoutNode copy() {
        // The copy is shallow: the new node shares the same modifier and style objects.
        EmittableText result = new EmittableText();
        result.modifier = modifier;
        result.text = text;
        result.style = style;
        result.maxLines = maxLines;
        return result;
    }

    public EmittableText() {
        this.maxLines = Integer.MAX_VALUE;
    }

    @Override
    public final String toString() {
        return "EmittableText(" + text + ", style=" + style + ", modifier=" + modifier
                + ", maxLines=" + maxLines + ")";
    }
}
