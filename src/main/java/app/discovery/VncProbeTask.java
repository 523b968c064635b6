/*
 * Does one of three jobs, chosen by kind. Kind 0 runs on the owner's executor: it opens a socket
 * to the probe host, begins an RFB handshake, checks whether the server offers security type 30
 * and posts the boolean to the handler as a StateUpdateRunnable. Kinds 1 and 2 run on the handler
 * and hand the current endpoints to the callback, with kind 2 adding an error message. Kind 0
 * stamps its result with the generation, while kinds 1 and 2 skip their work when that generation
 * is no longer current.
 */
package app.discovery;

import app.bridera.tasks.StateUpdateRunnable;
import app.collect.CollectionsKt;
import app.picker.PickerUtils;
import kotlin.Result.Failure;
import app.text.Charsets;
import app.text.IntParser;
import app.util.Intrinsics;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collection;

public final class VncProbeTask implements Runnable {
    /** Host and port probed; the tie.rfb.probe setting ("host:port") points it at another Mac. */
    public static final String[] PROBE = System.getProperty("tie.rfb.probe", "10.0.2.2:5900").split(":");
    public final int kind;
    public final int generation;
    public final ServiceDiscovery owner;

    /**
     * This constructor fixes kind at 0, the only kind that opens a socket.
     */
    public VncProbeTask(ServiceDiscovery owner, int generation) {
        this.kind = 0;
        this.owner = owner;
        this.generation = generation;
    }

    public VncProbeTask(int generation , ServiceDiscovery serviceDiscovery, int kind) {
        this.kind = kind;
        this.generation = generation;
        this.owner = serviceDiscovery;
    }

    @Override
    public final void run() {
        ServiceDiscovery serviceDiscovery = this.owner;
        int kind = this.kind;
        int generation = this.generation;
        switch (kind) {
            case 0:
                Object result;
                // Probe the emulator host's VNC server and check whether it offers security type 30
                try {
                    Socket socket = new Socket();
                    boolean supported;
                    try {
                        // 2500 ms bounds both the connect and each later read, so an unreachable
                        // or silent host fails within seconds instead of blocking the executor
                        // thread.
                        socket.connect(new InetSocketAddress(PROBE[0], Integer.parseInt(PROBE[1])), 2500);
                        socket.setSoTimeout(2500);
                        DataInputStream dataInputStream = new DataInputStream(socket.getInputStream());
                        byte[] versionBytes = new byte[12];
                        dataInputStream.readFully(versionBytes);
                        // The server speaks first with a 12-byte version line. Anything that does
                        // not start with RFB 003. ends the probe as a failure.
                        if (!IntParser.startsWith(new String(versionBytes, Charsets.ASCII), "RFB 003.")) {
                            throw new IllegalStateException("Check failed.");
                        }
                        OutputStream outputStream = socket.getOutputStream();
                        // The client answers with its own 12-byte version line choosing protocol
                        // 3.8. The server then sends a count byte followed by that many security
                        // type bytes.
                        byte[] bytes = "RFB 003.008\n".getBytes(Charsets.UTF_8);
                        Intrinsics.checkNotNullExpressionValue("getBytes(...)", bytes);
                        outputStream.write(bytes);
                        outputStream.flush();
                        int readUnsignedByte = dataInputStream.readUnsignedByte();
                        // In RFB 3.8 a zero count means the server rejects the connection, so it
                        // is treated as a failure like any other.
                        if (readUnsignedByte <= 0) {
                            throw new IllegalStateException("Check failed.");
                        }
                        byte[] securityTypes = new byte[readUnsignedByte];
                        dataInputStream.readFully(securityTypes);
                        supported = false;
                        int index = 0;
                        while (true) {
                            if (index >= readUnsignedByte) {
                                break;
                            }
                            // Masking with 255 reads each byte as unsigned. For example, count 2
                            // with bytes 2 and 30 stops at index 1 with supported true, while
                            // bytes 2 and 16 leave it false.
                            if ((securityTypes[index] & 255) == 30) {
                                supported = true;
                                break;
                            }
                            index++;
                        }
                    } catch (Throwable cause) {
                        // Closes the socket while keeping the original error, then rethrows it so
                        // the outer catch turns it into a failure value.
                        PickerUtils.closeFinally(socket, cause);
                        throw cause;
                    }
                    socket.close();
                    result = Boolean.valueOf(supported);
                } catch (Throwable error) {
                    result = PickerUtils.wrapFailure(error);
                }
                // Any error, whether from connecting, a timeout or a failed check, therefore
                // reports false instead of propagating.
                if (result instanceof Failure) {
                    result = Boolean.FALSE;
                }
                // The boolean goes to the main-looper handler together with the generation this
                // probe was created with.
                serviceDiscovery.handler.post(new StateUpdateRunnable(generation, serviceDiscovery, ((Boolean) result).booleanValue(), 1));
                return;
            case 1:
                int current = serviceDiscovery.generation;
                // The report is skipped when stopDiscovery has run since this task's listener was
                // created; otherwise the endpoints go out unsorted with a null error.
                if (generation == current) {
                    RemoteDeviceCallback actionHost = serviceDiscovery.callback;
                    Collection values = serviceDiscovery.endpoints.values();
                    Intrinsics.checkNotNullExpressionValue("<get-values>(...)", values);
                    actionHost.invoke(CollectionsKt.toList(values), null);
                    return;
                }
                return;
            default:
                int latest = serviceDiscovery.generation;
                // The same staleness check applies here; the endpoint list is sent together with
                // an error message.
                if (generation == latest) {
                    RemoteDeviceCallback errorCallback = serviceDiscovery.callback;
                    Collection errorValues = serviceDiscovery.endpoints.values();
                    Intrinsics.checkNotNullExpressionValue("<get-values>(...)", errorValues);
                    errorCallback.invoke(CollectionsKt.toList(errorValues), "无法查找电脑，请检查局域网访问权限后重试");
                    return;
                }
                return;
        }
    }
}
