/*
 * Full-screen view that hosts a web page drawing a memory atlas, with a back-button header on top
 * and a native overlay for the loading and error states. loadWeb builds a fresh WebView, registers
 * the TieAtlasBridge message channel, arms a 15 s timeout and loads the page. The page replies
 * with JSON messages that handleMessage dispatches. After the page reports ready, sendData pushes
 * atlasData and the theme into it through evaluateJavascript. The flags loading, ready and closed
 * and the errorMessage text are shared by these paths and decide what updateContent draws.
 * requestId is bumped on reload, close and the navigating messages, and reload hands the new value
 * to each task it starts.
 */
package app.webview;

import app.agreement.PageLoader;
import app.assets.ScriptInjector;
import app.bridera.tasks.StateUpdateRunnable;
import app.collect.Lists;
import app.config.AppConfig;
import app.function.Callback;
import app.function.Clock;
import app.customization.InsetsListener;
import app.features.WebFeatures;
import app.format.MessageFormatter;
import app.glance.support.MessageListenerAdapter;
import app.glance.support.WidgetUtils;
import app.io.FileIo;
import app.main.ActionHandler;
import app.main.CallbackWrapper;
import app.main.CatalogTask;
import app.main.MainActionTask;
import app.main.ThunkSupplier;
import app.outcome.Done;
import kotlin.Result.Failure;
import app.outcome.Outcome;
import app.overlay.ClickRouter;
import app.results.Results;
import app.text.IntParser;
import app.text.StringSplitter;
import app.theme.ThemeTokens;
import app.util.Intrinsics;
import app.webview.boundary.BoundaryFeatures;
import app.webview.boundary.InsetsCallback;
import app.webview.boundary.WebViewProviderHolder;
import app.widget.support.AppHelper;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.elrotro.tie.MainActivity;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.json.JSONException;
import org.json.JSONObject;

import app.imagecrop.SvgIconView;
import app.imagecrop.ViewFactory;

public final class MemoryAtlasView extends AtlasViewBase implements Closeable {
   public final MainActivity activity;
   public final ThemeTokens theme;
   public final AppConfig config;
   public final Executor executor;
   public final CatalogTask dataSource;
   public final MainActionTask closeListener;
   public final ActionHandler noteListener;
   public final ActionHandler entryListener;
   public final Callback themeSource;
   public final PageLoader bridge;
   public final ViewFactory layoutHelper;
   public final AtlasHeader header;
   public final FrameLayout webContainer;
   public final LinearLayout contentLayout;
   /**
    * True selects the light palette. The page calls it "fresh" and the dark one "tech", as both
    * sendData and the themeChanged message map them.
    */
   public boolean lightTheme;
   /**
    * Set once by close and never cleared. After it, showError, sendData and handleMessage do
    * nothing.
    */
   public boolean closed;
   public boolean refreshing;
   /**
    * Starts true, so the first updateContent draws the spinner.
    */
   public boolean loading = true;
   /**
    * Reset by loadWeb and set by the page's ready message. sendData sends nothing until it is set.
    */
   public boolean ready;
   /**
    * Gates handleMessage and the themeSource callback in refreshTheme. Messages that navigate away
    * clear it, so later page messages are dropped.
    */
   public boolean acceptingMessages;
   public int requestId;
   public WebView webView;
   /**
    * Empty means no error. Any non-empty text makes updateContent draw the error panel instead of
    * the spinner.
    */
   public String errorMessage = "";
   public String version;
   /**
    * Payload for the page. sendData sends nothing while it is null.
    */
   public JSONObject atlasData;
   public final AutoCloseable resources;
   /**
    * Posted 15 s after each loadWeb. It is removed on the ready message, on showError and on
    * close.
    */
   public final PageTask timeoutTask;

