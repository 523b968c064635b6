package app.remote.standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for a Mac with Screen Sharing turned on (remote desktop, job R1): a small RFB 3.8 server
 * that offers only Apple's security type 30 (Diffie-Hellman key agreement, then user name and
 * password in one AES-128-ECB block) for one account, serves a small framebuffer in the first of
 * ZRLE, Zlib, Hextile and Raw that the client lists, and takes input: every key event is kept in
 * {@link #keys}, every pointer event in {@link #pointer}, and a press of button 1 paints a white dot
 * that goes out in the next update. Run with {@code build/mac-standin.sh [port [user [password]]]}.
 */
public final class MacScreenServer implements Closeable {
    public final String user;
    public final String password;
    public final int width;
    public final int height;
    /** Pixels as 0xRRGGBB, row by row. */
    public final int[] pixels;
    /** Encodings this server may use; a test narrows it to reach one decoder. */
    public final Set<Integer> encodings = new LinkedHashSet<>(Arrays.asList(16, 6, 5, 0));
    /** Key events received: {keysym, down ? 1 : 0}. */
    public final List<int[]> keys = Collections.synchronizedList(new ArrayList<>());
    /** Pointer events received: {buttons, x, y}. */
    public final List<int[]> pointer = Collections.synchronizedList(new ArrayList<>());
    private final ServerSocket server;
    private final List<Session> sessions = Collections.synchronizedList(new ArrayList<>());
    private final BigInteger prime = BigInteger.probablePrime(1024, new SecureRandom());

    public MacScreenServer(int port, String user, String password, int width, int height) throws IOException {
        this.user = user;
        this.password = password;
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
        // A desktop: dark background, a light menu bar, a window with a colour gradient and a
        // two-colour checker pane, so solid, palette and many-colour tiles all occur.
        fill(0, 0, width, height, 0x1f2122);
        fill(0, 0, width, Math.min(height, 12), 0xe8e8e8);
        for (int y = height / 5; y < height * 4 / 5; y++) {
            for (int x = width / 10; x < width / 2; x++) {
                pixels[y * width + x] = ((x * 255 / width) << 16) | ((y * 255 / height) << 8) | 0x80;
            }
        }
        for (int y = height / 5; y < height * 4 / 5; y++) {
            for (int x = width / 2 + 8; x < width - 8; x++) {
                pixels[y * width + x] = ((x / 4 + y / 4) & 1) == 0 ? 0x3366cc : 0xf0f0f0;
            }
        }
        server = new ServerSocket(port, 8, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptLoop, "mac-standin");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void fill(int x, int y, int w, int h, int color) {
        for (int row = y; row < y + h; row++) {
            Arrays.fill(pixels, row * width + x, row * width + x + w, color);
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Session session = new Session(server.accept());
                sessions.add(session);
                Thread thread = new Thread(session, "mac-standin-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        synchronized (sessions) {
            for (Session session : sessions) {
                session.socket.close();
            }
        }
    }

    static byte[] padded(BigInteger value, int length) {
        byte[] bytes = value.toByteArray();
        byte[] out = new byte[length];
        int n = Math.min(bytes.length, length);
        System.arraycopy(bytes, bytes.length - n, out, length - n, n);
        return out;
    }

    /** One client connection: handshake, then its messages and the updates it asked for. */
    private final class Session implements Runnable {
        final Socket socket;
        DataInputStream in;
        DataOutputStream out;
        final Deflater zrle = new Deflater();
        final Deflater zlib = new Deflater();
        int encoding = 0;
        // Area changed since the last update (x0, y0, x1, y1; empty when x0 >= x1) and the area
        // of a waiting incremental request (null when none waits).
        final int[] dirty = {0, 0, 0, 0};
        int[] waiting;

        Session(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try (socket) {
                in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                out.write("RFB 003.008\n".getBytes(StandardCharsets.US_ASCII));
                out.writeByte(1);
                out.writeByte(30);
                out.flush();
                in.readFully(new byte[12]);
                if (in.readUnsignedByte() != 30 || !authenticate()) {
                    byte[] reason = "Authentication failed".getBytes(StandardCharsets.UTF_8);
                    out.writeInt(1);
                    out.writeInt(reason.length);
                    out.write(reason);
                    out.flush();
                    return;
                }
                out.writeInt(0);
                out.flush();
                // The ClientInit shared flag is ignored, so other clients stay connected; in RFB,
                // a zero flag asks the server to drop the other clients.
                in.readUnsignedByte();
                byte[] name = "Mac stand-in".getBytes(StandardCharsets.UTF_8);
                out.writeShort(width);
                out.writeShort(height);
                // 32 bits per pixel, depth 24, little-endian true colour, red at bit 16.
                out.write(new byte[]{32, 24, 0, 1, 0, (byte) 255, 0, (byte) 255, 0, (byte) 255, 16, 8, 0, 0, 0, 0});
                out.writeInt(name.length);
                out.write(name);
                out.flush();
                while (true) {
                    int type = in.readUnsignedByte();
                    if (type == 0) {
                        // SetPixelFormat is read and discarded, so every update stays in the
                        // server's own format, whereas an RFB server converts to the format the
                        // client sets.
                        in.readFully(new byte[19]);
                    } else if (type == 2) {
                        in.readUnsignedByte();
                        int count = in.readUnsignedShort();
                        int chosen = -1;
                        for (int i = 0; i < count; i++) {
                            int value = in.readInt();
                            if (chosen < 0 && encodings.contains(value)) chosen = value;
                        }
                        encoding = Math.max(chosen, 0);
                    } else if (type == 3) {
                        boolean incremental = in.readUnsignedByte() != 0;
                        int x = in.readUnsignedShort(), y = in.readUnsignedShort();
                        int[] area = {x, y, Math.min(width, x + in.readUnsignedShort()), Math.min(height, y + in.readUnsignedShort())};
                        synchronized (this) {
                            waiting = area;
                            if (!incremental) markDirty(area[0], area[1], area[2], area[3]);
                            sendIfDue();
                        }
                    } else if (type == 4) {
                        boolean down = in.readUnsignedByte() != 0;
                        in.readUnsignedShort();
                        // Key events are only recorded; unlike a real desktop, nothing is typed
                        // and the framebuffer does not change.
                        keys.add(new int[]{in.readInt(), down ? 1 : 0});
                    } else if (type == 5) {
                        int buttons = in.readUnsignedByte();
                        int x = in.readUnsignedShort(), y = in.readUnsignedShort();
                        pointer.add(new int[]{buttons, x, y});
                        // Only button 1 paints; moves and other buttons change nothing on screen,
                        // unlike a real desktop.
                        if ((buttons & 1) != 0) paintDot(x, y);
                    } else if (type == 6) {
                        // Client cut text is read and dropped, so no clipboard is shared.
                        in.readFully(new byte[3]);
                        in.readFully(new byte[in.readInt()]);
                    } else {
                        return;
                    }
                }
            } catch (Exception ended) {
                // The client went away or sent something this server does not read.
            } finally {
                sessions.remove(this);
                zrle.end();
                zlib.end();
            }
        }

        /** Apple's type 30: the client's credentials block decrypted with the agreed key. */
        boolean authenticate() throws Exception {
            int keyLength = 128;
            SecureRandom random = new SecureRandom();
            BigInteger privateKey = new BigInteger(256, random).setBit(255);
            out.writeShort(2);
            out.writeShort(keyLength);
            out.write(padded(prime, keyLength));
            out.write(padded(BigInteger.TWO.modPow(privateKey, prime), keyLength));
            out.flush();
            byte[] block = new byte[128];
            in.readFully(block);
            byte[] peer = new byte[keyLength];
            in.readFully(peer);
            byte[] secret = padded(new BigInteger(1, peer).modPow(privateKey, prime), keyLength);
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(secret), "AES"));
            byte[] plain = cipher.doFinal(block);
            return field(plain, 0).equals(user) && field(plain, 64).equals(password);
        }

        String field(byte[] block, int offset) {
            int end = offset;
            while (end < offset + 64 && block[end] != 0) end++;
            return new String(block, offset, end - offset, StandardCharsets.UTF_8);
        }

        void markDirty(int x0, int y0, int x1, int y1) {
            if (dirty[0] >= dirty[2]) {
                dirty[0] = x0; dirty[1] = y0; dirty[2] = x1; dirty[3] = y1;
            } else {
                dirty[0] = Math.min(dirty[0], x0); dirty[1] = Math.min(dirty[1], y0);
                dirty[2] = Math.max(dirty[2], x1); dirty[3] = Math.max(dirty[3], y1);
            }
        }

        /** Sends the changed part of the waiting request's area, if there is both. */
        void sendIfDue() throws IOException {
            if (waiting == null) return;
            int x0 = Math.max(dirty[0], waiting[0]), y0 = Math.max(dirty[1], waiting[1]);
            int x1 = Math.min(dirty[2], waiting[2]), y1 = Math.min(dirty[3], waiting[3]);
            if (x0 >= x1 || y0 >= y1) return;
            waiting = null;
            dirty[0] = dirty[2] = 0;
            out.writeByte(0);
            out.writeByte(0);
            out.writeShort(1);
            out.writeShort(x0);
            out.writeShort(y0);
            out.writeShort(x1 - x0);
            out.writeShort(y1 - y0);
            out.writeInt(encoding);
            synchronized (pixels) {
                switch (encoding) {
                    case 16 -> writeZrle(x0, y0, x1, y1);
                    case 6 -> writeCompressed(zlib, rawBytes(x0, y0, x1, y1, 4));
                    case 5 -> writeHextile(x0, y0, x1, y1);
                    default -> out.write(rawBytes(x0, y0, x1, y1, 4));
                }
            }
            out.flush();
        }

        /** Pixels of an area as blue, green, red (and a zero byte when size is 4). */
        byte[] rawBytes(int x0, int y0, int x1, int y1, int size) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int y = y0; y < y1; y++) {
                for (int x = x0; x < x1; x++) {
                    int p = pixels[y * width + x];
                    bytes.write(p);
                    bytes.write(p >> 8);
                    bytes.write(p >> 16);
                    if (size == 4) bytes.write(0);
                }
            }
            return bytes.toByteArray();
        }

        void writeCompressed(Deflater deflater, byte[] data) throws IOException {
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            deflater.setInput(data);
            int n;
            do {
                n = deflater.deflate(buffer, 0, buffer.length, Deflater.SYNC_FLUSH);
                compressed.write(buffer, 0, n);
            } while (n == buffer.length);
            out.writeInt(compressed.size());
            compressed.writeTo(out);
        }

        void writeHextile(int x0, int y0, int x1, int y1) throws IOException {
            for (int ty = y0; ty < y1; ty += 16) {
                for (int tx = x0; tx < x1; tx += 16) {
                    int tx1 = Math.min(tx + 16, x1), ty1 = Math.min(ty + 16, y1);
                    List<Integer> colors = colors(tx, ty, tx1, ty1, 1);
                    if (colors.size() == 1) {
                        out.writeByte(2);
                        out.write(rawBytes(tx, ty, tx + 1, ty + 1, 4));
                    } else {
                        out.writeByte(1);
                        out.write(rawBytes(tx, ty, tx1, ty1, 4));
                    }
                }
            }
        }

        /** 64×64 tiles: one colour as solid, up to 16 as a packed palette, more as raw pixels. */
        void writeZrle(int x0, int y0, int x1, int y1) throws IOException {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            for (int ty = y0; ty < y1; ty += 64) {
                for (int tx = x0; tx < x1; tx += 64) {
                    int tx1 = Math.min(tx + 64, x1), ty1 = Math.min(ty + 64, y1);
                    List<Integer> palette = colors(tx, ty, tx1, ty1, 16);
                    if (palette.size() > 16) {
                        data.write(0);
                        data.writeBytes(rawBytes(tx, ty, tx1, ty1, 3));
                        continue;
                    }
                    data.write(palette.size());
                    for (int color : palette) {
                        data.write(color);
                        data.write(color >> 8);
                        data.write(color >> 16);
                    }
                    if (palette.size() == 1) continue;
                    int bits = palette.size() <= 2 ? 1 : palette.size() <= 4 ? 2 : 4;
                    for (int y = ty; y < ty1; y++) {
                        int buffered = 0, used = 0;
                        for (int x = tx; x < tx1; x++) {
                            buffered = (buffered << bits) | palette.indexOf(pixels[y * width + x]);
                            used += bits;
                            if (used == 8) {
                                data.write(buffered);
                                buffered = used = 0;
                            }
                        }
                        if (used > 0) data.write(buffered << (8 - used));
                    }
                }
            }
            writeCompressed(zrle, data.toByteArray());
        }

        /** The distinct colours of an area, stopping once there are more than limit. */
        List<Integer> colors(int x0, int y0, int x1, int y1, int limit) {
            List<Integer> found = new ArrayList<>();
            for (int y = y0; y < y1; y++) {
                for (int x = x0; x < x1; x++) {
                    int p = pixels[y * width + x];
                    if (!found.contains(p)) {
                        found.add(p);
                        if (found.size() > limit) return found;
                    }
                }
            }
            return found;
        }
    }

    /** A 5×5 white dot centred on the pointer, sent to every client that waits for changes. */
    private void paintDot(int x, int y) throws IOException {
        int x0 = Math.max(0, x - 2), y0 = Math.max(0, y - 2);
        int x1 = Math.min(width, x + 3), y1 = Math.min(height, y + 3);
        synchronized (pixels) {
            fill(x0, y0, x1 - x0, y1 - y0, 0xffffff);
        }
        synchronized (sessions) {
            for (Session session : sessions) {
                synchronized (session) {
                    session.markDirty(x0, y0, x1, y1);
                    session.sendIfDue();
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5900;
        MacScreenServer server = new MacScreenServer(port, args.length > 1 ? args[1] : "tie",
                args.length > 2 ? args[2] : "secret", 320, 200);
        System.out.println("Mac stand-in (RFB 3.8, security type 30) on 127.0.0.1:" + server.port()
                + ", user " + server.user + "; start the app with -Dtie.rfb.probe=127.0.0.1:" + server.port());
        Thread.currentThread().join();
    }
}
