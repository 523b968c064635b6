package app.main;

import app.function.Function1;
import kotlin.Unit;
import app.picker2.ActionInboxSync;
import app.util.NullChecks;

import cn.elrotro.tie.MainActivity;

import org.json.JSONObject;

public final class StateConsumer implements Function1 {
    /**
     * Only 0 and 1 have their own branch; every other value refreshes a scope.
     */
    public final int kind;
    public final ActionInboxSync model;

    public StateConsumer(ActionInboxSync model, int kind) {
        this.kind = kind;
        this.model = model;
    }

    @Override
    public final Object invoke(Object argument) {
        Unit unit = Unit.INSTANCE;
        ActionInboxSync model = this.model;
        switch (kind) {
            case 0:
                String state = (String) argument;
                int kt0 = MainActivity.DEFAULT_VALUE;
                if (!model.appSettings.isCurrent((String) state)) {
                    // A throw rather than a false return, so the caller's failure path receives
                    // the message.
                    throw new IllegalStateException("登录状态已变化，请重新打开会员页");
                }
                return unit;

            case 1:
                JSONObject draft1 = (JSONObject) argument;
                int kt1 = MainActivity.DEFAULT_VALUE;
                NullChecks.checkParameter("draft", draft1);
                model.todoStore.save(draft1);
                model.inboxStore.update(null);
                return unit;

            default:
                String scope2 = (String) argument;
                int kt2 = MainActivity.DEFAULT_VALUE;
                NullChecks.checkParameter("", (String) scope2);
                model.pushRegistry.refresh((String) scope2);
                return unit;
        }
    }
}
