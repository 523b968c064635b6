/*
 * Stateless singleton callback over a composer and int flags. The Object overload unboxes the
 * flags, runs the typed invoke and returns j_2.a.
 */
package cn.elrotro.tie.widget;

import B2.j_2;

import O2.e_2;

import app.compose.N;
import app.compose.h_2;
import app.compose.v_2;
import app.compose.w_2;

final class ComposableSingletons$TieWidgetKt$5 implements e_2 {
    public static final ComposableSingletons$TieWidgetKt$5 INSTANCE;

    static {
        INSTANCE = new ComposableSingletons$TieWidgetKt$5();
    }

    public ComposableSingletons$TieWidgetKt$5() {
    }

    public final void invoke(final h_2 $composer, final int $changed) {
        // The early return needs both conditions: the low two bits must equal 2 (for example, 6 &
        // 3 = 2) and t() must be true.
        if (($changed & 0x3) == 2) {
            final v_2 composerImpl = (v_2) $composer;
            if (composerImpl.t()) {
                composerImpl.I();
                return;
            }
        }
        final N state = w_2.a;
    }

    @Override
    public Object invoke(final Object composer, final Object changed) {
        this.invoke((h_2) composer, ((Number) changed).intValue());
        return j_2.a;
    }
}
