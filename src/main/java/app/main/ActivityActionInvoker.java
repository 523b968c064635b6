/*
 * Adapts three-argument callbacks onto two activities: the which code chosen at construction
 * selects the action, and invoke casts target and the untyped arguments to match it. Code 0
 * prefills the knot form on a MainActivity with a to-do date and start and end time. Code 1 opens
 * the system share chooser from a MainActivity. Any other code forwards three integers to a
 * RemoteDesktopActivity as a SessionAction. A target of the wrong activity type for its code fails
 * with ClassCastException on the first call.
 */
package app.main;

import android.content.Intent;

import app.account2.KnotFormController;
import app.belverix.FragmentManagerImpl;
import app.discovery.SessionAction;
import app.input.PointerCallback;
import functions.ComposableFunction3;
import app.util.Intrinsics;
import cn.elrotro.tie.MainActivity;
import cn.elrotro.tie.presentation.remote.RemoteDesktopActivity;
import kotlin.Unit;
import org.json.JSONObject;

public final class ActivityActionInvoker implements ComposableFunction3, PointerCallback {
    /**
     * Cast to MainActivity for codes 0 and 1 and to RemoteDesktopActivity for every other code.
     */
    public final FragmentManagerImpl target;
    public final int which;

    public ActivityActionInvoker(FragmentManagerImpl fragmentManagerImpl, int which) {
        this.which = which;
        this.target = fragmentManagerImpl;
    }

    @Override // app.function.ComposableFunction3
    public final Object invoke(Object first, Object second, Object third) {
        try {
            Unit unit = Unit.INSTANCE;
            switch (this.which) {
                case 0:
                    MainActivity mainActivity = (MainActivity) this.target;
                    String date = (String) first;
                    String start = (String) second;
                    String end = (String) third;
                    int flag = MainActivity.DEFAULT_FLAG;
                    Intrinsics.checkNotNullParameter("date", date);
                    Intrinsics.checkNotNullParameter("start", start);
                    Intrinsics.checkNotNullParameter("end", end);
                    // When no knot form exists, the parameters are dropped without notice and the
                    // call still returns Unit.
                    KnotFormController knotFormController = mainActivity.knotForm;
                    if (knotFormController != null) {
                        // JSONObject.put declares the checked JSONException, which is why the
                        // whole switch sits inside the catch that feeds sneakyThrow.
                        JSONObject put = new JSONObject().put("type", "todo").put("initialDate", date).put("initialStartTime", start).put("initialEndTime", end);
                        Intrinsics.checkNotNullExpressionValue("put(...)", put);
                        knotFormController.applyParams(put);
                    }
                    return unit;
                case 1:
                    MainActivity mainActivity2 = (MainActivity) this.target;
                    String title = (String) first;
                    String message = (String) second;
                    Intrinsics.checkNotNullParameter("title", title);
                    Intrinsics.checkNotNullParameter("message", message);
                    Intrinsics.checkNotNullParameter("<unused var>", (String) third);
                    // A plain-text ACTION_SEND carries title as the subject and message as the
                    // body, and the chooser reuses title as its heading.
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    intent.putExtra("android.intent.extra.SUBJECT", title);
                    intent.putExtra("android.intent.extra.TEXT", message);
                    mainActivity2.startActivity(Intent.createChooser(intent, title));
                    return unit;
                default:
                    RemoteDesktopActivity remoteDesktopActivity = (RemoteDesktopActivity) this.target;
                    // Each unboxing throws NullPointerException if its argument is null, before
                    // any event is sent.
                    int intValue = ((Integer) first).intValue();
                    int intValue2 = ((Integer) second).intValue();
                    int intValue3 = ((Integer) third).intValue();
                    int remoteFlag = RemoteDesktopActivity.DEFAULT_FLAG;
                    remoteDesktopActivity.sendEvent(new SessionAction(intValue, intValue2, intValue3));
                    return unit;
            }
        } catch (Throwable throwable) {
            // Any throwable, checked or not, leaves invoke with its original type.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
