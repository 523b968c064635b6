/*
 * Answers clicks in two list dialogs, and the constructor used decides which. Mode 0 serves a Lite
 * menu: positions 0 and 1 are fixed actions, and later ones are matched by the label text stored
 * in options. Mode 1 serves the window-navigation setting: positions 0 and 1 set the global
 * default, and later positions open a per-app choice dialog whose result DialogClickHandler
 * handles.
 */
package app.bridera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import adb.AdbConnection;
import adb.AppInfo;
import adb.DeviceShell;
import app.bridera.tasks.CarVideoManager;
import app.collect.CollectionUtils;
import app.enums.EntryList;
import app.layout.Pane;
import app.main.DispatchTask;
import app.overlay.KeyState;
import app.overlay.MirrorSession;
import app.format.MessageFormatter;
import app.util.Intrinsics;
import cn.elrotro.tie.bridera.ui.BrideRaActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final BrideRaActivity activity;
    public final CarVideoManager presenter;
    public final ArrayList options;

    /**
     * Sets mode 1. It differs from the other constructor only by argument order, and that order
     * alone selects the navigation branch.
     */
    public DialogChoiceListener(CarVideoManager presenter, ArrayList options, BrideRaActivity activity) {
        mode = 1;
        this.presenter = presenter;
        this.options = options;
        this.activity = activity;
    }

    /**
     * Sets mode 0, selecting the Lite menu branch.
     */
    public DialogChoiceListener(BrideRaActivity activity, CarVideoManager presenter, ArrayList options) {
        mode = 0;
        this.activity = activity;
        this.presenter = presenter;
        this.options = options;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Preselected row for the per-app dialog. It stays 0 when no per-app key is stored,
        // becomes 1 for a stored true and 2 for a stored false.
        int choice = 0;
        switch (mode) {
            case 0: {
                MirrorSession mirror = presenter.keyRelay;
                List pinned = BrideRaActivity.pinnedPackages;
                if (i == 0) {
                    activity.showScreenOffDialog();
                } else if (i == 1) {
                    // Every KeyState label becomes a single-choice row, preselecting the index of
                    // the mode the mirror session reports. indexOf gives -1 when that mode is
                    // missing, which leaves no row checked.
                    EntryList values = KeyState.all;
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("方向盘上一首／下一首");
                    ArrayList labels = new ArrayList(CollectionUtils.collectionSizeOrDefault(values));
                    Iterator iterator = values.iterator();
                    while (true) {
                        Iterator entries = iterator;
                        if (!entries.hasNext()) {
                            break;
                        }
                        labels.add(((KeyState) entries.next()).label);
                    }
                    builder.setSingleChoiceItems((CharSequence[]) labels.toArray(new String[0]), values.indexOf(mirror.readMode()), new DialogClickHandler(presenter, 1, values)).setNegativeButton("取消", (DialogInterface.OnClickListener) null).show();
                } else if (!Intrinsics.areEqual(options.get(i), "开启收纳投屏") && !Intrinsics.areEqual(options.get(i), "关闭收纳投屏")) {
                    // From position 2 on, items are told apart by their label text in options, not
                    // by index. A label matching none of the known strings falls to the final else
                    // and shows the audio information dialog.
                    if (Intrinsics.areEqual(options.get(i), "重试镜像")) {
                        // Retry runs only when an encoder exists: it resets the session, clears
                        // the stored error, requests a new frame, then invokes the session
                        // listener.
                        if (mirror.encoder != null) {
                            mirror.reset();
                            mirror.errorMessage = null;
                            mirror.requestFrame();
                            mirror.listener.invoke();
                        }
                    } else if (Intrinsics.areEqual(options.get(i), "断开连接并选择模式")) {
                        presenter.disconnect("已断开连接");
                    } else if (Intrinsics.areEqual(options.get(i), "初始化无线")) {
                        CarVideoManager manager = activity.getServerState();
                        if (manager != null) {
                            DeviceShell shell = manager.session;
                            // The wireless task is dispatched only when server state exists, has a
                            // shell session and is marked ready; otherwise the click does nothing.
                            if (shell != null && manager.ready) {
                                AdbConnection connection = manager.client;
                                manager.executor.execute(new DispatchTask(activity, shell, manager, connection, 4));
                            }
                        }
                    } else {
                        new AlertDialog.Builder(activity).setTitle("声音沿用手机").setMessage("Lite 仅传输画面和操作。声音由手机当前的扬声器或蓝牙设备播放，不切换通话设备，也不转发麦克风。视频与蓝牙声音可能存在延迟差。").setPositiveButton("知道了", (DialogInterface.OnClickListener) null).show();
                    }
                } else {
                    // Both storage labels land here and invert the same flag, reading an unset key
                    // as false, then the Lite mode view is shown again.
                    activity.getPrefs().edit().putBoolean("lite-floating-enabled", !activity.getPrefs().getBoolean("lite-floating-enabled", false)).apply();
                    activity.showLiteMode();
                }
                return;
            }
            default: {
                SharedPreferences prefs = presenter.preferences;
                List pinned = BrideRaActivity.pinnedPackages;
                // Positions 0 and 1 write the global default as true and false respectively. Each
                // write is followed by a state notification and a scheduled flush.
                if (i == 0) {
                    prefs.edit().putBoolean("window-navigation-default", true).apply();
                    presenter.notifyStateChanged();
                    presenter.scheduleFlush();
                    return;
                } else if (i == 1) {
                    prefs.edit().putBoolean("window-navigation-default", false).apply();
                    presenter.notifyStateChanged();
                    presenter.scheduleFlush();
                    return;
                } else {
                    // In this mode options hold panes offset by the two fixed rows, so position 2
                    // maps to options[0].
                    Pane pane = (Pane)options.get(i - 2);
                    String key = MessageFormatter.concat("window-navigation:", pane.packageName);
                    if (activity.getPrefs().contains(key)) {
                        choice = activity.getPrefs().getBoolean(key, true) ? 1 : 2;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // Takes the first installed app whose package name equals the pane's. Its
                    // label becomes the dialog title, with a fixed fallback when there is no match
                    // or no label.
                    Iterator it = presenter.installedApps.iterator();
                    Object found;
                    while (true) {
                        if (!it.hasNext()) {
                            found = null;
                            break;
                        }
                        found = it.next();
                        if (Intrinsics.areEqual(((AppInfo)found).packageName, pane.packageName)) {
                            break;
                        }
                    }
                    AppInfo app = (AppInfo)found;
                    String title;
                    if (app == null || (title = app.label) == null) {
                        title = "窗口返回按钮";
                    }
                    // The row order matches the choice encoding above, so a stored true preselects
                    // row 1 and a stored false row 2.
                    builder.setTitle(title).setSingleChoiceItems((CharSequence[])new String[]{"跟随默认设置", "显示", "隐藏"}, choice, new DialogClickHandler(presenter, 2, pane)).setNegativeButton("取消", (DialogInterface.OnClickListener)null).show();
                    return;
                }
            }
        }
    }
}
