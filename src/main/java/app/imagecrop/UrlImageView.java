/*
 * ImageView that loads its image from a url by running a TaskRunnable on the given executor,
 * passing the url and a token. Each new request and each close raises loadToken, so every task
 * carries its own number. The loading flag and bitmap decide whether loadUrl or a reattach starts
 * a new task. close is final: it clears the url, stops further loads and recycles the current
 * bitmap.
 */
package app.imagecrop;

import app.dispatch.DispatchRunnable;
import app.function.Clock;
import app.main.TaskRunnable;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.Closeable;
import java.util.concurrent.Executor;

public final class UrlImageView extends ImageView implements Closeable {
    public final Executor executor;
    public final int maxSize;
    public final Handler mainHandler;
    public Clock imageChangedListener;
    public String url;
    public Bitmap bitmap;
    /**
     * For example, two loads followed by close leave this at 3, so each of the two tasks holds a
     * number that no longer matches.
     */
    public int loadToken;
    public boolean loading;
    public boolean closed;
    public static final int STATE_IDLE = 0;

    public UrlImageView(Context context, Executor executor, int maxSize) {
        super(context);
        P2.i_2.f("context", context);
        P2.i_2.f("worker", executor);
        this.executor = executor;
        this.maxSize = maxSize;
        this.mainHandler = new Handler(Looper.getMainLooper());
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public final void loadUrl(String targetUrl) {
        // Returns early when closed, or when the same url is already shown or still loading, so
        // repeated calls start only one task; a different url starts a new task even mid-load.
        if (this.closed || (P2.i_2.b(this.url, targetUrl) && (this.bitmap != null || this.loading))) {
            return;
        }
        this.url = targetUrl;
        int currentToken = ++this.loadToken;
        this.loading = true;
        TaskRunnable loadTask = new TaskRunnable(this, targetUrl, currentToken, 13);
        this.executor.execute(loadTask);
    }

    @Override
    public final void close() {
        this.closed = true;
        this.url = null;
        this.loadToken++;
        this.loading = false;
        // The view lets go of the bitmap before it is recycled, because drawing a recycled bitmap
        // throws.
        setImageBitmap(null);
        Bitmap oldBitmap = this.bitmap;
        if (oldBitmap != null) {
            oldBitmap.recycle();
        }
        this.bitmap = null;
    }

    public final Clock getOnImageChanged() {
        return this.imageChangedListener;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts a load on attach only when a url is set, no bitmap is held and no task is
        // marked as loading.
        if (!this.closed && this.bitmap == null && !this.loading) {
            String pendingUrl = this.url;
            if (pendingUrl != null) {
                int currentToken = ++this.loadToken;
                this.loading = true;
                TaskRunnable loadTask = new TaskRunnable(this, pendingUrl, currentToken, 13);
                this.executor.execute(loadTask);
            }
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        DispatchRunnable cleanupRunnable = new DispatchRunnable(13, this);
        // Cleanup is posted to the main looper instead of running during the detach callback.
        this.mainHandler.post(cleanupRunnable);
        super.onDetachedFromWindow();
    }

    public final void setOnImageChanged(Clock listener) {
        this.imageChangedListener = listener;
    }
}
