/*
 * Owns a fixed pool of four worker threads made by WorkerThreadFactory, which DispatchExecutor
 * kind 0 uses. It also offers createHandler for building Handlers whose messages are asynchronous.
 */
package app.exec;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.sysinfo.WorkerThreadFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorHub extends A2.a_2 {

    public final ExecutorService threadPool;

    public volatile Handler plus;

    public final Object lock = new Object();

    {
        this.threadPool = Executors.newFixedThreadPool(4, new WorkerThreadFactory(1));
    }

    // Creates an asynchronous Handler; before API 28 through the hidden constructor,
    // falling back to a plain Handler when that is not available.
    public static Handler createHandler(Looper looper) {
        if (Build.VERSION.SDK_INT >= 28) {
            return androidx.core.os.HandlerCompat.createAsync(looper);
        }
        try {
            Class<?>[] ctorArgs = {Looper.class, Handler.Callback.class, boolean.class};
            Constructor<?> ctor = Handler.class.getDeclaredConstructor(ctorArgs);
            // The third argument true makes the Handler asynchronous, so its messages are not held
            // back by synchronization barriers. Any reflection failure yields an ordinary Handler
            // instead.
            return (Handler) ctor.newInstance(looper, null, true);
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
            return new Handler(looper);
        } catch (InvocationTargetException e) {
            return new Handler(looper);
        }
    }
}
