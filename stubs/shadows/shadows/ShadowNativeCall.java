// Stand-in for the native core library juechen_vpn behind com.valratia.main.NativeCall (a native
// library, not in this repo), as a Robolectric shadow. The real core logs in to the VPN servers;
// this one takes its session from connect_data, a JSON object whose fields stand for what the
// servers would send: ip, dns1, dns2 (the tunnel), cidr (one CIDR a line), domains (one rule a
// line) and optional remaining_seconds. It answers an ICMP echo request like a remote host and
// drops other packets. Each call it receives is printed as "core <- NAME args".
package shadows;

import com.valratia.main.DisconnectVPNWorker;
import com.valratia.main.MainActivity;
import com.valratia.main.NativeCall;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeCall.class)
public class ShadowNativeCall {

    public static volatile MainActivity activity;
    public static volatile JSONObject session;
    public static final List<String> nodes = new CopyOnWriteArrayList<>();
    /** Every call, as printed. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    /** The packets the core was handed, the start signal aside. */
    public static final List<byte[]> received = new CopyOnWriteArrayList<>();

    /** Forgets the activity, session and calls (Robolectric does not reset shadows of app classes). */
    public static void reset() {
        activity = null;
        session = null;
        nodes.clear();
        calls.clear();
        received.clear();
    }

    static void log(String line) {
        calls.add(line);
        System.out.println("core <- " + line);
    }

    @Implementation
    protected static void __staticInitializer__() {
        // no System.loadLibrary: there is no native library here
    }

    @Implementation
    protected static void initNative(Object mainActivity) {
        log("initNative");
        activity = (MainActivity) mainActivity;
    }

    @Implementation
    protected static void onUIRequest(String body) {
        log("onUIRequest " + body);
        activity.onCppRespone(body, null);
    }

    @Implementation
    protected static void AddNode(int group, int node, String ip, String debugInfo, int port, int disableTcp, int disableUdp) {
        String line = "AddNode group=" + group + " node=" + node + " " + ip + ":" + port
                + " disable_tcp=" + disableTcp + " disable_udp=" + disableUdp;
        log(line);
        nodes.add(line);
    }

    @Implementation
    protected static void JNIStart(String user, String password, String mid, String connectData,
                                   int vpnType, int vpnTime, int vpnKeep, int tcpNodelay) {
        log("JNIStart user=" + user + " mid=" + mid + " vpn_type=" + vpnType + " vpn_time=" + vpnTime
                + " vpn_keep=" + vpnKeep + " tcp_nodelay=" + tcpNodelay);
        final JSONObject tunnel;
        try {
            JSONObject data = new JSONObject(connectData);
            tunnel = new JSONObject().put("ip", data.getString("ip"))
                    .put("dns1", data.getString("dns1")).put("dns2", data.getString("dns2"));
            session = data;
            DisconnectVPNWorker.remainingSeconds = data.optInt("remaining_seconds", 0);
        } catch (JSONException | NullPointerException e) {
            log("JNIStart: no session in connect_data");
            return;
        }
        MainActivity a = activity;
        if (a != null) {
            a.runOnUiThread(() -> a.startVpn(tunnel.toString()));
        }
    }

    @Implementation
    protected static void JNIStop() {
        log("JNIStop");
        nodes.clear();
        session = null;
    }

    @Implementation
    protected static byte[] JNIGetCidrRouteConfig() {
        log("JNIGetCidrRouteConfig");
        return sessionText("cidr");
    }

    @Implementation
    protected static byte[] JNIGetAllowDomainConfig() {
        log("JNIGetAllowDomainConfig");
        return sessionText("domains");
    }

    static byte[] sessionText(String key) {
        JSONObject s = session;
        return (s == null ? "" : s.optString(key)).getBytes(StandardCharsets.UTF_8);
    }

    @Implementation
    protected static String JNIGetLangText(String key) {
        log("JNIGetLangText " + key);
        return key;
    }

    @Implementation
    protected static void JNIReadPacket(byte[] packet, int size, int ts, long irx) {
        if (packet == null) {
            log("JNIReadPacket start");
            return;
        }
        log("JNIReadPacket " + size + " bytes");
        received.add(packet);
        byte[] reply = echoReply(packet, size);
        MainActivity a = activity;
        if (reply != null && a != null) {
            a.writeTun(reply, reply.length);
        }
    }

    /** The reply to an IPv4 ICMP echo request, or null for any other packet. */
    public static byte[] echoReply(byte[] packet, int size) {
        int headerLength = (packet[0] & 0x0F) * 4;
        if (size < headerLength + 8 || (packet[0] & 0xF0) != 0x40 || packet[9] != 1 || packet[headerLength] != 8) {
            return null;
        }
        int total = Math.min(size, ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF));
        byte[] reply = java.util.Arrays.copyOf(packet, total);
        System.arraycopy(packet, 16, reply, 12, 4);
        System.arraycopy(packet, 12, reply, 16, 4);
        reply[headerLength] = 0;
        Checksums.put(reply, headerLength + 2, 0);
        Checksums.put(reply, headerLength + 2, Checksums.sum(reply, headerLength, total - headerLength, 0));
        Checksums.put(reply, 10, 0);
        Checksums.put(reply, 10, Checksums.sum(reply, 0, headerLength, 0));
        return reply;
    }
}
