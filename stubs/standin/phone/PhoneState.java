// Stand-in for the phone of the car link (see PhoneStandIn): its screen, memory, network, installed
// apps, tasks per display and files, and the shell commands and phone-side programs the car code
// runs against them.
package standin.phone;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** The phone's state. Shell output follows the formats of Android's own tools. */
public final class PhoneState {
    /** An installed app: ApplicationInfo.category (6 = maps, -1 = undefined). */
    public static final class App {
        public final String packageName, label;
        public final int category;
        public final boolean system;

        public App(String packageName, String label, int category, boolean system) {
            this.packageName = packageName;
            this.label = label;
            this.category = category;
            this.system = system;
        }
    }

    /** A root task: one app's activity stack on a display. */
    public static final class Task {
        final int id;
        int displayId;
        final String packageName;

        Task(int id, int displayId, String packageName) {
            this.id = id;
            this.displayId = displayId;
            this.packageName = packageName;
        }
    }

    /** A display: 0 is the phone screen, others are virtual displays made by the server. */
    static final class Display {
        final int id;
        int width, height, dpi;

        Display(int id, int width, int height, int dpi) {
            this.id = id;
            this.width = width;
            this.height = height;
            this.dpi = dpi;
        }
    }

    public final Map<String, App> apps = new LinkedHashMap<>();
    /** Files on the phone, by absolute path (what the sync service wrote, and copies). */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final Map<Integer, Display> displays = new LinkedHashMap<>();
    /** Tasks, most recent first. */
    final List<Task> tasks = new ArrayList<>();
    /** Sessions of the phone-side server waiting for their sockets, by socket name. */
    final Map<String, ScreenServer> pendingSockets = new ConcurrentHashMap<>();
    public long memTotalKb = 7_912_448;
    public boolean screenOn = true, locked;
    /** The last touch the car sent: display, action and point. */
    public volatile String lastTouch;
    /** The last key the car pressed (released), as an Android key code. */
    public volatile int lastKey;
    /** Bluetooth voice route, as the phone helper reports it. */
    public volatile String voiceRoute = "DISCONNECTED";
    int nextTaskId = 10, nextDisplayId = 2;
    /**
     * A new random id is drawn each time this stub starts, so the icon catalog reports a different
     * device after every restart.
     */
    final String deviceId = String.format("%016x", new java.util.Random().nextLong());

    public PhoneState() {
        // Display 0 is fixed at 1080x2400 and 440 dpi; wm here can only read these, unlike
        // Android's wm size and wm density, which also take a new value.
        displays.put(0, new Display(0, 1080, 2400, 440));
        install(new App("com.android.settings", "设置", -1, true));
        install(new App("com.autonavi.minimap", "高德地图", 6, false));
        install(new App("com.netease.cloudmusic", "网易云音乐", 1, false));
        install(new App("com.ss.android.ugc.aweme", "抖音", 2, false));
        install(new App("com.tencent.mm", "微信", 4, false));
    }

    public void install(App app) {
        apps.put(app.packageName, app);
    }

    synchronized Display display(int id) {
        return displays.get(id);
    }

    synchronized Display createDisplay(int width, int height, int dpi) {
        Display display = new Display(nextDisplayId++, width, height, dpi);
        displays.put(display.id, display);
        return display;
    }

    synchronized void removeDisplay(int id) {
        displays.remove(id);
        tasks.removeIf(task -> task.displayId == id);
    }

    /** Starts an app on a display (brings its task there or makes one); null if not installed. */
    public synchronized Task startApp(String packageName, int displayId) {
        if (!apps.containsKey(packageName) || !displays.containsKey(displayId)) return null;
        Task task = null;
        for (Task t : tasks) if (t.packageName.equals(packageName)) task = t;
        if (task == null) task = new Task(nextTaskId++, displayId, packageName);
        tasks.remove(task);
        task.displayId = displayId;
        tasks.add(0, task);
        return task;
    }

    synchronized void forceStop(String packageName) {
        tasks.removeIf(task -> task.packageName.equals(packageName));
    }

    /** The top app of a display, or null for the home screen. */
    public synchronized String topPackage(int displayId) {
        for (Task task : tasks) if (task.displayId == displayId) return task.packageName;
        return null;
    }

    /** Back on a display: the top task finishes. */
    synchronized void back(int displayId) {
        for (Task task : tasks) {
            if (task.displayId == displayId) {
                tasks.remove(task);
                return;
            }
        }
    }

    /** Colour of what a display shows: the top app's colour, or the home screen's. */
    int colourOf(int displayId) {
        String top = topPackage(displayId);
        if (!screenOn && displayId == 0) return 0x101010;
        // A display's picture is one solid colour taken from the top package's hash code, the same
        // hue as its icon, not anything an app draws.
        return top == null ? 0x2f5d8a : Color.HSBtoRGB((top.hashCode() & 0xffff) / 65536f, 0.55f, 0.8f) & 0xffffff;
    }

