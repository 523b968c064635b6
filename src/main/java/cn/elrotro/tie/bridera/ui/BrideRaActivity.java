/*
 * Draws the car side from the state of the CarVideoManager that CarConnectionService holds.
 * onCreate starts and binds the service, and until the binding arrives getServerState returns
 * null; connection requests made before then wait in pendingConnection and are replayed by
 * syncState. refreshState is the central switch: it compares whether the link is up against
 * stageActive and rebuilds rootLayout as the connect screen, the workspace (dock, stage with pane
 * views keyed by window id, launcher) or the Lite MirrorView, and otherwise only refreshes. User
 * actions are sent to the manager, and the views are then redrawn from the manager's workspace.
 */
package cn.elrotro.tie.bridera.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import adb.AppInfo;
import adb.BackgroundTask;
import app.bridera.ActionClickListener;
import app.bridera.ActionHandler;
import app.bridera.ActivityActionHandler;
import app.bridera.ActivityTask;
import app.bridera.AppEntry;
import app.bridera.BackInvokedHandler;
import app.bridera.BlurredBackgroundDrawable;
import app.bridera.BrideRaAction;
import app.bridera.ConfirmDialogListener;
import app.bridera.CoverImageDrawable;
import app.bridera.DialogActionHandler;
import app.bridera.DialogClickListener;
import app.bridera.Dispatcher;
import app.bridera.DragTouchListener;
import app.bridera.InsetsListener;
import app.bridera.LauncherView;
import app.bridera.LayoutChangeHandler;
import app.bridera.LayoutClickListener;
import app.bridera.LayoutResizeListener;
import app.bridera.LongClickListener;
import app.bridera.MultiTouchListener;
import app.bridera.PreviewSurfaceListener;
import app.bridera.ReplaceWindowTask;
import app.bridera.ServiceConnectionHandler;
import app.bridera.SidebarView;
import app.bridera.StageTouchListener;
import app.bridera.WindowDragListener;
import app.bridera.WindowState;
import app.bridera.tasks.AdbIdentityTask;
import app.bridera.tasks.BitmapLruCache;
import app.bridera.tasks.CarVideoManager;
import app.bridera.tasks.DeferredAction2;
import app.bridera.UsbConnectAction;
import app.core.Pair2;
import app.function.Callback;
import app.function.Clock;
import app.layout.Bounds;
import app.layout.PackageOrder;
import app.layout.Pane;
import app.layout.Workspace;
import app.main.CallbackAdapter;
import app.main.DeferredAction;
import app.main.MultiActionCallback;
import app.overlay.DispatchTask;
import app.overlay.DisplayMode;
import app.overlay.HomeCardView;
import app.overlay.MirrorSession;
import app.overlay.MirrorView;
import app.picker.PickerUtils;
import app.util.BoolCell;
import app.util.DateHolder;
import app.util.TouchState;
import cn.elrotro.tie.bridera.session.CarConnectionService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The car screen of the car link ("手车互联"): the role and mode choice and the connect screen (USB
 * or wireless debugging), then the phone's apps in windows on the car (launcher, dock, panes) or
 * the Lite mirror of the phone's screen. The link itself lives in CarConnectionService, so it
 * survives this screen going to the background.
 */
public final class BrideRaActivity extends Activity {
    /** The apps placed first on the launcher when the user has set no order. */
    public static final List pinnedPackages = PackageOrder.DEFAULT_PACKAGES;
    /**
     * These three names are aliases of pinnedPackages and refer to the same list object.
     */
    public static final List ITEMS = pinnedPackages;
    public static final List DEFAULT_ITEMS = pinnedPackages;
    public static final List APP_LIST = pinnedPackages;
    /**
     * Holds every DisplayMode in declaration order. The connect screen builds one mode button per
     * entry.
     */
    public static final List modes = Arrays.asList(DisplayMode.values());
    /**
     * The broadcast action that the USB permission request answers. The intent is limited to this
     * package, and on API 33+ the receiver is registered as not exported.
     */
    static final String ACTION_USB_PERMISSION = "cn.elrotro.tie.bridera.USB_PERMISSION";

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * An alias of mainHandler, not a second handler.
     */
    public final Handler handler = mainHandler;
    /**
     * Removed from the manager's stateListeners in onDestroy, so the manager stops calling into
     * this activity once it is gone.
     */
    public final BrideRaAction stateListener = new BrideRaAction(this, 6);
    public final ServiceConnectionHandler serviceConnection = new ServiceConnectionHandler(0, this);
    /**
     * A single thread runs the wallpaper photo reads one at a time, off the main thread. onDestroy
     * shuts it down.
     */
    final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    /**
     * Maps window id to that window's pane frame, in insertion order. refreshPanes keeps the keys
     * in step with the workspace, and updateLayout positions the values.
     */
    final LinkedHashMap<Integer, FrameLayout> paneViews = new LinkedHashMap<>();
    /**
     * Null until the binding arrives and again after onDestroy. Every use goes through a null
     * check or through getServerState.
     */
    public CarConnectionService service;
    /**
     * Holds bindService's result, so onDestroy unbinds only a binding that was actually made.
     */
    private boolean serviceBound;
    public boolean started;
    /**
     * True while the workspace or the mirror fills the screen. refreshState compares it with the
     * link's state to decide whether to rebuild.
     */
    public boolean stageActive;
    public FrameLayout rootLayout;
    public FrameLayout stage;
    public TextView status;
    /** A USB phone waiting for the user's permission. */
    public UsbDevice pendingDevice;
    /** A connection asked for before the service was bound; started once it is. */
    public Callback pendingConnection;
    /**
     * The decoded photo wallpaper. applyWallpaper uses it when the "photo" choice is set.
     */
    public Bitmap photoBitmap;
    /**
     * Set while a photo read is queued or running, so applyWallpaper does not queue a second one.
     */
    public boolean photoLoading;
    /**
     * Set before the overlay-permission screen is opened and consumed by request 2302 in
     * onActivityResult.
     */
    public boolean pendingLiteStash;
    /**
     * A token captured when a photo read starts. A result is delivered only if the token still
     * matches when the read ends.
     */
    public int pendingPhotoTime;
    /**
     * The window whose fullscreen back and restore buttons are currently shown.
     */
    public Integer focusedPaneId;
    public View backButton;
    public TextView restoreButton;
    /**
     * Incremented for each new fullscreen hint. The delayed hide task receives the serial that was
     * current when it was posted.
     */
    public int hintSerial;
    LauncherView launcher;
    SidebarView sidebar;
    View dockHandle;
    MirrorView mirror;

