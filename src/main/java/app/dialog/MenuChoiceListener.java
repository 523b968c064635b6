package app.dialog;

import android.content.DialogInterface;

import app.companion.CompanionCheckInView;

/** A menu choice by kind. Kind 3 is the running check-in's "more" menu: 0 ends and saves it early, 1 abandons it. */
public final class MenuChoiceListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public MenuChoiceListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CompanionCheckInView view = (CompanionCheckInView) target;
        if (which == 0) view.finishAction.accept(Boolean.TRUE);
        else view.pauseAction.get();
    }
}
