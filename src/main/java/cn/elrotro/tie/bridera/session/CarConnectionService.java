/*
 * Keeps one CarVideoManager session alive for as long as the service lives, so the car link does
 * not depend on the car screen's activity. onCreate posts the ongoing notification, opens a
 * MediaSession whose callback gets the media buttons, and builds the OverlayController for the
 * floating Lite window; calling getSession there creates the session, which onDestroy closes. The
 * activity reports its start and stop through setBackgroundState. Only then do showFloating and
 * hideFloating add or remove the return button, and they own floatView and preview. The destroyed
 * flag keeps any float from being added after teardown has begun.
 */
package cn.elrotro.tie.bridera.session;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.GradientDrawable;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.bridera.tasks.CarServiceTask;
import app.bridera.tasks.CarVideoManager;
import app.bridera.tasks.FloatViewDragListener;
import app.bridera.tasks.MediaControlCallback;
import app.bridera.tasks.ServiceBinder;
import app.bridera.tasks.SurfaceListener;
import app.hash.TaskRunner;
import app.layout.VideoSize;
import app.overlay.DispatchTask;
import app.overlay.OverlayController;
import app.picker.PickerUtils;
import app.util.BoolCell;
import app.util.DateField;
import app.util.TouchState;
import core.LazyValue;

import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the car link while the car screen is away: a foreground service holding the link, media
 * buttons sent to the phone as media keys, a floating return button (with a live preview of the
 * first window when "floating-preview" is on) and the floating Lite window.
 */
public final class CarConnectionService extends Service {
    public static final int DEFAULT_FLAGS = 0;
    /**
     * The car screen is named by class-name string. The notification intent and returnToReceiver2
     * both open it through setClassName.
     */
    static final String RECEIVER = "cn.elrotro.tie.bridera.ui.BrideRaActivity";

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The WindowManager is fetched on first use and cast where it is used. The floating button is
     * added through it and removed through it.
     */
    public final LazyValue windowManager = new LazyValue(() -> getSystemService(WINDOW_SERVICE));
    /**
     * Set first in onDestroy. showFloating checks it, so a late background-state change cannot add
     * a window to a dying service.
     */
    public boolean destroyed;
    /**
     * Tracks the floating Lite window. The activity reads it on disconnect to decide whether the
     * overlay has to be hidden.
     */
    public boolean overlayShown;
    /** True while the car screen (BrideRaActivity) is stopped. */
    public boolean inBackground;
    public OverlayController floatingController;
    /**
     * Created lazily by getSession. Use getSession rather than this field, except where a missing
     * session must stay uncreated.
     */
    CarVideoManager session;
    MediaSession mediaSession;
    /**
     * Non-null only while the return button is attached. showFloating returns early when it is
     * set, so at most one button exists at a time.
     */
    LinearLayout floatView;
    /**
     * Set only when the preview preference is on and the session had a surface. It is cleared
     * whenever the button is removed or could not be added.
     */
    TextureView preview;
    /**
     * The session surface key whose picture the preview shows. applyPreviewTransform asks the
     * session for the video size under this key.
     */
    int previewWindow;