   public MemoryAtlasView(MainActivity activity, ThemeTokens theme, AppConfig config, boolean initialTheme, ExecutorService worker, CatalogTask dataSource, MainActionTask closeListener, ActionHandler noteListener, ActionHandler entryListener, ActionHandler themeSource) {
      super(activity);
      // This InsetsListener is stored as bridge, the PageLoader that loadWeb uses for loadUrl.
      InsetsListener pageLoader = new InsetsListener(3);
      this.activity = activity;
      this.theme = theme;
      this.config = config;
      this.executor = worker;
      this.dataSource = dataSource;
      this.closeListener = closeListener;
      this.noteListener = noteListener;
      this.entryListener = entryListener;
      this.themeSource = themeSource;
      this.bridge = pageLoader;
      this.layoutHelper = new ViewFactory(activity);
      this.header = new AtlasHeader(activity, theme, closeListener);
      this.webContainer = new FrameLayout(activity);
      LinearLayout layout = new LinearLayout(activity);
      layout.setOrientation(1);
      layout.setGravity(17);
      layout.setPadding(
         this.layoutHelper.dpToPx(32.0), this.layoutHelper.dpToPx(32.0), this.layoutHelper.dpToPx(32.0), this.layoutHelper.dpToPx(32.0)
      );
      layout.setBackgroundColor(theme.parchment);
      this.contentLayout = layout;
      // versionSource is read once here, and loadWeb reads it again when it builds the injected
      // script.
      this.version = (String) ((Clock) config.versionSource).invoke();
      this.lightTheme = initialTheme;
      this.timeoutTask = new PageTask(this, 0);
      Callback callback = (Callback) config.callback;
      // Holds whatever config.callback returns when given a ThunkSupplier bound to this view, or
      // null when there is no callback. close releases it.
      this.resources = callback != null
         ? (AutoCloseable) callback.invoke(new ThunkSupplier(20, this))
         : null;
      // This runs before loadWeb and while acceptingMessages is still false. So no WebView is
      // recolored, no theme callback fires, and only the native colors are set.
      this.refreshTheme();
      this.addView(this.webContainer, new FrameLayout.LayoutParams(-1, -1));
      // 8388659 is START | TOP. The 60 dp header is added after webContainer, so it is drawn over
      // the top leading corner of the page.
      this.addView(
         this.header, new FrameLayout.LayoutParams(this.layoutHelper.dpToPx(60.0), this.layoutHelper.dpToPx(60.0), 8388659)
      );
      // The overlay is added before any WebView exists. loadWeb inserts the WebView at index 0, so
      // this overlay stays above it.
      this.webContainer.addView(this.contentLayout, new FrameLayout.LayoutParams(-1, -1));
      this.loadWeb();
   }

   private final int getAtlasBackground() {
      return Color.parseColor(this.lightTheme ? "#F5FBFA" : "#090A15");
   }

   private final int getAtlasInk() {
      return Color.parseColor(this.lightTheme ? "#173B3B" : "#F7F5FF");
   }

   public final void refreshTheme() {
      this.setBackgroundColor(this.getAtlasBackground());
      this.contentLayout.setBackgroundColor(this.getAtlasBackground());
      WebView web = this.webView;
      if (web != null) {
         web.setBackgroundColor(this.getAtlasBackground());
      }

      // Re-render the header's back button in the current theme colors.
      boolean light = this.lightTheme;
      AtlasHeader atlasHeader = this.header;
      ViewFactory headerFactory = atlasHeader.layoutHelper;
      atlasHeader.setBackgroundColor(0);
      FrameLayout backButton = atlasHeader.backButton;
      backButton.setBackground(ViewFactory.createBoxDrawable$default(atlasHeader.layoutHelper, Color.parseColor(light ? "#E4F2ED" : "#303145"), 22, null, 12));
      // The old icon must be removed first, otherwise each theme change would stack another arrow
      // inside the button.
      backButton.removeAllViews();
      Context context = atlasHeader.getContext();
      int iconColor = Color.parseColor(light ? "#173b3b" : "#f7f5ff");
      SvgIconView icon = new SvgIconView(context, "arrow-left", iconColor, 2.1F, null, 16);
      int iconWidth = headerFactory.dpToPx(18.0);
      int iconHeight = headerFactory.dpToPx(18.0);
      backButton.addView(icon, new FrameLayout.LayoutParams(iconWidth, iconHeight, 17));
      // This is skipped during construction, when acceptingMessages is still false.
      if (this.acceptingMessages) {
         Boolean lightValue = this.lightTheme;
         this.themeSource.invoke(lightValue);
      }
   }

