/*
 * Four shared two-argument functions, each writing one EmittableText property from a (node, value)
 * pair and returning Unit.INSTANCE, so callers can set properties through a common function type.
 */
package ui.text;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import ui.modifier.Modifier;

import kotlin.jvm.internal.Lambda;

public final class EmittableTextSetter extends Lambda implements Function2 {
    public static final EmittableTextSetter TEXT = new EmittableTextSetter(2, 0);
    public static final EmittableTextSetter MODIFIER = new EmittableTextSetter(2, 1);
    public static final EmittableTextSetter STYLE = new EmittableTextSetter(2, 2);
    public static final EmittableTextSetter MAX_LINES = new EmittableTextSetter(2, 3);
    // Selects which EmittableText property this setter writes
    public final int kind;
    public EmittableTextSetter(int arity, int id) { super(arity); this.kind = id; }

    @Override
    public final Object invoke(Object obj, Object newValue) {
        switch (kind) {
            case 0:
                ((EmittableText) obj).text = (String) newValue;
                break;
            case 1:
                ((EmittableText) obj).modifier = (Modifier) newValue;
                break;
            case 2:
                ((EmittableText) obj).style = (TextStyle) newValue;
                break;
            default:
                ((EmittableText) obj).maxLines = ((Number) newValue).intValue();
                break;
        }
        return Unit.INSTANCE;
    }
}
