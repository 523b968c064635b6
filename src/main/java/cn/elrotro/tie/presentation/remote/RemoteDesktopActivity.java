package cn.elrotro.tie.presentation.remote;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.belverix.FragmentManagerImpl;
import app.belverix.OnBackPressedDispatcher;
import app.bridera.ActionClickListener;
import app.bridera.DialogClickHandler;
import app.bridera.ThemedTitleBar;
import app.bridera.tasks.SelectionCallable;
import app.companion.ToggleListener;
import app.config.AppConfig;
import app.discovery.DialogClickListener;
import app.discovery.DialogShowListener;
import app.discovery.DismissListener;
import app.discovery.FrameTask;
import app.discovery.MacEndpoint;
import app.discovery.RemoteDesktopTask;
import app.discovery.RemoteDesktopView;
import app.discovery.RemoteDeviceCallback;
import app.discovery.ServiceDiscovery;
import app.discovery.TimedSessionTask;
import app.dispatch.DispatchRunnable;
import app.function.Callback;
import app.imagecrop.EventSource;
import app.imagecrop.ViewFactory;
import app.main.CallbackWrapper;
import app.overlay.ClickHandler;
import app.remote.frame.RemoteScreenClient;
import app.sync.NativeSettingsStore;
import app.theme.ThemeTokens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.json.JSONObject;

/**
 * Remote desktop to a Mac: finds Screen Sharing hosts on the LAN (or takes a typed address), signs
 * in with the Mac account (remembered on request), then shows the remote screen with trackpad or
 * direct-touch mouse, the keyboard, a modifier toolbar and session statistics.
 */
public final class RemoteDesktopActivity extends FragmentManagerImpl {
    public static final int CLASS_INIT = 0;
    public static final int DEFAULT_FLAG = 0;
    public static final int instanceCount = 0;

