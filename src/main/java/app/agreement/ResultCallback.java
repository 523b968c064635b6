/*
 * Carries AgreementView's two Boolean callbacks: mode 0 takes a page's load state, and any other
 * mode ends a submission.
 */
package app.agreement;

import app.function.Callback;
import app.base.VoidResult;

public final class ResultCallback implements Callback {
    public final int mode;
    public final AgreementView block;

    public ResultCallback(AgreementView agreementView, int mode) {
        this.mode = mode;
        this.block = agreementView;
    }

    @Override // app.async.Callback
    public final Object invoke(Object p1) {
        // The argument must be a Boolean in either mode; mode 0 also unboxes it, so null there
        // throws.
        Boolean value = (Boolean) p1;
        switch (this.mode) {
            case 0: {
                // Page load state enables or disables the agree button
                boolean loaded = value;
                AgreementView agreementView = this.block;
                // Updates arriving after close are dropped.
                if (!agreementView.finished) {
                    agreementView.agreeEnabled = loaded;
                    agreementView.updateButtons();
                }
                return VoidResult.INSTANCE;
            }
            default: {
                // Submission finished
                AgreementView agreementView = this.block;
                // The argument's value is ignored; only the call itself matters.
                if (!agreementView.finished) {
                    agreementView.submitting = false;
                    agreementView.updateButtons();
                }
                return VoidResult.INSTANCE;
            }
        }
    }
}
