package app.companion;

import app.function.Callback;
import app.outcome.Done;
import app.util.Checks;

/**
 * Writes one edited value into the CheckInView draft. Kinds 0 to 6 set title, start date, start
 * time, end date, end time, location and note. Kind 8 is the card's place and note buttons (true for
 * the place): they open the details panel under the card at the city picker or the note, except while
 * a check-in runs, whose place and note are those it started with. Any other kind forwards a Boolean
 * to onDraftSaved.
 * Every kind returns Done.
 */
public final class ValueConsumer implements Callback {

    public final int kind;

    public final CheckInView view;

    public ValueConsumer(CheckInView checkInView, int i) {
        this.kind = i;
        this.view = checkInView;
    }

    @Override
    public Object invoke(Object value) {
        try {
            CheckInView checkInView = this.view;
            switch (this.kind) {
                case 0:
                    // The cast fails unless the value is a String, and the same holds for the
                    // other text kinds.
                    String it = (String) value;
                    Checks.checkParameter("it", it);
                    checkInView.draft.title = it;
                    return Done.INSTANCE;
                case 1:
                    String it2 = (String) value;
                    Checks.checkParameter("it", it2);
                    checkInView.draft.startDate = it2;
                    return Done.INSTANCE;
                case 2:
                    String it3 = (String) value;
                    Checks.checkParameter("it", it3);
                    checkInView.draft.startTime = it3;
                    return Done.INSTANCE;
                case 3:
                    String it4 = (String) value;
                    Checks.checkParameter("it", it4);
                    checkInView.draft.endDate = it4;
                    return Done.INSTANCE;
                case 4:
                    String it5 = (String) value;
                    Checks.checkParameter("it", it5);
                    checkInView.draft.endTime = it5;
                    return Done.INSTANCE;
                case 5:
                    String it6 = (String) value;
                    Checks.checkParameter("it", it6);
                    // Only the location key of the draft's location object is written.
                    checkInView.draft.location.put("location", it6);
                    return Done.INSTANCE;
                case 6:
                    String it7 = (String) value;
                    Checks.checkParameter("it", it7);
                    checkInView.draft.note = it7;
                    return Done.INSTANCE;
                case 8:
                    if (checkInView.draft.source == null && checkInView.activeRecord == null) {
                        checkInView.draft.saved = true;
                        checkInView.rebuild();
                        if ((Boolean) value) checkInView.onLocationChanged.get();
                        else if (checkInView.noteInput != null) checkInView.noteInput.requestFocus();
                    }
                    return Done.INSTANCE;
                default:
                    // getClass throws NullPointerException for a null value before the callback is
                    // reached. The cast then requires a Boolean.
                    value.getClass();
                    checkInView.onDraftSaved.invoke((Boolean) value);
                    return Done.INSTANCE;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
