// Stand-in for the phone of the car link: an Android phone with wireless debugging on, reached over
// TCP. Speaks the ADB wire protocol (CNXN, AUTH with RSA keys, OPEN, OKAY, WRTE, CLSE) and serves
// the services the car code opens: shell commands (PhoneState), the sync push, tcpip and the
// phone-side server's sockets (ScreenServer).
package standin.phone;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The phone. Keys it trusts are kept in {@code authorizedKeys} (and in the keys file, if given);
 * a new key is trusted only while {@code acceptNewKeys} is on, as if the user tapped "allow".
 * Run: {@code build/phone.sh [--port N] [--refuse] [--keys FILE]}.
 */
public final class PhoneStandIn implements AutoCloseable {
    static final int CNXN = 0x4e584e43, AUTH = 0x48545541, OPEN = 0x4e45504f, OKAY = 0x59414b4f,
            WRTE = 0x45545257, CLSE = 0x45534c43;
    static final byte[] SHA1_DIGEST_INFO = {48, 33, 48, 9, 6, 5, 43, 14, 3, 2, 26, 5, 0, 4, 20};

    public final PhoneState phone = new PhoneState();
    public final List<PublicKey> authorizedKeys = new CopyOnWriteArrayList<>();
    public volatile boolean acceptNewKeys;
    final File keysFile;
    final List<ServerSocket> listeners = new CopyOnWriteArrayList<>();
    final List<Socket> links = new CopyOnWriteArrayList<>();

    public PhoneStandIn(int port, boolean acceptNewKeys, File keysFile) throws IOException {
        this.acceptNewKeys = acceptNewKeys;
        this.keysFile = keysFile;
        if (keysFile != null && keysFile.exists()) {
            for (String line : Files.readAllLines(keysFile.toPath())) {
                if (!line.isBlank()) authorizedKeys.add(parseAdbKey(line.getBytes(StandardCharsets.UTF_8)));
            }
        }
        listen(port);
    }

    public int port() {
        return listeners.get(0).getLocalPort();
    }

