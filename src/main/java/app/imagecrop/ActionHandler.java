package app.imagecrop;

import app.core.Result;
import app.function.Callback;
import app.picker2.TempFileSet;

import kotlin.Unit;

/**
 * The media picker's answer to the attachment panel: picked or captured files are added to the
 * draft off the main thread (BackgroundTask 17, then ResultHandler 3); a cancelled pick only ends
 * the wait, and a failure is shown. record tells a camera capture from a pick in the library.
 */
public final class ActionHandler implements Callback {
    public final MediaPickerView view;
    public final boolean record;

    public ActionHandler(MediaPickerView view, boolean record) {
        this.view = view;
        this.record = record;
    }

    @Override
    public Object invoke(Object value) {
        Object result = ((Result) value).value;
        Throwable error = Result.exceptionOrNull(result);
        TempFileSet files = error == null ? (TempFileSet) result : null;
        if (view.closed) {
            if (files != null) files.close();
            return Unit.INSTANCE;
        }
        if (files != null) {
            view.executor.execute(new adb.BackgroundTask(view, 17, files));
            return Unit.INSTANCE;
        }
        view.loading = false;
        view.publishBusyState();
        view.refreshItems();
        if (error != null) view.showPickerError(error, record ? "无法使用相机" : "无法选择照片或视频");
        return Unit.INSTANCE;
    }
}
