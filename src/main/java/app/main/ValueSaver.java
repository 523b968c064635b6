/*
 * Adapts a two-argument callback to a registry update: each call forwards the name and its values
 * to the owner's pushRegistry.updateIfToken and returns Unit. Kinds 0, 1 and 2 take the values as
 * a JSONObject and pass it straight through; any other kind takes a Map and wraps it in a new
 * JSONObject first. Both arguments are checked for null before use.
 */
package app.main;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import app.picker2.ActionInboxSync;
import app.util.Intrinsics;

import cn.elrotro.tie.MainActivity;

import java.util.Map;

import org.json.JSONObject;

public final class ValueSaver implements Function2 {
    public final int kind;
    public final ActionInboxSync owner;

    public ValueSaver(ActionInboxSync actionInboxSync, int i) {
        this.kind = i;
        this.owner = actionInboxSync;
    }

    @Override // app.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                String key = (String) obj;
                JSONObject value = (JSONObject) obj2;
                int i = MainActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter("name", key);
                Intrinsics.checkNotNullParameter("values", value);
                ActionInboxSync actionInboxSync = this.owner;
                // updateIfToken takes the values first and the name second, the reverse of the
                // invoke order.
                actionInboxSync.pushRegistry.updateIfToken(value, key);
                return Unit.INSTANCE;
            case 1:
                String key2 = (String) obj;
                JSONObject value2 = (JSONObject) obj2;
                int i2 = MainActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter("name", key2);
                Intrinsics.checkNotNullParameter("values", value2);
                ActionInboxSync actionInboxSync2 = this.owner;
                actionInboxSync2.pushRegistry.updateIfToken(value2, key2);
                return Unit.INSTANCE;
            case 2:
                String key3 = (String) obj;
                JSONObject value3 = (JSONObject) obj2;
                int i3 = MainActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter("name", key3);
                Intrinsics.checkNotNullParameter("values", value3);
                ActionInboxSync actionInboxSync3 = this.owner;
                actionInboxSync3.pushRegistry.updateIfToken(value3, key3);
                return Unit.INSTANCE;
            default:
                String key4 = (String) obj;
                Map value4 = (Map) obj2;
                int i4 = MainActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter("name", key4);
                Intrinsics.checkNotNullParameter("values", value4);
                ActionInboxSync actionInboxSync4 = this.owner;
                // The Map is converted to a JSONObject so this kind can use the same update call
                // as the others.
                actionInboxSync4.pushRegistry.updateIfToken(new JSONObject(value4), key4);
                return Unit.INSTANCE;
        }
    }
}
