/*
 * Runs one of two blocking server loops for TransferService, chosen by mode. Mode 0 accepts TCP
 * connections and hands each one to the service's executor. Any other mode answers UDP probes
 * carrying the exact text "tie-lan-pair-v2" with the local peer info. Both loops run until the
 * service's closed flag is set.
 */
package app.lan;

import java.net.DatagramPacket;
import java.net.Socket;

import adb.BackgroundTask;
import app.text.Charsets;
import app.util.Intrinsics;
import app.core.Pair2;

import org.json.JSONObject;

public final class ServerLoopTask implements Runnable {
    public final int mode;
    public final TransferService server;

    public ServerLoopTask(TransferService transferService, int mode) {
        this.mode = mode;
        this.server = transferService;
    }

    @Override // java.lang.Runnable
    public final void run() {
        JSONObject peerInfo;
        switch (this.mode) {
            // accepts incoming TCP connections
            case 0:
                TransferService transferService = this.server;
                // An exception while closed is false is ignored and accept is tried again; once
                // closed is true, the catch breaks out of the loop.
                while (!transferService.closed) {
                    try {
                        Socket socket = transferService.serverSocket.accept();
                        // Each accepted connection gets a 15-second read timeout and Nagle
                        // batching turned off, then is tracked in activeSockets and handed to the
                        // executor as BackgroundTask kind 26.
                        socket.setSoTimeout(15000);
                        socket.setTcpNoDelay(true);
                        transferService.activeSockets.add(socket);
                        transferService.executor.execute(new BackgroundTask(transferService, 26, socket));
                    } catch (Exception e) {
                        if (transferService.closed) {
                            break;
                        }
                    }
                }
                break;
            // answers UDP pairing probes with the local peer info
            default:
                TransferService transferService2 = this.server;
                // The probe buffer holds 64 bytes; longer datagrams are truncated, and only a
                // payload equal to the 15-byte "tie-lan-pair-v2" gets a reply.
                byte[] buffer = new byte[64];
                while (!transferService2.closed) {
                    try {
                        // A new packet on each pass resets its length to 64, because receive
                        // shrinks a packet's length to the size of the last datagram.
                        DatagramPacket packet = new DatagramPacket(buffer, 64);
                        transferService2.datagramSocket.receive(packet);
                        byte[] data = packet.getData();
                        Intrinsics.checkExpression("getData(...)", data);
                        if (new String(data, packet.getOffset(), packet.getLength(), Charsets.UTF8).equals("tie-lan-pair-v2")) {
                            Pair2[] reply = new Pair2[2];
                            reply[0] = new Pair2("protocol", "tie-lan-pair-v2");
                            peerInfo = transferService2.localPeerInfo();
                            reply[1] = new Pair2("peer", peerInfo);
                            String json = PairingUtils.toJsonObject(reply).toString();
                            Intrinsics.checkExpression("toString(...)", json);
                            byte[] bytes = json.getBytes(Charsets.UTF8);
                            Intrinsics.checkExpression("getBytes(...)", bytes);
                            // The reply {"protocol":"tie-lan-pair-v2","peer":localPeerInfo} goes
                            // to the sender's address and port as UTF-8 JSON.
                            transferService2.datagramSocket.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
                        }
                    } catch (Exception e) {
                        // As in the TCP loop, errors while the service is open are ignored and
                        // receiving resumes; once closed is true, the loop ends.
                        if (transferService2.closed) {
                            break;
                        }
                    }
                }
                break;
        }
    }
}
