/*
 * Shows a service web page in a WebView under a small header. An overlay on top holds a spinner
 * while the panel connects or loads, and an error block with a retry control after a failure. Work
 * runs in two stages: reload starts a numbered connection attempt on the worker executor, and
 * loadPage goes on only once pageReady is set, building a fresh WebView for a numbered load. The
 * attempt and loadToken counters let ServiceWebClient, TimeoutTask and UrlUpdateTask tell whether
 * the attempt or load they were made for is still current, and they do nothing when it is not.
 * showError keeps the panel failed until the next reload, and close marks it closed, which reload,
 * loadPage and showError check before starting new work.
 */
package app.feedback;

import app.config.AppConfig;
import app.function.Callback;
import app.function.Clock;

import app.assets.ScriptInjector;
import app.glance.support.WidgetUtils;
import app.imagecrop.ViewFactory;
import app.main.TaskRunnable;
import app.main.ThunkSupplier;
import app.overlay.ClickRouter;
import app.picker.PickerUtils;
import app.remote.frame.TaskDispatcher;
import app.theme.ThemeTokens;
import app.util.Intrinsics;
import app.webview.AtlasHeader;
import app.webview.AtlasViewBase;
import app.widget.support.AppHelper;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.elrotro.tie.MainActivity;

import java.io.Closeable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public final class ServicePanel extends AtlasViewBase implements Closeable {
    public WebView browser;
    public final LinearLayout container;
    public final FrameLayout contentFrame;
    /**
     * Numbers connection attempts: reload and close raise it, and a kind-0 TimeoutTask ignores a
     * run whose token differs.
     */
    public int attempt;
    /**
     * Numbers WebView loads: destroyWebView and loadPage both raise it, and ServiceWebClient and
     * kind-1 TimeoutTask act only while their saved value still matches.
     */
    public int loadToken;
    public boolean closed;
    public boolean loading;
    /**
     * failed stays true from showError until the next reload. pageReady is cleared by reload and
     * showError, and loadPage needs it before it builds a WebView.
     */
    public boolean failed;
    public boolean pageReady;
    public TimeoutTask reloadTask;
    public TimeoutTask timeoutTask;
    public String errorMessage;
    public final MainActivity activity;
    public final AppConfig settings;
    public final ThemeTokens theme;
    public String url;
    public final Executor worker;
    /**
     * Whatever the urlObserver callback returned at construction, closed in close; null when
     * settings has no observer.
     */
    public final AutoCloseable resource;
    public final Callback messageHolder;
    public final ViewFactory uiFactory;

    public static final int DEFAULT_CODE = 0;

    public ServicePanel(MainActivity activity, ThemeTokens theme, AppConfig settings, Executor worker, FeedbackCloseTask callback) {
        super(activity);
        Object eVar;
        TaskDispatcher taskDispatcher = new TaskDispatcher(5);
        Intrinsics.checkParameter("theme", theme);
        int i = theme.parchment;
        Intrinsics.checkParameter("worker", worker);
        this.activity = activity;
        this.theme = theme;
        this.settings = settings;
        this.worker = worker;
        this.messageHolder = taskDispatcher;
        this.uiFactory = new ViewFactory(activity);
        this.contentFrame = new FrameLayout(activity);
        this.container = new LinearLayout(activity);
        this.errorMessage = "";
        this.loading = true;
        // The URL is read once here; UrlUpdateTask later compares it with the provider's current
        // value.
        this.url = (String) ((Clock) settings.urlProvider).invoke();
        Callback callback2 = (Callback) settings.urlObserver;
        if (callback2 != null) {
            // The observer is handed a ThunkSupplier holding this panel, and its return value
            // becomes the resource closed later.
            ThunkSupplier t0 = new ThunkSupplier(13, this);
            eVar = callback2.invoke(t0);
        } else {
            eVar = null;
        }
        this.resource = (AutoCloseable) eVar;
        setBackgroundColor(i);
        this.contentFrame.setBackgroundColor(Color.parseColor("#F7F9FC"));
        addView(this.contentFrame, new FrameLayout.LayoutParams(-1, -1));
        AtlasHeader atlasHeader = new AtlasHeader(activity, theme, callback);
        // The header is a 60dp square at the top-start corner, drawn over the content frame;
        // 8388659 is Gravity.TOP | Gravity.START.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                this.uiFactory.dpToPx(60),
                this.uiFactory.dpToPx(60),
                8388659
        );
        addView(atlasHeader, layoutParams);
        // Orientation 1 is vertical, and gravity 17 centres the spinner or error block.
        this.container.setOrientation(1);
        this.container.setGravity(17);
        this.container.setPadding(
                this.uiFactory.dpToPx(32),
                this.uiFactory.dpToPx(32),
                this.uiFactory.dpToPx(32),
                this.uiFactory.dpToPx(32)
        );
        this.container.setBackgroundColor(i);
        this.contentFrame.addView(this.container, new FrameLayout.LayoutParams(-1, -1));
        reload();
    }

    /**
     * Both timeouts are removed from the view's queue and forgotten; reload, close and showError
     * call this.
     */
    public final void cancelTimeouts() {
        TimeoutTask timeoutTask = this.reloadTask;
        if (timeoutTask != null) {
            removeCallbacks(timeoutTask);
        }
        TimeoutTask timeoutTask2 = this.timeoutTask;
        if (timeoutTask2 != null) {
            removeCallbacks(timeoutTask2);
        }
        this.reloadTask = null;
        this.timeoutTask = null;
    }

    public final void destroyWebView() {
        // Raising the token before teardown makes every callback and load timeout tied to the old
        // WebView stop matching.
        this.loadToken++;
        WebView webView = this.browser;
        if (webView != null) {
            this.contentFrame.removeView(webView);
            // Stop and destroy failures go to PickerUtils.wrapFailure instead of propagating, and
            // browser is cleared afterwards.
            try {
                webView.stopLoading();
                webView.destroy();
            } catch (Throwable th) {
                PickerUtils.wrapFailure(th);
            }
        }
        this.browser = null;
    }

    public final void loadPage() {
        // The old WebView goes first even when the guard below then returns, so a failed or
        // unready panel ends up with no browser.
        destroyWebView();
        if (this.closed || this.failed || !this.pageReady) {
            return;
        }
        // destroyWebView already raised the token once, so each call raises it twice: from 4,
        // destroyWebView makes 5 and this load uses 6.
        int i = this.loadToken + 1;
        this.loadToken = i;
        this.loading = true;
        render();
        TimeoutTask timeoutTask = this.timeoutTask;
        if (timeoutTask != null) {
            removeCallbacks(timeoutTask);
        }
        // The 15-second load timeout carries this load's token; ServiceWebClient replaces it
        // whenever a page starts.
        this.timeoutTask = new TimeoutTask(this, this.loadToken, 1);
        int i2 = this.loadToken;
        postDelayed(this.timeoutTask, 15000L);
        WebView webView = new WebView(this.activity);
        this.browser = webView;
        webView.setBackgroundColor(Color.parseColor("#F7F9FC"));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(false);
        // Cache mode 2 is LOAD_NO_CACHE, so each load fetches from the network; DOM storage, file
        // access and extra windows are off.
        settings.setCacheMode(2);
        settings.setSupportMultipleWindows(false);
        settings.setAllowFileAccess(false);
        AppConfig appConfig = this.settings;
        String str = this.url;
        appConfig.getClass();
        // The script is built from the current url. It is added at document start where that
        // feature exists, and ServiceWebClient also runs it when a page starts and, for allowed
        // URLs, when a page finishes.
        String script = AppConfig.buildPageScript(str);
        if (app.features.WebFeatures.isFeatureSupported("DOCUMENT_START_SCRIPT")) {
            ScriptInjector.addDocumentStartScript(webView, script, WidgetUtils.singletonSet("https://service.example"));
        }
        webView.setWebViewClient(new ServiceWebClient(this, i2, webView, script));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        // Index 0 puts the WebView below the overlay container added earlier.
        this.contentFrame.addView(webView, 0, layoutParams);
        webView.loadUrl(AppHelper.resolveUrl("https://service.example/concact.html?app=1&v=20260902"));
    }

    /**
     * Rebuilds the overlay from loading, pageReady and errorMessage. With no error it shows a
     * spinner and a status line chosen by pageReady; otherwise it shows a title, the message and a
     * retry control. Visibility 0 is VISIBLE and 8 is GONE, so the overlay hides only when loading
     * is false and there is no error.
     */
    public final void render() {
        int i = 700;
        this.container.removeAllViews();
        this.container.setVisibility(this.loading || this.errorMessage.length() > 0 ? 0 : 8);
        if (this.errorMessage.length() <= 0) {
            ProgressBar progressBar = new ProgressBar(this.activity);
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(this.theme.accent));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.uiFactory.dpToPx(24), this.uiFactory.dpToPx(24));
            this.container.addView(progressBar, layoutParams);
            ViewFactory viewFactory = this.uiFactory;
            String str = this.pageReady ? "\u6b63\u5728\u6253\u5f00\u5ba2\u670d\u9875\u9762" : "\u6b63\u5728\u8fde\u63a5\u5ba2\u670d\u670d\u52a1";
            int i2 = this.theme.inkSoft;
            LinearLayout linearLayout = this.container;
            TextView createTextView$default = ViewFactory.createTextView$default(viewFactory, str, 13.0f, i2, false, false, null, 56);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
            layoutParams2.topMargin = this.uiFactory.dpToPx(16);
            linearLayout.addView(createTextView$default, layoutParams2);
            return;
        }
        ViewFactory viewFactory2 = this.uiFactory;
        LinearLayout linearLayout2 = this.container;
        TextView createTextView$default2 = ViewFactory.createTextView$default(viewFactory2, "\u6682\u65f6\u65e0\u6cd5\u6253\u5f00", 20.0f, this.theme.ink, false, false, Integer.valueOf(i), 24);
        linearLayout2.addView(createTextView$default2);
        TextView createTextView$default3 = ViewFactory.createTextView$default(this.uiFactory, this.errorMessage, 13.0f, this.theme.inkSoft, false, false, null, 56);
        createTextView$default3.setGravity(17);
        createTextView$default3.setLineSpacing(this.uiFactory.dpToPx(7), 1.0f);
        // Live region 1 is polite, so accessibility services announce the message when it changes.
        createTextView$default3.setAccessibilityLiveRegion(1);
        LinearLayout linearLayout3 = this.container;
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams3.topMargin = this.uiFactory.dpToPx(8);
        linearLayout3.addView(createTextView$default3, layoutParams3);
        ViewFactory viewFactory3 = this.uiFactory;
        LinearLayout linearLayout4 = this.container;
        TextView createTextView$default4 = ViewFactory.createTextView$default(viewFactory3, "\u91cd\u65b0\u52a0\u8f7d", 14.0f, -1, false, false, Integer.valueOf(i), 24);
        createTextView$default4.setMinimumWidth(this.uiFactory.dpToPx(132));
        createTextView$default4.setGravity(17);
        createTextView$default4.setPadding(
                this.uiFactory.dpToPx(16),
                this.uiFactory.dpToPx(12),
                this.uiFactory.dpToPx(16),
                this.uiFactory.dpToPx(12)
        );
        createTextView$default4.setBackground(ViewFactory.createBoxDrawable$default(
                this.uiFactory,
                this.theme.accent,
                10,
                null,
                12
        ));
        createTextView$default4.setContentDescription("\u91cd\u65b0\u52a0\u8f7d");
        createTextView$default4.setOnClickListener(new ClickRouter(4, this));
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams4.topMargin = this.uiFactory.dpToPx(24);
        linearLayout4.addView(createTextView$default4, layoutParams4);
    }

    /**
     * Starts a fresh connection attempt. failed, errorMessage and pageReady are reset, loading is
     * set, and the old WebView and timeouts are dropped before the spinner is drawn. The 8-second
     * timeout and the worker task both get the new attempt number, and the task also receives the
     * timeout object.
     */
    public final void reload() {
        if (this.closed) {
            return;
        }
        int i = this.attempt + 1;
        this.attempt = i;
        this.failed = false;
        this.errorMessage = "";
        this.pageReady = false;
        this.loading = true;
        destroyWebView();
        cancelTimeouts();
        render();
        TimeoutTask timeoutTask = new TimeoutTask(this, i, 0);
        this.reloadTask = timeoutTask;
        postDelayed(timeoutTask, 8000L);
        TaskRunnable taskRunnable = new TaskRunnable(this, i, timeoutTask, 15);
        this.worker.execute(taskRunnable);
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
        try {
            if (this.closed) {
                return;
            }
            this.closed = true;
            // Raising attempt makes a pending connect timeout, tied to the old number, return
            // without acting.
            this.attempt++;
            cancelTimeouts();
            AutoCloseable autoCloseable = this.resource;
            if (autoCloseable != null) {
                if (autoCloseable instanceof AutoCloseable) {
                    autoCloseable.close();
                } else if (autoCloseable instanceof ExecutorService) {
                    ExecutorService executorService = (ExecutorService) autoCloseable;
                    if (executorService != ForkJoinPool.commonPool()) {
                        boolean isTerminated = executorService.isTerminated();
                        if (!isTerminated) {
                            executorService.shutdown();
                            boolean z = false;
                            while (!isTerminated) {
                                try {
                                    isTerminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                                } catch (InterruptedException unused) {
                                    if (!z) {
                                        executorService.shutdownNow();
                                        z = true;
                                    }
                                }
                            }
                            if (z) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                } else if (autoCloseable instanceof TypedArray) {
                    ((TypedArray) autoCloseable).recycle();
                } else if (autoCloseable instanceof MediaMetadataRetriever) {
                    ((MediaMetadataRetriever) autoCloseable).release();
                } else if (autoCloseable instanceof MediaDrm) {
                    ((MediaDrm) autoCloseable).release();
                } else {
                    throw new IllegalArgumentException();
                }
            }
            destroyWebView();
        } catch (Throwable th) {
            // Any failure, checked or not, is rethrown unchanged through sneakyThrow, so close
            // declares no exception but can still throw.
            throw sneakyThrow(th);
        }
    }

    /**
     * The first error wins: later calls are ignored until reload clears failed, and calls after
     * close do nothing.
     */
    public final void showError(String str) {
        Intrinsics.checkParameter("message", str);
        if (this.closed || this.failed) {
            return;
        }
        this.failed = true;
        this.errorMessage = str;
        // Clearing pageReady and loading makes a pending load timeout return and keeps
        // UrlUpdateTask from starting a new load.
        this.pageReady = false;
        this.loading = false;
        cancelTimeouts();
        // Loading is only stopped here; the WebView stays in place until the posted task runs.
        try {
            WebView webView = this.browser;
            if (webView != null) {
                webView.stopLoading();
            }
        } catch (Throwable th) {
            PickerUtils.wrapFailure(th);
        }
        render();
        // Posted rather than run inline, so destroyWebView happens after the current call returns,
        // including when showError came from a callback of that WebView. The task does nothing if
        // a reload cleared failed in the meantime.
        post(new UrlUpdateTask(this, 1));
    }

    public final WebView getBrowser() {
        return this.browser;
    }

    public final String getError() {
        return this.errorMessage;
    }

    public final boolean getPageReady() {
        return this.pageReady;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
