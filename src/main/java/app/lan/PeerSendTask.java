/*
 * Builds the "peer" operation for a resolved NSD service and sends it through
 * LanActivity.sendPeerJson when call runs. ResolveListener creates it with the peer id, the
 * service's TXT attributes and its IPv4 host, and passes it to submitTask. The peer's fields come
 * from the attributes, with fallbacks for missing ones, plus the host and the resolved port.
 */
package app.lan;

import android.net.nsd.NsdServiceInfo;

import app.text.Charsets;
import app.core.Pair2;
import kotlin.Unit;
import app.function.Clock;
import cn.elrotro.tie.presentation.lan.LanActivity;

import java.util.Map;

import org.json.JSONObject;

public final class PeerSendTask implements Clock {
    public final LanActivity activity;
    public final String peerId;
    public final Map attributes;
    public final String host;
    public final NsdServiceInfo serviceInfo;

    public PeerSendTask(LanActivity lanActivity, String peerId, Map attributes, String host, NsdServiceInfo serviceInfo) {
        this.activity = lanActivity;
        this.peerId = peerId;
        this.attributes = attributes;
        this.host = host;
        this.serviceInfo = serviceInfo;
    }

    @Override // app.function.Clock
    public final Object call() {
        String platform;
        Pair2[] message = new Pair2[2];
        Pair2 opPair = new Pair2("op", "peer");
        Pair2 idPair = new Pair2("id", this.peerId);
        // Attribute values are raw TXT bytes decoded as UTF-8; a missing os or fp becomes "" and a
        // missing nick becomes 附近设备 (nearby device).
        byte[] osBytes = (byte[]) this.attributes.get("os");
        if (osBytes != null) {
            platform = new String(osBytes, Charsets.UTF8);
        } else {
            platform = "";
        }
        Pair2 platformPair = new Pair2("platform", platform);
        byte[] nickBytes = (byte[]) this.attributes.get("nick");
        String nickname = "附近设备";
        if (nickBytes != null) {
            nickname = new String(nickBytes, Charsets.UTF8);
        }
        Pair2[] peer = new Pair2[6];
        peer[0] = idPair;
        peer[1] = platformPair;
        peer[2] = new Pair2("nickname", nickname);
        byte[] fingerprintBytes = (byte[]) this.attributes.get("fp");
        String fingerprint = "";
        if (fingerprintBytes != null) {
            fingerprint = new String(fingerprintBytes, Charsets.UTF8);
        }
        peer[3] = new Pair2("fingerprint", fingerprint);
        // The host comes from ResolveListener, which only creates this task for addresses without
        // ':'; the port is the resolved service port.
        peer[4] = new Pair2("host", this.host);
        peer[5] = new Pair2("port", this.serviceInfo.getPort());
        JSONObject peerJson = LanActivity.buildJson(peer);
        message[0] = opPair;
        message[1] = new Pair2("peer", peerJson);
        // Produces the shape {"op":"peer","peer":{id, platform, nickname, fingerprint, host,
        // port}}.
        this.activity.sendPeerJson(LanActivity.buildJson(message));
        // Returns Unit.INSTANCE because the call yields no value.
        return Unit.INSTANCE;
    }
}
