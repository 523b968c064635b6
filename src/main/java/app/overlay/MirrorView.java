/*
 * Builds the mirror screen for a MirrorSession: a TextureView for the phone video with a status
 * text and retry button laid over it, and a bottom bar of buttons whose set depends on the flags.
 * updateUi reads the session's state to restyle the power button, fit the video inside the view
 * and show or hide the status and retry controls. Touch points tracked in pendingTouches are
 * cancelled through sendTouch whenever the session's video size changes or the video view is
 * removed. sendTouch encodes each touch and hands it to the session as a command.
 */
package app.overlay;

import app.bridera.IconDrawable;
import app.core.Pair2;
import app.function.Clock;
import app.main.ThunkSupplier;
import app.picker.PickerUtils;
import app.util.Intrinsics;
import app.widget.support.AppHelper;

import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MirrorView extends LinearLayout {
    /**
     * Shown while connecting and also whenever the session has no error message.
     */
    private static final String STATUS_CONNECTING = "正在接收手机画面…";
    public final MirrorSession session;
    public final TextureView textureView;
    public final TextView statusText;
    public final Button retryButton;
    /**
     * Maps a pointer id to a point in video coordinates; clearPendingTouches sends action 3 for
     * each entry and then empties it.
     */
    public final LinkedHashMap<Integer, Pair2<Integer, Integer>> pendingTouches;
    public final FrameLayout bottomBar;
    public final ImageButton powerButton;
    /**
     * Video size the tracked points belong to; clearPendingTouches sets it to null, and while it
     * is null that method empties the map without sending anything.
     */
    public Pair2<Integer, Integer> lastVideoSize;

    public MirrorView(
        ContextWrapper context,
        MirrorSession session,
        Clock onHome,
        Clock onSettings,
        Clock onPowerToggle,
        DispatchTask onMinimize,
        DispatchTask onMore,
        int flags)
    {
        super(context);

        // Bit 0x20 drops the minimize action, bit 0x80 the "more" action; without bit 0x40 the compact layout is used
        DispatchTask minimizeAction = (flags & 0x20) != 0 ? null : onMinimize;
        boolean compact = (flags & 0x40) == 0;
        DispatchTask moreAction = (flags & 0x80) != 0 ? null : onMore;

        Intrinsics.checkNotNullParameter("session", session);

        this.session = session;

        TextureView textureView = new TextureView(context);
        textureView.setTag("lite-video");
        textureView.setContentDescription("手机实时镜像");
        textureView.setOpaque(true);
        this.textureView = textureView;

        TextView statusText = PickerUtils.createTextView(context, STATUS_CONNECTING, 16.0F, -4470568);
        statusText.setGravity(17);
        statusText.setPadding(
            PickerUtils.dpToPixelsInt(context, 20),
            0,
            PickerUtils.dpToPixelsInt(context, 20),
            0);
        this.statusText = statusText;

        Button retryButton = new Button(context);
        retryButton.setText("重试镜像");
        retryButton.setAllCaps(false);
        retryButton.setVisibility(8);
        retryButton.setOnClickListener(new ClickRouter(0, this));
        this.retryButton = retryButton;
        this.pendingTouches = new LinkedHashMap<>();

        this.setOrientation(1);
        // Colour 0 is fully transparent, so the compact layout has no backdrop of its own.
        this.setBackgroundColor(compact ? 0 : -16249320);

        FrameLayout videoHost = new FrameLayout(context);
        // Height 0 with weight 1 lets the video host take all the height the bottom bar leaves.
        this.addView(videoHost, new LinearLayout.LayoutParams(-1, 0, 1.0F));

        // A SurfaceTexture the session already holds is attached to the new view, so a rebuilt
        // view can keep showing the same stream.
        SurfaceTexture existingSurface = session.texture;

        if (existingSurface != null) {
            textureView.setSurfaceTexture(existingSurface);
        }

        textureView.setSurfaceTextureListener(new SurfaceListener(this, 0));
        videoHost.addView(textureView, new FrameLayout.LayoutParams(-1, -1));

        LinearLayout statusOverlay = new LinearLayout(context);
        statusOverlay.setOrientation(1);
        statusOverlay.setGravity(17);
        statusOverlay.addView(statusText, new LinearLayout.LayoutParams(-1, -2));

        LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(-2, PickerUtils.dpToPixelsInt(context, 48));
        retryParams.topMargin = PickerUtils.dpToPixelsInt(context, 16);
        statusOverlay.addView(retryButton, retryParams);
        // Added after the TextureView so the status overlay draws on top of the video.
        videoHost.addView(statusOverlay, new FrameLayout.LayoutParams(-1, -1));
        textureView.setOnTouchListener(new PointerTouchListener(this));
        textureView.addOnLayoutChangeListener(new LayoutChangeListener(this, 0));

        FrameLayout bottomBar = new FrameLayout(context);
        bottomBar.setTag("lite-bottom-bar");
        bottomBar.setBackgroundColor(compact ? -637534209 : -15261392);
        this.bottomBar = bottomBar;

        // The bar is 28 dp high in the compact layout and 48 dp otherwise.
        this.addView(bottomBar, new LinearLayout.LayoutParams(-1, PickerUtils.dpToPixelsInt(context, compact ? 28 : 48)));

        // The leading button running onHome exists only in the full layout.
        if (!compact) {
            bottomBar.addView(
                MirrorView.createNavButton(context, compact, "back", "返回结绳记", onHome),
                new FrameLayout.LayoutParams(PickerUtils.dpToPixelsInt(context, 48), -1, 8388611));
        }

        LinearLayout navGroup = new LinearLayout(context);
        navGroup.setGravity(17);
        navGroup.setTag("lite-phone-navigation");

        int navButtonSize = PickerUtils.dpToPixelsInt(context, compact ? 48 : 56);

        navGroup.addView(
            MirrorView.createNavButton(
                context,
                compact,
                "back",
                "手机返回",
                new ActionCallback(this, 0)),
            new LinearLayout.LayoutParams(navButtonSize, -1));
        navGroup.addView(
            MirrorView.createNavButton(
                context,
                compact,
                "home",
                "手机主页",
                new ActionCallback(this, 1)),
            new LinearLayout.LayoutParams(navButtonSize, -1));

        // The third phone button is a "more" button in the compact layout, passing moreAction to
        // ThunkSupplier even when bit 0x80 has made it null, and a recent-tasks button in the full
        // layout.
        if (compact) {
            navGroup.addView(
                MirrorView.createNavButton(
                    context,
                    compact,
                    "more",
                    "更多操作",
                    new ThunkSupplier(2, moreAction)),
                new LinearLayout.LayoutParams(navButtonSize, -1));
        } else {
            navGroup.addView(
                MirrorView.createNavButton(
                    context,
                    compact,
                    "recent",
                    "手机最近任务",
                    new ActionCallback(this, 2)),
                new LinearLayout.LayoutParams(navButtonSize, -1));
        }

        bottomBar.addView(navGroup, new FrameLayout.LayoutParams(-2, -1, 1));

        LinearLayout rightGroup = new LinearLayout(context);

        // Left out entirely when bit 0x20 is set.
        if (minimizeAction != null) {
            rightGroup.addView(
                MirrorView.createNavButton(context, compact, "collapse", "收纳投屏", minimizeAction),
                new LinearLayout.LayoutParams(PickerUtils.dpToPixelsInt(context, 48), -1));
        }

        // The power button is always created and stored because updateUi restyles it, but it is
        // only placed in the bar in the full layout.
        ImageButton powerButtonView = MirrorView.createNavButton(
            context,
            compact,
            "phone-power",
            "关闭手机屏幕（不锁屏）",
            onPowerToggle);
        this.powerButton = powerButtonView;

        if (!compact) {
            rightGroup.addView(powerButtonView, new LinearLayout.LayoutParams(PickerUtils.dpToPixelsInt(context, 48), -1));
        }

        if (!compact) {
            rightGroup.addView(
                MirrorView.createNavButton(context, compact, "settings", "镜像设置", onSettings),
                new LinearLayout.LayoutParams(PickerUtils.dpToPixelsInt(context, 48), -1));
        }

        bottomBar.addView(rightGroup, new FrameLayout.LayoutParams(-2, -1, 8388613));
    }

    public final FrameLayout getBottomBar() {
        return this.bottomBar;
    }

    public final TextureView getTexture() {
        return this.textureView;
    }

    /**
     * Wraps PickerUtils.createIconButton with 6 dp padding in the compact layout or 10 dp
     * otherwise, swaps in an IconDrawable for the compact look, and uses the label as tooltip on
     * API 26 and up, where setTooltipText exists.
     */
    public static final ImageButton createNavButton(
        ContextWrapper context,
        boolean compact,
        String iconKey,
        String label,
        Clock onClick)
    {
        ImageButton button = PickerUtils.createIconButton(context, iconKey, label, onClick);
        int padding = PickerUtils.dpToPixelsInt(context, compact ? 6 : 10);
        button.setPadding(padding, padding, padding, padding);

        if (compact) {
            button.setImageDrawable(new IconDrawable(iconKey, -12826538));
        }

        if (Build.VERSION.SDK_INT >= 26) {
            button.setTooltipText(label);
        }

        return button;
    }

    /**
     * Maps one pointer of a touch event to integer video coordinates through
     * AppHelper.computeTouchPoint and returns null when that returns null. Every view and video
     * size must be positive or IllegalArgumentException is thrown. With clamp set the point is
     * first held inside the letterboxed video area: a 1000x1000 view with 500x1000 video gives
     * scale 1, rendered size 500x1000 and offsetX 250, so x stays within 250 to about 749.99.
     */
    public static final Pair2<Integer, Integer> mapTouchToVideo(
        MirrorView mirror,
        Pair2<Integer, Integer> videoSize,
        MotionEvent event,
        int pointerIndex,
        boolean clamp)
    {
        TextureView view = mirror.textureView;
        int width = view.getWidth();
        int height = view.getHeight();
        int videoWidth = (Integer) videoSize.first;
        int videoHeight = (Integer) videoSize.second;

        if (width <= 0 || height <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            throw new IllegalArgumentException("Failed requirement.");
        } else {
            float scale = Math.min((float) width / (float) videoWidth, (float) height / (float) videoHeight);
            float renderedWidth = scale * (float) videoWidth;
            float renderedHeight = scale * (float) videoHeight;
            float offsetX = ((float) width - renderedWidth) / 2.0F;
            float offsetY = ((float) height - renderedHeight) / 2.0F;
            float touchX = event.getX(pointerIndex);

            if (clamp) {
                // The 0.01 margin keeps a clamped point just inside the far edge instead of on it.
                touchX = kotlin.ranges.RangesKt.coerceIn(touchX, offsetX, offsetX + renderedWidth - 0.01F);
            }

            float touchY = event.getY(pointerIndex);

            if (clamp) {
                touchY = kotlin.ranges.RangesKt.coerceIn(touchY, offsetY, offsetY + renderedHeight - 0.01F);
            }

            Pair2<Float, Float> mapped = AppHelper.computeTouchPoint(
                touchX,
                touchY,
                view.getWidth(),
                view.getHeight(),
                (Integer) videoSize.first,
                (Integer) videoSize.second);

            // Float results are truncated toward zero to ints.
            return mapped != null
                ? new Pair2<Integer, Integer>((int) ((Number) mapped.first).floatValue(), (int) ((Number) mapped.second).floatValue())
                : null;
        }
    }

    /**
     * Sends action 3 for every tracked pointer at its last point, then forgets all pointers and
     * the size.
     */
    public final void clearPendingTouches() {
        Pair2<Integer, Integer> size = this.lastVideoSize;

        if (size != null) {
            for (Map.Entry<Integer, Pair2<Integer, Integer>> entry : this.pendingTouches.entrySet()) {
                this.sendTouch(3, entry.getKey(), entry.getValue(), size);
            }
        }

        this.pendingTouches.clear();
        this.lastVideoSize = null;
    }

    /**
     * Cancels tracked touches before detaching the TextureView; if its parent is not a ViewGroup,
     * nothing is removed.
     */
    public final void removeTexture() {
        this.clearPendingTouches();

        TextureView view = this.textureView;
        ViewParent parent = view.getParent();
        ViewGroup container = parent instanceof ViewGroup ? (ViewGroup) parent : null;

        if (container != null) {
            container.removeView(view);
        }
    }

    public final void updateUi() {
        // The power button shows the off state when the phone screen is off or the session has
        // failed.
        boolean powerOff = this.session.phoneScreenOff || this.session.failed;
        String powerDescription;

        // A pending toggle takes priority over both screen states in the description.
        if (this.session.pendingToggle) {
            powerDescription = "正在切换手机显示";
        } else if (powerOff) {
            powerDescription = "点亮手机屏幕";
        } else {
            powerDescription = "关闭手机屏幕（不锁屏）";
        }

        ImageButton powerButtonView = this.powerButton;

        if (powerButtonView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("powerButton");
            throw null;
        }

        ImageButton powerButton = powerButtonView;
        powerButton.setContentDescription(powerDescription);

        if (Build.VERSION.SDK_INT >= 26) {
            powerButton.setTooltipText(powerDescription);
        }

        // While a toggle is pending, the button is disabled and dimmed to alpha 0.45 so it cannot
        // be pressed twice.
        powerButton.setEnabled(!this.session.pendingToggle);
        powerButton.setAlpha(this.session.pendingToggle ? 0.45F : 1.0F);
        powerButton.setImageTintList(ColorStateList.valueOf(powerOff ? -7217720 : -1));

        Pair2<Integer, Integer> pendingSize = this.session.pendingRequest;
        Pair2<Integer, Integer> lastSize = this.lastVideoSize;

        // Any change in the session's video size, including to null, cancels the touches tracked
        // under the old size.
        if (lastSize != null && !lastSize.equals(pendingSize)) {
            this.clearPendingTouches();
        }

        // TextureView stretches its content to the full view, so this matrix scales it back about
        // the centre to keep the aspect ratio: a 1000x1000 view with 500x1000 video gives scale 1,
        // a 500x1000 picture and factors 0.5 by 1.
        if (pendingSize != null) {
            TextureView view = this.textureView;

            if (view.getWidth() > 0 && view.getHeight() > 0) {
                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();
                int videoWidth = (Integer) pendingSize.first;
                int videoHeight = (Integer) pendingSize.second;

                // The view sizes were just checked, so only a non-positive video size can throw
                // here.
                if (viewWidth <= 0 || viewHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                float scale = Math.min(
                    (float) viewWidth / (float) videoWidth,
                    (float) viewHeight / (float) videoHeight);
                float scaledWidth = scale * (float) videoWidth;
                float scaledHeight = scale * (float) videoHeight;
                Matrix transform = new Matrix();
                transform.setScale(
                    scaledWidth / (float) view.getWidth(),
                    scaledHeight / (float) view.getHeight(),
                    (float) view.getWidth() / 2.0F,
                    (float) view.getHeight() / 2.0F);
                view.setTransform(transform);
            }
        }

        // With no error, the status falls back to the connecting text.
        String message = this.session.errorMessage;

        if (message == null) {
            message = STATUS_CONNECTING;
        }

        TextView statusText = this.statusText;
        statusText.setText(message);

        int statusVisibility;

        // The status text hides only when there is no error and the session's timedOut flag is
        // set; the retry button shows only when there is an error.
        if (this.session.errorMessage == null && this.session.timedOut) {
            statusVisibility = 8;
        } else {
            statusVisibility = 0;
        }

        statusText.setVisibility(statusVisibility);
        Button retryButton = this.retryButton;
        int retryVisibility;

        if (this.session.errorMessage == null) {
            retryVisibility = 8;
        } else {
            retryVisibility = 0;
        }

        retryButton.setVisibility(retryVisibility);
    }

    /**
     * Encodes one touch scaled against the given video size and sends it through the session;
     * clearPendingTouches uses it with action 3.
     */
    public final void sendTouch(
        int action,
        int pointerId,
        Pair2<Integer, Integer> point,
        Pair2<Integer, Integer> videoSize)
    {
        byte[] command = PickerUtils.encodeTouchEvent(
            action,
            pointerId,
            (Integer) point.first,
            (Integer) point.second,
            (Integer) videoSize.first,
            (Integer) videoSize.second);
        this.session.sendCommand(command);
    }
}
