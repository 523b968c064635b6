/*
 * A deferred call that starts the companion's playback with the stored animate flag; both kinds do
 * the same thing.
 */
package app.companion;

public final class VisibilityTask implements Runnable {

    public final int kind;

    public final boolean animate;

    public final CompanionView companionView;

    /**
     * The constructor takes its arguments in a different order from the fields: the view, the
     * animate flag, then the kind.
     */
    public VisibilityTask(CompanionView companionView, boolean animate, int i) {
        this.kind = i;
        this.companionView = companionView;
        this.animate = animate;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.companionView.startPlayback(this.animate);
                break;
            default:
                this.companionView.startPlayback(this.animate);
                break;
        }
    }
}
