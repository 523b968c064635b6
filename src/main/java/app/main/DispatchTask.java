package app.main;

import android.app.AlertDialog;

import adb.AdbConnection;
import adb.DeviceShell;
import adb.WindowSession;
import app.bridera.ConnectDialogListener;
import app.bridera.tasks.CarVideoManager;
import app.function.Callback;
import app.function.Clock;
import app.function.Function2;
import app.launch.LaunchRequest;
import app.layout.WirelessAddress;
import app.widget.support.AppHelper;
import cn.elrotro.tie.bridera.ui.BrideRaActivity;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * A task with a kind: 3 reads a phone window's control socket, 4 lists the phone's wireless
 * addresses for the wireless-debugging switch.
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public DispatchTask(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3: {
                // Device messages until the socket ends: app-start answers go to the callback,
                // screen-power answers to onState; then onClosed runs once.
                WindowSession session = (WindowSession) first;
                Function2 onState = (Function2) second;
                Callback onMessage = (Callback) third;
                Clock onClosed = (Clock) fourth;
                try {
                    DataInputStream input = new DataInputStream(session.inputStream.inputStream);
                    while (!session.closed.get()) {
                        LaunchRequest request = AppHelper.readControlMessage(input, (screenOn, status) -> {
                            onState.invoke(screenOn, status);
                            return Unit.INSTANCE;
                        });
                        if (request != null) {
                            onMessage.invoke(request);
                        }
                    }
                } catch (Exception ended) {
                    // The socket closed or sent something unreadable: the window's link is over.
                }
                onClosed.invoke();
                return;
            }
            case 4: {
                BrideRaActivity activity = (BrideRaActivity) first;
                DeviceShell shell = (DeviceShell) second;
                CarVideoManager manager = (CarVideoManager) third;
                AdbConnection connection = (AdbConnection) fourth;
                List addresses = new ArrayList();
                String failure = null;
                try {
                    for (String line : shell.runShell(65536, "ip -o -4 addr show").split("\n")) {
                        Object address = new TaskFunction(3).invoke(line);
                        if (address != null && !addresses.contains(address)) {
                            addresses.add(address);
                        }
                    }
                } catch (Exception e) {
                    failure = e.getMessage() != null ? e.getMessage() : "无法读取手机网络地址";
                }
                String message = failure != null ? failure : "手机未连接 Wi-Fi 或热点，请先连接后再试";
                activity.handler.post(() -> {
                    // Only while the menu's connection is still the current one.
                    if (manager.client != connection || activity.isFinishing()) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("初始化无线连接");
                    if (addresses.isEmpty()) {
                        builder.setMessage(message).setPositiveButton("确定", null).show();
                        return;
                    }
                    String[] items = new String[addresses.size()];
                    for (int i = 0; i < items.length; i++) {
                        WirelessAddress address = (WirelessAddress) addresses.get(i);
                        items[i] = address.host + "（" + address.network + "）";
                    }
                    builder.setItems(items, new ConnectDialogListener(addresses, activity, manager, shell)).setNegativeButton("取消", null).show();
                });
                return;
            }
            default:
                throw new IllegalArgumentException("kind " + kind);
        }
    }
}
