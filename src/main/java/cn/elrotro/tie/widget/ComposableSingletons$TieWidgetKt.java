/*
 * Holds five shared e_2 values, one for each numbered singleton callback class. Each value is
 * built once when this class initializes, by passing a fixed int key, false and that singleton to
 * a_2.j. The getters on INSTANCE return those same objects on every call, so callers share them
 * instead of building new ones.
 */
package cn.elrotro.tie.widget;

import A2.a_2;

import O2.e_2;

public final class ComposableSingletons$TieWidgetKt {
    public static final ComposableSingletons$TieWidgetKt INSTANCE;
    private static e_2 lambda_1;
    private static e_2 lambda_2;
    private static e_2 lambda_3;
    private static e_2 lambda_4;
    private static e_2 lambda_5;

    static {
        INSTANCE = new ComposableSingletons$TieWidgetKt();
        // The fields are written only in this block, so every later read sees these values.
        ComposableSingletons$TieWidgetKt.lambda_1 = a_2.j(-1128850321, false, ComposableSingletons$TieWidgetKt$1.INSTANCE);
        ComposableSingletons$TieWidgetKt.lambda_2 = a_2.j(-495901446, false, ComposableSingletons$TieWidgetKt$2.INSTANCE);
        ComposableSingletons$TieWidgetKt.lambda_3 = a_2.j(-1278674485, false, ComposableSingletons$TieWidgetKt$3.INSTANCE);
        ComposableSingletons$TieWidgetKt.lambda_4 = a_2.j(-944220111, false, ComposableSingletons$TieWidgetKt$4.INSTANCE);
        ComposableSingletons$TieWidgetKt.lambda_5 = a_2.j(-874240851, false, ComposableSingletons$TieWidgetKt$5.INSTANCE);
    }

    /**
     * Returns the value that wraps ComposableSingletons$TieWidgetKt$1; the getters for 2 to 5
     * follow the same pattern.
     */
    public final e_2 getLambda_1$tiewidget_release() {
        return ComposableSingletons$TieWidgetKt.lambda_1;
    }

    public final e_2 getLambda_2$tiewidget_release() {
        return ComposableSingletons$TieWidgetKt.lambda_2;
    }

    public final e_2 getLambda_3$tiewidget_release() {
        return ComposableSingletons$TieWidgetKt.lambda_3;
    }

    public final e_2 getLambda_4$tiewidget_release() {
        return ComposableSingletons$TieWidgetKt.lambda_4;
    }

    public final e_2 getLambda_5$tiewidget_release() {
        return ComposableSingletons$TieWidgetKt.lambda_5;
    }
}
