/*
 * Adapts one of six panel actions to the O2.a_2 interface, chosen by kind. Kinds 0 to 4 run the
 * caption, subtitle, label, hint and button actions, and any other kind runs the result listener.
 */
package app.voice;

public final class PanelAction implements O2.a_2 {
    public final int kind;
    public final VoiceInputPanel panel;

    public PanelAction(VoiceInputPanel panel, int kind) {
        this.kind = kind;
        this.panel = panel;
    }

    @Override
    public final Object c() {
        switch (this.kind) {
            case 0:
                this.panel.captionStyle.c();
                break;
            case 1:
                this.panel.subtitleStyle.c();
                break;
            case 2:
                this.panel.labelStyle.c();
                break;
            case 3:
                this.panel.hintStyle.c();
                break;
            case 4:
                this.panel.buttonStyle.c();
                break;
            default:
                this.panel.resultListener.c();
                break;
        }
        // Each branch returns this same shared value.
        return B2.j_2.a;
    }
}
