/*
 * Function object that rebinds one countdown card to a new CountdownValue. e casts its argument
 * and passes it to TaskCardBuilder.bindCountdown, together with the views, the card list, the
 * reference holder and the builder captured at construction. The adapter reaches it through a
 * CountdownBinding tag when handling the "timer" payload. Only the card's numbers are refreshed,
 * and the card is not rebuilt.
 */
package app.knots;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.timetable.CountdownValue;

import java.util.ArrayList;

public final class CountdownUpdater extends P2.g_2 implements O2.c_2 {
    public final LinearLayout container;
    public final ArrayList cards;
    public final P2.r_2 countdownRef;
    public final FrameLayout frame;
    public final LinearLayout footer;
    public final TaskCardBuilder presenter;

    public CountdownUpdater(LinearLayout linearLayout, P2.r_2 countdownRef, FrameLayout frameLayout, LinearLayout linearLayout2, ArrayList arrayList, TaskCardBuilder taskCardBuilder) {
        super(1, P2.h_2.class, "update", "countdown$update(Landroid/widget/LinearLayout;Lkotlin/jvm/internal/Ref$ObjectRef;Landroid/widget/FrameLayout;Landroid/widget/LinearLayout;Ljava/util/List;Lcn/elrotro/tie/presentation/lists/KnotListCards;Lcn/elrotro/tie/core/domain/CountdownValue;)V", 0);
        this.container = linearLayout;
        this.countdownRef = countdownRef;
        this.frame = frameLayout;
        this.footer = linearLayout2;
        this.cards = arrayList;
        this.presenter = taskCardBuilder;
    }

    @Override
    public final Object e(Object obj) {
        CountdownValue p0 = (CountdownValue) obj;
        P2.i_2.f("p0", p0);
        TaskCardBuilder.bindCountdown(this.container, this.countdownRef, this.frame, this.footer, this.cards, this.presenter, p0);
        // Returns the shared B2.j_2.a value; the adapter ignores the return value.
        return B2.j_2.a;
    }
}
