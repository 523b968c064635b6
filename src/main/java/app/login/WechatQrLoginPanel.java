/*
 * Builds and drives a QR-code panel for sign-in, or for binding when an openId is given. The
 * constructor lays out the views, picks a SharedPreferences file by openId and persists an
 * installation id. start adds one count to WechatReceiptStore.flags and requests a code.
 * requestQrCode bumps attempt, reuses or renews the stored attempt id, resets the views and queues
 * a RestartListener on the worker executor. cancel bumps attempt and sets cancelled, so
 * DeferredAction kind 0 reports older attempts as stale; it then clears the main-thread handler
 * and calls onFinished.
 */
package app.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.account.AuthSession;
import app.api.ApiClient;
import app.account3.BindCallback;
import app.hash.CommonUtils;
import app.theme.ThemeTokens;
import app.function.Clock;
import app.widget.support.AppHelper;
import app.imagecrop.ViewFactory;

import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executor;

public final class WechatQrLoginPanel {
    public final AuthSession accounts;
    /**
     * Session token at construction time; DeferredAction kind 0 treats an attempt as stale once
     * client.session returns a different token.
     */
    public final String accountKey;
    /**
     * attempt and cancelled are volatile, so a read on another thread sees the latest write. Each
     * request or cancel increments attempt, so a captured number matches only while that request
     * is current.
     */
    public volatile int attempt;
    public volatile boolean cancelled;
    /**
     * True while this panel holds one count in WechatReceiptStore.flags; start and cancel keep the
     * increment and the decrement paired.
     */
    public boolean counted;
    /**
     * Deadline in epoch milliseconds that formatRemaining counts down to.
     */
    public long expiresAt;
    public boolean imageReady;
    public final String installationId;
    public int pollRound;
    public final SharedPreferences prefs;
    public final Clock onError;
    public final Clock onExtra;
    public final Clock onFinished;
    public final String openId;
    public final Clock onSupportClick;
    public final ImageView qrImage;
    public final Handler handler;
    public final ApiClient client;
    public final Executor worker;
    public final Activity activity;
    public final TextView refreshButton;
    public final ProgressBar spinner;
    public final TextView statusText;
    public final LinearLayout rootLayout;

