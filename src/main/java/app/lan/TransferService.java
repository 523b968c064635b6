/*
 * Runs a LAN file-transfer service whose task state and byte offsets are saved to disk, so an
 * interrupted send can be resumed. The constructor loads or creates the identity and task state,
 * binds TCP and UDP on one random port, and starts two ServerLoopTask workers. The local UI drives
 * handleRequest, and peers reach handleConnection, which passes uploads to receiveFile. The
 * sending side uses requestPeer for offer and status and streams each file over its own socket in
 * runOutgoingTransfer. Shared maps and JSON are guarded by lock. Task objects are changed in place
 * inside state, so each saveState call stores both files with the latest progress.
 */
package app.lan;

import app.io.FileIo;
import app.main.ActionTask;
import adb.BackgroundTask;
import app.text.StringSplitter;
import app.tuple.Pair;

import android.os.ParcelFileDescriptor;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原生局域网传输：任务状态与字节偏移持久化到文件，中断后可继续发送。
 */
public final class TransferService {
    /**
     * Holds identity.json, the state file and their ".tmp" siblings; the constructor creates it if
     * it is missing.
     */
    public final File baseDirectory;
    public final File stateFile;
    /**
     * Monitor for identity, state, peers, sourceFiles and the channel and stream maps. Java
     * monitors are re-entrant, so code that already holds it can still call saveState and
     * localPeerInfo, which lock it again.
     */
    public final Object lock = new Object();
    /**
     * Cached pool, so the two server loops, each queued BackgroundTask and each cancel ActionTask
     * get a thread without a fixed limit.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Sockets that requestPeer or an upload is using. Each is added after connect and removed in a
     * finally block.
     */
    public final ConcurrentHashMap.KeySetView<Socket, Boolean> activeSockets = ConcurrentHashMap.newKeySet();
    /**
     * Outgoing task ids that already have a BackgroundTask queued. add returns false while an id
     * is present, so send and resume queue it only once.
     */
    public final ConcurrentHashMap.KeySetView<String, Boolean> queuedTransfers = ConcurrentHashMap.newKeySet();
    /**
     * Read channels of the chosen source files, keyed by source file id. They are filled by
     * "source" and read by runOutgoingTransfer at explicit offsets.
     */
    public final LinkedHashMap<String, FileChannel> sourceChannels = new LinkedHashMap<>();
    /**
     * Write channels for incoming files, keyed "taskId:fileId". A present key means the file has a
     * target ready, which both snapshot's needsTarget and receiveFile check.
     */
    public final LinkedHashMap<String, FileChannel> receivingChannels = new LinkedHashMap<>();
    /**
     * Owners of the channels in sourceChannels, kept so that replacing a source can close the
     * previous stream.
     */
    public final LinkedHashMap<String, Closeable> sourceStreams = new LinkedHashMap<>();
    /**
     * Owners of the channels in receivingChannels. closeReceiving removes the channel and closes
     * its stream together.
     */
    public final LinkedHashMap<String, Closeable> receivingStreams = new LinkedHashMap<>();
    /**
     * Prepared metadata (id, sanitized name, size, modified) for each registered source. "send"
     * copies it into new outgoing tasks.
     */
    public final LinkedHashMap<String, JSONObject> sourceFiles = new LinkedHashMap<>();
    /**
     * Known peers keyed by peer id, filled by the "peer" op and pairWithCode. This device's own id
     * is never stored here.
     */
    public final LinkedHashMap<String, JSONObject> peers = new LinkedHashMap<>();
    /**
     * Holds id, nickname, directory and directoryLabel, and is saved as identity.json by
     * saveState.
     */
    public final JSONObject identity;
    /**
     * Two sections, "incoming" and "outgoing", each mapping a task id to its task JSON.
     */
    public final JSONObject state;
    /**
     * Shares its port number with datagramSocket; the pairing code is derived from this port.
     */
    public final ServerSocket serverSocket;
    /**
     * Receives pairing probes on the same port that the TCP server listens on.
     */
    public final DatagramSocket datagramSocket;
    /**
     * Checked by handleRequest and inside the send and receive loops; once true, those loops stop
     * or throw.
     */
    public volatile boolean closed;

