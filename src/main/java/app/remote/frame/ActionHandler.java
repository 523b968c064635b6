package app.remote.frame;

import api.ApiClient;
import app.function.Callback;
import app.ledger.task.InviteFormBuilder;
import app.ledger.task.LedgerActionHandler;
import app.ledger.task.LedgerBookTask;
import app.login.AuthView;
import cn.elrotro.tie.presentation.ledger.LedgerActivity;
import kotlin.Unit;
import org.json.JSONObject;

/**
 * A one-argument callback chosen by kind. Kind 1 is a sign-in form's password field: it stores the
 * typed text as the password, or with flag set as its confirmation, and while registering shows
 * the new password's strength. Kind 4 is a row of the ledger's members dialog (flag: the user owns
 * the book): the owner's extra last row adds a person, and a person who has not joined yet gets an
 * invite to share.
 */
public final class ActionHandler implements Callback {
    public final int kind;
    public final Object target;
    public final boolean flag;

    public ActionHandler(int kind, Object target, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public Object invoke(Object value) {
        if (kind == 4) {
            LedgerActivity ledger = (LedgerActivity) target;
            int index = (Integer) value;
            if (flag && index == ledger.recurringRules.size()) {
                ledger.showEditorDialog("添加成员", "添加", new InviteFormBuilder(ledger, new ApiClient(ledger), 1));
            } else {
                JSONObject person = ledger.recurringRules.get(index);
                if (!person.optBoolean("joined")) LedgerActivity.fetchThenRun(ledger,
                        new LedgerBookTask(ledger, ledger.booksPath() + "/people/" + person.optString("id"), 5), new LedgerActionHandler(ledger, 5));
            }
            return Unit.INSTANCE;
        }
        AuthView view = (AuthView) target;
        if (flag) {
            view.draft.confirmPassword = (String) value;
        } else {
            view.draft.password = (String) value;
            if (view.draft.registering) view.updatePasswordStrength();
        }
        return Unit.INSTANCE;
    }
}
