/*
 * Clock callback that turns its kind into a level code for the owning MirrorView's session. Kind 0
 * gives 4, kind 1 gives 3, and any other kind gives 187, which is passed to applyLevel.
 */
package app.overlay;

public final class ActionCallback implements app.function.Clock {
    public final int kind;
    public final MirrorView owner;

    public ActionCallback(MirrorView mirrorView, int kind) {
        this.kind = kind;
        this.owner = mirrorView;
    }

    @Override
    public final Object c() {
        int code;
        switch (this.kind) {
            case 0:
                code = 4;
                break;
            case 1:
                code = 3;
                break;
            default:
                code = 187;
                break;
        }
        this.owner.session.applyLevel(code);
        return B2.j_2.a;
    }
}
