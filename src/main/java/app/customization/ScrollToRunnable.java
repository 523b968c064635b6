/*
 * Deferred task that restores a vertical scroll offset on one of three panels, but only if that
 * panel's generation counter still equals the value captured when the task was created.
 */
package app.customization;

import android.widget.LinearLayout;

import app.widget.WidgetSettingsView;

public final class ScrollToRunnable implements Runnable {
    public final int kind;
    public final LinearLayout target;
    public final int position;
    public final int scrollY;

    public ScrollToRunnable(int i, LinearLayout linearLayout, int i2, int i3) {
        this.kind = i3;
        // position holds the captured generation snapshot, while the constructor's last argument
        // is the kind.
        this.position = i;
        this.target = linearLayout;
        this.scrollY = i2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                CustomizationView widget = (CustomizationView) this.target;
                // CustomizationView.close increments generation, so a task queued before closing
                // or rebuilding finds a mismatch and leaves the scroll alone.
                if (this.position == widget.generation) {
                    widget.scroll.scrollTo(0, this.scrollY);
                    break;
                } else {
                    break;
                }
            case 1:
                SettingsPanel widget2 = (SettingsPanel) this.target;
                if (this.position == widget2.buildGeneration) {
                    widget2.scrollView.scrollTo(0, this.scrollY);
                    break;
                } else {
                    break;
                }
            default:
                // Any other kind casts to WidgetSettingsView and compares against its closeCount
                // instead.
                WidgetSettingsView widget3 = (WidgetSettingsView) this.target;
                if (this.position == widget3.closeCount) {
                    widget3.scroll.scrollTo(0, this.scrollY);
                    break;
                } else {
                    break;
                }
        }
    }
}
