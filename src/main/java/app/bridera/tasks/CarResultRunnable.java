package app.bridera.tasks;

import app.core.Result;
import app.webview.MemoryAtlasView;

import org.json.JSONObject;

/**
 * The memory atlas's catalog load, back on the view: dropped once the view is closed or a newer
 * load has started; a failure is shown as the view's error, the data goes to the page.
 */
public final class CarResultRunnable implements Runnable {
    public final MemoryAtlasView view;
    public final int generation;
    public final Object result;

    public CarResultRunnable(MemoryAtlasView view, int generation, Object result, boolean showLoading) {
        this.view = view;
        this.generation = generation;
        this.result = result;
    }

    @Override
    public void run() {
        if (view.closed || generation != view.requestId) {
            return;
        }
        view.loading = false;
        view.refreshing = false;
        Throwable error = Result.exceptionOrNull(result);
        if (error != null) {
            view.showError(error.getMessage() != null ? error.getMessage() : "记忆星图加载失败");
            return;
        }
        view.atlasData = (JSONObject) result;
        view.updateContent();
        view.sendData();
    }
}