    public WechatQrLoginPanel(Activity activity, ThemeTokens theme, ApiClient client, AuthSession accounts, Executor worker, Clock onFinished, Clock onError, String str, BindCallback bindCallback, LoginHelpAction loginHelpAction, int i) {
        // bits of i mark trailing parameters that fall back to null
        String openId = (i & 128) != 0 ? null : str;
        BindCallback onSupportClick = (i & 256) != 0 ? null : bindCallback;
        LoginHelpAction onExtra = (i & 512) != 0 ? null : loginHelpAction;
        this.activity = activity;
        this.client = client;
        this.accounts = accounts;
        this.worker = worker;
        this.onFinished = onFinished;
        this.onError = onError;
        this.openId = openId;
        this.onSupportClick = onSupportClick;
        this.onExtra = onExtra;
        this.accountKey = client.session.getToken();
        ViewFactory factory = new ViewFactory(activity);
        // Handler bound to the main looper; requestQrCode and cancel drop every pending callback
        // on it.
        this.handler = new Handler(Looper.getMainLooper());
        ImageView imageView = new ImageView(activity);
        // -1 is opaque white, so the code always sits on a solid light background.
        imageView.setBackgroundColor(-1);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setContentDescription("公众号登录二维码");
        this.qrImage = imageView;
        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(theme.accent));
        this.spinner = progressBar;
        TextView status = ViewFactory.createText(factory, "正在生成二维码…", 13.0f, theme.inkSoft, false, false, null, 56);
        status.setGravity(17);
        this.statusText = status;
        boolean dark = theme.darkMode;
        int ink = theme.ink;
        TextView refresh = ViewFactory.createText(factory, "刷新", 12.0f, dark ? ink : theme.accent, true, false, null, 48);
        refresh.setGravity(17);
        refresh.setContentDescription("刷新二维码");
        refresh.setMinimumHeight(factory.dpToPx(44));
        refresh.setPadding(factory.dpToPx(12.0), 0, factory.dpToPx(12.0), 0);
        AppHelper.setupTouchFeedback(refresh);
        this.refreshButton = refresh;
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(1);
        // Without openId the panel is in sign-in mode and shows a tappable hint for people who
        // already have an account. With openId it is in binding mode and shows a plain
        // instruction.
        if (openId == null) {
            TextView existingAccountHint = ViewFactory.createText(factory, "已有账号？请先登录原账号\n再到个人中心绑定微信，保留原账号权益 →", 14.0f, dark ? ink : theme.accent, true, false, null, 48);
            existingAccountHint.setGravity(17);
            existingAccountHint.setLineSpacing(factory.dpToPx(4), 1.0f);
            existingAccountHint.setMinimumHeight(factory.dpToPx(60));
            existingAccountHint.setContentDescription("已有账号？请先登录原账号，再到个人中心绑定微信，保留原账号权益");
            existingAccountHint.setOnClickListener(new WechatClickListener(this, 0));
            AppHelper.setupTouchFeedback(existingAccountHint);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.bottomMargin = factory.dpToPx(16);
            linearLayout.addView(existingAccountHint, layoutParams);
        } else {
            TextView bindHint = ViewFactory.createText(factory, "请用要绑定的微信扫码", 14.0f, theme.ink, true, false, null, 48);
            bindHint.setGravity(17);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams2.bottomMargin = factory.dpToPx(16);
            linearLayout.addView(bindHint, layoutParams2);
        }
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setPadding(factory.dpToPx(8.0), factory.dpToPx(8.0), factory.dpToPx(8.0), factory.dpToPx(8.0));
        frameLayout.setBackground(ViewFactory.createBoxDrawable(factory, -1, 14, theme.hairline, 8));
        frameLayout.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
        frameLayout.addView(progressBar, new FrameLayout.LayoutParams(factory.dpToPx(28.0), factory.dpToPx(28.0), 17));
        linearLayout.addView(frameLayout, new LinearLayout.LayoutParams(factory.dpToPx(216.0), factory.dpToPx(216.0)));
        LinearLayout linearLayout2 = new LinearLayout(activity);
        linearLayout2.setGravity(16);
        linearLayout2.addView(status, new LinearLayout.LayoutParams(0, -2, 1.0f));
        linearLayout2.addView(refresh, new LinearLayout.LayoutParams(-2, -2));
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams3.topMargin = factory.dpToPx(8.0);
        linearLayout.addView(linearLayout2, layoutParams3);
        TextView followHint = ViewFactory.createText(factory, openId == null ? "首次需关注公众号，之后扫码即可登录" : "绑定后，下次即可用微信登录当前账号", 14.0f, theme.ink, true, false, null, 48);
        followHint.setGravity(17);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams4.topMargin = factory.dpToPx(16.0);
        linearLayout.addView(followHint, layoutParams4);
        TextView privacyNote = ViewFactory.createText(factory, "仅验证微信身份，不读取聊天内容", 12.0f, theme.inkSoft, false, false, null, 56);
        privacyNote.setGravity(17);
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams5.topMargin = factory.dpToPx(10);
        linearLayout.addView(privacyNote, layoutParams5);
        TextView screenshotHint = ViewFactory.createText(factory, "截图后用微信「扫一扫 → 相册」识别\n完成后返回 App", 13.0f, theme.inkSoft, false, false, null, 56);
        screenshotHint.setGravity(17);
        screenshotHint.setLineSpacing(factory.dpToPx(4), 1.0f);
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams6.topMargin = factory.dpToPx(16.0);
        linearLayout.addView(screenshotHint, layoutParams6);
        // The support link appears only when a BindCallback was passed and bit 256 of i was clear.
        if (onSupportClick != null) {
            TextView supportLink = ViewFactory.createText(factory, "遇到问题？联系客服", 13.0f, theme.accent, false, false, null, 56);
            supportLink.setGravity(17);
            supportLink.setMinimumHeight(factory.dpToPx(48));
            AppHelper.setupTouchFeedback(supportLink);
            supportLink.setOnClickListener(new WechatClickListener(this, 1));
            linearLayout.addView(supportLink, new LinearLayout.LayoutParams(-1, -2));
        }
        this.rootLayout = linearLayout;
        // Sign-in mode uses one shared file. Binding mode derives the file name from
        // openId.hashCode() via CommonUtils.appendInt, so the stored attempt and login values are
        // kept apart per bound id.
        String prefsName = openId == null ? "tie_wechat_login" : CommonUtils.appendInt(openId.hashCode(), "tie_wechat_binding_");
        SharedPreferences sharedPreferences = activity.getSharedPreferences(prefsName, 0);
        this.prefs = sharedPreferences;
        String string = sharedPreferences.getString("installation_id", null);
        // The id is created on first use and saved, so later panels using the same preferences
        // file reuse it.
        if (string == null) {
            string = UUID.randomUUID().toString();
            sharedPreferences.edit().putString("installation_id", string).apply();
        }
        this.installationId = string;
    }

    public final void start() {
        // The counted flag keeps repeated start calls from adding more than one count.
        if (!this.counted) {
            WechatReceiptStore.flags++;
            this.counted = true;
        }
        this.refreshButton.setOnClickListener(new WechatClickListener(this, 2));
        // false lets a stored, unexpired attempt id be reused instead of forcing a new one.
        requestQrCode(false);
    }

    public final void cancel() {
        // This guard makes cancel run once: a second call neither bumps attempt again nor calls
        // onFinished twice.
        if (this.cancelled) {
            return;
        }
        this.cancelled = true;
        // Bumping attempt makes any in-flight work holding the old number fail its currency check.
        this.attempt++;
        if (this.counted) {
            WechatReceiptStore.flags--;
            this.counted = false;
        }
        // A null token removes every pending callback and message, not just one kind.
        this.handler.removeCallbacksAndMessages(null);
        this.onFinished.invoke();
    }

    public final void requestQrCode(boolean z) {
        // After cancel, no new request can start.
        if (this.cancelled) {
            return;
        }
        this.attempt++;
        // The new number is captured for the task, so its results can be compared with the panel's
        // current attempt.
        int i = this.attempt;
        this.pollRound = 0;
        // A missing expires_at reads as 0, so the first request always renews. An id saved at time
        // T expires at T + 300000 ms, and any request after that gets a fresh UUID.
        String string = this.prefs.getString("attempt_id", null);
        // a forced refresh or an expired attempt starts a new attempt id valid for five minutes
        if (z || string == null || System.currentTimeMillis() >= this.prefs.getLong("expires_at", 0L)) {
            string = UUID.randomUUID().toString();
            this.prefs.edit().putString("attempt_id", string).putLong("expires_at", System.currentTimeMillis() + 300000).apply();
        }
        // Either stored value may be null; both are passed unchanged to the task.
        String loginId = this.prefs.getString("login_id", null);
        String loginSecret = this.prefs.getString("login_secret", null);
        // imageReady is reset and pending handler work is dropped before the image is cleared.
        // Nothing from the previous attempt can redraw it, and setVisibility(0) shows the spinner
        // in its place.
        this.imageReady = false;
        this.handler.removeCallbacksAndMessages(null);
        this.qrImage.setImageDrawable(null);
        this.spinner.setVisibility(0);
        this.statusText.setText("正在生成二维码…");
        // Refresh is disabled here; this method does not enable it again.
        this.refreshButton.setEnabled(false);
        // The task receives the attempt number, the forced flag, the attempt id and the stored
        // login values.
        this.worker.execute(new RestartListener(this, i, z, string, loginId, loginSecret));
    }

    public final String formatRemaining() {
        // Whole seconds left until expiresAt, floored at zero. With 125,400 ms left this gives 125
        // s, formatted as 02:05; a past deadline gives 00:00.
        long max = Math.max(0L, (this.expiresAt - System.currentTimeMillis()) / 1000);
        // Locale.ROOT keeps the digits plain ASCII whatever the device locale.
        Locale locale = Locale.ROOT;
        Object[] objArr = {Long.valueOf(max / 60), Long.valueOf(max % 60)};
        return String.format(locale, "%02d:%02d", Arrays.copyOf(objArr, 2));
    }
}