    public ServiceDiscovery discovery;
    /** Runs connection attempts; each stays in its session's message loop until it ends. */
    public final ExecutorService ioExecutor = Executors.newCachedThreadPool();
    /** Sends input in the order it was made. */
    public final ExecutorService inputExecutor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final DispatchRunnable searchTimeoutTask = new DispatchRunnable(24, this);
    public final AtomicBoolean frameBusy = new AtomicBoolean();
    public final Set<Integer> pressedModifiers = new LinkedHashSet<>();
    public final Lazy scale = LazyKt.lazy(new RemoteDesktopTask(this, 8));
    public int sessionGeneration;
    public boolean connected;
    public boolean connecting;
    public boolean started;
    public RemoteScreenClient connection;
    public RemoteDesktopView session;
    public List devices = Collections.emptyList();
    public FrameLayout rootLayout;
    public TextView statusText;
    public View helpPanel;
    public LinearLayout deviceListLayout;
    public LinearLayout toolbarPanel;
    public AlertDialog activeDialog;
    public AppConfig credentials;
    public ThemeTokens theme;
    public int dividerColor;
    public int primaryColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String stored = new NativeSettingsStore(this).getValue("tie.setting.v1");
            theme = new ThemeTokens(this, new JSONObject(stored == null ? "{}" : stored));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        primaryColor = theme.accent;
        dividerColor = theme.hairline;
        credentials = new AppConfig(this);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(theme.parchment);
        setContentView(rootLayout);
        E.u_2.u(rootLayout, new CallbackWrapper(10, this));
        ((OnBackPressedDispatcher) backDispatcherHolder.get()).addCallback(this, new EventSource(2, this));
        discovery = new ServiceDiscovery(this, new RemoteDeviceCallback(this, 0));
        showHome();
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        if (!connected && !connecting) {
            startDiscovery();
        }
    }

    @Override
    public void onStop() {
        started = false;
        discovery.stopDiscovery();
        mainHandler.removeCallbacks(searchTimeoutTask);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        resetSession();
        discovery.close();
        ioExecutor.shutdownNow();
        inputExecutor.shutdownNow();
        super.onDestroy();
    }

    public final ViewFactory getScale() {
        return (ViewFactory) scale.getValue();
    }

    public final AlertDialog.Builder newDialogBuilder() {
        return new AlertDialog.Builder(this);
    }

    /** The list screen: found Macs, a typed address, the search status and the help panel. */
    public final void showHome() {
        ViewFactory ui = getScale();
        rootLayout.removeAllViews();
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(new ThemedTitleBar(this, theme, "远程桌面", new RemoteDesktopTask(this, 9)), new LinearLayout.LayoutParams(-1, ui.dpToPx(44)));
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(ui.dpToPx(16), ui.dpToPx(16), ui.dpToPx(16), ui.dpToPx(16));
        statusText = ViewFactory.createTextView(ui, "正在查找局域网电脑…", 14f, theme.inkSoft, false, false, null, 56);
        content.addView(statusText);
        deviceListLayout = new LinearLayout(this);
        deviceListLayout.setOrientation(LinearLayout.VERTICAL);
        deviceListLayout.setBackground(ViewFactory.createBoxDrawable(ui, theme.parchmentSoft, 10, null, 12));
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(-1, -2);
        listParams.topMargin = ui.dpToPx(12);
        content.addView(deviceListLayout, listParams);
        content.addView(button("输入 Mac 地址连接", v -> showAddressDialog()), listParams);
        LinearLayout help = new LinearLayout(this);
        help.setOrientation(LinearLayout.VERTICAL);
        help.addView(ViewFactory.createTextView(ui, "请确认 Mac 与本机在同一局域网，并已开启「屏幕共享」。", 14f, theme.inkMute, false, false, null, 56));
        help.addView(button("连接帮助", new ActionClickListener(new RemoteDesktopTask(this, 11), 11)));
        help.addView(button("重新查找", new ActionClickListener(new RemoteDesktopTask(this, 10), 11)));
        help.setVisibility(View.GONE);
        helpPanel = help;
        content.addView(help, listParams);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);
        column.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1f));
        rootLayout.addView(column, new FrameLayout.LayoutParams(-1, -1));
        renderDevices();
    }

    private TextView button(String label, View.OnClickListener listener) {
        ViewFactory ui = getScale();
        TextView button = ViewFactory.createTextView(ui, label, 15f, primaryColor, true, false, null, 48);
        button.setPadding(ui.dpToPx(16), ui.dpToPx(12), ui.dpToPx(16), ui.dpToPx(12));
        button.setOnClickListener(listener);
        return button;
    }

    public final void renderDevices() {
        LinearLayout list = deviceListLayout;
        if (list == null) {
            return;
        }
        list.removeAllViews();
        for (Object item : devices) {
            MacEndpoint endpoint = (MacEndpoint) item;
            TextView row = button(endpoint.name + "\n" + endpoint.addresses.get(0) + ":" + endpoint.port, new ClickHandler(this, 22, endpoint));
            row.setTextColor(theme.ink);
            list.addView(row, new LinearLayout.LayoutParams(-1, -2));
        }
        list.setVisibility(devices.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Takes "host" or "host:port" (5900 when left out) and opens the sign-in dialog for it. */
    public final void showAddressDialog() {
        EditText input = new EditText(this);
        input.setHint("例如 192.168.1.20 或 192.168.1.20:5900");
        input.setSingleLine(true);
        if (activeDialog != null) {
            activeDialog.dismiss();
        }
        activeDialog = newDialogBuilder().setTitle("输入 Mac 地址").setView(input)
                .setPositiveButton("下一步", (dialog, which) -> {
                    String text = input.getText().toString().trim();
                    int colon = text.lastIndexOf(':');
                    int port = 5900;
                    if (colon > 0 && (text.indexOf(':') == colon || text.charAt(colon - 1) == ']')) {
                        try {
                            port = Integer.parseInt(text.substring(colon + 1));
                        } catch (NumberFormatException e) {
                            port = 0;
                        }
                        text = text.substring(0, colon);
                    }
                    if (text.isEmpty() || port < 1 || port > 65535) {
                        showStatus("地址无效");
                        return;
                    }
                    showLoginDialog(this, new MacEndpoint(text + ":" + port, text, Collections.singletonList(text), port));
                })
                .setNegativeButton("取消", null).show();
    }

    /** Sign-in dialog; remembered credentials of this endpoint fill it and can be forgotten. */
    public static void showLoginDialog(RemoteDesktopActivity activity, MacEndpoint endpoint) {
        ViewFactory ui = activity.getScale();
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(ui.dpToPx(20), ui.dpToPx(8), ui.dpToPx(20), 0);
        form.addView(ViewFactory.createTextView(ui, endpoint.addresses.get(0) + ":" + endpoint.port, 13f, activity.theme.inkMute, false, false, null, 56));
        EditText user = new EditText(activity);
        user.setHint("Mac 用户名");
        user.setSingleLine(true);
        form.addView(user);
        EditText pass = new EditText(activity);
        pass.setHint("Mac 登录密码");
        pass.setSingleLine(true);
        pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        form.addView(pass);
        CheckBox show = new CheckBox(activity);
        show.setText("显示密码");
        show.setOnCheckedChangeListener(new ToggleListener(pass, 2));
        form.addView(show);
        CheckBox remember = new CheckBox(activity);
        remember.setText("记住登录信息");
        form.addView(remember);
        TextView status = ViewFactory.createTextView(ui, "", 13f, activity.theme.vermillion, false, false, null, 56);
        status.setVisibility(View.GONE);
        form.addView(status);
        JSONObject saved = null;
        try {
            // saveCredentials keeps {"user", "password"} as JSON under the endpoint id.
            saved = new JSONObject(((SharedPreferences) activity.credentials.prefs).getString(endpoint.id, null));
        } catch (Exception none) {
            // nothing remembered for this endpoint
        }
        AlertDialog.Builder builder = activity.newDialogBuilder().setTitle("登录 " + endpoint.name).setView(form)
                .setPositiveButton("连接", null).setNegativeButton("取消", null);
        if (saved != null) {
            user.setText(saved.optString("user"));
            pass.setText(saved.optString("password"));
            remember.setChecked(true);
            builder.setNeutralButton("忘记登录信息", new DialogClickHandler(activity, 10, endpoint));
        }
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogShowListener(dialog, remember, user, pass, status, activity, endpoint));
        dialog.setOnDismissListener(new DismissListener(user, pass, activity, 0));
        if (activity.activeDialog != null) {
            activity.activeDialog.dismiss();
        }
        activity.activeDialog = dialog;
        dialog.show();
    }

    public final void startDiscovery() {
        if (!started || connected || connecting) {
            return;
        }
        showStatus(null);
        if (helpPanel != null) {
            helpPanel.setVisibility(View.GONE);
        }
        discovery.start();
    }

    /** Shows message on the list screen; null shows the searching text. */
    public final void showStatus(String message) {
        if (statusText != null) {
            statusText.setText(message == null ? "正在查找局域网电脑…" : message);
            statusText.setVisibility(View.VISIBLE);
        }
    }

    /** Ends the current attempt or session; a session's screen gives way to the list screen. */
    public final void resetSession() {
        sessionGeneration++;
        boolean wasConnected = connected;
        connected = false;
        connecting = false;
        frameBusy.set(false);
        pressedModifiers.clear();
        RemoteScreenClient client = connection;
        connection = null;
        if (client != null) {
            client.close();
        }
        removeToolbar();
        if (activeDialog != null) {
            AlertDialog dialog = activeDialog;
            activeDialog = null;
            dialog.dismiss();
        }
        if (wasConnected) {
            session = null;
            getWindow().clearFlags(128);
            setSystemBarsVisible(true);
            showHome();
            rootLayout.requestApplyInsets();
        }
    }

    public final void showDisconnectDialog() {
        activeDialog = newDialogBuilder().setTitle("断开连接").setMessage("断开与 Mac 的远程桌面连接？")
                .setPositiveButton("断开", new DialogClickListener(this, 1)).setNegativeButton("取消", null).show();
    }

    /** The desktop tools: keyboard, right click, touch mode, zoom, stats, refresh, disconnect, modifiers. */
    public final void showToolbar() {
        removeToolbar();
        ViewFactory ui = getScale();
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(ui.dpToPx(8), ui.dpToPx(8), ui.dpToPx(8), ui.dpToPx(8));
        panel.setBackground(ViewFactory.createBoxDrawable(ui, -1, 12, dividerColor, 8));
        panel.setElevation(ui.dpToPx(6));
        boolean direct = session != null && session.getDirectTouch();
        String[] labels = {"键盘", "右键单击", direct ? "切换为触控板" : "切换为直接触控", "复位缩放", "连接统计", "刷新画面", "断开连接", "收起"};
        int[] kinds = {1, 2, 3, 4, 5, 6, 7, 0};
        for (int i = 0; i < labels.length; i++) {
            panel.addView(button(labels[i], new ActionClickListener(new RemoteDesktopTask(this, kinds[i]), 11)));
        }
        // Modifiers stay held until tapped again, so they combine with the next key typed.
        LinearLayout modifiers = new LinearLayout(this);
        String[] names = {"⌃", "⌥", "⌘", "⇧"};
        int[] keysyms = {65507, 65513, 65511, 65505};
        for (int i = 0; i < names.length; i++) {
            TextView key = button(names[i], new ActionClickListener(new SelectionCallable(this, keysyms[i], modifiers, names[i]), 11));
            key.setBackgroundColor(pressedModifiers.contains(keysyms[i]) ? dividerColor : -1);
            modifiers.addView(key);
        }
        panel.addView(modifiers);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.CENTER_VERTICAL);
        params.rightMargin = ui.dpToPx(60);
        toolbarPanel = panel;
        rootLayout.addView(panel, params);
    }

    public final void removeToolbar() {
        if (toolbarPanel != null) {
            rootLayout.removeView(toolbarPanel);
            toolbarPanel = null;
        }
    }

    /** Called from the session's thread when a frame is decoded; at most one draw pass waits. */
    public final void scheduleSession(RemoteScreenClient client, int generation) {
        if (frameBusy.compareAndSet(false, true)) {
            mainHandler.post(new FrameTask(this, generation, client));
        }
    }

    public final void sendEvent(Callback message) {
        RemoteScreenClient client = connection;
        if (client != null && connected) {
            inputExecutor.execute(new TimedSessionTask(client, System.nanoTime(), sessionGeneration, this, message));
        }
    }

    public final void setSystemBarsVisible(boolean visible) {
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), rootLayout);
        if (visible) {
            controller.show(WindowInsetsCompat.Type.systemBars());
        } else {
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(WindowInsetsCompat.Type.systemBars());
        }
    }
}
