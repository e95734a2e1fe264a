/*
 * Checks how the service splits tunnel traffic between the local engine and the native core.
 * JNIStart passes connect data holding a CIDR list and a domain list, and the service is created
 * afterward. Packets sent through the builder shadow are then sorted. Those the engine takes can
 * be looked up by source port for their original destination. The rest appear in
 * ShadowNativeCall.received in the order sent.
 */
package com.valratia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import elmenia.Elmenia;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.Packets;
import shadows.ShadowNativeCall;
import shadows.ShadowVpnServiceBuilder;

@RunWith(RobolectricTestRunner.class)
public class SmartRoutingTest {

    static final String VPN = "10.98.0.12";
    static final String DNS = "127.1.0.53";

    @Before
    @After
    public void reset() {
        AppStatics.reset();
    }

    @Test
    public void listedDestinationsAndDomainsGoToTheEngineTheRestToTheCore() throws Exception {
        String connectData = new JSONObject().put("ip", VPN).put("dns1", DNS).put("dns2", DNS)
                .put("cidr", "127.0.0.0/16\n").put("domains", "listed.org\n*.wild.net\n").toString();
        NativeCall.JNIStart("user", "password", "mid", connectData, 1, 180, 2, 1);
        SwooshVpnService.tunnelReady = true;
        MainActivity.isMainScreenRunning = true;
        SwooshVpnService service = Robolectric.buildService(SwooshVpnService.class).create().get();

        byte[] toCidr = Packets.udp(VPN, 5000, "127.0.9.9", 9, new byte[]{0});
        byte[] listed = Packets.udp(VPN, 5001, DNS, 53, Packets.dnsQuery(1, "www.listed.org"));
        byte[] cn = Packets.udp(VPN, 5002, DNS, 53, Packets.dnsQuery(2, "news.example.cn"));
        byte[] other = Packets.udp(VPN, 5003, DNS, 53, Packets.dnsQuery(3, "www.wild.org"));
        // The source is not the tunnel address, so this packet goes to the core even though its
        // destination lies in the CIDR.
        byte[] notFromVpn = Packets.udp("10.98.0.13", 5004, "127.0.9.9", 9, new byte[]{0});
        // The ICMP echo goes to the core.
        byte[] echo = Packets.icmpEcho(VPN, "127.1.0.1");
        for (byte[] p : List.of(toCidr, listed, cn, other, notFromVpn, echo)) {
            ShadowVpnServiceBuilder.send(p);
        }
        // Waits until the three core-bound packets have arrived.
        assertTrue(AppStatics.await(() -> ShadowNativeCall.received.size() == 3));

        assertEquals(List.of(Arrays.toString(other), Arrays.toString(notFromVpn), Arrays.toString(echo)),
                ShadowNativeCall.received.stream().map(Arrays::toString).toList());
        // Lookups take the engine stack's channel handle, the client address, the source port and
        // protocol 17, which is UDP.
        long nic = service.engine.stack.getChannelHandle();
        assertEquals("127.0.9.9:9", Elmenia.proxyLookupOriginalDestination(nic, VPN, 5000, 17));
        assertEquals(DNS + ":53", Elmenia.proxyLookupOriginalDestination(nic, VPN, 5001, 17));
        assertEquals(DNS + ":53", Elmenia.proxyLookupOriginalDestination(nic, VPN, 5002, 17));
        // An empty answer means the engine holds no flow for port 5003, since that query went to
        // the core.
        assertEquals("", Elmenia.proxyLookupOriginalDestination(nic, VPN, 5003, 17));
    }
}