    public final CarVideoManager getSession() {
        if (session == null) {
            session = new CarVideoManager(this, new CarServiceTask(this, 0));
        }
        return session;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager notifications = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Both the channel and the builder use the
        // id "tie-car".
        if (Build.VERSION.SDK_INT >= 26) {
            notifications.createNotificationChannel(new NotificationChannel("tie-car", "车机互联", NotificationManager.IMPORTANCE_LOW));
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(this, "tie-car") : new Notification.Builder(this);
        // REORDER_TO_FRONT brings back the existing car screen instead of stacking a new one on
        // top.
        Intent open = new Intent().setClassName(this, RECEIVER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        builder.setSmallIcon(android.R.drawable.stat_sys_data_bluetooth).setContentTitle("车机互联").setContentText("保持与手机的连接")
                .setOngoing(true).setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE));
        // Going foreground with notification 2401 keeps the service, and with it the link, running
        // while no activity is visible.
        startForeground(2401, builder.build());
        mediaSession = new MediaSession(this, "TieCarLink");
        mediaSession.setCallback(new MediaControlCallback(this));
        // A PLAYING state with the play, pause, stop and skip actions declared lets the system
        // route media-button presses to this session's callback.
        mediaSession.setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f)
                .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE
                        | PlaybackState.ACTION_STOP | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS).build());
        mediaSession.setActive(true);
        // The controller gets the session's keyRelay and a dispatcher that calls returnToReceiver2
        // by name. This call to getSession is what creates the session during onCreate.
        floatingController = new OverlayController(this, getSession().keyRelay,
                new DispatchTask(0, this, CarConnectionService.class, "returnToReceiver2", "returnToReceiver2()V", 0, 0, 1), new CarServiceTask(this, 1));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder wrapping this service.
        return new ServiceBinder(this);
    }

    @Override
    public void onDestroy() {
        // The flag is set before the views are torn down, so nothing re-adds the floating button
        // meanwhile. The session is closed last, after both floats and the media session are gone.
        destroyed = true;
        hideFloating();
        floatingController.removeOverlay();
        mediaSession.release();
        if (session != null) {
            session.close();
        }
        super.onDestroy();
    }

    /** The car screen started (true) or stopped: floats show only while it is away. */
    public final void setBackgroundState(boolean started) {
        // inBackground is the inverse of started. The button appears only in the stopped case, and
        // showFloating may still refuse it.
        inBackground = !started;
        if (started) {
            hideFloating();
        } else {
            showFloating();
        }
    }

    /** Shows the floating Lite window, collapsed to its button, and keeps it fitted to the screen. */
    public final void showOverlay() {
        overlayShown = true;
        floatingController.showOverlay(false);
        // Posted rather than run inline, so the TaskRunner sees the overlay that showOverlay has
        // just added.
        mainHandler.post(new TaskRunner(2, this));
    }

    public final void hideOverlay() {
        overlayShown = false;
        floatingController.removeOverlay();
        // Releases the key lock that the activity's Lite mode takes, now that no mirror window
        // remains.
        getSession().keyRelay.setLocked(false);
    }

    /** Back to the car screen. */
    public final void returnToReceiver2() {
        // The button goes first, so it does not linger on top of the car screen that is being
        // brought back.
        hideFloating();
        startActivity(new Intent().setClassName(this, RECEIVER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    /** The link ended or failed: nothing left to return to. */
    public final void onLinkEnded() {
        hideFloating();
        hideOverlay();
    }

    /** The floating return button, 224 × 52 dp at the top end; needs the overlay permission. */
    final void showFloating() {
        // Four guards apply: a button already exists, the service is being destroyed, the overlay
        // permission is missing, or the link is down. Each one returns silently.
        if (floatView != null || destroyed || !Settings.canDrawOverlays(this) || !getSession().isConnected()) {
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE6202428);
        background.setCornerRadius(PickerUtils.dpToPixelsInt(this, 12));
        layout.setBackground(background);
        layout.setContentDescription("返回车机互联");
        SurfaceTexture surface = null;
        // This is the same "tie-bridera" preference file the activity uses, and the preview is off
        // by default.
        if (getSharedPreferences("tie-bridera", 0).getBoolean("floating-preview", false)) {
            // The first entry in the surfaces map's iteration order is chosen. With an empty map
            // there is no preview and the button holds only its label.
            Iterator windows = getSession().surfaces.entrySet().iterator();
            if (windows.hasNext()) {
                Map.Entry first = (Map.Entry) windows.next();
                previewWindow = (Integer) first.getKey();
                surface = (SurfaceTexture) first.getValue();
            }
        }
        if (surface != null) {
            preview = new TextureView(this);
            // The preview reuses the session's own SurfaceTexture, so it draws the same frames the
            // car window gets.
            preview.setSurfaceTexture(surface);
            preview.setSurfaceTextureListener(new SurfaceListener(this, previewWindow));
            // The preview is 92 dp wide at full height. The label after it takes the remaining
            // width through weight 1.
            layout.addView(preview, new LinearLayout.LayoutParams(PickerUtils.dpToPixelsInt(this, 92), -1));
        }
        android.widget.TextView label = PickerUtils.createTextView(this, "返回车机互联", 15f, Color.WHITE);
        label.setGravity(Gravity.CENTER);
        layout.addView(label, new LinearLayout.LayoutParams(0, -1, 1f));
        // The button is 224 × 52 dp. It is not focusable, so key input stays with the app
        // underneath, and the window type depends on whether the API level is 26 or above.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(PickerUtils.dpToPixelsInt(this, 224), PickerUtils.dpToPixelsInt(this, 52),
                Build.VERSION.SDK_INT >= 26 ? 2038 : 2002, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, -3);
        params.gravity = Gravity.TOP | Gravity.END;
        // With TOP | END gravity, x counts from the end edge: 16 dp in, and 96 dp down.
        params.x = PickerUtils.dpToPixelsInt(this, 16);
        params.y = PickerUtils.dpToPixelsInt(this, 96);
        // The drag listener gets the layout params and the layout so it can move the window, plus
        // fresh state holders for each gesture.
        layout.setOnTouchListener(new FloatViewDragListener(new DateField(), params, new DateField(), new TouchState(), new TouchState(), new BoolCell(), this, layout));
        try {
            ((WindowManager) windowManager.get()).addView(layout, params);
            // floatView is assigned only after addView succeeds, so a refused add leaves it null
            // and a later call can try again.
            floatView = layout;
            applyPreviewTransform();
        } catch (RuntimeException refused) {
            // preview is cleared so that applyPreviewTransform never touches a view that was never
            // attached.
            preview = null;
            PickerUtils.wrapFailure(refused);
        }
    }

    /**
     * A removal failure, such as the view already being gone, is passed to wrapFailure. The fields
     * are reset either way.
     */
    final void hideFloating() {
        if (floatView != null) {
            try {
                ((WindowManager) windowManager.get()).removeViewImmediate(floatView);
            } catch (RuntimeException gone) {
                PickerUtils.wrapFailure(gone);
            }
        }
        floatView = null;
        preview = null;
    }

    /** Fits the previewed window's picture into the preview, keeping its aspect. */
    public final void applyPreviewTransform() {
        TextureView view = preview;
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        VideoSize video = getSession().computeVideoSize(previewWindow);
        // For example, a 184 × 104 px view with a 1080 × 2400 video gives scale = min(0.1704,
        // 0.0433) = 0.0433.
        float scale = Math.min((float) view.getWidth() / video.width, (float) view.getHeight() / video.height);
        Matrix matrix = new Matrix();
        // The TextureView stretches the buffer to the view's size, so this matrix scales it back.
        // With the numbers above, sx = 0.0433 × 1080 / 184 ≈ 0.254 and sy = 1.0, giving a 47 px
        // wide picture centred in the view.
        matrix.setScale(scale * video.width / view.getWidth(), scale * video.height / view.getHeight(), view.getWidth() / 2f, view.getHeight() / 2f);
        view.setTransform(matrix);
    }
}
