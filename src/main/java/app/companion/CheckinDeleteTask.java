/*
 * Wraps the steps of deleting a check-in as a Kotlin Function0, with classId picking the step. Id
 * 0 asks the presenter to submit a delete: the work is a copy of this task with id 2, and two
 * CheckinStepHandler follow-ups go with it. Id 2 does the removal under the CheckinManager lock.
 * Id 1, built by the two-argument constructor, reports success.
 */
package app.companion;

import app.account.CheckinManager;
import app.timetable.Knot;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class CheckinDeleteTask implements Function0 {
    public final int classId;
    public final CheckinPresenter presenter;
    public final String uuid;

    public CheckinDeleteTask(CheckinPresenter checkin, String uuid, int i) {
        this.classId = i;
        this.presenter = checkin;
        this.uuid = uuid;
    }

    @Override
    public final Object invoke() {
        int i = this.classId;
        String uuid = this.uuid;
        CheckinPresenter checkinPresenter = this.presenter;
        switch (i) {
            case 0:
                // The string pair is the title and message the presenter is given for a failed
                // delete.
                checkinPresenter.submit("删除失败", "请稍后重试", new CheckinDeleteTask(checkinPresenter, uuid, 2), new CheckinStepHandler(checkinPresenter, 6), new CheckinStepHandler(checkinPresenter, 7));
                return Unit.INSTANCE;
            case 1:
                if (uuid != null) {
                    checkinPresenter.onSuccess.invoke();
                }
                return Unit.INSTANCE;
            default:
                CheckinManager checkinManager = checkinPresenter.partnerBridge;
                // Locking the manager serializes the find-then-delete with other manager work,
                // such as the saves in CheckinSaveTask.
                synchronized (checkinManager) {
                    Intrinsics.checkNotNullParameter(uuid, "uuid");
                    Knot knot = checkinManager.repository.find(uuid);
                    // Only records of kind "checkin" are removed; an unknown uuid or another kind
                    // leaves storage untouched and skips the sync.
                    if (Intrinsics.areEqual(knot != null ? knot.kind : null, "checkin")) {
                        checkinManager.repository.deleteKnot(uuid);
                        checkinManager.syncer.invoke();
                    }
                }
                return Unit.INSTANCE;
        }
    }

    public CheckinDeleteTask(String uuid, CheckinPresenter presenter) {
        // This constructor always builds the classId-1 success step.
        this.classId = 1;
        this.uuid = uuid;
        this.presenter = presenter;
    }
}
