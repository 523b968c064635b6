package app.main;

import app.account.ConsentStore;
import app.agreement.AgreementView;
import app.function.Callback;

import cn.elrotro.tie.MainActivity;
import cn.elrotro.tie.MainApplication;

import kotlin.Unit;
import kotlin.jvm.internal.Ref;

/**
 * The consent gate's accept: saves the consent (and starts analytics, which waits for it) on the
 * data executor, then tells the gate (done gets true or false) and replaces it with home. A
 * failure stays on the gate with its message.
 */
public final class AgreementAcceptAction implements Callback {
    public final MainActivity activity;
    public final ConsentStore consent;
    public final Ref.ObjectRef gate;
    public final int kind;

    public AgreementAcceptAction(MainActivity activity, ConsentStore consent, Ref.ObjectRef gate, int kind) {
        this.activity = activity;
        this.consent = consent;
        this.gate = gate;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object done) {
        MainApplication app = (MainApplication) activity.getApplication();
        app.dataExecutor.execute(() -> {
            Throwable failure = null;
            try {
                consent.save();
                app.getServices().pushRegistry.initialize();
            } catch (Throwable thrown) {
                failure = thrown;
            }
            Throwable error = failure;
            activity.runOnUiThread(() -> {
                ((Callback) done).invoke(error == null);
                if (activity.finished || activity.gate != (AgreementView) gate.element) return;
                if (error == null) activity.showHome(); else MainActivity.showError(activity, error);
            });
        });
        return Unit.INSTANCE;
    }
}