    /**
     * Loads identity and state, or creates them, then marks interrupted sends as paused and binds
     * a free port pair. It saves right away and only then starts the server loops. If no port pair
     * binds after 10000 tries, it throws IllegalStateException.
     */
    public TransferService(File baseDirectory, String initialDirectory) throws IOException, JSONException {
        this.baseDirectory = baseDirectory;
        stateFile = new File(baseDirectory, "native-transfers-v2.json");
        baseDirectory.mkdirs();
        JSONObject loadedIdentity;
        try {
            loadedIdentity = new JSONObject(FileIo.readText(new File(baseDirectory, "identity.json")));
        } catch (Exception ignored) {
            int suffix = ThreadLocalRandom.current().nextInt(1000, 10000);
            loadedIdentity = PairingUtils.toJsonObject(
                    new Pair<>("id", UUID.randomUUID().toString()),
                    new Pair<>("nickname", "山雀-" + suffix)
            );
        }
        identity = loadedIdentity;
        // Stored values win; initialDirectory only fills keys that are missing.
        if (!identity.has("directory")) identity.put("directory", initialDirectory);
        if (!identity.has("directoryLabel")) {
            // An empty initialDirectory gets the fixed default label instead of an empty one.
            identity.put("directoryLabel", initialDirectory.isEmpty() ? "下载 / 结绳记" : initialDirectory);
        }
        JSONObject loadedState;
        try {
            loadedState = new JSONObject(FileIo.readText(stateFile));
        } catch (Exception ignored) {
            loadedState = PairingUtils.toJsonObject(
                    new Pair<>("incoming", new JSONObject()),
                    new Pair<>("outgoing", new JSONObject())
            );
        }
        state = loadedState;
        // No sender thread survives a restart, so each outgoing task that is not in a final phase
        // becomes "paused" with a message saying it can be resumed. Incoming tasks keep whatever
        // phase they had.
        JSONObject outgoing = state.getJSONObject("outgoing");
        java.util.Iterator<String> iterator = outgoing.keys();
        while (iterator.hasNext()) {
            String id = iterator.next();
            JSONObject task = outgoing.getJSONObject(id);
            if (!PairingUtils.FINAL_PHASES.contains(task.optString("phase"))) {
                task.put("phase", "paused").put("error", "传输已中断，可继续发送");
            }
        }
        ServerSocket server = null;
        DatagramSocket udp = null;
        // Each candidate must bind both TCP and UDP, because pairWithCode probes by UDP and then
        // connects by TCP on one port. For example, a random draw of 1234 tries port 41234.
        for (int i = 0; i < 10000 && server == null; i++) {
            int candidate = 40000 + ThreadLocalRandom.current().nextInt(0, 10000);
            ServerSocket tcp = new ServerSocket();
            try {
                tcp.bind(new InetSocketAddress("0.0.0.0", candidate));
                // DatagramSocket(null) makes an unbound socket so the explicit bind can fail on
                // its own. On failure both sockets are closed and the next candidate is tried.
                DatagramSocket datagram = new DatagramSocket(null);
                try {
                    datagram.bind(new InetSocketAddress("0.0.0.0", candidate));
                    server = tcp;
                    udp = datagram;
                } catch (Exception ignoredUdp) {
                    datagram.close();
                    tcp.close();
                }
            } catch (Exception ignoredTcp) {
                tcp.close();
            }
        }
        if (server == null) throw new IllegalStateException("无法开启局域网接收");
        serverSocket = server;
        datagramSocket = udp;
        // Saved at once so the paused phases and any newly made identity reach disk before the
        // loops run.
        saveState();
        // The two workers start only after both sockets, identity and state are set up.
        executor.execute(new ServerLoopTask(this, 0));
        executor.execute(new ServerLoopTask(this, 1));
    }