    /** Listens on one more port (adb tcpip); 0 picks a free one. */
    void listen(int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 8, port == 0 ? InetAddress.getLoopbackAddress() : null);
        listeners.add(server);
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    links.add(socket);
                    Thread link = new Thread(() -> new Link(socket).run(), "phone-link");
                    link.setDaemon(true);
                    link.start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, "phone-accept");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() throws IOException {
        for (ServerSocket server : listeners) server.close();
        for (Socket socket : links) socket.close();
    }

    /** Reads the key the host sends in AUTH type 3: base64 of the 524-byte RSA struct, then " user@host". */
    static PublicKey parseAdbKey(byte[] text) {
        try {
            String base64 = new String(text, StandardCharsets.UTF_8).split("[ \u0000]")[0].trim();
            ByteBuffer key = ByteBuffer.wrap(Base64.getDecoder().decode(base64)).order(ByteOrder.LITTLE_ENDIAN);
            int words = key.getInt();
            key.getInt();
            byte[] modulus = new byte[words * 4];
            key.get(modulus);
            key.position(key.position() + words * 4);
            int exponent = key.getInt();
            for (int i = 0; i < modulus.length / 2; i++) {
                byte b = modulus[i];
                modulus[i] = modulus[modulus.length - 1 - i];
                modulus[modulus.length - 1 - i] = b;
            }
            return KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(new BigInteger(1, modulus), BigInteger.valueOf(exponent)));
        } catch (Exception e) {
            throw new IllegalArgumentException("bad adb key", e);
        }
    }

    /** True when the signature is the token signed (PKCS#1, SHA-1 DigestInfo) with one of the trusted keys. */
    boolean verify(byte[] token, byte[] signature) {
        byte[] expected = Arrays.copyOf(SHA1_DIGEST_INFO, SHA1_DIGEST_INFO.length + token.length);
        System.arraycopy(token, 0, expected, SHA1_DIGEST_INFO.length, token.length);
        for (PublicKey key : authorizedKeys) {
            try {
                javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key);
                if (Arrays.equals(cipher.doFinal(signature), expected)) return true;
            } catch (Exception wrongKey) {
                // try the next key
            }
        }
        return false;
    }

    /** One host connection: the handshake, then its streams. */
    final class Link {
        final Socket socket;
        final OutputStream out;
        final Map<Integer, Stream> streams = new ConcurrentHashMap<>();
        final AtomicInteger nextId = new AtomicInteger(1);
        int maxData = 4096;
        boolean online;
        byte[] token;

        Link(Socket socket) {
            this.socket = socket;
            try {
                socket.setTcpNoDelay(true);
                this.out = socket.getOutputStream();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        void run() {
            try (Socket s = socket) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (true) {
                    ByteBuffer header = ByteBuffer.wrap(readFully(in, 24)).order(ByteOrder.LITTLE_ENDIAN);
                    int command = header.getInt(), arg0 = header.getInt(), arg1 = header.getInt(), length = header.getInt();
                    header.getInt();
                    if (header.getInt() != ~command || length < 0 || length > 1 << 20) throw new IOException("bad frame");
                    handle(command, arg0, arg1, readFully(in, length));
                }
            } catch (IOException end) {
                for (Stream stream : streams.values()) stream.closeLocal();
            }
        }

        void handle(int command, int arg0, int arg1, byte[] payload) throws IOException {
            if (command == CNXN) {
                maxData = Math.max(256, Math.min(arg1, 1 << 18));
                sendToken();
            } else if (command == AUTH && !online && token != null) {
                if (arg0 == 2 && verify(token, payload)) {
                    connected();
                } else if (arg0 == 3 && acceptNewKeys) {
                    PublicKey key = parseAdbKey(payload);
                    authorizedKeys.add(key);
                    if (keysFile != null) {
                        Files.write(keysFile.toPath(), (new String(payload, StandardCharsets.UTF_8).replace("\u0000", "") + "\n").getBytes(StandardCharsets.UTF_8),
                                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                    }
                    connected();
                } else {
                    // A wrong signature, or a key the user refused: ask again with a new token.
                    sendToken();
                }
            } else if (!online) {
                throw new IOException("not authorised");
            } else if (command == OPEN) {
                String service = new String(payload, StandardCharsets.UTF_8).replace("\u0000", "");
                Stream stream = new Stream(this, nextId.getAndIncrement(), arg0);
                streams.put(stream.localId, stream);
                // Holding the link's send lock until the answer is out: the service may write (or
                // end and close) at once, and the host must see the OKAY first.
                synchronized (this) {
                    if (open(stream, service)) {
                        send(OKAY, stream.localId, arg0, new byte[0]);
                    } else {
                        streams.remove(stream.localId);
                        send(CLSE, 0, arg0, new byte[0]);
                    }
                }
            } else {
                Stream stream = streams.get(arg1);
                if (stream == null) return;
                if (command == OKAY) {
                    stream.permits.release();
                } else if (command == WRTE) {
                    stream.incoming.add(payload);
                    send(OKAY, stream.localId, stream.remoteId, new byte[0]);
                } else if (command == CLSE) {
                    stream.closeLocal();
                    streams.remove(stream.localId);
                }
            }
        }

        void sendToken() throws IOException {
            token = new byte[20];
            new SecureRandom().nextBytes(token);
            send(AUTH, 1, 0, token);
        }

        void connected() throws IOException {
            online = true;
            send(CNXN, 0x01000001, 1 << 18, "device::ro.product.name=tie-standin;ro.product.model=StandIn;ro.product.device=standin;features=shell_v2,cmd,abb\u0000".getBytes(StandardCharsets.UTF_8));
        }

        /** Starts the service on its own thread; false refuses the OPEN (no such socket or service). */
        boolean open(Stream stream, String service) throws IOException {
            Runnable body;
            if (service.startsWith("shell:")) {
                body = () -> phone.shell(service.substring(6), stream.output(), PhoneStandIn.this);
            } else if (service.equals("sync:")) {
                body = () -> phone.sync(stream.input(), stream.output());
            } else if (service.startsWith("tcpip:")) {
                body = () -> tcpip(service.substring(6), stream.output());
            } else if (service.startsWith("localabstract:")) {
                return phone.connectSocket(service.substring(14), stream);
            } else {
                return false;
            }
            Thread thread = new Thread(() -> {
                try {
                    body.run();
                } finally {
                    stream.close();
                }
            }, "phone-" + service.split(":")[0]);
            thread.setDaemon(true);
            thread.start();
            return true;
        }

        synchronized void send(int command, int arg0, int arg1, byte[] payload) throws IOException {
            int sum = 0;
            for (byte b : payload) sum += b & 255;
            ByteBuffer header = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
            header.putInt(command).putInt(arg0).putInt(arg1).putInt(payload.length).putInt(sum).putInt(~command);
            out.write(header.array());
            out.write(payload);
            out.flush();
        }
    }

    void tcpip(String port, OutputStream out) {
        try {
            int number = Integer.parseInt(port);
            out.write(("restarting in TCP mode port: " + number + "\n").getBytes(StandardCharsets.UTF_8));
            boolean listening = false;
            for (ServerSocket server : listeners) listening |= server.getLocalPort() == number;
            if (!listening) listen(number);
        } catch (Exception e) {
            try {
                out.write(("error: " + e.getMessage() + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the host went away
            }
        }
    }

    /** One ADB stream on the phone side: what the host wrote, and WRTEs back, one chunk per OKAY. */
    static final class Stream {
        final Link link;
        final int localId, remoteId;
        final LinkedBlockingQueue<byte[]> incoming = new LinkedBlockingQueue<>();
        final Semaphore permits = new Semaphore(1);
        volatile boolean closed;

        Stream(Link link, int localId, int remoteId) {
            this.link = link;
            this.localId = localId;
            this.remoteId = remoteId;
        }

        void closeLocal() {
            closed = true;
            incoming.add(new byte[0]);
            permits.release(1000);
        }

        /** Closes from the phone side. */
        void close() {
            if (closed) return;
            closeLocal();
            link.streams.remove(localId);
            try {
                link.send(CLSE, localId, remoteId, new byte[0]);
            } catch (IOException ignored) {
                // the link is gone
            }
        }

        InputStream input() {
            return new InputStream() {
                byte[] chunk = new byte[0];
                int pos;

                @Override
                public int read() throws IOException {
                    byte[] one = new byte[1];
                    return read(one, 0, 1) < 0 ? -1 : one[0] & 255;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    while (pos == chunk.length) {
                        if (closed && incoming.isEmpty()) return -1;
                        try {
                            chunk = incoming.take();
                        } catch (InterruptedException e) {
                            throw new IOException(e);
                        }
                        pos = 0;
                        if (chunk.length == 0 && closed) return -1;
                    }
                    int n = Math.min(len, chunk.length - pos);
                    System.arraycopy(chunk, pos, b, off, n);
                    pos += n;
                    return n;
                }
            };
        }

        OutputStream output() {
            return new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    while (len > 0) {
                        try {
                            if (!permits.tryAcquire(30, TimeUnit.SECONDS) || closed) throw new IOException("stream closed");
                        } catch (InterruptedException e) {
                            throw new IOException(e);
                        }
                        int n = Math.min(len, link.maxData);
                        link.send(WRTE, localId, remoteId, Arrays.copyOfRange(b, off, off + n));
                        off += n;
                        len -= n;
                    }
                }
            };
        }
    }

    static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        new DataInputStream(in).readFully(bytes);
        return bytes;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        int port = 5555;
        boolean accept = true;
        File keys = new File(System.getProperty("user.home"), ".tie-standin-adb_keys");
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[++i]);
            else if (args[i].equals("--refuse")) accept = false;
            else if (args[i].equals("--keys")) keys = new File(args[++i]);
        }
        PhoneStandIn phone = new PhoneStandIn(port, accept, keys);
        System.out.println("phone stand-in: adb over TCP on port " + phone.port() + (accept ? "" : ", refusing new keys"));
        Thread.currentThread().join();
    }
}