   public final void loadWeb() {
      // The previous WebView is torn down before the new one is built, so a retry always starts
      // with a brand-new page and bridge.
      this.destroyWeb(true);
      this.ready = false;
      PageTask task = this.timeoutTask;
      // Removing the timeout before posting it keeps only one timeout pending when loadWeb runs
      // again.
      this.removeCallbacks(task);
      this.postDelayed(task, 15000L);
      WebView view = new WebView(this.activity);
      this.webView = view;
      view.setBackgroundColor(this.getAtlasBackground());
      view.getSettings().setJavaScriptEnabled(true);
      view.getSettings().setDomStorageEnabled(true);
      view.getSettings().setSupportMultipleWindows(false);
      // The script defines window.ReactNativeWebView only in the top frame of the atlas origin. It
      // forwards every postMessage value to TieAtlasBridge as a string.
      String script = MessageFormatter.format(
         "if(window.top===window&&location.origin==='https://atlas.example'){window.ReactNativeWebView={postMessage:function(value){TieAtlasBridge.postMessage(String(value));}};}",
         AppConfig.appVersion((String) ((Clock) this.config.versionSource).invoke())
      );
      // With WEB_MESSAGE_LISTENER, the bridge is registered through the AndroidX boundary provider
      // for the atlas origin only. Otherwise a JsBridge object is exposed under the same name.
      if (WebFeatures.isFeatureSupported("WEB_MESSAGE_LISTENER")) {
         Set origins = WidgetUtils.singletonSet("https://atlas.example");
         CallbackWrapper listener = new CallbackWrapper(13, this);
         // Throws when the provider lacks CREATE_WEB_VIEW even though the feature check passed.
         // The exception propagates out of loadWeb.
         if (!BoundaryFeatures.CREATE_WEB_VIEW.isSupported()) {
            throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
         }

         WebViewProviderBoundaryInterface provider = WebViewProviderHolder.provider.createWebView(view);
         String[] originArray = (String[]) origins.toArray(new String[0]);
         InsetsCallback callback = new InsetsCallback(0, listener);
         provider.addWebMessageListener("TieAtlasBridge", originArray, new MessageListenerAdapter(callback));
      } else {
         view.addJavascriptInterface(new JsBridge(this, view), "TieAtlasBridge");
      }

      // Without DOCUMENT_START_SCRIPT the script reaches the page only through PageWebViewClient,
      // which receives it on the next line.
      if (WebFeatures.isFeatureSupported("DOCUMENT_START_SCRIPT")) {
         ScriptInjector.addDocumentStartScript(view, script, WidgetUtils.singletonSet("https://atlas.example"));
      }

      view.setWebViewClient(new PageWebViewClient(this, script));
      // Index 0 places the WebView beneath contentLayout, so the overlay can cover it until the
      // page is ready.
      this.webContainer.addView(view, 0, new FrameLayout.LayoutParams(-1, -1));
      // Redraws the overlay for the reset ready flag before the load starts.
      this.updateContent();

      Object result;
      try {
         // Loading goes through bridge, and any exception is captured as a failure result instead
         // of escaping.
         this.bridge.loadUrl(view, AppHelper.resolveUrl("https://atlas.example/memory-atlas-mobile-demo.html?app=1&v=20261005a"));
         result = Done.VALUE;
      } catch (Throwable error) {
         result = Results.failure(error);
      }

      // If loadUrl throws an exception with a null message, the generic network text is shown
      // instead.
      Throwable failure = Outcome.errorOf(result);
      if (failure != null) {
         String message = failure.getMessage();
         this.showError(message == null ? "星图页面加载失败，请检查网络" : message);
      }
   }