    /**
     * Runs one local UI command chosen by "op" and returns a JSON result or null. "connect" runs
     * before the lock is taken because pairWithCode spends over a second on network I/O and locks
     * only around its short map access. Every other op runs wholly under lock.
     */
    public final JSONObject handleRequest(JSONObject body) throws IOException, JSONException {
        if (closed) throw new IllegalStateException("传输服务已关闭");
        if ("connect".equals(body.getString("op"))) return pairWithCode(body.getString("invitation"));
        synchronized (lock) {
            switch (body.getString("op")) {
                case "snapshot" -> {
                    // Starts from the public peer info and adds the receive directory, so the UI
                    // sees the whole local setup.
                    JSONObject snapshot = localPeerInfo()
                            .put("directory", identity.optString("directory"))
                            .put("directoryLabel", identity.optString("directoryLabel"));
                    List<JSONObject> activePeers = new ArrayList<>();
                    // Peers and tasks are copied, so the caller gets a snapshot rather than the
                    // live objects.
                    for (JSONObject peer : peers.values()) activePeers.add(PairingUtils.copyJson(peer));
                    snapshot.put("peers", new JSONArray(activePeers));
                    for (String section : new String[]{"incoming", "outgoing"}) {
                        JSONArray tasks = new JSONArray();
                        java.util.Iterator<String> ids = findSection(section).keys();
                        while (ids.hasNext()) {
                            String id = ids.next();
                            JSONObject task = PairingUtils.copyJson(findSection(section).getJSONObject(id));
                            if (section.equals("incoming")) {
                                JSONArray files = task.getJSONArray("files");
                                for (JSONObject file : PairingUtils.toJsonObjectList(files)) {
                                    // needsTarget is true for any unfinished file without an open
                                    // write channel. Channels live only in memory, so after a
                                    // restart every unfinished incoming file shows it until
                                    // "restoreTarget" supplies a target again.
                                    file.put("needsTarget", !"complete".equals(file.optString("phase"))
                                            && !receivingChannels.containsKey(id + ":" + file.getString("id")));
                                }
                            }
                            tasks.put(task);
                        }
                        snapshot.put(section, tasks);
                    }
                    return snapshot;
                }
                case "invite" -> {
                    // 配对码为本机端口减去 40000
                    int code = serverSocket.getLocalPort() - 40000;
                    return PairingUtils.toJsonObject(
                            new Pair<>("invitation", String.format(Locale.ROOT, "%04d", code))
                    );
                }
                case "configure" -> {
                    // The nickname must be non-empty after trimming and at most 40 characters.
                    // Because it is checked before any put, a bad nickname leaves both keys
                    // unchanged. The directory is stored as given.
                    for (String key : new String[]{"nickname", "directory"}) {
                        if (body.has(key)) {
                            String value = body.getString(key);
                            if (key.equals("nickname")
                                    && (StringSplitter.trim(value).toString().isEmpty() || value.length() > 40)) {
                                throw new IllegalArgumentException("请输入 1～40 字昵称");
                            }
                            identity.put(key, value);
                        }
                    }
                    if (body.has("label")) identity.put("directoryLabel", body.getString("label"));
                    saveState();
                    return localPeerInfo();
                }
                case "peer" -> {
                    JSONObject peer = body.getJSONObject("peer");
                    // A missing "version" counts as 2. The port must lie in 1–65535, or the peer
                    // is refused.
                    if (peer.optInt("version", 2) != 2
                            || peer.getInt("port") < 1 || peer.getInt("port") >= 65536) {
                        throw new IllegalArgumentException("对方版本不支持，请更新应用");
                    }
                    // An entry with this device's own id is dropped silently. An existing id is
                    // replaced by the new copy.
                    if (!peer.getString("id").equals(identity.getString("id"))) {
                        peers.put(peer.getString("id"), PairingUtils.copyJson(peer));
                    }
                    return null;
                }
                case "removePeer" -> {
                    peers.remove(body.getString("id"));
                    return null;
                }
                // Registers a local file for sending, from either a "path" or an inherited "fd". A
                // missing id gets a random UUID, and the returned id is the one "send" must list.
                case "source" -> {
                    JSONObject file = body.getJSONObject("file");
                    String id = file.optString("id");
                    if (id.isEmpty()) id = UUID.randomUUID().toString();
                    FileInputStream stream = file.has("path")
                            ? new FileInputStream(file.getString("path"))
                            : new ParcelFileDescriptor.AutoCloseInputStream(
                            ParcelFileDescriptor.fromFd(file.getInt("fd"))
                    );
                    // The default size is read from the channel, and optLong's argument is
                    // evaluated even when "size" is present.
                    long size = file.optLong("size", stream.getChannel().size());
                    if (size < 0) throw new IllegalArgumentException("无法读取文件大小");
                    // Registering the same id again closes the earlier stream before both maps
                    // point at the new one.
                    Closeable old = sourceStreams.remove(id);
                    if (old != null) old.close();
                    sourceStreams.put(id, stream);
                    sourceChannels.put(id, stream.getChannel());
                    String fallbackName = file.has("path") ? new File(file.getString("path")).getName() : "文件";
                    JSONObject prepared = PairingUtils.toJsonObject(
                            new Pair<>("id", id),
                            new Pair<>("name", PairingUtils.sanitizeFileName(
                                    file.optString("name", fallbackName)
                            )),
                            new Pair<>("size", size),
                            new Pair<>("modified", file.optLong("modified"))
                    );
                    sourceFiles.put(id, prepared);
                    return PairingUtils.copyJson(prepared);
                }
                // Called after a file ends in the "publish" phase. With ok, the file becomes
                // complete and its write stream is closed, and the task completes once every file
                // is complete. Without ok, only an error message is set on the task and the file's
                // phase is left as it was.
                case "publish" -> {
                    JSONObject task = findSection("incoming").getJSONObject(body.getString("id"));
                    JSONObject file = findFileEntry(task, body.getString("fileId"));
                    if (body.optBoolean("ok")) {
                        file.put("phase", "complete");
                        closeReceiving(body.getString("id") + ":" + body.getString("fileId"));
                        boolean done = true;
                        for (JSONObject item : PairingUtils.toJsonObjectList(task.getJSONArray("files"))) {
                            if (!"complete".equals(item.optString("phase"))) done = false;
                        }
                        if (done) task.put("phase", "complete");
                    } else {
                        task.put("error", "文件尚未保存到接收目录");
                    }
                    saveState();
                    return null;
                }
                // Both ops open a write target for every unfinished file, then set its offset to
                // the bytes already stored so a sender resumes from there. Finished files are
                // skipped and keep their state.
                case "accept", "restoreTarget" -> {
                    JSONObject task = findSection("incoming").getJSONObject(body.getString("id"));
                    // A task whose phase is in PairingUtils.getTerminalStatuses() cannot be
                    // accepted or retargeted.
                    if (PairingUtils.getTerminalStatuses().contains(task.optString("phase"))) {
                        throw new IllegalArgumentException("任务已结束");
                    }
                    // A single "target" takes precedence over a "targets" array. With neither,
                    // every file that has no open channel goes to the receive directory.
                    JSONArray targetArray = body.has("target")
                            ? new JSONArray().put(body.getJSONObject("target"))
                            : body.optJSONArray("targets");
                    if (targetArray == null) targetArray = new JSONArray();
                    Map<String, JSONObject> targets = new LinkedHashMap<>();
                    for (JSONObject target : PairingUtils.toJsonObjectList(targetArray)) {
                        targets.put(target.getString("id"), target);
                    }
                    for (JSONObject file : PairingUtils.toJsonObjectList(task.getJSONArray("files"))) {
                        if ("complete".equals(file.optString("phase"))) continue;
                        String fileId = file.getString("id");
                        String key = body.getString("id") + ":" + fileId;
                        JSONObject target = targets.get(fileId);
                        // A caller-supplied descriptor replaces any stream already open for this
                        // file. Its reference and publish flag are stored; publish true makes
                        // receiveFile leave the file in "publish" with its channel still open.
                        if (target != null) {
                            ParcelFileDescriptor fd = ParcelFileDescriptor.fromFd(target.getInt("fd"));
                            FileOutputStream stream = new ParcelFileDescriptor.AutoCloseOutputStream(fd);
                            Closeable old = receivingStreams.remove(key);
                            if (old != null) old.close();
                            receivingStreams.put(key, stream);
                            receivingChannels.put(key, stream.getChannel());
                            file.put("reference", target.optString("reference"))
                                    .put("publish", target.optBoolean("publish"));
                        } else if (!receivingChannels.containsKey(key)) {
                            String directory = identity.optString("directory");
                            if (directory.isEmpty()) throw new IllegalArgumentException("请选择接收目录");
                            File destination = new File(directory);
                            destination.mkdirs();
                            File output = new File(directory, file.optString(
                                    "saveName", file.getString("name")
                            ));
                            // A path saved by an earlier accept is reopened, so a partial file is
                            // continued. Otherwise createNewFile finds a free name: if "a.txt"
                            // exists it tries "1-a.txt", then "2-a.txt", and so on.
                            if (!file.optString("path").isEmpty()) {
                                output = new File(file.getString("path"));
                            } else {
                                int copy = 1;
                                while (!output.createNewFile()) {
                                    output = new File(directory, copy + "-" + file.getString("name"));
                                    copy++;
                                }
                                file.put("path", output.getPath()).put("reference", output.getPath());
                            }
                            // Mode "rw" creates the file if needed and does not truncate it, so
                            // bytes written earlier are kept.
                            RandomAccessFile stream = new RandomAccessFile(output, "rw");
                            receivingStreams.put(key, stream);
                            receivingChannels.put(key, stream.getChannel());
                        }
                        // Clamped to the declared size. For example, 3,000 bytes already on disk
                        // of a 10,000-byte file sets offset 3,000, which the sender reads through
                        // "status".
                        long offset = Math.min(receivingChannels.get(key).size(), file.getLong("size"));
                        file.put("offset", offset).put("transferred", offset);
                    }
                    task.put("phase", "accepted");
                    saveState();
                    return null;
                }
                case "reject" -> {
                    // Rejecting releases every file channel of the task, so later uploads fail
                    // because no target is ready.
                    JSONObject task = findSection("incoming").getJSONObject(body.getString("id")).put("phase", "rejected");
                    closeReceivingTask(body.getString("id"), task);
                    saveState();
                    return null;
                }
                // Builds an outgoing task for a known peer from copies of the registered sources.
                // A fresh id and a random token are created, and the peer's findIncomingTask
                // checks the token on every later request.
                case "send" -> {
                    JSONObject storedPeer = peers.get(body.getString("peerId"));
                    if (storedPeer == null) throw new IllegalStateException("设备已离线");
                    JSONObject targetPeer = PairingUtils.copyJson(storedPeer);
                    JSONArray requestedFiles = body.getJSONArray("files");
                    List<JSONObject> stored = new ArrayList<>();
                    for (int i = 0; i < requestedFiles.length(); i++) {
                        JSONObject file = sourceFiles.get(requestedFiles.getString(i));
                        // Every listed id must be registered through "source" first, or the whole
                        // send fails.
                        if (file == null) throw new IllegalStateException("请重新选择文件");
                        stored.add(PairingUtils.copyJson(file));
                    }
                    JSONArray selected = new JSONArray(stored);
                    if (selected.length() <= 0) throw new IllegalArgumentException("请选择文件");
                    String id = UUID.randomUUID().toString();
                    JSONObject task = PairingUtils.toJsonObject(
                            new Pair<>("id", id),
                            new Pair<>("nickname", targetPeer.getString("nickname")),
                            new Pair<>("peer", targetPeer),
                            new Pair<>("token", UUID.randomUUID().toString()),
                            new Pair<>("phase", "waiting"),
                            new Pair<>("error", ""),
                            new Pair<>("verifyCode", ""),
                            new Pair<>("createdAt", System.currentTimeMillis()),
                            new Pair<>("files", selected)
                    );
                    findSection("outgoing").put(id, task);
                    saveState();
                    // The task is queued on the executor only if its id is not already in
                    // queuedTransfers.
                    if (queuedTransfers.add(id)) {
                        executor.execute(new BackgroundTask(this, 25, id));
                    }
                    return PairingUtils.toJsonObject(new Pair<>("id", id));
                }
                case "pause", "resume", "cancel" -> {
                    String id = body.getString("id");
                    // The id is looked up in outgoing first and then in incoming; an id in neither
                    // makes getJSONObject throw JSONException.
                    JSONObject outgoing = findSection("outgoing").optJSONObject(id);
                    JSONObject task = outgoing == null
                            ? findSection("incoming").getJSONObject(id)
                            : outgoing;
                    if ("resume".equals(body.getString("op"))) {
                        // Resume clears the error, returns the task to "waiting" and queues a
                        // background run unless one is already recorded for the id.
                        task.put("phase", "waiting").put("error", "");
                        if (queuedTransfers.add(id)) {
                            executor.execute(new BackgroundTask(this, 25, id));
                        }
                    } else if ("pause".equals(body.getString("op"))) {
                        // Pause only changes the phase; the send loops check the phase and return.
                        task.put("phase", "paused");
                    } else {
                        task.put("phase", "cancelled");
                        if (outgoing != null) {
                            // An outgoing cancel is handed to an ActionTask on the executor
                            // instead of running under lock. An incoming cancel closes the write
                            // channels right away.
                            executor.execute(new ActionTask(this, outgoing, id, 14));
                        } else {
                            closeReceivingTask(id, task);
                        }
                    }
                    saveState();
                    return null;
                }
                default -> throw new IllegalStateException("不支持的传输操作");
            }
        }
    }

