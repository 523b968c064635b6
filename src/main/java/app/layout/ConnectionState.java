package app.layout;

import java.util.Arrays;
import java.util.List;

/**
 * The phone's Bluetooth voice route, as its helper reports it by name. While the route is active
 * the phone's media sound is not played on the car.
 */
public enum ConnectionState {
    OFF("未开启", "蓝牙语音未开启。", false, false),
    CONNECTING("连接中", "正在让手机把通话和语音声音交给车机蓝牙…", false, false),
    CONNECTED("已连接", "手机的通话和语音声音正经蓝牙在车机播放。", true, true),
    NO_DEVICE("未配对", "手机未连接车机蓝牙，请先在手机蓝牙设置中连接车机。", false, false),
    DISCONNECTED("已断开", "蓝牙语音已断开。", false, false),
    ERROR("失败", "手机未能开启蓝牙语音，可重试或在手机上检查蓝牙。", false, false);

    public static final List entries = Arrays.asList(values());

    public final String label;
    public final String message;
    public final boolean active;
    public final boolean connected;
    public final boolean blocksAudio;

    ConnectionState(String label, String message, boolean active, boolean connected) {
        this.label = label;
        this.message = message;
        this.active = active;
        this.connected = connected;
        this.blocksAudio = active;
    }
}
