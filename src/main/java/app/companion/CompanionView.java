/*
 * Shows an animated companion for one role. A poster bitmap is painted on the view until an
 * embedded WebView page, served from bundled assets by AssetWebViewClient, finishes loading and
 * takes over. startPlayback records the requested state and, once canPlay allows, picks a mode and
 * calls updateMode. updateMode creates the WebView on first use and afterwards pushes media and
 * state JSON into the page through window.setCompanionMedia and window.setCompanion. Attach,
 * detach and visibility callbacks post deferred tasks tagged with attachGeneration, and
 * applyPendingState drops any whose generation is stale.
 */
package app.companion;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.assets.AssetLoaderConfig;
import app.cache.DiskCache;
import app.collect.ListOps;
import app.collect.Lists;
import app.compose.PathHandlerRegistry;
import app.io.FileIo;
import app.loader.HandlerEntry;
import app.main.TaskRunnable;
import app.main.TaskRunnable2;
import app.picker.PickerUtils;
import app.picker2.AppServices;
import app.remote.frame.TaskDispatcher;
import kotlin.Result.Failure;
import app.text.IntParser;

import org.json.JSONObject;

public final class CompanionView extends FrameLayout {
    /**
     * Companion identifier used for catalog lookups, the page URL fragment, the render key and
     * every state JSON.
     */
    public String role;
    /**
     * When set, playback uses the running mode and pushMediaPayload takes metadata instead of the
     * catalog record.
     */
    public boolean repeatActivity;
    /**
     * Playback request consumed by the next onAttachedToWindow, which clears it.
     */
    public Boolean motionOnAttach;

    // Whether the page should show the still frame instead of the current mode.
    public boolean showStill;

    // Current playback mode sent to the page.
    public String mode;
    public WebView webView;
    /**
     * Set by AssetWebViewClient.onPageFinished; until then updateMode sends nothing to the page.
     */
    public boolean pageReady;
    /**
     * Placeholder painted by onDraw. It is cleared once the page finishes loading, and is null if
     * loadPoster fails.
     */
    public Bitmap poster;

    // Attach-cycle counter that lets deferred playback actions know whether they have been superseded.
    public int attachGeneration;

    // Catalog revision read when the view was created.
    public String revision;

    // Key of the media payload last sent to the page; an unchanged key skips resending.
    public String lastRenderKey;

    // Asset record used instead of the catalog lookup when repeatActivity is set.
    public JSONObject metadata;

    // Last requested playback state, re-applied when the view becomes visible again.
    public Boolean pendingPlayback;

    // Paint used to draw the poster bitmap.
    public final Paint paint;

    public static final int DEFAULT_INDEX;

    public CompanionView(Context context, String role) {
        super(context);
        this.role = role;
        this.showStill = true;
        this.mode = "still";
        JSONObject catalogJsonObject = CompanionCatalog.catalog;
        String revision = "";
        if (catalogJsonObject != null) {
            String jsonString = catalogJsonObject.optString("revision");
            String jsonResult = jsonString;
            revision = (jsonResult != null ? jsonResult : revision);
        }
        this.revision = revision;
        this.lastRenderKey = "";
        this.poster = loadPoster(this.role);
        // Flags 3 combine ANTI_ALIAS_FLAG and FILTER_BITMAP_FLAG for smoother drawing of the
        // scaled poster.
        this.paint = new Paint(3);
        // FrameLayout skips onDraw by default; this enables the poster painting.
        setWillNotDraw(false);
        // Registration happens under the catalog lock, and weak references keep the list from
        // holding views alive.
        synchronized (CompanionCatalog.INSTANCE) {
            // Prune the listener list, then register this view unless it is already present.
            ArrayList listeners = CompanionCatalog.listeners;
            ListOps.removeAll(listeners, new TaskDispatcher(4));
            ArrayList listeners2 = CompanionCatalog.listeners;
            boolean contains = listeners2.isEmpty();
            if (!contains) {
                // Look for this view among the listeners.
                int size = listeners2.size();
                int index = 0;
                while (true) {
                    if (index >= size) {
                        break;
                    }
                    // This is an identity comparison, so a different view with the same role still
                    // gets its own entry.
                    boolean isMatch = ((WeakReference) listeners2.get(index)).get() == this;
                    if (isMatch) {
                        contains = true;
                        break;
                    }
                    index++;
                }
                if (!contains) {
                    CompanionCatalog.listeners.add(new WeakReference(this));
                }
            } else {
                CompanionCatalog.listeners.add(new WeakReference(this));
            }
        }
    }