   @Override
   public final void close() {
      try {
         // The closed flag makes every later call a no-op, so close can safely be called twice.
         if (!this.closed) {
            this.closed = true;
            // Bumped so the id held by any running reload task no longer equals the current one.
            ++this.requestId;
            this.removeCallbacks(this.timeoutTask);
            AutoCloseable closeable = this.resources;
            if (closeable != null) {
               // Release the subscription the same way for every closeable kind.
               if (closeable instanceof AutoCloseable) {
                  closeable.close();
               } else if (closeable instanceof ExecutorService) {
                  ExecutorService service = (ExecutorService) closeable;
                  if (service != ForkJoinPool.commonPool()) {
                     boolean terminated = service.isTerminated();
                     if (!terminated) {
                        service.shutdown();
                        boolean interrupted = false;
                        while (!terminated) {
                           try {
                              terminated = service.awaitTermination(1L, TimeUnit.DAYS);
                           } catch (InterruptedException e) {
                              if (!interrupted) {
                                 service.shutdownNow();
                                 interrupted = true;
                              }
                           }
                        }

                        if (interrupted) {
                           Thread.currentThread().interrupt();
                        }
                     }
                  }
               } else if (closeable instanceof TypedArray) {
                  ((TypedArray) closeable).recycle();
               } else if (closeable instanceof MediaMetadataRetriever) {
                  ((MediaMetadataRetriever) closeable).release();
               } else {
                  if (!(closeable instanceof MediaDrm)) {
                     throw new IllegalArgumentException();
                  }

                  ((MediaDrm) closeable).release();
               }
            }

            // The WebView is destroyed last, after the timeout and resources are released.
            this.destroyWeb(true);
         }
      } catch (Throwable thrown) {
         // Checked exceptions from closeable.close are rethrown unchanged through sneakyThrow.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * The field is cleared before teardown, so later code sees no WebView. It then leaves the
    * layout, optionally stops loading, loses whichever TieAtlasBridge channel the same feature
    * check picked in loadWeb, and is destroyed.
    */
   public final void destroyWeb(boolean stopLoading) {
      WebView web = this.webView;
      this.webView = null;
      if (web != null) {
         this.webContainer.removeView(web);
         if (stopLoading) {
            web.stopLoading();
         }

         if (WebFeatures.isFeatureSupported("WEB_MESSAGE_LISTENER")) {
            if (!BoundaryFeatures.CREATE_WEB_VIEW.isSupported()) {
               throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }

            WebViewProviderHolder.provider.createWebView(web).removeWebMessageListener("TieAtlasBridge");
         } else {
            web.removeJavascriptInterface("TieAtlasBridge");
         }

         web.destroy();
      }
   }

   public final void showError(String message) {
      if (!this.closed) {
         this.errorMessage = message;
         // The timeout is stopped so it cannot fire after an error is already on screen.
         this.removeCallbacks(this.timeoutTask);
         this.updateContent();
      }
   }

   public final void sendData() {
      try {
         JSONObject data = this.atlasData;
         // All three conditions must hold. Data assigned after the ready message is sent only by a
         // later sendData call.
         if (data != null && this.ready && !this.closed) {
            // Example: with lightTheme true this builds {"data":{...},"theme":"fresh"}.
            String json = (new JSONObject())
               .put("data", data)
               .put("theme", this.lightTheme ? "fresh" : "tech")
               .toString();
            // U+2028 and U+2029 are legal inside JSON strings but end lines in older JavaScript
            // source, which would break the evaluated call.
            String escaped = IntParser.replace(IntParser.replace(json, "\u2028", "\\u2028"), "\u2029", "\\u2029");
            WebView web = this.webView;
            if (web != null) {
               // window.TieMemoryAtlas is checked first, so the call does nothing until the page
               // defines it.
               web.evaluateJavascript("window.TieMemoryAtlas && window.TieMemoryAtlas.receive(" + escaped + ");true;", null);
            }
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public final void reload() {
      // The task gets the new id, and showLoading tells it whether the spinner was shown. When
      // refreshing is already set, the overlay is left untouched.
      int request = ++this.requestId;
      boolean wasRefreshing = this.refreshing;
      boolean showLoading = !wasRefreshing;
      if (!wasRefreshing) {
         this.loading = true;
         this.updateContent();
      }

      StateUpdateRunnable task = new StateUpdateRunnable(this, request, showLoading);
      // The refresh itself runs on the executor, not on the calling thread.
      this.executor.execute(task);
   }

   public final AtlasHeader getHeader() {
      return this.header;
   }

   public final WebView getWeb() {
      return this.webView;
   }

   public final void handleMessage(String rawJson) throws JSONException {
      if (!this.closed && this.acceptingMessages) {
         Object parsed;
         try {
            parsed = new JSONObject(rawJson);
         } catch (Throwable error) {
            parsed = Results.failure(error);
         }

         // Malformed JSON becomes a Failure outcome, and the message is ignored.
         JSONObject message = (JSONObject) (parsed instanceof Failure ? null : parsed);
         if (message != null) {
            Object uuidValue = message.opt("uuid");
            String uuid = uuidValue instanceof String ? (String) uuidValue : null;
            // An empty uuid is treated the same as a missing one.
            if (uuid == null || uuid.length() <= 0) {
               uuid = null;
            }

            // optString returns "" for a missing key, so the type is never null and unknown
            // messages fall to default.
            String type = message.optString("type");
            if (type != null) {
               switch (type) {
                  case "openNote":
                  case "openEntry":
                     // A navigation message without a uuid is ignored. Otherwise, message handling
                     // stops and requestId is bumped before the hand-off.
                     if (uuid != null) {
                        this.acceptingMessages = false;
                        ++this.requestId;
                        // Only openEntry with kind "checkin" goes to entryListener with the bare
                        // uuid. Every other case, openNote included, sends noteListener {"uuid":…,
                        // "type":"note"}.
                        if (Intrinsics.areEqual(message.optString("type"), "openEntry")
                              && Intrinsics.areEqual(message.optString("kind"), "checkin")) {
                           this.entryListener.invoke(uuid);
                        } else {
                           JSONObject payload = new JSONObject().put("uuid", uuid).put("type", "note");
                           this.noteListener.invoke(payload);
                        }
                     }
                     return;
                  case "sharePoster": {
                     Object dataUrlValue = message.opt("dataUrl");
                     String dataUrl = dataUrlValue instanceof String ? (String) dataUrlValue : null;
                     // A missing or empty dataUrl is ignored, and an empty fileName falls back to
                     // tie-memory-atlas.png.
                     if (dataUrl == null || dataUrl.length() <= 0) {
                        return;
                     }

                     Object result;
                     try {
                        Object fileNameValue = message.opt("fileName");
                        String fileName = fileNameValue instanceof String ? (String) fileNameValue : null;
                        if (fileName == null || fileName.length() <= 0) {
                           fileName = "tie-memory-atlas.png";
                        }

                        this.shareImage(dataUrl, fileName);
                        result = Done.VALUE;
                     } catch (Throwable error) {
                        result = Results.failure(error);
                     }

                     // Any failure, such as a non-PNG data URL, is shown in a dialog instead of
                     // propagating.
                     Throwable failure = Outcome.errorOf(result);
                     if (failure != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity).setTitle("分享失败");
                        String failureMessage = failure.getMessage();
                        builder.setMessage(failureMessage == null ? "请稍后重试" : failureMessage)
                           .setPositiveButton("确定", null)
                           .show();
                     }
                     return;
                  }
                  case "close":
                     // Goes to the same callback as the header's back button.
                     this.closeListener.invoke();
                     return;
                  case "ready":
                     // The ready message stops the timeout, pushes any loaded data at once, and
                     // then hides the overlay if loading is already false and there is no error.
                     this.ready = true;
                     this.removeCallbacks(this.timeoutTask);
                     this.sendData();
                     this.updateContent();
                     return;
                  case "themeChanged":
                     // Values other than "fresh" and "tech" are ignored. "fresh" turns the light
                     // theme on.
                     if (!Lists.listOf(new String[]{"fresh", "tech"}).contains(message.optString("theme"))) {
                        return;
                     }

                     this.lightTheme = Intrinsics.areEqual(message.optString("theme"), "fresh");
                     // Messages are being accepted here, so refreshTheme also reports the new
                     // value to themeSource.
                     this.refreshTheme();
                     this.updateContent();
                     return;
                  case "createNote":
                  case "createTodo": {
                     this.acceptingMessages = false;
                     ++this.requestId;
                     JSONObject payload = new JSONObject()
                        .put("type", !Intrinsics.areEqual(message.optString("type"), "createNote") ? "todo" : "note");
                     this.noteListener.invoke(payload);
                     return;
                  }
                  default:
                     return;
               }
            }
         }
      }
   }

   public final void updateContent() {
      Integer weight = 600;
      LinearLayout layout = this.contentLayout;
      // The overlay is rebuilt from scratch on each call, so no stale children survive a state
      // change.
      layout.removeAllViews();
      // 8 is View.GONE and 0 is VISIBLE. The overlay is hidden only when loading is false, ready
      // is true and errorMessage is empty.
      layout.setVisibility(!this.loading && this.ready && this.errorMessage.length() <= 0 ? 8 : 0);
      int errorLength = this.errorMessage.length();
      ThemeTokens tokens = this.theme;
      ViewFactory factory = this.layoutHelper;
      // An error takes priority over the spinner, even while loading is still true.
      if (errorLength > 0) {
         int ink = this.getAtlasInk();
         TextView title = ViewFactory.createTextView$default(this.layoutHelper, "星图暂时没有亮起", 20.0F, ink, false, false, weight, 24);
         title.setGravity(17);
         layout.addView(title);
         String message = this.errorMessage;
         int detailInk = this.getAtlasInk();
         TextView detail = ViewFactory.createTextView$default(this.layoutHelper, message, 14.0F, detailInk, false, false, null, 56);
         detail.setGravity(17);
         LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(-1, -2);
         detailParams.topMargin = factory.dpToPx(16.0);
         layout.addView(detail, detailParams);
         // Text color -1 is opaque white, set on an accent-filled box. Clicks go to a ClickRouter
         // bound to this view.
         TextView retry = ViewFactory.createTextView$default(this.layoutHelper, "重新加载", 14.0F, -1, false, false, weight, 24);
         retry.setGravity(17);
         retry.setMinimumWidth(factory.dpToPx(132.0));
         retry.setPadding(
            factory.dpToPx(16.0), factory.dpToPx(12.0), factory.dpToPx(16.0), factory.dpToPx(12.0)
         );
         retry.setBackground(ViewFactory.createBoxDrawable$default(factory, tokens.accent, 10, null, 12));
         retry.setOnClickListener(new ClickRouter(13, this));
         LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(-2, -2);
         retryParams.topMargin = factory.dpToPx(24.0);
         layout.addView(retry, retryParams);
         return;
      }

      // Ready, not loading and no error: the overlay stays empty and hidden.
      if (!this.loading && this.ready) {
         return;
      }

      ProgressBar progress = new ProgressBar(this.activity);
      // The spinner is tinted with the theme's accent, the same color as the retry button.
      progress.setIndeterminateTintList(ColorStateList.valueOf(tokens.accent));
      layout.addView(progress, new LinearLayout.LayoutParams(factory.dpToPx(24.0), factory.dpToPx(24.0)));
      int ink = this.getAtlasInk();
      TextView loadingText = ViewFactory.createTextView$default(this.layoutHelper, "正在点亮记忆星图", 14.0F, ink, false, false, null, 56);
      loadingText.setGravity(17);
      LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(-1, -2);
      loadingParams.topMargin = factory.dpToPx(16.0);
      layout.addView(loadingText, loadingParams);
   }

   public final void shareImage(String dataUrl, String fileName) throws IOException {
      // Only PNG data URLs are accepted. Anything else throws, and handleMessage turns that into a
      // dialog.
      if (!IntParser.startsWith(dataUrl, "data:image/png;base64,")) {
         throw new IllegalArgumentException("海报图片格式不正确");
      } else {
         MainActivity host = this.activity;
         File shareDir = new File(host.getCacheDir(), "atlas-share");
         // Creates the cache subfolder when it is missing.
         shareDir.mkdirs();
         // getName keeps only the last path segment, so "a/b.png" becomes "b.png". The millisecond
         // prefix then gives names like "123-b.png", so repeated shares do not collide.
         File imageFile = new File(shareDir, System.currentTimeMillis() + "-" + new File(fileName).getName());
         // Everything after the first comma is decoded with Base64.DEFAULT.
         byte[] bytes = Base64.decode(StringSplitter.substringAfter(dataUrl, ','), 0);
         FileIo.writeBytes(imageFile, bytes);
         // The authority is the package name plus ".imagepickerprovider". It must match a
         // FileProvider declared for the app whose paths cover this cache folder.
         Uri uri = FileProvider.getUriForFile(host, host.getPackageName() + ".imagepickerprovider", imageFile);
         Intent intent = (new Intent("android.intent.action.SEND"))
            .setType("image/png")
            .putExtra("android.intent.extra.STREAM", uri)
            .putExtra("android.intent.extra.SUBJECT", "结绳记 · 我的记忆星图")
            .addFlags(1);
         // Flag 1 on the intent is FLAG_GRANT_READ_URI_PERMISSION. Also setting ClipData lets that
         // grant reach the target the user picks in the chooser.
         intent.setClipData(ClipData.newRawUri("分享我的记忆星图", uri));
         host.startActivity(Intent.createChooser(intent, "分享我的记忆星图"));
      }
   }

   // Rethrows checked exceptions without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so the original throwable is thrown as is, and a caller's "throw
      // sneakyThrow(...)" is never reached.
      throw (T) thrown;
   }
}
