/*
 * Clock callback for a HomeThemeEditor whose behaviour is fixed by kind, with every kind returning
 * Done.INSTANCE. Kind 0 closes an editor that is still open and then invokes its fileStore. Kind 1
 * applies the catalog's "reset" values through the host client and passes the singleton set
 * "homeBackgroundImageUri". Kind 2 shows an alert about a badly formatted colour. Any other kind
 * posts DispatchRunnable kind 21 to the UI thread.
 */
package app.account2;

import app.core.Done;
import app.function.Clock;
import app.dispatch.DispatchRunnable;
import app.glance.support.WidgetUtils;
import app.util.Checks;
import app.config.ApiClient;

import org.json.JSONObject;

/** Callbacks used by the home theme editor, selected by kind. */
public final class SettingsAction implements Clock {
    public final int kind;
    public final HomeThemeEditor owner;

    public SettingsAction(HomeThemeEditor owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override public final Object invoke() {
        try {
        switch (kind) {
            case 0: {
        HomeThemeEditor editor = owner;
        // The whole step is skipped when the editor is already closed, so fileStore is not invoked
        // a second time.
        if (!editor.closed) {
            editor.close();
            editor.fileStore.invoke();
        }
        return Done.INSTANCE;
    }
            case 1: {
        HomeThemeEditor editor = owner;
        ApiClient client = editor.host;
        // getJSONObject throws JSONException when "reset" is absent; the catch below rethrows it
        // unchecked.
        JSONObject resetValues = editor.pageView.getCatalog().getJSONObject("reset");
        Checks.checkExpression("getJSONObject(...)", resetValues);
        client.applyValues(resetValues, WidgetUtils.singletonSet("homeBackgroundImageUri"));
        return Done.INSTANCE;
    }
            case 2: {
        owner.showAlert("颜色格式不正确", "请输入六位十六进制颜色，例如 #243236。");
        return Done.INSTANCE;
    }
            default: {
        HomeThemeEditor editor = owner;
        editor.activity.runOnUiThread(new DispatchRunnable(21, editor));
        return Done.INSTANCE;
    }
        }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /** Rethrows checked exceptions (such as JSONException) without declaring them. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