    /**
     * Ignores tasks from an older attach cycle or from a detached view. When no playback was
     * requested, or system animations are off, the page is set to still if it has loaded. A
     * non-null request is then handed to startPlayback, which applies its own canPlay check.
     */
    public static void applyPendingState(int generation, CompanionView view, Boolean pending) {
        if (generation != view.attachGeneration || !view.isAttachedToWindow()) {
            return;
        }
        boolean shouldSendStill = pending == null || !ValueAnimator.areAnimatorsEnabled();
        if (shouldSendStill && view.pageReady && view.webView != null) {
            view.webView.evaluateJavascript("window.setCompanion(" + view.buildStateJson("still") + ")", null);
        }
        if (pending != null) {
            view.startPlayback(pending.booleanValue());
        }
    }

    /**
     * Playback needs the view attached, shown through the whole hierarchy, its window VISIBLE (0)
     * and animations enabled. The result is also sent to the page as allowed.
     */
    public final boolean canPlay() {
        return isAttachedToWindow() && isShown() && getWindowVisibility() == 0 && ValueAnimator.areAnimatorsEnabled();
    }

    /**
     * Produces, for example, {"role":"royal","mode":"entrance","allowed":true}. JSON errors escape
     * unchecked through rethrow.
     */
    public final String buildStateJson(String mode) {
        try {
            JSONObject put = new JSONObject().put("role", this.role).put("mode", mode).put("allowed", canPlay());
            return put.toString();
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * The first call only builds and loads the WebView; its mode argument is not sent then,
     * because onPageFinished later sends the current showStill or mode. Later calls push media and
     * state only once the page has loaded, and are otherwise dropped.
     */
    public final void updateMode(String mode) {
        WebView webView = this.webView;
        if (webView != null) {
            if (pageReady) {
                pushMediaPayload(webView);
                webView.evaluateJavascript("window.setCompanion(" + buildStateJson(mode) + ")", null);
            }
            return;
        }
        Context context = getContext();
        WebView view = new WebView(context);
        this.webView = view;
        int index = 0;
        view.setBackgroundColor(0);
        view.setFocusable(false);
        // 4 is IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS, which hides the page from
        // accessibility services. Background 0 is transparent.
        view.setImportantForAccessibility(4);
        view.setOnTouchListener(new NoopTouchListener());
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // 2 is LOAD_NO_CACHE. With network loads blocked and file and content access off, the page
        // can reach only what AssetWebViewClient serves plus data: URLs.
        settings.setCacheMode(2);
        settings.setBlockNetworkLoads(true);
        // Serve the bundled assets to the page through the in-app asset host.
        ArrayList<HandlerEntry> entries = new ArrayList<>();
        Context assetContext = getContext();
        DiskCache handler = new DiskCache();
        handler.services = new AppServices(assetContext);
        entries.add(new HandlerEntry(handler));
        // Builds one AssetLoaderConfig per handler entry; with the single entry above, the
        // registry holds one config.
        ArrayList<AssetLoaderConfig> configs = new ArrayList<>();
        int size = entries.size();
        while (index < size) {
            HandlerEntry entry = entries.get(index);
            index++;
            configs.add(new AssetLoaderConfig(entry.handler));
        }
        PathHandlerRegistry registry = new PathHandlerRegistry(configs);
        view.setWebViewClient(new AssetWebViewClient(registry, this, view));
        // -1 is MATCH_PARENT in both directions, so the page covers the whole view.
        addView(view, new FrameLayout.LayoutParams(-1, -1));
        // The fragment starts the page in still mode; the real mode arrives through setCompanion
        // after loading.
        view.loadUrl("https://appassets.androidplatform.net/assets/companions/video/player.html#role=" + role
                + "&mode=still");
    }

    /**
     * Sends the role's presentation and, when both files are cached, its video and poster as
     * base64 data: URLs. Encoding whole files is costly, so a render key skips identical payloads.
     */
    public final void pushMediaPayload(WebView view) {
        try {
            JSONObject assetCopyFor;
            if (repeatActivity) {
                assetCopyFor = this.metadata;
            } else {
                assetCopyFor = CompanionCatalog.assetCopyFor(this.role);
            }
            String renderKey = this.role;
            // Example key: role hero, version 3 and hashes a1 and b2 with both files cached gives
            // hero:3:a1:b2:true. If a file is no longer cached, the suffix turns false and the
            // payload is resent. With no asset record, the key is just the role.
            String stringBuilder = assetCopyFor == null ? null : renderKey + ":" + assetCopyFor.optString("version") + ":" + assetCopyFor.optString("video_sha256") + ":" + assetCopyFor.optString("poster_sha256") + ":" + !(CompanionCatalog.cachedFile(assetCopyFor, "video") == null || CompanionCatalog.cachedFile(assetCopyFor, "poster") == null);
            String renderKey2 = stringBuilder == null ? renderKey : stringBuilder;
            if (renderKey2.equals(this.lastRenderKey)) {
                return;
            }
            this.lastRenderKey = renderKey2;
            String role = this.role;
            JSONObject resolvedAsset = CompanionCatalog.resolveAsset(assetCopyFor, role);
            String jsonString = resolvedAsset == null ? null : resolvedAsset.optString("presentation");
            // Without a presentation field, roles starting with female-, plus royal and wuxia, are
            // treated as female and all others as male.
            String fallbackGender = jsonString == null ? (IntParser.startsWith(role, "female-") || Lists.asList(new String[]{"royal", "wuxia"}).contains(role)) ? "female" : "male" : jsonString;
            JSONObject put = new JSONObject().put("role", role).put("presentation", fallbackGender);
            if (resolvedAsset != null) {
                File video = CompanionCatalog.cachedFile(resolvedAsset, "video");
                File poster = CompanionCatalog.cachedFile(resolvedAsset, "poster");
                // Media is attached only when both files are cached; otherwise the page gets role
                // and presentation alone. Flag 2 is Base64.NO_WRAP, which keeps each data URL on
                // one line.
                if (video != null && poster != null) {
                    put.put("video", "data:video/mp4;base64," + Base64.encodeToString(FileIo.readBytes(video), 2));
                    put.put("poster", "data:image/png;base64," + Base64.encodeToString(FileIo.readBytes(poster), 2));
                }
            }
            view.evaluateJavascript("window.setCompanionMedia(" + put + ")", null);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Stores the request before checking canPlay, so visibility and attach handlers can re-apply
     * it later. The mode is done for showDone, running for repeat activity, and entrance
     * otherwise. For example, showDone false with repeatActivity true gives running.
     */
    public final void startPlayback(boolean showDone) {
        this.pendingPlayback = Boolean.valueOf(showDone);
        if (!canPlay()) {
            return;
        }
        this.showStill = false;
        String nextMode = showDone ? "done" : this.repeatActivity ? "running" : "entrance";
        this.mode = nextMode;
        if (this.webView != null) {
            // Resumes the WebView's processing before the new mode is sent.
            this.webView.onResume();
        }
        updateMode(this.mode);
    }

    /**
     * Prefers the cached poster file from the catalog. If there is none, or it fails to decode, it
     * falls back to the bundled generic poster for the role. The asset stream is closed on both
     * success and failure, and any throwable makes the method return null.
     */
    public final Bitmap loadPoster(String role) {
        Object open;
        Bitmap poster;
        try {
            JSONObject findAssetFor = CompanionCatalog.asset(role);
            File cachedPosterFile = findAssetFor == null ? null : CompanionCatalog.cachedFile(findAssetFor, "poster");
            if (cachedPosterFile != null && (poster = BitmapFactory.decodeFile(cachedPosterFile.getPath())) != null) {
                open = poster;
            } else {
                AssetManager assetManager = getContext().getAssets();
                InputStream stream = assetManager.open("companions/video/" + CompanionCatalog.genericRoleFor(role) + "-poster.png");

                try {
                    poster = BitmapFactory.decodeStream(stream);
                } catch (Throwable th) {
                    PickerUtils.closeSuppressed(stream, th);
                    throw th;
                }
                PickerUtils.closeSuppressed(stream, null);
                open = poster;
            }
        } catch (Throwable th) {
            open = PickerUtils.wrapFailure(th);
        }
        return open instanceof Failure ? null : (Bitmap) open;
    }

    public final Boolean getMotionOnAttach() {
        return this.motionOnAttach;
    }

    public final boolean getRepeatActivity() {
        return this.repeatActivity;
    }

    public final String getRole() {
        return this.role;
    }

    public final void setMotionOnAttach(Boolean bool) {
        this.motionOnAttach = bool;
    }

    public final void setRepeatActivity(boolean z) {
        this.repeatActivity = z;
    }

    public final void setRole(String str) {
        this.role = str;
    }

    /**
     * Only sets showStill and calls the page function; mode and pendingPlayback are kept, so a
     * later visibility change can replay the same request. The window.x&&window.x() form skips the
     * call when the page has not defined the function.
     */
    public final void stopPlayback(boolean done) {
        this.showStill = true;
        String trigger = (done ? "stopCompanion" : "pauseCompanion");
        if (this.webView != null) {
            this.webView.evaluateJavascript("window." + trigger + "&&window." + trigger + "()", null);
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Swallow all touch events.
        return false;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach gets a new generation number, which the posted task carries for the
        // staleness check.
        int nextGeneration = this.attachGeneration + 1;
        this.attachGeneration = nextGeneration;
        Boolean bool = this.motionOnAttach;
        // Cleared so that the stored request applies only to this attach.
        this.motionOnAttach = null;
        // Posted rather than run now, so it executes after this callback returns.
        post(new TaskRunnable(nextGeneration, this, bool, 12));
    }

    @Override
    public final void onDetachedFromWindow() {
        // Bump the generation so callbacks queued for the previous attach cycle become stale.
        int nextGeneration = ++this.attachGeneration;
        // Queued before super.onDetachedFromWindow, while the view is still attached.
        post(new TaskRunnable2(nextGeneration, this, 3));
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.poster != null) {
            // A null source rect scales the whole bitmap to the view bounds, stretching it if the
            // aspect ratios differ.
            canvas.drawBitmap(this.poster, null, new RectF(0.0f, 0.0f, getWidth(), getHeight()), this.paint);
        }
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any non-VISIBLE value pauses rather than stops, so pendingPlayback is kept for when the
        // view is shown again.
        if (visibility != 0) {
            stopPlayback(false);
            return;
        }
        // Only a previously requested state is replayed, and it is posted so it runs after this
        // callback returns.
        if (isAttachedToWindow() && pendingPlayback != null) {
            final int autoplay = 1;
            final boolean playReady = this.pendingPlayback.booleanValue();
            post(new VisibilityTask(this, playReady, autoplay));
        }
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility != 0) {
            // When the window is hidden, a refresh task is posted instead of pausing directly.
            post(new RefreshTask(this, 0));
            return;
        }
        // When the window becomes visible again, the last requested playback state is replayed
        // through a posted task.
        if (pendingPlayback != null) {
            boolean booleanValue = pendingPlayback.booleanValue();
            post(new VisibilityTask(this, booleanValue, 0));
        }
    }

    static {
        DEFAULT_INDEX = 0;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
