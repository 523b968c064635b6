/*
 * Click listener whose behaviour is chosen by the constructor that built it. Mode 0 runs a stored
 * action unless the panel is destroyed. Mode 1 acts only when a shared press flag is false, and
 * then runs the panel's body or title action depending on the session phase.
 */
package app.voice;

import android.view.View;

public final class ClickHandler implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final VoiceInputPanel panel;

    public ClickHandler(P2.n_2 target, VoiceInputPanel panel) {
        this.mode = 1;
        this.target = target;
        this.panel = panel;
    }

    public ClickHandler(VoiceInputPanel panel, O2.a_2 target) {
        this.mode = 0;
        this.panel = panel;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                O2.a_2 target = (O2.a_2) this.target;
                if (!this.panel.destroyed) {
                    target.c();
                }
                return;
            default:
                // While the flag is true the click is ignored. Otherwise the RECORDING phase picks
                // bodyStyle, and any other phase picks titleStyle.
                if (!((P2.n_2) this.target).a) {
                    VoiceInputPanel panel = this.panel;
                    (panel.state.status == RecordPhase.RECORDING ? panel.bodyStyle : panel.titleStyle).c();
                    return;
                }
                return;
        }
    }
}
