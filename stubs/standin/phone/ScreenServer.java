// Stand-in for the phone-side server the car code pushes (tie-phone-server.jar, a scrcpy server
// with the app's own messages; see PhoneStandIn): one session serves a display's video, the media
// audio and a control socket, in that order of connection.
package standin.phone;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Video: codec id "h264", then packets of a 12-byte header (8-byte value, 4-byte length): a size
 * packet (bit 63, width in the low word, height as length), the parameter sets (bit 62), frames
 * (bit 61 on key frames; value = time in µs). Audio: codec id "raw", then 20 ms of 48 kHz stereo
 * 16-bit PCM per packet. Control: scrcpy's messages plus 24 (bit rate), 25 (screen power,
 * answered by message 4), 26 (virtual display size); 16 (start app) is answered by message 3.
 */
final class ScreenServer {
    static final int CODEC_H264 = 0x68323634, CODEC_RAW = 0x00726177;
    /** Messages this server sends on the control socket. */
    static final int MSG_APP_STARTED = 3, MSG_SCREEN_POWER = 4;

    final PhoneState phone;
    final Map<String, String> options;
    final OutputStream log;
    final String socketName;
    final List<PhoneStandIn.Stream> sockets = new ArrayList<>();
    final int socketCount;
    final CountDownLatch connected;
    final boolean video, audio, control;
    final long startNanos = System.nanoTime();
    PhoneState.Display display;
    boolean virtual;
    volatile boolean closed, newPicture = true;
    volatile int width, height;
    static volatile boolean mediaPlaying;

    ScreenServer(PhoneState phone, Map<String, String> options, OutputStream log) {
        this.phone = phone;
        this.options = options;
        this.log = log;
        this.socketName = String.format("scrcpy_%08x", Long.parseLong(options.getOrDefault("scid", "0"), 16));
        this.video = !"false".equals(options.get("video"));
        this.audio = !"false".equals(options.get("audio"));
        this.control = !"false".equals(options.get("control"));
        this.socketCount = (video ? 1 : 0) + (audio ? 1 : 0) + (control ? 1 : 0);
        this.connected = new CountDownLatch(socketCount);
    }

