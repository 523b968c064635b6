/*
 * Runs one CheckInView action, chosen by kind, each time get() is called, and always returns
 * Done.INSTANCE. Kinds 0, 1, 2 and any kind above 5 call a callback held by the view. Kinds 3 to 5
 * change the view's draft state directly and then rebuild the view.
 */
package app.companion;

import app.function.Clock;
import app.outcome.Done;
import app.timetable.ActivityDraft;

public final class ActionSupplier implements Clock {

    public final int kind;

    public final CheckInView view;

    public ActionSupplier(CheckInView checkInView, int i) {
        this.kind = i;
        this.view = checkInView;
    }

    @Override
    public Object get() {
        CheckInView checkInView = this.view;
        switch (this.kind) {
            case 0:
                checkInView.onStartChanged.get();
                break;
            case 1:
                checkInView.onEndChanged.get();
                break;
            case 2:
                checkInView.onCategoryChanged.get();
                break;
            case 3:
                // Kinds 3 and 5 do the same thing: clear the last duration, mark the draft unsaved and
                // rebuild.
                checkInView.lastDuration = null;
                checkInView.draft.saved = false;
                checkInView.rebuild();
                break;
            case 4:
                ActivityDraft activityDraft = checkInView.draft;
                // getClass() here only throws on a null draft, so a missing draft fails before
                // mode is written.
                activityDraft.getClass();
                activityDraft.mode = "manual";
                checkInView.lastDuration = null;
                checkInView.rebuild();
                break;
            case 5:
                checkInView.lastDuration = null;
                checkInView.draft.saved = false;
                checkInView.rebuild();
                break;
            default:
                // Any kind outside 0 to 5 lands here, so an unexpected kind calls onPartnerChanged
                // instead of failing.
                checkInView.onPartnerChanged.get();
                break;
        }
        return Done.INSTANCE;
    }
}
