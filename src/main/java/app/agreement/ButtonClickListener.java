/*
 * Handles clicks on AgreementView's two bottom buttons: mode 0 is agree and any other mode is
 * decline.
 */
package app.agreement;

import android.app.AlertDialog;
import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {
    public final int mode;
    public final AgreementView owner;

    public ButtonClickListener(AgreementView agreementView, int mode) {
        this.mode = mode;
        this.owner = agreementView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                // Agree button
                AgreementView agreementView = this.owner;
                // submitting is set and the buttons refreshed before the store is called, so extra
                // taps before the completion callback runs are ignored.
                if (!agreementView.finished && !agreementView.submitting && agreementView.agreeEnabled) {
                    agreementView.submitting = true;
                    agreementView.updateButtons();
                    agreementView.store.invoke(new ResultCallback(agreementView, 1));
                }
                return;
            }
            default: {
                // Decline button
                AgreementView agreementView = this.owner;
                if (!agreementView.finished && !agreementView.submitting) {
                    // The dialog only informs: its single button has no listener and just
                    // dismisses, leaving the view's state unchanged.
                    new AlertDialog.Builder(agreementView.activity)
                            .setTitle("\u4e0d\u540c\u610f\u534f\u8bae\u5c06\u6682\u65f6\u65e0\u6cd5\u8fdb\u5165\u4e3b\u8981\u529f\u80fd\u3002\u4f60\u4ecd\u53ef\u968f\u65f6\u8fd4\u56de\u5e76\u91cd\u65b0\u540c\u610f")
                            .setPositiveButton("\u786e\u5b9a", null).show();
                }
                return;
            }
        }
    }
}