    /** Runs the session on the shell's thread; returns when a socket or the shell closes. */
    void serve() throws IOException {
        int[] size = PhoneState.parseSize(options.get("new_display"));
        if (size != null) {
            display = phone.createDisplay(size[0], size[1], size[2]);
            virtual = true;
        } else {
            display = phone.display(Integer.parseInt(options.getOrDefault("display_id", "0")));
        }
        try {
            if (display == null) {
                say("ERROR: Display not found");
                return;
            }
            fitSize(display.width, display.height);
            phone.pendingSockets.put(socketName, this);
            say("INFO: Device: [standin] StandIn (Android 14)");
            boolean all;
            try {
                all = connected.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            phone.pendingSockets.remove(socketName);
            if (!all) {
                say("ERROR: Could not accept the sockets");
                return;
            }
            int next = 0;
            if (video) thread(this::streamVideo, sockets.get(next++), "video");
            if (audio) thread(this::streamAudio, sockets.get(next++), "audio");
            if (control) thread(this::readControl, sockets.get(next), "control");
            while (!closed) {
                say("INFO: display " + display.id + " " + width + "x" + height);
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        } finally {
            closed = true;
            phone.pendingSockets.remove(socketName);
            for (PhoneStandIn.Stream socket : sockets) socket.close();
            if (virtual && display != null) phone.removeDisplay(display.id);
        }
    }

    synchronized boolean accept(PhoneStandIn.Stream stream) {
        if (sockets.size() >= socketCount) return false;
        sockets.add(stream);
        connected.countDown();
        return true;
    }

    void say(String line) throws IOException {
        log.write(("[server] " + line + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** Video size: the display scaled so its longer side is at most max_size, both sides even. */
    void fitSize(int w, int h) {
        int max = Integer.parseInt(options.getOrDefault("max_size", "0"));
        if (!virtual && max > 0 && Math.max(w, h) > max) {
            double scale = (double) max / Math.max(w, h);
            w = (int) (w * scale) & ~7;
            h = (int) (h * scale) & ~7;
        }
        width = w & ~1;
        height = h & ~1;
        newPicture = true;
    }

    interface Body {
        void run(PhoneStandIn.Stream socket) throws IOException;
    }

    void thread(Body body, PhoneStandIn.Stream socket, String name) {
        Thread thread = new Thread(() -> {
            try {
                body.run(socket);
            } catch (IOException | RuntimeException end) {
                // the host closed the socket
            } finally {
                closed = true;
            }
        }, "phone-server-" + name);
        thread.setDaemon(true);
        thread.start();
    }

    long micros() {
        return (System.nanoTime() - startNanos) / 1000;
    }

    void streamVideo(PhoneStandIn.Stream socket) throws IOException {
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.output(), 1 << 16));
        out.writeInt(CODEC_H264);
        int fps = Math.max(1, Math.min(10, Integer.parseInt(options.getOrDefault("max_fps", "10"))));
        H264Writer encoder = null;
        int shown = -1;
        while (!closed && !socket.closed) {
            int colour = phone.colourOf(display.id);
            if (encoder == null || encoder.width != width || encoder.height != height) {
                encoder = new H264Writer(width, height);
                out.writeLong(Long.MIN_VALUE | width);
                out.writeInt(height);
                byte[] config = encoder.config();
                out.writeLong(1L << 62);
                out.writeInt(config.length);
                out.write(config);
                newPicture = true;
                out.flush();
            }
            if (newPicture || colour != shown) {
                newPicture = false;
                shown = colour;
                byte[] frame = encoder.keyFrame(colour);
                out.writeLong(1L << 61 | micros());
                out.writeInt(frame.length);
                out.write(frame);
                out.flush();
            } else {
                byte[] frame = encoder.repeatFrame();
                out.writeLong(micros());
                out.writeInt(frame.length);
                out.write(frame);
                out.flush();
            }
            try {
                Thread.sleep(1000 / fps);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Media audio: silence, or a 440 Hz tone while media plays. */
    void streamAudio(PhoneStandIn.Stream socket) throws IOException {
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.output(), 1 << 16));
        out.writeInt(CODEC_RAW);
        long sample = 0;
        long start = System.nanoTime();
        while (!closed && !socket.closed) {
            byte[] pcm = new byte[960 * 4];
            for (int i = 0; i < 960; i++, sample++) {
                short value = mediaPlaying ? (short) (3000 * Math.sin(2 * Math.PI * 440 * sample / 48000.0)) : 0;
                for (int channel = 0; channel < 2; channel++) {
                    pcm[i * 4 + channel * 2] = (byte) value;
                    pcm[i * 4 + channel * 2 + 1] = (byte) (value >> 8);
                }
            }
            out.writeLong(sample * 1_000_000 / 48000);
            out.writeInt(pcm.length);
            out.write(pcm);
            out.flush();
            long due = start + sample * 1_000_000_000L / 48000 - System.nanoTime();
            if (due > 0) {
                try {
                    Thread.sleep(due / 1_000_000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Reads the host's control messages and applies them to the phone. */
    void readControl(PhoneStandIn.Stream socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.input());
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.output(), 1 << 16));
        while (!closed) {
            int type = in.readUnsignedByte();
            switch (type) {
                case 0: { // inject keycode: action, keycode, repeat, meta state
                    int action = in.readUnsignedByte(), keycode = in.readInt();
                    in.readInt();
                    in.readInt();
                    if (action == 1) key(keycode);
                    break;
                }
                case 1: // inject text
                    in.skipBytes(in.readInt());
                    break;
                case 2: { // inject touch: action, pointer id, x, y, width, height, pressure, buttons
                    int action = in.readUnsignedByte();
                    in.skipBytes(8);
                    phone.lastTouch = "display " + display.id + " action " + action + " at " + in.readInt() + "," + in.readInt();
                    in.skipBytes(2 + 2 + 2 + 4 + 4);
                    break;
                }
                case 3: // scroll
                    in.skipBytes(4 + 4 + 2 + 2 + 2 + 2 + 4);
                    break;
                case 4: // back or screen on
                    if (in.readUnsignedByte() == 1) key(4);
                    break;
                case 8: // get clipboard
                    in.skipBytes(1);
                    break;
                case 9: // set clipboard
                    in.skipBytes(8 + 1);
                    in.skipBytes(in.readInt());
                    break;
                case 10: // screen power (no answer)
                    phone.screenOn = in.readUnsignedByte() != 0;
                    newPicture = true;
                    break;
                case 12: // uhid create
                    in.skipBytes(6);
                    in.skipBytes(in.readUnsignedByte());
                    in.skipBytes(in.readUnsignedShort());
                    break;
                case 13: // uhid input
                    in.skipBytes(2);
                    in.skipBytes(in.readUnsignedShort());
                    break;
                case 14: // uhid destroy
                    in.skipBytes(2);
                    break;
                case 16: { // start app: name length, name ("+" first: stop it first)
                    byte[] name = new byte[in.readUnsignedByte()];
                    in.readFully(name);
                    startApp(new String(name, StandardCharsets.UTF_8), out);
                    break;
                }
                case 17: // reset video: a new key frame
                    newPicture = true;
                    break;
                case 25: { // screen power, answered with the screen state and status (0 done, 1 locked)
                    boolean on = in.readUnsignedByte() != 0;
                    int status = phone.locked && !on ? 1 : 0;
                    if (status == 0) phone.screenOn = on;
                    newPicture = true;
                    synchronized (out) {
                        out.writeByte(MSG_SCREEN_POWER);
                        out.writeBoolean(phone.screenOn);
                        out.writeByte(status);
                        out.flush();
                    }
                    break;
                }
                case 24: // video bit rate in kbit/s
                    options.put("video_bit_rate", String.valueOf(in.readUnsignedShort() * 1000));
                    break;
                case 26: { // resize the virtual display: width, height, dpi
                    int w = in.readUnsignedShort(), h = in.readUnsignedShort(), dpi = in.readUnsignedShort();
                    if (virtual && w >= 64 && h >= 64) {
                        display.width = w;
                        display.height = h;
                        display.dpi = dpi;
                        fitSize(w, h);
                    }
                    break;
                }
                case 5: case 6: case 7: case 11: case 15:
                    break;
                default:
                    throw new IOException("unknown control message " + type);
            }
        }
    }

    void key(int keycode) {
        phone.lastKey = keycode;
        if (keycode == 4) phone.back(display.id);
        else if (keycode == 3) phone.forceStop(phone.topPackage(display.id));
        else if (keycode == 85 || keycode == 126 || keycode == 127) mediaPlaying = keycode == 85 ? !mediaPlaying : keycode == 126;
        else if (keycode == 26 || keycode == 224) phone.screenOn = keycode == 224 || !phone.screenOn;
        newPicture = true;
    }

    /**
     * Starts the app on this session's display and answers: display id, result (0 started, 1 moved
     * here, 2 already here, 3 restarted, -1 not installed), package name.
     */
    void startApp(String name, DataOutputStream out) throws IOException {
        boolean restart = name.startsWith("+");
        String packageName = restart ? name.substring(1) : name;
        int result;
        synchronized (phone) {
            String before = null;
            for (PhoneState.Task task : phone.tasks) if (task.packageName.equals(packageName)) before = String.valueOf(task.displayId);
            if (restart) phone.forceStop(packageName);
            PhoneState.Task task = phone.startApp(packageName, display.id);
            result = task == null ? -1 : restart ? 3 : before == null ? 0 : before.equals(String.valueOf(display.id)) ? 2 : 1;
        }
        newPicture = true;
        byte[] bytes = packageName.getBytes(StandardCharsets.UTF_8);
        synchronized (out) {
            out.writeByte(MSG_APP_STARTED);
            out.writeInt(display.id);
            out.writeInt(result);
            out.writeByte(bytes.length);
            out.write(bytes);
            out.flush();
        }
    }
}
