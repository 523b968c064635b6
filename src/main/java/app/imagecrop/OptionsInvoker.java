/*
 * Two-argument function that starts processing image edit options for the picker controller. It
 * marks the controller as playing and refreshes its busy state and item list. It then hands the
 * options, the request params and the finish callback to a DispatchTask in mode 7 on the executor.
 */
package app.imagecrop;

import app.account.ImageEditOptions;
import app.function.Callback;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import app.main.DispatchTask;
import app.util.Intrinsics;
import org.json.JSONObject;

public final class OptionsInvoker implements Function2 {
    public final MediaPickerView controller;
    public final JSONObject params;

    public OptionsInvoker(MediaPickerView controller, JSONObject params) {
        this.controller = controller;
        this.params = params;
    }

    @Override
    public final Object invoke(Object input, Object callback) {
        ImageEditOptions options = (ImageEditOptions) input;
        Callback finish = (Callback) callback;
        Intrinsics.checkNotNullParameter("options", options);
        Intrinsics.checkNotNullParameter("finish", finish);
        MediaPickerView controller = this.controller;
        // The state is updated before the background task is queued, so the UI shows as busy
        // before any work begins.
        controller.playing = true;
        controller.updateBusyState();
        controller.refreshItems();
        controller.executor.execute(new DispatchTask(controller, params, options, finish, 7));
        return Unit.INSTANCE;
    }
}
