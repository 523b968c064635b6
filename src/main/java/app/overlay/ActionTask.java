/*
 * Runs one overlay or mirror-session action, chosen by the integer kind, each time c is called,
 * then returns the shared constant B2.j_2.a. Kinds 0 and 5 call showOverlay(false), kinds 2 and 3
 * call showOverlay(true), kind 1 toggles phone display power, kind 4 calls applyLevel(187), and
 * any other kind dismisses the overlay.
 */
package app.overlay;

public final class ActionTask implements app.function.Clock {
    public final int kind;
    public final OverlayController owner;

    public ActionTask(OverlayController overlayController, int kind) {
        this.kind = kind;
        this.owner = overlayController;
    }

    @Override
    public final Object c() {
        switch (kind) {
            case 0:
                this.owner.showOverlay(false);
                break;
            case 1:
                MirrorSession mirrorSession = this.owner.session;
                // Asks for display power on, as byte 1 of command 25, when the phone screen is
                // known to be off or the last toggle failed, and for byte 0 otherwise.
                mirrorSession.setDisplayPower(mirrorSession.phoneScreenOff || mirrorSession.failed);
                break;
            case 2:
                this.owner.showOverlay(true);
                break;
            case 3:
                this.owner.showOverlay(true);
                break;
            case 4:
                this.owner.session.applyLevel(187);
                break;
            case 5:
                this.owner.showOverlay(false);
                break;
            default:
                // The order is removeOverlay, then unlock (which cancels the frame timeout and
                // deactivates the renderer), then the dismiss callback.
                OverlayController overlayController = this.owner;
                overlayController.removeOverlay();
                MirrorSession mirrorSession2 = overlayController.session;
                mirrorSession2.setLocked(false);
                overlayController.dismissCallback.c();
                break;
        }
        return B2.j_2.a;
    }
}
