/*
 * Hosts one document in a WebView under an overlay panel that shows a spinner while loading and a
 * message with a retry button on failure. loadPage replaces any previous WebView, shows the
 * overlay and asks the PageLoader to load the resolved URL; PageWebViewClient then drives
 * showLoading, showError and the hiding of the overlay. Load state goes out through
 * loadingCallback: false while loading or failed, true once a page finishes. The closed flag, set
 * by close, stops reloads and error display and makes the client ignore further events; close also
 * releases the resource obtained from the session's subscribe callback.
 */
package app.agreement;

import app.function.Callback;
import app.function.Clock;
import app.base.Outcome;
import app.base.VoidResult;
import app.config.AppConfig;
import app.imagecrop.ViewFactory;
import app.main.ThunkSupplier;
import app.membership.DismissAction;
import app.overlay.ClickRouter;
import app.picker.PickerUtils;
import app.theme.ThemeTokens;
import app.util.NullChecks;
import app.widget.support.AppHelper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.Closeable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public final class AgreementWebView extends FrameLayout implements Closeable {

    /**
     * Initial value is read from the session's value supplier when the page is built.
     */
    public String currentUrl;

    /**
     * Null before the first load, after a renderer crash, and after close.
     */
    public WebView webView;
    /**
     * Receives false when loading starts or fails and true when a page finishes; it is invoked
     * without a null check, so it must be set.
     */
    public final Callback loadingCallback;
    public final ThemeTokens theme;
    /**
     * Whatever the session's subscribe callback returned, or null when subscribe is null; released
     * once by close.
     */
    public final AutoCloseable resource;
    public final String url;
    public final PageLoader loader;
    public final LinearLayout contentLayout;
    /**
     * Set once by close; loadPage and showError return early once it is set.
     */
    public boolean closed;
    public final AppConfig session;
    public final ViewFactory uiFactory;

    /**
     * While true, onPageFinished keeps the overlay up and the accept action is refused;
     * showLoading clears it.
     */
    public boolean showingError;
    /**
     * When null, PageWebViewClient never runs the accept action or injects the accept button.
     */
    public final Clock acceptAction;

    public AgreementWebView(Context context, ThemeTokens theme, String str, Callback callback, PageLoader pageLoader, AppConfig appConfig, DismissAction acceptAction) {
        super(context);
        AutoCloseable autoCloseable;
        NullChecks.checkParameter("context", context);
        NullChecks.checkParameter("theme", theme);
        NullChecks.checkParameter("url", str);
        NullChecks.checkParameter("loader", pageLoader);
        NullChecks.checkParameter("session", appConfig);
        this.theme = theme;
        this.url = str;
        this.loadingCallback = callback;
        this.loader = pageLoader;
        this.session = appConfig;
        this.acceptAction = acceptAction;
        this.uiFactory = new ViewFactory(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(1);
        linearLayout.setGravity(17);
        linearLayout.setPadding(this.uiFactory.dpToPx(24), this.uiFactory.dpToPx(24), this.uiFactory.dpToPx(24), this.uiFactory.dpToPx(24));
        linearLayout.setBackgroundColor(theme.parchmentSoft);
        linearLayout.setClickable(true);
        this.contentLayout = linearLayout;
        // valueSupplier must hold a non-null Clock here, since it is invoked without a check;
        // subscribe may be null, which leaves no resource.
        this.currentUrl = (String) ((Clock) appConfig.valueSupplier).invoke();
        Callback callback2 = (Callback) appConfig.subscribe;
        if (callback2 != null) {
            autoCloseable = (AutoCloseable) callback2.invoke(new ThunkSupplier(15, this));
        } else {
            autoCloseable = null;
        }
        this.resource = autoCloseable;
        setMinimumHeight(this.uiFactory.dpToPx(240));
        setBackgroundColor(theme.parchmentSoft);
        // The overlay is added first; loadPage inserts each WebView at index 0 so the overlay is
        // drawn above it.
        addView(linearLayout, new FrameLayout.LayoutParams(-1, -1));
        // Loading starts during construction, so every field loadPage and showLoading read is set
        // above this call.
        loadPage();
    }

    public final TextView createMessageView(String message) {
        TextView messageView = ViewFactory.createTextView(this.uiFactory, message, 14.0f, this.theme.inkSoft, false, false, null, 56);
        messageView.setGravity(17);
        // Extra spacing makes lines about 22 dp apart: if dpToPx(22) gives 44 px and the font
        // spacing is 38 px, 6 px is added per line.
        messageView.setLineSpacing(this.uiFactory.dpToPx(22) - messageView.getPaint().getFontSpacing(), 1.0f);
        return messageView;
    }

    public final void loadPage() {
        Object unit;
        // Once closed, a late retry cannot create a new WebView.
        if (this.closed) {
            return;
        }
        // The field is cleared before the old WebView is destroyed, so its client's isCurrentView
        // fails for any late events.
        WebView webView = this.webView;
        this.webView = null;
        if (webView != null) {
            removeView(webView);
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
        // The overlay is shown and false reported before the new WebView exists.
        showLoading();
        WebView webView2 = new WebView(getContext());
        webView2.setBackgroundColor(this.theme.parchmentSoft);
        webView2.getSettings().setJavaScriptEnabled(true);
        webView2.getSettings().setDomStorageEnabled(true);
        // Cache mode 2 is LOAD_NO_CACHE, so each load goes to the network.
        webView2.getSettings().setCacheMode(2);
        webView2.getSettings().setSupportMultipleWindows(false);
        this.webView = webView2;
        webView2.setWebViewClient(new PageWebViewClient(this));
        // Index 0 keeps the overlay on top until onPageFinished hides it.
        addView(webView2, 0, new FrameLayout.LayoutParams(-1, -1));
        try {
            // Only a throw from the loader call itself is caught here; network failures arrive
            // later through PageWebViewClient.
            this.loader.loadUrl(webView2, AppHelper.resolveUrl(this.url));
            unit = VoidResult.INSTANCE;
        } catch (Throwable th) {
            unit = PickerUtils.wrapFailure(th);
        }
        Throwable failure = Outcome.exceptionOf(unit);
        if (failure != null) {
            String message = failure.getMessage();
            // A failure with no message falls back to the fixed text.
            if (message == null) {
                message = "协议页面加载失败，请检查网络后重试";
            }
            showError(message);
        }
    }

    public final void showError(String str) {
        if (this.closed) {
            return;
        }
        // Set first so a later onPageFinished for the same WebView keeps the error panel instead
        // of hiding it.
        this.showingError = true;
        this.loadingCallback.invoke(Boolean.FALSE);
        LinearLayout linearLayout = this.contentLayout;
        linearLayout.removeAllViews();
        linearLayout.setVisibility(0);
        TextView titleView = ViewFactory.createTextView(this.uiFactory, "官网协议暂时无法打开", 16.0f, this.theme.ink, true, false, null, 48);
        titleView.setGravity(17);
        linearLayout.addView(titleView);
        TextView createMessageView = createMessageView(str);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = this.uiFactory.dpToPx(18);
        linearLayout.addView(createMessageView, layoutParams);
        TextView retryView = ViewFactory.createTextView(this.uiFactory, "重新加载", 14.0f, -1, true, false, null, 48);
        retryView.setGravity(17);
        retryView.setPadding(this.uiFactory.dpToPx(20), this.uiFactory.dpToPx(11), this.uiFactory.dpToPx(20), this.uiFactory.dpToPx(11));
        retryView.setBackground(ViewFactory.createBoxDrawable(this.uiFactory, this.theme.accent, 10, null, 12));
        retryView.setContentDescription("重新加载协议");
        retryView.setOnClickListener(new ClickRouter(8, this));
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams2.topMargin = this.uiFactory.dpToPx(18);
        linearLayout.addView(retryView, layoutParams2);
    }

    /**
     * Clears the error flag, reports false and refills the overlay with a spinner and a fixed
     * message; PageWebViewClient calls it on each page start.
     */
    public final void showLoading() {
        this.showingError = false;
        this.loadingCallback.invoke(Boolean.FALSE);
        LinearLayout linearLayout = this.contentLayout;
        linearLayout.removeAllViews();
        linearLayout.setVisibility(0);
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(this.theme.accent));
        linearLayout.addView(progressBar, new LinearLayout.LayoutParams(this.uiFactory.dpToPx(24), this.uiFactory.dpToPx(24)));
        TextView createMessageView = createMessageView("正在加载官网协议");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = this.uiFactory.dpToPx(10);
        linearLayout.addView(createMessageView, layoutParams);
    }

    @Override // java.io.Closeable
    public final void close() {
        try {
            if (!this.closed) {
                // closed is set before anything is released, so a repeated close does nothing even
                // if this one throws.
                this.closed = true;
                Object obj = this.resource;
                // Releases the subscription according to its kind
                if (obj != null) {
                    if (obj instanceof AutoCloseable) {
                        ((AutoCloseable) obj).close();
                    } else if (obj instanceof ExecutorService) {
                        ExecutorService executorService = (ExecutorService) obj;
                        // The shared common pool is never shut down.
                        if (executorService != ForkJoinPool.commonPool()) {
                            boolean terminated = executorService.isTerminated();
                            if (!terminated) {
                                executorService.shutdown();
                                // Waits in one-day steps until the executor terminates; the first
                                // interrupt forces shutdownNow, and the thread's interrupt flag is
                                // restored after the wait.
                                boolean interrupted = false;
                                while (!terminated) {
                                    try {
                                        terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                                    } catch (InterruptedException unused) {
                                        if (!interrupted) {
                                            executorService.shutdownNow();
                                            interrupted = true;
                                        }
                                    }
                                }
                                if (interrupted) {
                                    Thread.currentThread().interrupt();
                                }
                            }
                        }
                    } else if (obj instanceof TypedArray) {
                        ((TypedArray) obj).recycle();
                    } else if (obj instanceof MediaMetadataRetriever) {
                        ((MediaMetadataRetriever) obj).release();
                    } else {
                        if (!(obj instanceof MediaDrm)) {
                            throw new IllegalArgumentException();
                        }
                        ((MediaDrm) obj).release();
                    }
                }
                // The WebView goes after the resource, in the same order as in loadPage: detach,
                // stopLoading, removeAllViews, destroy.
                WebView webView = this.webView;
                this.webView = null;
                if (webView != null) {
                    removeView(webView);
                    webView.stopLoading();
                    webView.removeAllViews();
                    webView.destroy();
                }
            }
        } catch (Throwable th) {
            // Any throwable, including the checked Exception from AutoCloseable.close, propagates
            // unchanged.
            throw rethrow(th);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
