/*
 * Bundles the main activity with its shared inbox-sync state so both travel as one value; the
 * dialog navigator's holder field is one such value.
 */
package app.main;

import app.picker2.ActionInboxSync;

import cn.elrotro.tie.MainActivity;

public final class ActivityContext {
    public final MainActivity activity;
    public final ActionInboxSync state;

    public ActivityContext(MainActivity mainActivity, ActionInboxSync actionInboxSync) {
        this.activity = mainActivity;
        this.state = actionInboxSync;
    }
}
