/*
 * Click handler for the edit-scope dialog built by ScheduleAction kind 7. Kinds 0 and 1 open the
 * card's knot through openOccurrence with the card and scope THIS or FUTURE. Any other kind passes
 * no card and SERIES, matching the path for non-repeating knots. The clicked button index is
 * ignored.
 */
package app.account2;

import android.content.DialogInterface;
import app.account.OptionListener;
import app.timetable.WeekCard;

public final class ScopeClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final KnotFormController owner;
    public final WeekCard card;

    public ScopeClickListener(KnotFormController knotFormController, WeekCard weekCard, int i) {
        this.kind = i;
        this.owner = knotFormController;
        this.card = weekCard;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                this.owner.openOccurrence(this.card.knot.uuid, this.card, OptionListener.THIS);
                break;
            case 1:
                this.owner.openOccurrence(this.card.knot.uuid, this.card, OptionListener.FUTURE);
                break;
            default:
                this.owner.openOccurrence(this.card.knot.uuid, null, OptionListener.SERIES);
                break;
        }
    }
}
