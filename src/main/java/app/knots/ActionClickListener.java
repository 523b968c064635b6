/*
 * Forwards a click on a knot card to one of the card builder's callbacks, passing the knot. kind 1
 * goes to secondaryAction. kind 0, and any other value, goes to primaryAction. One class serves
 * several buttons, told apart by the kind given at construction.
 */
package app.knots;

import android.view.View;

import app.timetable.Knot;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Knot knot;
    public final TaskCardBuilder builder;

    public ActionClickListener(TaskCardBuilder taskCardBuilder, Knot knot, int i) {
        this.kind = i;
        this.builder = taskCardBuilder;
        this.knot = knot;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                Knot knot = this.knot;
                this.builder.primaryAction.e(knot);
                return;
            }
            case 1: {
                Knot knot = this.knot;
                this.builder.secondaryAction.e(knot);
                return;
            }
            default: {
                Knot knot = this.knot;
                this.builder.primaryAction.e(knot);
                return;
            }
        }
    }
}