    final BroadcastReceiver usbPermission = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // Ignores broadcasts when no device is waiting or when the answer is for a different
            // device. Devices are matched by device name.
            if (device == null || pendingDevice == null || !device.getDeviceName().equals(pendingDevice.getDeviceName())) {
                return;
            }
            // Cleared before connecting, so a repeated broadcast for the same device is ignored.
            pendingDevice = null;
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                // Calls connectUsbDevice again. Permission is now held, so this time it goes
                // straight to startConnection.
                connectUsbDevice((UsbManager) getSystemService(USB_SERVICE), device);
            } else if (status != null) {
                status.setText("未获得 USB 调试授权，请重新连接并在车机上允许");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = new FrameLayout(this);
        // Fits the root content inside the system bars through applyInsetPadding.
        rootLayout.setOnApplyWindowInsetsListener(new InsetsListener(this));
        setContentView(rootLayout);
        // The background is applied before any screen is built, so every screen sits on the chosen
        // wallpaper.
        applyWallpaper();
        if (Build.VERSION.SDK_INT >= 33) {
            // On API 33+ back gestures go to handleBack through this callback. Older versions use
            // onBackPressed.
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(0, new BackInvokedHandler(0, this));
        }
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(usbPermission, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(usbPermission, filter);
        }
        // The connect screen comes first. With no service bound yet, its status reads as starting.
        showConnectScreen();
        Intent intent = new Intent(this, CarConnectionService.class);
        // Starting the service, not just binding to it, keeps it alive after onDestroy unbinds, so
        // the link survives this screen.
        startService(intent);
        serviceBound = bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets handleUsbAttach read the attach intent that just arrived.
        setIntent(intent);
        handleUsbAttach();
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
        if (service != null) {
            // Tells the service the car screen is visible, so its floating return button goes
            // away.
            service.setBackgroundState(true);
        }
        // Catches up with any change in the link's state while the screen was stopped.
        refreshState();
    }

    @Override
    protected void onStop() {
        started = false;
        if (service != null) {
            // The service may now show its floating return button, because the car screen is away.
            service.setBackgroundState(false);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed while the service is still referenced, because getServerState
        // reads through service, which is set to null below.
        CarVideoManager manager = getServerState();
        if (manager != null) {
            manager.stateListeners.remove(stateListener);
        }
        unregisterReceiver(usbPermission);
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        service = null;
        // shutdownNow interrupts a photo read that is still in progress.
        ioExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes to handleBack instead of the default finish, so an active link keeps the
        // screen.
        handleBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2301 is the photo picker. Only an OK result that carries a URI is used.
        if (requestCode == 2301 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            int pick = pendingPhotoTime;
            // "photo" is saved as the choice before reading starts, so applyWallpaper keeps asking
            // for the photo even if this read is cut short.
            getPrefs().edit().putString("wallpaper", "photo").apply();
            photoLoading = true;
            ioExecutor.execute(() -> {
                Object result;
                try {
                    result = Dispatcher.instance.saveWallpaper(getContentResolver(), uri, getFilesDir());
                } catch (Throwable e) {
                    // A read failure becomes a failure result, so the main-thread task always gets
                    // an answer.
                    result = PickerUtils.createFailure(e);
                }
                // A newer wallpaper choice made while this one was read wins.
                if (pick == pendingPhotoTime) {
                    // The result goes to the main thread through a BackgroundTask.
                    mainHandler.post(new BackgroundTask(this, 4, result));
                }
            });
        } else if (requestCode == 2302) {
            boolean stash = pendingLiteStash;
            // Cleared on every return, so a later, unrelated permission result cannot trigger the
            // stash.
            pendingLiteStash = false;
            if (stash && Settings.canDrawOverlays(this)) {
                stashLiteToFloating();
            }
        }
    }

    public final CarVideoManager getServerState() {
        // Null until the service is bound. getVideoManager and getServer are aliases of this
        // method.
        return service != null ? service.getSession() : null;
    }

    public final CarVideoManager getVideoManager() {
        return getServerState();
    }

    public final CarVideoManager getServer() {
        return getServerState();
    }

    public final SharedPreferences getPrefs() {
        // The same preference file the service reads "floating-preview" from.
        return getSharedPreferences("tie-bridera", MODE_PRIVATE);
    }

    public final SharedPreferences prefs() {
        return getPrefs();
    }

    public final int dp(int value) {
        return PickerUtils.dpToPixelsInt(this, value);
    }

    public final TextView createLabel(String text, float size, int color) {
        return PickerUtils.createTextView(this, text, size, color);
    }

    /** The phone's point under a touch on a video view, or null outside the picture. */
    public static Pair2 mapTouchPoint(MotionEvent event, View view, Pair2 size, int pointerIndex) {
        int width = ((Number) size.first).intValue();
        int height = ((Number) size.second).intValue();
        // Rejects empty views and unknown video sizes before any division happens.
        if (view.getWidth() <= 0 || view.getHeight() <= 0 || width <= 0 || height <= 0) {
            return null;
        }
        // For example, with a 1000 × 600 view and a 1080 × 2400 picture, scale = min(0.926, 0.25)
        // = 0.25, so the picture is 270 px wide and centred.
        float scale = Math.min((float) view.getWidth() / width, (float) view.getHeight() / height);
        // With those numbers the left offset is (1000 − 270) / 2 = 365, so a touch at x = 500 maps
        // to (500 − 365) / 0.25 = 540, and a touch at y = 300 maps to 1200.
        float x = (event.getX(pointerIndex) - (view.getWidth() - width * scale) / 2f) / scale;
        float y = (event.getY(pointerIndex) - (view.getHeight() - height * scale) / 2f) / scale;
        // A touch in the black bars, such as x = 300 in the example, maps outside the picture and
        // yields null.
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return null;
        }
        return new Pair2((int) x, (int) y);
    }

    /** Sends one pointer's press (0), release (1) or move (2) to the window's app. */
    public static void resizePane(CarVideoManager manager, int windowId, Pair2 size, int pointerId, int action, Pair2 point) {
        // point must already be in the phone's pixel space, as mapTouchPoint returns it. size is
        // passed as width, then height.
        manager.sendControl(windowId, PickerUtils.encodeTouchEvent(action, pointerId, ((Number) point.first).intValue(), ((Number) point.second).intValue(),
                ((Number) size.first).intValue(), ((Number) size.second).intValue()));
    }

    public static void applyInsetPadding(BrideRaActivity activity, View view, WindowInsets insets) {
        // Pads the view by the system-window inset on each edge.
        view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
    }

    /** The wireless-debugging address typed on the connect screen: kept, then connected to. */
    public static void submitManualAddress(EditText hostEdit, EditText portEdit, BrideRaActivity activity) {
        String host = hostEdit.getText().toString().trim();
        int port;
        try {
            // A port that is not a number becomes 0, which then fails the range check below.
            port = Integer.parseInt(portEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            port = 0;
        }
        // The host must not be empty and the port must be between 1 and 65535. Otherwise only a
        // toast is shown.
        if (host.isEmpty() || port < 1 || port > 65535) {
            Toast.makeText(activity, "请输入手机的 IP 地址和端口", Toast.LENGTH_SHORT).show();
            return;
        }
        // The address is saved before connecting because connect reads the host and port back from
        // preferences.
        activity.getPrefs().edit().putString("host", host).putInt("port", port).apply();
        activity.connect();
    }

    /** Connects over wireless debugging to the address kept last, or asks for one. */
    public final void connect() {
        String host = getPrefs().getString("host", null);
        if (host == null) {
            // With no saved host, the address dialog is shown instead. That dialog saves the
            // address and calls back into connect.
            showAddressDialog();
            return;
        }
        // Uses the saved port, or 5555 when none was saved.
        startConnection(new MultiActionCallback(host, 2, getPrefs().getInt("port", 5555)));
    }

    public final void connect(UsbManager manager, UsbDevice device) {
        connectUsbDevice(manager, device);
    }

    /** Connects over USB once the user allowed this app to use the phone. */
    public final void connectUsbDevice(UsbManager manager, UsbDevice device) {
        if (!manager.hasPermission(device)) {
            // Remembered so the permission receiver can match the answer to this device.
            pendingDevice = device;
            Intent permission = new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName());
            // The PendingIntent must be mutable because the system adds the device and the grant
            // result to it as extras.
            manager.requestPermission(device, PendingIntent.getBroadcast(this, 0, permission, PendingIntent.FLAG_MUTABLE));
            status.setText("请在车机上允许访问此 USB 手机");
            return;
        }
        startConnection(new UsbConnectAction(manager, device, 0));
    }

    final void startConnection(Callback transport) {
        CarVideoManager manager = getServerState();
        if (manager == null) {
            // With no bound service, the request waits here. A later request replaces an earlier
            // one that is still waiting.
            pendingConnection = transport;
            return;
        }
        pendingConnection = null;
        // The mode is taken from preferences, defaulting to MULTI_WINDOW. valueOf throws if a
        // stored name matches no DisplayMode.
        manager.displayMode = DisplayMode.valueOf(getPrefs().getString("connection-mode", DisplayMode.MULTI_WINDOW.name()));
        manager.connect(new AdbIdentityTask(this), transport);
        refreshState();
    }

    /** The service is bound: a connection asked for meanwhile starts, and the screen follows the link. */
    public final void syncState() {
        if (pendingConnection != null) {
            // Runs the connection that was asked for before the binding; startConnection clears
            // pendingConnection.
            startConnection(pendingConnection);
        }
        refreshState();
    }

    /** A phone plugged in while this screen opened it (USB_DEVICE_ATTACHED) is connected at once. */
    public final void handleUsbAttach() {
        Intent intent = getIntent();
        if (intent == null || !UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            return;
        }
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        // The attach intent is replaced, so the same attach is not handled a second time.
        setIntent(new Intent(this, BrideRaActivity.class));
        CarVideoManager manager = getServerState();
        // Connects only when the manager exists and is neither connected nor already starting a
        // connection.
        if (device != null && manager != null && !manager.isConnected() && !manager.started) {
            connectUsbDevice((UsbManager) getSystemService(USB_SERVICE), device);
        }
    }

    /** Follows the link's state: the connect screen while it is down, the windows or the mirror while up. */
    public final void refreshState() {
        CarVideoManager manager = getServerState();
        boolean connected = manager != null && manager.isConnected();
        // The link is up but the connect screen is still showing, so the screen is built for the
        // manager's mode.
        if (connected && !stageActive) {
            if (manager.isLiteMode()) {
                showLiteMode();
            } else {
                showWorkspace();
            }
        } else if (!connected && stageActive) {
            onDisconnected();
        } else if (stageActive && mirror != null) {
            mirror.updateUi();
        } else if (stageActive) {
            // Panes are rebuilt before updateLayout, so newly created pane views get positioned in
            // the same pass.
            refreshPanes();
            updateLayout();
            refreshDock();
            if (launcher != null) {
                launcher.syncIcons(launcher.iconCache);
            }
        }
        if (status != null) {
            status.setText(manager != null ? manager.statusText : "正在启动车机互联…");
        }
    }

    public final void onDisconnected() {
        // The floating Lite window only makes sense while the link is up.
        if (service != null && service.overlayShown) {
            hideOverlay();
        }
        showConnectScreen();
    }

    /** Role and mode choice and the ways to connect, or, on the phone, how to let the car in. */
    public final void showConnectScreen() {
        // Resets every screen reference, so checks elsewhere, such as stage == null, return early
        // while this screen shows.
        stageActive = false;
        CarVideoManager manager = getServerState();
        if (manager != null) {
            // Releases the key lock that showLiteMode takes.
            manager.keyRelay.setLocked(false);
        }
        mirror = null;
        launcher = null;
        sidebar = null;
        stage = null;
        paneViews.clear();
        rootLayout.removeAllViews();
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        column.setPadding(dp(32), dp(24), dp(32), dp(24));
        column.addView(createLabel("手车互联", 28f, Color.WHITE));
        LinearLayout roles = new LinearLayout(this);
        // The role defaults to receiver, meaning this device is the car unit, so the car-side
        // controls show unless "phone" was chosen.
        boolean phone = "phone".equals(getPrefs().getString("role", "receiver"));
        roles.addView(button(phone ? "本机是手机 · 当前" : "本机是手机", new ReplaceWindowTask(this, 0, 1)));
        roles.addView(button(phone ? "本机是车机" : "本机是车机 · 当前", new ReplaceWindowTask(this, 1, 1)));
        column.addView(roles);
        status = createLabel("", 16f, Color.WHITE);
        status.setGravity(Gravity.CENTER);
        column.addView(status, new LinearLayout.LayoutParams(-1, -2));
        if (phone) {
            column.addView(createLabel("在手机上打开开发者选项中的 USB 调试或无线调试，并连接车机所在的 Wi-Fi；然后在车机上选择连接方式。", 15f, Color.WHITE));
            column.addView(button("打开 Wi-Fi 设置", new BrideRaAction(this, 0)));
            column.addView(button("打开开发者选项", new BrideRaAction(this, 10)));
        } else {
            LinearLayout modeRow = new LinearLayout(this);
            // The last chosen mode is marked with "· 上次"; MULTI_WINDOW is marked when none was
            // saved.
            String chosen = getPrefs().getString("connection-mode", DisplayMode.MULTI_WINDOW.name());
            for (Object item : modes) {
                DisplayMode mode = (DisplayMode) item;
                String label = (mode == DisplayMode.LITE ? "Lite 镜像" : "多窗口桌面") + (mode.name().equals(chosen) ? " · 上次" : "");
                modeRow.addView(button(label, new DeferredAction(this, 3, mode)));
            }
            column.addView(modeRow);
            LinearLayout ways = new LinearLayout(this);
            ways.addView(button("USB 连接", new BrideRaAction(this, 1)));
            Button address = new Button(this);
            address.setText("输入手机地址");
            address.setOnClickListener(v -> showAddressDialog());
            ways.addView(address);
            Button cancel = button("取消连接", new BrideRaAction(this, 9));
            // The tag lets this button be found by tag.
            cancel.setTag("cancel-connect");
            ways.addView(cancel);
            column.addView(ways);
        }
        LinearLayout footer = new LinearLayout(this);
        footer.addView(button("开源许可", new BrideRaAction(this, 2)));
        footer.addView(button("退出", new BrideRaAction(this, 8)));
        column.addView(footer);
        rootLayout.addView(column, new FrameLayout.LayoutParams(-1, -1));
        refreshStatusOnly();
        // A connection is already under way, so an ActivityTask is posted to run after this screen
        // is laid out.
        if (manager != null && manager.started) {
            mainHandler.post(new ActivityTask(this, 0));
        }
    }

    final void refreshStatusOnly() {
        // Updates only the status text, without the screen switch that refreshState may make.
        CarVideoManager manager = getServerState();
        status.setText(manager != null ? manager.statusText : "正在启动车机互联…");
    }

    final void showAddressDialog() {
        LinearLayout fields = new LinearLayout(this);
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.setPadding(dp(20), dp(8), dp(20), 0);
        EditText host = new EditText(this);
        host.setHint("手机 IP 地址，如 192.168.1.8");
        host.setSingleLine();
        // Both fields are pre-filled from the saved address; the port defaults to 5555.
        host.setText(getPrefs().getString("host", ""));
        EditText port = new EditText(this);
        port.setHint("端口");
        port.setInputType(InputType.TYPE_CLASS_NUMBER);
        port.setText(String.valueOf(getPrefs().getInt("port", 5555)));
        fields.addView(host);
        fields.addView(port);
        DialogActionHandler submit = new DialogActionHandler(host, port, this, 0);
        new AlertDialog.Builder(this).setTitle("无线调试连接").setView(fields).setNegativeButton("取消", null)
                .setPositiveButton("连接", (dialog, which) -> submit.invoke()).show();
    }

    final Button button(String text, Clock action) {
        Button button = new Button(this);
        button.setText(text);
        // setAllCaps(false) keeps the text exactly as written. The click runs the given action.
        button.setAllCaps(false);
        button.setOnClickListener(new ActionClickListener(action, 0));
        return button;
    }

    /** The phone's apps in windows: the dock at the start edge, the stage with the panes and the launcher. */
    final void showWorkspace() {
        // Called only from refreshState once the link is up, so the manager is not null here.
        CarVideoManager manager = getServerState();
        stageActive = true;
        mirror = null;
        paneViews.clear();
        rootLayout.removeAllViews();
        LinearLayout row = new LinearLayout(this);
        // The dock gets its callbacks here: showing the launcher, the menu, back, the app launch
        // and the per-window menu.
        sidebar = new SidebarView(this, () -> {
                    showLauncher();
                    return null;
                }, new DispatchTask(0, this, BrideRaActivity.class, "showMenu", "showMenu()V", 0, 0, 6),
                this::sendBack, new BrideRaAction(this, 5),
                new CallbackAdapter(1, this, BrideRaActivity.class, "launchApp", "launchApp(Ladb/AppInfo;)V", 0, 0, 7),
                new ActionHandler(2, this, BrideRaActivity.class, "showWindowMenu", "showWindowMenu(Lapp/bridera/AppEntry;Landroid/view/View;)V", 0, 0, 0));
        // The dock is 76 dp wide with a 6 dp margin on each side. The stage takes the rest of the
        // width through weight 1.
        LinearLayout.LayoutParams dockParams = new LinearLayout.LayoutParams(dp(76), -2);
        dockParams.setMargins(dp(6), dp(6), dp(6), dp(6));
        row.addView(sidebar, dockParams);
        stage = new FrameLayout(this);
        stage.addOnLayoutChangeListener(new LayoutChangeHandler(this, manager));
        row.addView(stage, new LinearLayout.LayoutParams(0, -1, 1f));
        rootLayout.addView(row, new FrameLayout.LayoutParams(-1, -1));
        dockHandle = PickerUtils.createIconButton(this, "expand", "显示侧栏", new BrideRaAction(this, 3));
        // The handle stays hidden until setExpanded(false) collapses the dock.
        dockHandle.setVisibility(View.GONE);
        rootLayout.addView(dockHandle, new FrameLayout.LayoutParams(dp(40), dp(56), Gravity.START | Gravity.CENTER_VERTICAL));
        // The launcher is added before the panes. refreshPanes inserts each pane at index 0,
        // beneath it, and the launcher is toggled by visibility.
        reloadApps();
        refreshPanes();
        refreshDock();
        // An empty workspace opens straight to the launcher.
        if (manager.emptyWorkspace) {
            showLauncher();
        } else {
            hideLauncher();
        }
    }

    public final void setExpanded(boolean expanded) {
        // The dock and its handle are shown alternately. Nothing happens when no workspace is
        // showing.
        if (sidebar != null) {
            sidebar.setVisibility(expanded ? View.VISIBLE : View.GONE);
            dockHandle.setVisibility(expanded ? View.GONE : View.VISIBLE);
        }
    }

    /** The phone's apps, in the order the user dragged them to, else the pinned order. */
    public final List<AppInfo> appEntries() {
        CarVideoManager manager = getServerState();
        // Empty before the binding. With no "app-order" set, the order falls back to PackageOrder.
        return manager == null ? new ArrayList<>() : PackageOrder.orderByPreference(getPrefs().getString("app-order", ""), manager.installedApps);
    }

    public final void reloadApps() {
        CarVideoManager manager = getServerState();
        if (stage == null || manager == null) {
            return;
        }
        // The launcher's visibility is carried over to the rebuilt one, so a reload does not open
        // or close it.
        boolean shown = launcher != null && launcher.getVisibility() == View.VISIBLE;
        if (launcher != null) {
            stage.removeView(launcher);
        }
        launcher = new LauncherView(this, appEntries(), new CallbackAdapter(1, this, BrideRaActivity.class, "launchApp", "launchApp(Ladb/AppInfo;)V", 0, 0, 4),
                new ActivityActionHandler(0, this),
                new CallbackAdapter(1, manager, CarVideoManager.class, "loadAppIcons", "loadAppIcons(Ljava/util/List;)V", 0, 0, 5));
        // Icons are looked up in the manager's in-memory icon cache.
        launcher.iconCache = new CallbackAdapter(1, manager.iconMemoryCache, BitmapLruCache.class, "get", "get(Ljava/lang/Object;)Ljava/lang/Object;", 0, 0, 3);
        launcher.setVisibility(shown ? View.VISIBLE : View.GONE);
        // The launcher is added last, so it lies on top of every pane.
        stage.addView(launcher, new FrameLayout.LayoutParams(-1, -1));
    }

    public final void showLauncher() {
        if (launcher != null) {
            launcher.setVisibility(View.VISIBLE);
            // bringToFront puts the launcher above any pane view added after it.
            launcher.bringToFront();
        }
    }

    public final void hideLauncher() {
        if (launcher != null) {
            launcher.setVisibility(View.GONE);
        }
    }

    /** Opens the app in a window (or shows the window it has). */
    public final void launchApp(AppInfo app) {
        CarVideoManager manager = getServerState();
        // Does nothing while the link is down.
        if (manager != null && manager.isConnected()) {
            manager.openApp(app);
            hideLauncher();
            refreshPanes();
            updateLayout();
            refreshDock();
        }
    }

    /**
     * Returns null so this method can serve as the dock's back callback.
     */
    final Object sendBack() {
        CarVideoManager manager = getServerState();
        if (manager != null && manager.isConnected()) {
            manager.sendBackKey(manager.workspace.focused);
        }
        return null;
    }

    /** Rebuilds the dock: each app with a window, visible or minimized. */
    final void refreshDock() {
        CarVideoManager manager = getServerState();
        if (sidebar == null || manager == null) {
            return;
        }
        ArrayList entries = new ArrayList();
        // Each workspace pane returned by visiblePanes is matched to installed apps by package. A
        // pane whose package matches no installed app gets no tile.
        for (Object item : manager.workspace.visiblePanes()) {
            Pane pane = (Pane) item;
            for (Object candidate : manager.installedApps) {
                AppInfo app = (AppInfo) candidate;
                if (app.packageName.equals(pane.packageName)) {
                    // The tile state is minimized or visible according to workspace.minimized. The
                    // focused flag marks the workspace's focused window.
                    boolean minimized = manager.workspace.minimized.contains(pane);
                    entries.add(new AppEntry(app, minimized ? WindowState.MINIMIZED : WindowState.VISIBLE, pane.id == manager.workspace.focused));
                }
            }
        }
        sidebar.apps = entries;
        sidebar.appList.removeAllViews();
        for (Object item : entries) {
            AppEntry entry = (AppEntry) item;
            // Minimized apps are shown with dimmed white text.
            TextView tile = createLabel(entry.app.label, 12f, entry.state == WindowState.MINIMIZED ? 0x99ffffff : Color.WHITE);
            tile.setGravity(Gravity.CENTER);
            // The tag lets each tile be found by its app's package.
            tile.setTag("dock-app:" + entry.app.packageName);
            tile.setBackgroundColor(entry.focused ? 0x33ffffff : Color.TRANSPARENT);
            // A tap hands the app to the sidebar's homeListener.
            tile.setOnClickListener(v -> sidebar.homeListener.invoke(entry.app));
            tile.setOnLongClickListener(new LongClickListener(sidebar, entry, 1));
            sidebar.appList.addView(tile, new LinearLayout.LayoutParams(-1, dp(67)));
        }
        sidebar.requestLayout();
    }

    /** Builds a view for each window of an app and drops those of windows gone. */
    public final void refreshPanes() {
        CarVideoManager manager = getServerState();
        if (stage == null || manager == null) {
            return;
        }
        ArrayList<Integer> wanted = new ArrayList<>();
        for (Object item : manager.workspace.panes) {
            Pane pane = (Pane) item;
            // Panes without a package get no view, and a view they had is removed in the second
            // pass below.
            if (pane.packageName != null) {
                wanted.add(pane.id);
                FrameLayout view = paneViews.get(pane.id);
                if (view == null) {
                    view = createPane(manager, pane);
                    paneViews.put(pane.id, view);
                    // Index 0 puts a new pane beneath the existing panes and beneath the launcher.
                    stage.addView(view, 0);
                }
                TextView title = view.findViewWithTag("pane-title");
                title.setText(appLabel(manager, pane.packageName));
                // The back button shows only for windows the manager allows navigation in.
                view.findViewWithTag("pane-back").setVisibility(manager.isNavigationEnabled(pane.id) ? View.VISIBLE : View.GONE);
                String reason = (String) manager.suspendedReasons.get(pane.id);
                TextView hint = view.findViewWithTag("pane-suspended");
                // A suspended window shows its reason with a tap-to-retry line. With no reason the
                // overlay is hidden.
                hint.setText(reason != null ? reason + "\n点击重试" : "");
                hint.setVisibility(reason != null ? View.VISIBLE : View.GONE);
            }
        }
        // Views of windows that have gone are removed through the iterator, which is what makes
        // removing during the iteration allowed.
        Iterator<Map.Entry<Integer, FrameLayout>> views = paneViews.entrySet().iterator();
        while (views.hasNext()) {
            Map.Entry<Integer, FrameLayout> entry = views.next();
            if (!wanted.contains(entry.getKey())) {
                stage.removeView(entry.getValue());
                views.remove();
            }
        }
    }

    final String appLabel(CarVideoManager manager, String packageName) {
        for (Object item : manager.installedApps) {
            if (((AppInfo) item).packageName.equals(packageName)) {
                return ((AppInfo) item).label;
            }
        }
        // A package that matches no installed app is shown as its package name.
        return packageName;
    }

    /** One window: a title bar (drag to move, buttons), the video and a resize grip. */
    final FrameLayout createPane(CarVideoManager manager, Pane pane) {
        int id = pane.id;
        FrameLayout frame = new FrameLayout(this);
        frame.setTag("car-pane:" + id);
        // This must stay a GradientDrawable, because updateLayout casts the background to set the
        // focus stroke.
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.BLACK);
        border.setCornerRadius(dp(8));
        frame.setBackground(border);
        // The frame receives window drops for this id.
        frame.setOnDragListener(new WindowDragListener(id, manager));
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setTag("pane-bar");
        View back = PickerUtils.createIconButton(this, "back", "返回", () -> {
            manager.sendBackKey(id);
            return null;
        });
        back.setTag("pane-back");
        bar.addView(back, new LinearLayout.LayoutParams(dp(40), -1));
        TextView title = createLabel("", 14f, Color.WHITE);
        title.setTag("pane-title");
        title.setGravity(Gravity.CENTER_VERTICAL);
        // Touch on the title moves the window. A click goes to LayoutClickListener.
        title.setOnTouchListener(new StageTouchListener(new TouchState(), new TouchState(), new BoolCell(), new DateHolder(), manager, id, this));
        title.setOnClickListener(new LayoutClickListener(id, 0, manager));
        // Long-press starts a system drag carrying the window id as "car-pane" text, with the
        // whole frame as its shadow.
        title.setOnLongClickListener(v -> v.startDragAndDrop(ClipData.newPlainText("car-pane", String.valueOf(id)), new View.DragShadowBuilder(frame), null, 0));
        bar.addView(title, new LinearLayout.LayoutParams(0, -1, 1f));
        bar.addView(PickerUtils.createIconButton(this, "minimize", "最小化", () -> {
            manager.minimizeWindow(id);
            return null;
        }), new LinearLayout.LayoutParams(dp(40), -1));
        bar.addView(PickerUtils.createIconButton(this, "expand", "全屏", () -> {
            // The fullscreen button applies a copy of the workspace that Workspace.copy builds
            // around this id.
            manager.applyWorkspace(Workspace.copy(manager.workspace, null, id, id, null, 9), true);
            return null;
        }), new LinearLayout.LayoutParams(dp(40), -1));
        bar.addView(PickerUtils.createIconButton(this, "close", "关闭窗口", () -> {
            manager.closeWindow(id);
            return null;
        }), new LinearLayout.LayoutParams(dp(40), -1));
        frame.addView(bar, new FrameLayout.LayoutParams(-1, dp(40)));
        TextureView video = new TextureView(this);
        video.setTag("pane-video");
        video.setSurfaceTextureListener(new PreviewSurfaceListener(id, manager, video, this));
        // Each video view gets its own empty map for the multi-touch listener.
        video.setOnTouchListener(new MultiTouchListener(this, id, new LinkedHashMap()));
        video.addOnLayoutChangeListener(new LayoutResizeListener(this, video, id));
        // This one LayoutParams object is shared by the video and the suspended overlay. When
        // updateLayout changes the video's topMargin, the overlay moves with it.
        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(-1, -1);
        videoParams.topMargin = dp(40);
        frame.addView(video, videoParams);
        TextView suspended = createLabel("", 15f, Color.WHITE);
        suspended.setTag("pane-suspended");
        suspended.setGravity(Gravity.CENTER);
        suspended.setBackgroundColor(0xcc000000);
        // A tap on the suspended overlay asks the manager to restore the window.
        suspended.setOnClickListener(v -> manager.restoreWindow(id));
        frame.addView(suspended, videoParams);
        HomeCardView grip = new HomeCardView(this);
        grip.setContentDescription("调整窗口大小");
        grip.setOnTouchListener(new DragTouchListener(new DateHolder(), manager, id, new TouchState(), new TouchState(), this));
        // The resize grip is 28 dp square at the bottom end of the frame, above the video.
        frame.addView(grip, new FrameLayout.LayoutParams(dp(28), dp(28), Gravity.BOTTOM | Gravity.END));
        return frame;
    }

    /** Places each window at its bounds on the stage; a fullscreen window covers the stage alone. */
    public final void updateLayout() {
        CarVideoManager manager = getServerState();
        // Returns until the stage has been laid out, because the rectangles need its size.
        if (stage == null || manager == null || stage.getWidth() <= 0 || stage.getHeight() <= 0) {
            return;
        }
        Workspace workspace = manager.workspace;
        // Maps window id to Bounds in stage pixels.
        Map rects = Workspace.layoutRects(workspace, stage.getWidth(), stage.getHeight());
        for (Map.Entry<Integer, FrameLayout> entry : paneViews.entrySet()) {
            Bounds bounds = (Bounds) rects.get(entry.getKey());
            FrameLayout view = entry.getValue();
            if (bounds == null) {
                // A window with no rectangle is hidden rather than removed.
                view.setVisibility(View.GONE);
                continue;
            }
            boolean fullscreen = workspace.fullscreen != null;
            // Each side is inset by half the gap. For example, an unfocusedMargin of 8 turns a 400
            // × 300 rect at (0, 0) into a 392 × 292 view at (4, 4), leaving 8 px between
            // neighbours.
            int margin = fullscreen ? 0 : manager.unfocusedMargin / 2;
            // max(1, …) keeps the size positive even when the margins exceed the rectangle.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.max(1, bounds.width() - 2 * margin), Math.max(1, bounds.height() - 2 * margin));
            params.leftMargin = bounds.left + margin;
            params.topMargin = bounds.top + margin;
            view.setLayoutParams(params);
            view.setVisibility(View.VISIBLE);
            // In fullscreen the title bar is hidden and the video starts at the top; otherwise the
            // video starts below controlBarHeight.
            view.findViewWithTag("pane-bar").setVisibility(fullscreen ? View.GONE : View.VISIBLE);
            ((FrameLayout.LayoutParams) view.findViewWithTag("pane-video").getLayoutParams()).topMargin = fullscreen ? 0 : manager.controlBarHeight;
            ((GradientDrawable) view.getBackground()).setStroke(dp(2), entry.getKey() == workspace.focused ? 0xff4c8dff : 0x33ffffff);
        }
        if (workspace.fullscreen != null) {
            showFullscreenHint(manager, workspace.fullscreen);
        } else if (restoreButton != null) {
            // Leaving fullscreen removes both hint buttons.
            stage.removeView(restoreButton);
            stage.removeView(backButton);
            restoreButton = null;
            backButton = null;
        }
    }

    /** A fullscreen window shows a back and a restore button for a few seconds after it is entered. */
    final void showFullscreenHint(CarVideoManager manager, int windowId) {
        // Re-entering the same fullscreen window keeps the hint already shown, without restarting
        // its timer.
        if (restoreButton != null && Integer.valueOf(windowId).equals(focusedPaneId)) {
            return;
        }
        if (restoreButton != null) {
            stage.removeView(restoreButton);
            stage.removeView(backButton);
        }
        // The id is recorded so a later call for the same window returns early.
        focusedPaneId = windowId;
        restoreButton = createLabel("退出全屏", 14f, Color.WHITE);
        restoreButton.setBackgroundColor(0x99000000);
        restoreButton.setPadding(dp(12), dp(8), dp(12), dp(8));
        // Restore applies the same workspace without its fullscreen window.
        restoreButton.setOnClickListener(v -> manager.applyWorkspace(manager.workspace.withoutFullscreen(), true));
        stage.addView(restoreButton, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        backButton = PickerUtils.createIconButton(this, "back", "返回", () -> {
            manager.sendBackKey(windowId);
            return null;
        });
        stage.addView(backButton, new FrameLayout.LayoutParams(dp(44), dp(44), Gravity.TOP | Gravity.START));
        hintSerial++;
        // The hide task is posted 4 s later with the button, the window and the current serial. A
        // newer hint has a higher serial.
        mainHandler.postDelayed(new DeferredAction2(this, restoreButton, focusedPaneId, hintSerial), 4000L);
    }

    /** Fits the window's picture into its view, keeping the phone's aspect. */
    public final void applyVideoTransform(TextureView view, int windowId) {
        CarVideoManager manager = getServerState();
        Pair2 size = manager != null ? (Pair2) manager.videoSizes.get(windowId) : null;
        if (size == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        float width = ((Number) size.first).floatValue();
        float height = ((Number) size.second).floatValue();
        // For example, an 800 × 450 view with a 1080 × 2400 video gives scale = min(0.741, 0.1875)
        // = 0.1875.
        float scale = Math.min(view.getWidth() / width, view.getHeight() / height);
        Matrix matrix = new Matrix();
        // With those numbers, sx = 0.1875 × 1080 / 800 ≈ 0.253 and sy = 1.0, so the picture is
        // about 202 px wide and centred.
        matrix.setScale(scale * width / view.getWidth(), scale * height / view.getHeight(), view.getWidth() / 2f, view.getHeight() / 2f);
        view.setTransform(matrix);
    }

    /** The car desktop's background: flow, slate, black or the picked photo. */
    public final void applyWallpaper() {
        String wallpaper = getPrefs().getString("wallpaper", "flow");
        // When "photo" is chosen but the bitmap is not loaded yet, one read is queued and the flow
        // gradient shows until it arrives.
        if ("photo".equals(wallpaper)) {
            if (photoBitmap != null) {
                // The photo is shared through a static field with BlurredBackgroundDrawable; it is
                // cleared below for any other wallpaper.
                BlurredBackgroundDrawable.backgroundBitmap = photoBitmap;
                rootLayout.setBackground(new CoverImageDrawable(photoBitmap));
                return;
            }
            if (!photoLoading) {
                photoLoading = true;
                ioExecutor.execute(new ActivityTask(this, 1));
            }
            wallpaper = "flow";
        }
        BlurredBackgroundDrawable.backgroundBitmap = null;
        if ("slate".equals(wallpaper)) {
            rootLayout.setBackgroundColor(0xff2f353b);
        } else if ("black".equals(wallpaper)) {
            rootLayout.setBackgroundColor(Color.BLACK);
        } else {
            // "flow" and any unknown value both get the three-colour gradient.
            rootLayout.setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{0xff16324f, 0xff1d5c63, 0xff2b2250}));
        }
    }

    /** The phone's Bluetooth voice route: its state, turning it on or off, and the Bluetooth settings. */
    public final void showBluetoothVoiceDialog() {
        CarVideoManager manager = getServerState();
        // Shows nothing while unbound or while the activity is finishing.
        if (manager == null || isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this).setTitle("蓝牙语音 · " + manager.focusMode.label).setMessage(manager.focusMode.message)
                .setPositiveButton(manager.focusMode.active ? "结束蓝牙语音" : "开启蓝牙语音", new DialogClickListener(manager, this, 2))
                .setNeutralButton("蓝牙设置", new DialogClickListener(this, manager))
                .setNegativeButton("关闭", null).show();
    }

    /** Turns the phone's screen off while the mirror keeps running, or lights it again. */
    public final void showScreenOffDialog() {
        CarVideoManager manager = getServerState();
        if (manager == null) {
            return;
        }
        MirrorSession mirrorSession = manager.keyRelay;
        // While a screen toggle is in flight, further taps are ignored.
        if (mirrorSession.pendingToggle) {
            return;
        }
        // A phone screen that is off, or a toggle that failed, is switched back on without asking.
        if (mirrorSession.phoneScreenOff || mirrorSession.failed) {
            mirrorSession.setDisplayPower(true);
            return;
        }
        new AlertDialog.Builder(this).setTitle("关闭手机屏幕？").setMessage("手机屏幕熄灭但不锁屏，车机上的镜像和操作照常。")
                .setNegativeButton("取消", null).setPositiveButton("关闭屏幕", new ConfirmDialogListener(1, manager)).show();
    }

    /** The Lite mirror of the phone's screen, filling the car's screen. */
    public final void showLiteMode() {
        CarVideoManager manager = getServerState();
        if (manager == null) {
            return;
        }
        stageActive = true;
        launcher = null;
        sidebar = null;
        stage = null;
        paneViews.clear();
        rootLayout.removeAllViews();
        // The floating-window option is off unless "lite-floating-enabled" is set, and the
        // mirror's last argument changes with it.
        boolean floating = getPrefs().getBoolean("lite-floating-enabled", false);
        mirror = new MirrorView(this, manager.keyRelay, new BrideRaAction(this, 7),
                new DispatchTask(0, this, BrideRaActivity.class, "showLiteMenu", "showLiteMenu()V", 0, 0, 3),
                new DispatchTask(0, this, BrideRaActivity.class, "showScreenOffDialog", "showScreenOffDialog()V", 0, 0, 4),
                new DispatchTask(0, this, BrideRaActivity.class, "stashLite", "stashLite()V", 0, 0, 5), null, 0x40 | (floating ? 0 : 0x20));
        rootLayout.addView(mirror, new FrameLayout.LayoutParams(-1, -1));
        // The key lock is held while the mirror is shown. showConnectScreen and the service's
        // hideOverlay release it.
        manager.keyRelay.setLocked(true);
        mirror.updateUi();
    }

    /** The mirror goes into the floating window and this screen to the background. */
    public final void stashLiteToFloating() {
        showOverlay();
        // moveTaskToBack(true) moves the task even when this activity is not its root; onStop then
        // reports the screen as away to the service.
        moveTaskToBack(true);
    }

    public final void showOverlay() {
        // Without a bound service there is no floating window to show or hide, so this does
        // nothing.
        if (service != null) {
            service.showOverlay();
        }
    }

    public final void hideOverlay() {
        if (service != null) {
            service.hideOverlay();
        }
    }

    /** Back: closes the launcher, else goes back in the focused window's app; without a link it leaves. */
    public final void handleBack() {
        CarVideoManager manager = getServerState();
        // Without a link, back leaves the screen.
        if (manager == null || !manager.isConnected()) {
            finish();
        } else if (launcher != null && launcher.getVisibility() == View.VISIBLE && !manager.emptyWorkspace) {
            hideLauncher();
        } else if (manager.isLiteMode()) {
            // In Lite mode, back is passed to the mirror's key relay.
            manager.keyRelay.applyLevel(4);
        } else {
            manager.sendBackKey(manager.workspace.focused);
        }
    }
}
