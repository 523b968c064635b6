package app.overlay;

import adb.AdbStream;
import adb.DeviceShell;
import adb.StreamCloser;
import app.audio.AudioPipeline;
import app.bridera.tasks.CarVideoManager;
import app.bridera.tasks.ConnectTimeoutTask;
import app.layout.ConnectionState;

/**
 * Three jobs, one per constructor: a Lite decoder error for the mirror session; a Bluetooth voice
 * route state for the manager; and starting the phone's voice-route helper (on the executor).
 */
public final class ReadTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;
    public final long generation;
    public final DeviceShell shell;

    public ReadTask(MirrorSession session, long generation, String reason) {
        this(0, session, reason, generation, null);
    }

    public ReadTask(long generation, CarVideoManager manager, ConnectionState state) {
        this(1, manager, state, generation, null);
    }

    public ReadTask(DeviceShell shell, CarVideoManager manager, long generation, int kind) {
        this(2, manager, null, generation, shell);
    }

    ReadTask(int kind, Object target, Object value, long generation, DeviceShell shell) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.generation = generation;
        this.shell = shell;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                MirrorSession session = (MirrorSession) target;
                if (session.generation == generation) {
                    session.setError("手机画面解码中断（" + value + "），请重试镜像");
                }
                return;
            }
            case 1: {
                // Only for the voice-route attempt still current; a route in use mutes the media sound.
                CarVideoManager manager = (CarVideoManager) target;
                ConnectionState state = (ConnectionState) value;
                if (manager.resetCount == generation) {
                    manager.focusMode = state;
                    AudioPipeline renderer = manager.renderer;
                    if (renderer != null) {
                        renderer.setEnabled(manager.screenTracker.status.available && !state.blocksAudio);
                    }
                    manager.notifyChanged();
                }
                return;
            }
            default: {
                // The helper prints TIE_VOICE_ROUTE_V1:<state> lines for as long as it runs.
                CarVideoManager manager = (CarVideoManager) target;
                try {
                    AdbStream stream = shell.connection.open("shell:CLASSPATH=/data/local/tmp/tie-phone-server.jar app_process / cn.elrotro.tie.carserver.VoiceRoute", 15000L, 0L);
                    manager.mainHandler.post(new FrameCaptureTask(generation, manager, shell, new StreamCloser(stream)));
                } catch (Exception e) {
                    manager.mainHandler.post(new ConnectTimeoutTask(generation, manager, 1));
                }
            }
        }
    }
}
