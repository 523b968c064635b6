/*
 * Two-stage task that looks up an app's bounds on a device. A mode-0 task, built by the second
 * constructor, confirms through CarVideoManager.isSameRequest that its request is still current
 * and then queues a mode-1 task on the manager's executor. The mode-1 task asks the device shell
 * for the package bounds and posts a MapScaleRunnable carrying the result to the manager's main
 * handler.
 */
package app.bridera.tasks;

import adb.DeviceShell;
import kotlin.Result.Failure;
import app.core.Pair2;
import app.layout.AppViewport;
import app.picker.PickerUtils;

import java.util.concurrent.ExecutorService;

public final class ConnectTask implements Runnable {
    public final int mode;
    public final CarVideoManager owner;
    public final DeviceShell decoder;
    public final String cacheKey;
    public final int attempt;
    public final int timeout;
    public final int width;
    public final int height;
    public final Long deadline;
    public final long delay;
    public final Pair2 range;
    public final Integer sessionId;

    public ConnectTask(CarVideoManager owner, DeviceShell decoder, String cacheKey, int attempt, int timeout, int width, int height, Long deadline, long delay, Pair2 range, Integer sessionId) {
        mode = 1;
        this.owner = owner;
        this.decoder = decoder;
        this.cacheKey = cacheKey;
        this.attempt = attempt;
        this.timeout = timeout;
        this.width = width;
        this.height = height;
        this.deadline = deadline;
        this.delay = delay;
        this.range = range;
        this.sessionId = sessionId;
    }

    public ConnectTask(CarVideoManager owner, int attempt, int timeout, Long deadline, long delay, Pair2 range, DeviceShell decoder, String cacheKey, int width, int height, Integer sessionId) {
        mode = 0;
        this.owner = owner;
        this.attempt = attempt;
        this.timeout = timeout;
        this.deadline = deadline;
        this.delay = delay;
        this.range = range;
        this.decoder = decoder;
        this.cacheKey = cacheKey;
        this.width = width;
        this.height = height;
        this.sessionId = sessionId;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                CarVideoManager manager = owner;
                int generation = attempt;
                int dpi = timeout;
                Long screenHash = deadline;
                long budgetMs = delay;
                Pair2 range = this.range;
                boolean sameRequest = CarVideoManager.isSameRequest(manager, generation, dpi, screenHash, budgetMs, range);
                ExecutorService executor = manager.executor;
                if (sameRequest && !executor.isShutdown()) {
                    // The first constructor takes its parameters in another order, so fields shift
                    // between stages: the new task's attempt is this width, its timeout is this
                    // timeout, its width is this height and its height is this attempt. Nothing is
                    // queued when the request is stale or the executor is shut down.
                    executor.execute(new ConnectTask(manager, decoder, cacheKey, width, dpi, height, generation, screenHash, budgetMs, range, sessionId));
                }
                return;
            }

            default: {
                DeviceShell device = decoder;
                String pkg = cacheKey;
                int gen = attempt;
                Object boundsResult;
                try {
                    // The same attempt value goes both to the lookup and, as gen, to the posted
                    // runnable.
                    boundsResult = device.findPackageBounds(gen, pkg);
                } catch (Throwable error) {
                    boundsResult = PickerUtils.createFailure(error);
                }
                // A failed lookup turns into null bounds, so MapScaleRunnable is still posted,
                // with null.
                AppViewport bounds = (AppViewport) (boundsResult instanceof Failure ? null : boundsResult);
                CarVideoManager manager = owner;
                manager.mainHandler.post(new MapScaleRunnable(bounds, manager, timeout, width, height, deadline, delay, range, sessionId, device, pkg, gen));
                return;
            }
        }
    }
}