    /** The launcher icon: a PNG filled with the app's colour. */
    byte[] icon(App app) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((app.packageName.hashCode() & 0xffff) / 65536f, 0.55f, 0.8f)));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** Runs a shell command line (commands joined by &&), writing its output; the stream closes after. */
    void shell(String line, OutputStream out, PhoneStandIn phone) {
        try {
            // Only && is understood: quoting, pipes, redirection, ; and || are not handled as
            // Android's sh would, so they reach the commands as plain words.
            for (String command : line.split("&&")) {
                if (!run(command.trim().split("\\s+"), out, phone)) break;
            }
        } catch (IOException hostGone) {
            // the host closed the stream
        }
    }

    /** One command; false when it failed (ends an && chain). */
    boolean run(String[] argv, OutputStream out, PhoneStandIn phone) throws IOException {
        Map<String, String> env = new LinkedHashMap<>();
        int i = 0;
        // Leading NAME=value words count as environment only when the name is upper-case letters
        // and underscores, and CLASSPATH is the only one read.
        while (i < argv.length && argv[i].matches("[A-Z_]+=.*")) {
            env.put(argv[i].substring(0, argv[i].indexOf('=')), argv[i].substring(argv[i].indexOf('=') + 1));
            i++;
        }
        String[] args = java.util.Arrays.copyOfRange(argv, i, argv.length);
        String name = args.length == 0 ? "" : args[0];
        StringBuilder text = new StringBuilder();
        boolean ok = true;
        switch (name) {
            case "wm": {
                Display main = display(0);
                if (args.length > 1 && args[1].equals("size")) text.append("Physical size: ").append(main.width).append('x').append(main.height).append('\n');
                else if (args.length > 1 && args[1].equals("density")) text.append("Physical density: ").append(main.dpi).append('\n');
                else ok = fail(text, "wm: unknown command");
                break;
            }
            case "cat":
                if (args.length > 1 && args[1].equals("/proc/meminfo")) {
                    // Only three meminfo lines are printed, with MemFree and MemAvailable fixed at
                    // a fifth and a half of memTotalKb: 7912448 kB gives 1582489 and 3956224. The
                    // kernel file has many more fields.
                    text.append(String.format("MemTotal:       %8d kB\nMemFree:        %8d kB\nMemAvailable:   %8d kB\n", memTotalKb, memTotalKb / 5, memTotalKb / 2));
                } else if (args.length > 1 && files.containsKey(args[1])) {
                    out.write(files.get(args[1]));
                } else {
                    ok = fail(text, "cat: " + (args.length > 1 ? args[1] : "") + ": No such file or directory");
                }
                break;
            case "ip":
                // Arguments after ip are ignored; the output is always in the one-line IPv4 form.
                addresses(text);
                break;
            case "cp":
                if (args.length == 3 && files.containsKey(args[1])) files.put(args[2], files.get(args[1]));
                else ok = fail(text, "cp: " + (args.length > 1 ? args[1] : "") + ": No such file or directory");
                break;
            case "dumpsys":
                // Arguments are ignored and the activity dump is always printed, whereas Android's
                // dumpsys picks a service by its first argument.
                activities(text);
                break;
            case "am":
                ok = am(args, text);
                break;
            case "app_process":
                out.write(text.toString().getBytes(StandardCharsets.UTF_8));
                return appProcess(env.get("CLASSPATH"), args, out, phone);
            default:
                ok = fail(text, "/system/bin/sh: " + name + ": inaccessible or not found");
        }
        out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        return ok;
    }

    static boolean fail(StringBuilder text, String message) {
        text.append(message).append('\n');
        return false;
    }

    /** `ip -o -4 addr show`: this machine's IPv4 interfaces stand for the phone's. */
    void addresses(StringBuilder text) throws IOException {
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InterfaceAddress address : nif.getInterfaceAddresses()) {
                if (address.getAddress() instanceof Inet4Address) {
                    text.append(nif.getIndex()).append(": ").append(nif.getName()).append("    inet ")
                            .append(address.getAddress().getHostAddress()).append('/').append(address.getNetworkPrefixLength())
                            .append(" scope ").append(nif.isLoopback() ? "host " : "global ").append(nif.getName())
                            .append("\\       valid_lft forever preferred_lft forever\n");
                }
            }
        }
    }

    /** `dumpsys activity activities`: tasks per display, top first, with each activity's configuration. */
    synchronized void activities(StringBuilder text) {
        text.append("ACTIVITY MANAGER ACTIVITIES (dumpsys activity activities)\n");
        for (Display display : displays.values()) {
            text.append("Display #").append(display.id).append(" (activities from top to bottom):\n");
            boolean top = true;
            for (Task task : tasks) {
                if (task.displayId != display.id) continue;
                String record = "ActivityRecord{" + Integer.toHexString(task.id * 7919) + " u0 " + task.packageName + "/.MainActivity t" + task.id + "}";
                text.append("  * Task{").append(Integer.toHexString(task.id * 31)).append(" #").append(task.id).append(" type=standard A=10").append(task.id).append(':').append(task.packageName).append(" U=0 visible=true sz=1}\n");
                if (top) text.append("    topResumedActivity=").append(record).append('\n');
                top = false;
                text.append("    * Hist  #0: ").append(record).append('\n');
                text.append("      packageName=").append(task.packageName).append(" processName=").append(task.packageName).append('\n');
                String bounds = "Rect(0, 0 - " + display.width + ", " + display.height + ")";
                text.append("      CurrentConfiguration={1.0 ?mcc?mnc [zh_CN] ldltr ").append(display.dpi).append("dpi nrml long port finger winConfig={ mBounds=")
                        .append(bounds).append(" mAppBounds=").append(bounds).append(" mWindowingMode=fullscreen mActivityType=standard} s.1}\n");
            }
        }
    }

    synchronized boolean am(String[] args, StringBuilder text) {
        String sub = args.length > 1 ? args[1] : "";
        if (sub.equals("stack") && args.length > 2 && args[2].equals("list")) {
            for (Task task : tasks) {
                Display display = displays.get(task.displayId);
                text.append("RootTask id=").append(task.id).append(" bounds=[0,0][").append(display.width).append(',').append(display.height)
                        .append("] displayId=").append(task.displayId).append(" userId=0\n");
                text.append("  taskId=").append(task.id).append(": ").append(task.packageName).append("/.MainActivity bounds=[0,0][")
                        .append(display.width).append(',').append(display.height).append("] userId=0 visible=true topActivity=ComponentInfo{")
                        .append(task.packageName).append('/').append(task.packageName).append(".MainActivity}\n");
            }
            return true;
        }
        if (sub.equals("display") && args.length == 5 && args[2].equals("move-stack")) {
            int root = Integer.parseInt(args[3]), target = Integer.parseInt(args[4]);
            for (Task task : tasks) {
                if (task.id == root && displays.containsKey(target)) {
                    task.displayId = target;
                    return true;
                }
            }
            return fail(text, "Exception occurred while executing 'display': no root task " + root + " or display " + target);
        }
        if (sub.equals("start")) {
            String action = null;
            for (int i = 2; i + 1 < args.length; i++) if (args[i].equals("-a")) action = args[i + 1];
            // Only -a is read. Any other action still prints Starting and succeeds but launches
            // nothing, and no component or package is resolved.
            text.append("Starting: Intent { act=").append(action).append(" }\n");
            // Every settings action opens the Settings app.
            if (action != null && action.startsWith("android.settings.")) startApp("com.android.settings", 0);
            return true;
        }
        return fail(text, "Unknown command: " + sub);
    }

    /** `CLASSPATH=jar app_process / Class args`: the programs in the pushed tie-phone-server.jar. */
    boolean appProcess(String classpath, String[] args, OutputStream out, PhoneStandIn phone) throws IOException {
        String main = args.length > 2 ? args[2] : "";
        // The jar only has to exist as a pushed file. Its bytes are never loaded; the program is
        // chosen by the class name in args[2].
        if (classpath == null || !files.containsKey(classpath)) {
            out.write(("Error: Could not find or load main class " + main + "\n").getBytes(StandardCharsets.UTF_8));
            return false;
        }
        StringBuilder text = new StringBuilder();
        switch (main) {
            case "com.ixdelin.scrcpy.Server": {
                Map<String, String> options = new LinkedHashMap<>();
                for (int i = 4; i < args.length; i++) {
                    int eq = args[i].indexOf('=');
                    if (eq > 0) options.put(args[i].substring(0, eq), args[i].substring(eq + 1));
                }
                if ("true".equals(options.get("list_apps"))) {
                    text.append("[server] INFO: List of apps:\n");
                    for (App app : apps.values()) {
                        text.append(' ').append(app.system ? '*' : '-').append(' ').append(String.format("%-24s", app.label)).append(' ').append(app.packageName).append('\n');
                    }
                    for (App app : apps.values()) text.append("TIE_APP_CATEGORY_V1:").append(app.packageName).append(':').append(app.category).append('\n');
                    break;
                }
                new ScreenServer(this, options, out).serve();
                return true;
            }
            case "cn.elrotro.tie.carserver.AppIcons":
                for (int i = 3; i < args.length; i++) {
                    App app = apps.get(args[i]);
                    if (app != null) text.append("icon:").append(app.packageName).append(':').append(Base64.getEncoder().encodeToString(icon(app))).append('\n');
                }
                break;
            case "cn.elrotro.tie.carserver.IconCatalog":
                text.append("TIE_ICON_DEVICE_V1:").append(deviceId).append('\n');
                for (App app : apps.values()) {
                    text.append("TIE_ICON_META_V1:").append(app.packageName).append(':').append(app.category).append(':')
                            .append(java.util.Arrays.hashCode(icon(app)) & 0x7fffffff).append('\n');
                }
                break;
            case "cn.elrotro.tie.carserver.AppWindow": {
                int displayId = Integer.parseInt(args[3]);
                boolean there = false;
                synchronized (this) {
                    for (Task task : tasks) there |= task.displayId == displayId && task.packageName.equals(args[4]);
                }
                text.append(there ? "TIE_APP_WINDOW_V1:APPLIED\n" : "TIE_APP_WINDOW_V1:NOT_FOUND\n");
                break;
            }
            case "cn.elrotro.tie.carserver.VoiceRoute": {
                // Reports the Bluetooth voice route, then each change, until the host closes the stream.
                String last = null;
                while (true) {
                    String now = voiceRoute;
                    if (!now.equals(last)) out.write(("TIE_VOICE_ROUTE_V1:" + now + "\n").getBytes(StandardCharsets.UTF_8));
                    last = now;
                    try {
                        // Changes are found by polling every 200 ms, so a route that changes and
                        // changes back within one poll goes unreported. The loop ends when a write
                        // throws as the host closes the stream.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        return true;
                    }
                }
            }
            default:
                out.write(("Error: Could not find or load main class " + main + "\n").getBytes(StandardCharsets.UTF_8));
                return false;
        }
        out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        return true;
    }

    /** The sync service: SEND path,mode then DATA chunks then DONE mtime; answers OKAY or FAIL. */
    void sync(InputStream input, OutputStream out) {
        try {
            DataInputStream in = new DataInputStream(input);
            while (true) {
                byte[] header = new byte[8];
                try {
                    in.readFully(header);
                } catch (java.io.EOFException end) {
                    return;
                }
                String id = new String(header, 0, 4, StandardCharsets.US_ASCII);
                int length = ByteBuffer.wrap(header, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                if (id.equals("QUIT")) return;
                // Only SEND and QUIT are served here; STAT, LIST and RECV, which adb's sync
                // service also answers, get FAIL and end the session.
                if (!id.equals("SEND") || length <= 0 || length > 1024) {
                    syncReply(out, "FAIL", "unsupported sync request " + id);
                    return;
                }
                byte[] spec = new byte[length];
                in.readFully(spec);
                // The mode after the comma is dropped, and so is the mtime carried in DONE's
                // length field; only the path and the bytes are kept.
                String path = new String(spec, StandardCharsets.UTF_8).split(",")[0];
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                while (true) {
                    in.readFully(header);
                    id = new String(header, 0, 4, StandardCharsets.US_ASCII);
                    length = ByteBuffer.wrap(header, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    if (id.equals("DONE")) break;
                    if (!id.equals("DATA") || length < 0 || length > 64 * 1024) {
                        syncReply(out, "FAIL", "bad sync chunk " + id);
                        return;
                    }
                    byte[] chunk = new byte[length];
                    in.readFully(chunk);
                    data.write(chunk);
                }
                files.put(path, data.toByteArray());
                syncReply(out, "OKAY", "");
            }
        } catch (IOException hostGone) {
            // the host closed the stream
        }
    }

    static void syncReply(OutputStream out, String id, String message) throws IOException {
        byte[] text = message.getBytes(StandardCharsets.UTF_8);
        ByteBuffer reply = ByteBuffer.allocate(8 + text.length).order(ByteOrder.LITTLE_ENDIAN);
        reply.put(id.getBytes(StandardCharsets.US_ASCII)).putInt(text.length).put(text);
        out.write(reply.array());
    }

    /** A `localabstract:` connect: hands the stream to the server session listening on that name. */
    boolean connectSocket(String name, PhoneStandIn.Stream stream) {
        ScreenServer server = pendingSockets.get(name);
        return server != null && server.accept(stream);
    }

    static final Pattern SIZE = Pattern.compile("(\\d+)x(\\d+)/(\\d+)");

    static int[] parseSize(String spec) {
        Matcher m = SIZE.matcher(spec == null ? "" : spec);
        return m.matches() ? new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))} : null;
    }
}