    /**
     * Finds the peer that owns a four-digit code, checks it over TCP, and stores it. Known peers
     * on the matching port are candidates first. UDP probes then go out in three rounds, each
     * followed by 400 ms of listening, and exactly one candidate must remain.
     */
    public final JSONObject pairWithCode(String code) throws IOException, JSONException {
        if (!Pattern.compile("[0-9]{4}").matcher(code).matches()) {
            throw new IllegalArgumentException("请输入 4 位数字配对码");
        }
        // The code maps back to a port. For example, "0123" gives 40123.
        int port = 40000 + Integer.parseInt(code);
        Map<String, JSONObject> candidates = new LinkedHashMap<>();
        synchronized (lock) {
            for (JSONObject peer : peers.values()) {
                // Copies are used so that adding a host to a candidate never changes an entry in
                // the live peers map.
                if (peer.getInt("port") == port) candidates.put(peer.getString("id"), PairingUtils.copyJson(peer));
            }
        }
        try (DatagramSocket udp = new DatagramSocket()) {
            udp.setBroadcast(true);
            // The 200 ms receive timeout wakes the loop so it can check the 400 ms deadline; each
            // timeout is swallowed.
            udp.setSoTimeout(200);
            LinkedHashSet<String> targets = new LinkedHashSet<>();
            // Loopback, the limited broadcast address and each interface's broadcast address are
            // probed, with duplicates removed by the set.
            targets.add("127.0.0.1");
            targets.add("255.255.255.255");
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InterfaceAddress address : network.getInterfaceAddresses()) {
                    InetAddress broadcast = address.getBroadcast();
                    if (broadcast != null && broadcast.getHostAddress() != null) {
                        targets.add(broadcast.getHostAddress());
                    }
                }
            }
            byte[] buffer = new byte[2048];
            // Three rounds give about 1.2 seconds of listening in total, not counting send time.
            for (int round = 0; round < 3; round++) {
                for (String target : targets) {
                    try {
                        byte[] payload = "tie-lan-pair-v2".getBytes(StandardCharsets.UTF_8);
                        udp.send(new DatagramPacket(payload, payload.length, InetAddress.getByName(target), port));
                    } catch (Exception ignored) {
                        // 多种广播目标尽力发送。
                    }
                }
                long deadline = System.currentTimeMillis() + 400;
                while (System.currentTimeMillis() < deadline) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        udp.receive(packet);
                        JSONObject body = new JSONObject(new String(
                                packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8
                        ));
                        if ("tie-lan-pair-v2".equals(body.optString("protocol"))) {
                            JSONObject peer = body.getJSONObject("peer");
                            // A reply counts only if it is from another device, claims the probed
                            // port and was sent from that same port.
                            if (!peer.getString("id").equals(identity.getString("id"))
                                    && peer.getInt("port") == port
                                    && packet.getPort() == port) {
                                // The host is taken from the packet's source address, because the
                                // advertised info carries an empty host.
                                peer.put("host", packet.getAddress().getHostAddress());
                                candidates.put(peer.getString("id"), peer);
                            }
                        }
                    } catch (SocketTimeoutException ignored) {
                        // 本轮广播窗口等待结束。
                    }
                }
            }
        }
        // Zero candidates and several candidates give different messages; only exactly one
        // continues.
        if (candidates.size() != 1) {
            throw new IllegalArgumentException(candidates.size() > 1
                    ? "附近存在相同配对码，请对方重新打开传输页面"
                    : "未找到设备，请确认同一网络及对方已打开传输页面");
        }
        JSONObject peer = candidates.values().iterator().next();
        JSONObject info = requestPeer(peer, PairingUtils.toJsonObject(new Pair<>("op", "info")));
        // The TCP "info" reply must carry the same id as the chosen candidate, or pairing stops.
        if (!info.getString("id").equals(peer.getString("id"))) {
            throw new IllegalArgumentException("设备已变化，请重新配对");
        }
        peer.put("nickname", info.getString("nickname"))
                .put("platform", info.getString("platform"));
        synchronized (lock) {
            // Saved under lock, replacing any earlier entry with the same id.
            peers.put(peer.getString("id"), peer);
        }
        return peer;
    }

    /**
     * Sends one frame over a new TCP connection and reads one reply frame, with a 4 s connect
     * timeout and a 15 s read timeout. It puts "v": 2 into the caller's request object. A reply
     * code other than 1 throws IllegalArgumentException with the peer's message; a reply with no
     * data yields an empty object.
     */
    public final JSONObject requestPeer(JSONObject peer, JSONObject request) throws IOException, JSONException {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(peer.getString("host"), peer.getInt("port")), 4000);
            socket.setSoTimeout(15000);
            socket.setTcpNoDelay(true);
            activeSockets.add(socket);
            try {
                DataOutputStream output = new DataOutputStream(socket.getOutputStream());
                PairingUtils.writeFrame(output, request.put("v", 2));
                JSONObject response = PairingUtils.readFrame(new DataInputStream(socket.getInputStream()));
                if (response.getInt("code") != 1) {
                    throw new IllegalArgumentException(response.getString("msg").toString());
                }
                JSONObject data = response.optJSONObject("data");
                return data == null ? new JSONObject() : data;
            } finally {
                activeSockets.remove(socket);
            }
        }
    }

    /**
     * Serves one framed request from a peer. The version must be 2. An "upload" is passed to
     * receiveFile, which writes its own replies. Other ops run under lock and are answered with
     * code 1. Any exception becomes a code 42201 frame carrying its message, or a generic message
     * when there is none.
     */
    public final void handleConnection(Socket socket) throws IOException {
        DataInputStream input = new DataInputStream(socket.getInputStream());
        DataOutputStream output = new DataOutputStream(socket.getOutputStream());
        try {
            JSONObject request = PairingUtils.readFrame(input);
            if (request.optInt("v") != 2) {
                throw new IllegalArgumentException("请更新对方应用后重试");
            }
            if ("upload".equals(request.optString("op"))) {
                receiveFile(request, input, output);
                return;
            }
            JSONObject result;
            synchronized (lock) {
                String operation = request.getString("op");
                result = switch (operation) {
                    case "info" -> localPeerInfo();
                    case "offer" -> {
                        String id = request.getString("id");
                        // An offer with an id that already exists is not rebuilt, so a sender
                        // repeating it after a resume gets the stored task, once its token
                        // matches.
                        if (!state.getJSONObject("incoming").has(id)) {
                            JSONArray files = request.getJSONArray("files");
                            // Offers must list 1 to 10000 files.
                            if (1 > files.length() || files.length() >= 10001) throw new IllegalArgumentException("文件数量无效");
                            Set<String> ids = new LinkedHashSet<>();
                            List<JSONObject> stored = new ArrayList<>();
                            for (JSONObject file : PairingUtils.toJsonObjectList(files)) {
                                // A negative size or a repeated file id rejects the whole offer.
                                if (file.getLong("size") < 0 || !ids.add(file.getString("id"))) {
                                    throw new IllegalArgumentException("文件清单无效");
                                }
                                JSONObject entry = PairingUtils.copyJson(file);
                                // 保存路径只在本机接收时生成，不采用对方提供的路径
                                entry.remove("path");
                                // Each entry starts pending with zero progress. Both the display
                                // name and the save name are sanitized.
                                stored.add(entry
                                        .put("name", PairingUtils.sanitizeFileName(file.getString("name")))
                                        .put("saveName", PairingUtils.sanitizeFileName(file.getString("name")))
                                        .put("offset", 0)
                                        .put("transferred", 0)
                                        .put("phase", "pending")
                                        .put("reference", "")
                                        .put("publish", false)
                                );
                            }
                            JSONObject task = PairingUtils.toJsonObject(
                                    new Pair<>("id", id),
                                    new Pair<>("senderId", request.getString("senderId")),
                                    new Pair<>("nickname", StringSplitter.truncate(40, request.getString("nickname"))),
                                    new Pair<>("token", request.getString("token")),
                                    new Pair<>("phase", "pending"),
                                    new Pair<>("error", ""),
                                    new Pair<>("verifyCode", ""),
                                    new Pair<>("createdAt", System.currentTimeMillis()),
                                    new Pair<>("files", new JSONArray(stored))
                            );
                            state.getJSONObject("incoming").put(id, task);
                            saveState();
                        }
                        yield findIncomingTask(request);
                    }
                    // The sender reads the task phase and each file's offset from this copy to
                    // decide what to upload.
                    case "status" -> PairingUtils.copyJson(findIncomingTask(request));
                    case "cancel" -> {
                        // A cancel from the peer needs the matching token. It closes all write
                        // channels, so a running receiveFile stops at its next phase check.
                        JSONObject task = findIncomingTask(request).put("phase", "cancelled");
                        closeReceivingTask(request.getString("id"), task);
                        saveState();
                        yield new JSONObject();
                    }
                    default -> throw new IllegalStateException("不支持的传输请求");
                };
            }
            PairingUtils.writeFrame(output, PairingUtils.toJsonObject(
                    new Pair<>("code", 1), new Pair<>("msg", "操作成功"), new Pair<>("data", result)
            ));
        } catch (Exception error) {
            try {
                PairingUtils.writeFrame(output, PairingUtils.toJsonObject(
                        new Pair<>("code", 42201), new Pair<>("msg", error.getMessage() == null ? "传输失败" : error.getMessage()),
                        new Pair<>("data", null)
                ));
            } catch (Exception ignored) {
                // 连接已不可写。
            }
        }
    }

    /**
     * Checks the request under lock, sends a start acknowledgement, and copies exactly the
     * remaining bytes to the file channel at their offsets. It then flushes to disk, updates the
     * phases and sends a final acknowledgement. The "writing" flag is set before streaming and
     * always removed in finally.
     */
    public final void receiveFile(JSONObject request, DataInputStream input, DataOutputStream output) throws IOException, JSONException {
        String taskId = request.getString("id");
        String fileId = request.getString("fileId");
        String key = taskId + ":" + fileId;
        JSONObject task;
        JSONObject file;
        FileChannel channel;
        synchronized (lock) {
            task = findIncomingTask(request);
            // An upload is allowed only after "accept" and while the task is still receiving.
            if (!Arrays.asList("accepted", "receiving").contains(task.optString("phase"))) {
                throw new IllegalArgumentException("请先确认接收");
            }
            file = findFileEntry(task, fileId);
            channel = receivingChannels.get(key);
            if (channel == null) throw new IllegalStateException("接收目录尚未就绪");
            // The "writing" flag keeps a second connection from uploading the same file at the
            // same time.
            if (file.optBoolean("writing")) throw new IllegalArgumentException("文件正在接收");
            // The offset must equal the bytes on disk, and offset plus length must reach the
            // declared size. For example, with size 10,000 and a 4,000-byte channel, only offset
            // 4,000 and length 6,000 pass.
            if (request.getLong("offset") != channel.size()
                    || request.getLong("offset") + request.getLong("length") != file.getLong("size")) {
                throw new IllegalArgumentException("传输位置已变化，请继续发送");
            }
            file.put("writing", true);
            task.put("phase", "receiving");
        }
        try {
            PairingUtils.writeFrame(output, PairingUtils.toJsonObject(new Pair<>("code", 1), new Pair<>("msg", "开始接收"), new Pair<>("data", null)));
            byte[] buffer = new byte[256 * 1024];
            long offset = request.getLong("offset");
            long end = file.getLong("size");
            while (offset < end) {
                synchronized (lock) {
                    // Checked before each chunk. Closing the service or any phase change, such as
                    // a cancel, aborts the upload with an exception.
                    if (closed || !"receiving".equals(task.optString("phase"))) {
                        throw new IllegalStateException("传输已取消");
                    }
                }
                // At most the remaining byte count is read, so the stream is never read past the
                // file's end. A non-positive read means the peer closed the connection early.
                int read = input.read(buffer, 0, (int) Math.min(buffer.length, end - offset));
                if (read <= 0) throw new IllegalArgumentException("连接已中断");
                ByteBuffer chunk = ByteBuffer.wrap(buffer, 0, read);
                while (chunk.hasRemaining()) {
                    // Positional writes do not move the channel position, and the inner loop
                    // repeats until a partial write is fully stored.
                    int written = channel.write(chunk, offset);
                    if (written <= 0) throw new IllegalArgumentException("无法写入接收文件");
                    offset += written;
                }
                synchronized (lock) {
                    // Progress is updated only in memory here; it reaches disk at the next
                    // saveState, such as the one at the end or in finally.
                    file.put("offset", offset).put("transferred", offset);
                }
            }
            // force(false) flushes the file's content to storage before the file is marked
            // finished.
            channel.force(false);
            boolean complete = true;
            synchronized (lock) {
                // A publish file keeps its channel open until the "publish" op. Since the task
                // completes only when every file is "complete", a publish file keeps the task
                // open.
                file.put("phase", file.optBoolean("publish") ? "publish" : "complete");
                if (!file.optBoolean("publish")) closeReceiving(key);
                for (JSONObject item : PairingUtils.toJsonObjectList(task.getJSONArray("files"))) {
                    if (!"complete".equals(item.optString("phase"))) complete = false;
                }
                if (complete) task.put("phase", "complete");
                saveState();
            }
            PairingUtils.writeFrame(output, PairingUtils.toJsonObject(new Pair<>("code", 1), new Pair<>("msg", "文件已接收"), new Pair<>("data", null)));
        } finally {
            // Runs on success and on failure, so a file never stays marked as writing.
            synchronized (lock) {
                file.remove("writing");
                saveState();
            }
        }
    }

    /**
     * Sends the offer, then polls the peer's status and uploads every unfinished file from the
     * offset the peer reports. It repeats until the service closes, the task is paused or final
     * here, or the peer reports a final phase. Host and port come from the current peers entry
     * when there is one, else from the copy saved in the task.
     */
    public final void runOutgoingTransfer(String taskId) throws IOException, InterruptedException, JSONException {
        JSONObject task;
        synchronized (lock) {
            task = findSection("outgoing").getJSONObject(taskId);
        }
        JSONObject peer;
        synchronized (lock) {
            JSONObject current = peers.get(task.getJSONObject("peer").getString("id"));
            peer = PairingUtils.copyJson(current == null ? task.getJSONObject("peer") : current);
        }
        String token = task.getString("token");
        // The full file list goes with every run; the peer keeps an offer it already has, so a
        // resumed task can send it again.
        requestPeer(peer, PairingUtils.toJsonObject(
                new Pair<>("op", "offer"), new Pair<>("id", taskId), new Pair<>("token", token),
                new Pair<>("senderId", identity.getString("id")),
                new Pair<>("nickname", identity.getString("nickname")),
                new Pair<>("files", task.getJSONArray("files"))
        ));
        while (!closed) {
            synchronized (lock) {
                if (PairingUtils.FINAL_PHASES.contains(task.optString("phase"))
                        || "paused".equals(task.optString("phase"))) return;
            }
            JSONObject status = requestPeer(peer, PairingUtils.toJsonObject(
                    new Pair<>("op", "status"), new Pair<>("id", taskId), new Pair<>("token", token)
            ));
            String phase = status.getString("phase");
            // A final phase reported by the peer, such as complete or cancelled, is copied to the
            // local task and saved.
            if (PairingUtils.FINAL_PHASES.contains(phase)) {
                synchronized (lock) {
                    task.put("phase", phase);
                    saveState();
                }
                return;
            }
            // While the peer has not accepted yet, the status is polled every 500 ms.
            if (!Arrays.asList("accepted", "receiving").contains(phase)) {
                Thread.sleep(500);
                continue;
            }
            for (JSONObject file : PairingUtils.toJsonObjectList(task.getJSONArray("files"))) {
                synchronized (lock) {
                    if ("paused".equals(task.optString("phase"))
                            || PairingUtils.FINAL_PHASES.contains(task.optString("phase"))) return;
                }
                String fileId = file.getString("id");
                JSONObject remote = findFileEntry(status, fileId);
                // Files the peer already holds are shown as fully transferred and not sent again.
                if (Arrays.asList("complete", "publish").contains(remote.optString("phase"))) {
                    synchronized (lock) {
                        file.put("transferred", file.getLong("size"));
                    }
                    continue;
                }
                // The upload resumes where the peer stopped. For example, a remote offset of 4,000
                // for a 10,000-byte file sends the last 6,000 bytes.
                long offset = remote.optLong("offset");
                FileChannel channel;
                synchronized (lock) {
                    channel = sourceChannels.get(file.getString("id"));
                    if (channel == null) throw new IllegalStateException("文件授权已失效，请重新选择");
                }
                long end = file.getLong("size");
                // The source must still have its registered size, or the task stops and asks for
                // the file to be chosen again.
                if (channel.size() != end) throw new IllegalArgumentException("源文件大小发生变化，请重新选择");
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(peer.getString("host"), peer.getInt("port")), 4000);
                    socket.setSoTimeout(15000);
                    socket.setTcpNoDelay(true);
                    activeSockets.add(socket);
                    try {
                        DataOutputStream output = new DataOutputStream(socket.getOutputStream());
                        DataInputStream input = new DataInputStream(socket.getInputStream());
                        PairingUtils.writeFrame(output, PairingUtils.toJsonObject(
                                new Pair<>("v", 2), new Pair<>("op", "upload"), new Pair<>("id", taskId),
                                new Pair<>("token", token), new Pair<>("fileId", file.getString("id")),
                                new Pair<>("offset", offset), new Pair<>("length", end - offset)
                        ));
                        JSONObject response = PairingUtils.readFrame(input);
                        // The first reply is receiveFile's start acknowledgement, or the reason it
                        // refused the upload.
                        if (response.getInt("code") != 1) throw new IllegalArgumentException(response.getString("msg").toString());
                        synchronized (lock) {
                            // "sending" marks streaming in progress; pause or cancel change the
                            // phase, which ends the loop below.
                            task.put("phase", "sending");
                        }
                        byte[] buffer = new byte[256 * 1024];
                        while (offset < end) {
                            synchronized (lock) {
                                // Returning here closes the socket through try-with-resources, so
                                // the receiver sees an early end of stream.
                                if (closed || !"sending".equals(task.optString("phase"))) return;
                            }
                            ByteBuffer slice = ByteBuffer.wrap(buffer, 0, (int) Math.min(buffer.length, end - offset));
                            // A positional read leaves the shared channel's position untouched.
                            int read = channel.read(slice, offset);
                            if (read <= 0) throw new IllegalArgumentException("源文件读取中断");
                            output.write(buffer, 0, read);
                            offset += read;
                            synchronized (lock) {
                                file.put("transferred", offset);
                            }
                        }
                        output.flush();
                        // The second reply confirms that the receiver stored and finished the
                        // file.
                        response = PairingUtils.readFrame(input);
                        if (response.getInt("code") != 1) throw new IllegalArgumentException(response.getString("msg").toString());
                    } finally {
                        activeSockets.remove(socket);
                    }
                }
            }
            // After each pass over the files, it waits 300 ms and polls again until the peer
            // reports a final phase.
            Thread.sleep(300);
        }
    }

    /**
     * Builds the public description sent to peers and used in snapshots. Host and fingerprint are
     * empty; in pairWithCode the prober takes the host from the packet's source address.
     */
    public final JSONObject localPeerInfo() throws JSONException {
        synchronized (lock) {
            return PairingUtils.toJsonObject(
                    new Pair<>("id", identity.getString("id")),
                    new Pair<>("nickname", identity.getString("nickname")),
                    new Pair<>("platform", "android"),
                    new Pair<>("fingerprint", ""),
                    new Pair<>("host", ""),
                    new Pair<>("port", serverSocket.getLocalPort()),
                    new Pair<>("version", 2)
            );
        }
    }

    public final JSONObject findIncomingTask(JSONObject request) throws JSONException {
        // Returns the live task object. An unknown id throws JSONException, and a token mismatch
        // throws IllegalArgumentException. Every caller shown holds lock.
        JSONObject task = state.getJSONObject("incoming").getJSONObject(request.getString("id"));
        if (!task.getString("token").equals(request.getString("token"))) {
            throw new IllegalArgumentException("任务不匹配");
        }
        return task;
    }

    /**
     * Removes the file's channel and closes the stream that owns it; an unknown key does nothing.
     */
    private void closeReceiving(String key) throws IOException {
        receivingChannels.remove(key);
        Closeable stream = receivingStreams.remove(key);
        if (stream != null) stream.close();
    }

    private void closeReceivingTask(String taskId, JSONObject task) throws IOException, JSONException {
        for (JSONObject file : PairingUtils.toJsonObjectList(task.getJSONArray("files"))) {
            closeReceiving(taskId + ":" + file.getString("id"));
        }
    }

    /**
     * Returns the live "incoming" or "outgoing" object; any other name makes getJSONObject throw
     * JSONException.
     */
    public final JSONObject findSection(String name) throws JSONException {
        return state.getJSONObject(name);
    }

    /**
     * Rewrites both identity.json and the state file on each call, under lock so the JSON cannot
     * change mid-write.
     */
    public final void saveState() throws IOException {
        synchronized (lock) {
            writeJsonAtomically(new File(baseDirectory, "identity.json"), identity);
            writeJsonAtomically(stateFile, state);
        }
    }

    /**
     * Searches a task's file list by id, for local tasks and remote status replies alike. It
     * throws IllegalStateException when the id is not found.
     */
    public static JSONObject findFileEntry(JSONObject task, String id) throws JSONException {
        JSONArray files = task.getJSONArray("files");
        for (JSONObject item : PairingUtils.toJsonObjectList(files)) {
            if (item.getString("id").equals(id)) return item;
        }
        throw new IllegalStateException("文件不存在");
    }

    /**
     * Writes the full text to a ".tmp" sibling and then renames it onto the destination, so the
     * destination is never written part-way. A failed rename throws IllegalStateException.
     */
    public static final void writeJsonAtomically(File destination, JSONObject value) throws IOException {
        File temporary = new File(destination.getPath() + ".tmp");
        try (FileOutputStream output = new FileOutputStream(temporary)) {
            FileIo.writeText(output, value.toString(), StandardCharsets.UTF_8);
        }
        if (!temporary.renameTo(destination)) throw new IllegalStateException("无法保存传输状态");
    }
}
