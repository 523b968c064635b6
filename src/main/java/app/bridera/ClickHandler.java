/*
 * Handles a click by moving the CarVideoManager's focus to whatever focusTracker.next() returns,
 * passing true as setFocus's second argument.
 */
package app.bridera;

import android.view.View;

import cn.elrotro.tie.bridera.ui.BrideRaActivity;

import app.bridera.tasks.CarVideoManager;

import java.util.List;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final CarVideoManager manager;

    public ClickHandler(int kind, CarVideoManager manager) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void onClick(View view) {
        CarVideoManager manager = this.manager;
        // Both branches run identical code, so the kind value does not change the behavior.
        switch (this.kind) {
            case 0: {
                List list = BrideRaActivity.pinnedPackages;
                manager.setFocus(manager.focusTracker.next(), true);
                break;
            }
            default: {
                List list = BrideRaActivity.pinnedPackages;
                manager.setFocus(manager.focusTracker.next(), true);
                break;
            }
        }
    }
}
