/*
 * Robolectric tests of the VPN service's packet path through a shadowed tun. The first test sends
 * an ICMP echo into the tun and reads the answer back. It then queues a UDP packet from the app
 * side, expects it out of the tun byte for byte, and checks the upload and download counters. The
 * second starts the service without VPN consent and expects it to stop itself.
 */
package com.valratia.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVpnService;

import app.Packets;
import app.net.IpRanges;
import app.tun.TunnelReader;
import shadows.ShadowVpnServiceBuilder;

@RunWith(RobolectricTestRunner.class)
public class TunnelTrafficTest {

    /**
     * Resetting both before and after each test keeps static state left by a failed test from
     * reaching the next one, in this class or another.
     */
    @Before
    @After
    public void reset() {
        AppStatics.reset();
    }

    @Test
    public void packetsTheMatcherLeavesReachTheCoreAndQueuedOnesTheTun() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        SwooshVpnService service = Robolectric.buildService(SwooshVpnService.class).create().get();

        byte[] echo = Packets.icmpEcho("10.98.0.12", "127.1.0.1");
        ShadowVpnServiceBuilder.send(echo);
        ByteBuffer reply = ByteBuffer.wrap(ShadowVpnServiceBuilder.receive(5000));
        // With a 20-byte IPv4 header, byte 20 is the ICMP type, and 0 marks an echo reply.
        assertEquals(0, reply.get(20));
        // Offsets 12 and 16 hold the IPv4 source and destination addresses.
        assertEquals(IpRanges.parseIpv4("127.1.0.1"), reply.getInt(12));
        assertEquals(IpRanges.parseIpv4("10.98.0.12"), reply.getInt(16));
        assertTrue(Packets.checksumsHold(reply.array()));

        byte[] queued = Packets.udp("127.1.0.1", 53, "10.98.0.12", 5000, new byte[]{1, 2, 3});
        SwooshVpnService.queueOutgoingPacket(queued, queued.length);
        assertArrayEquals(queued, ShadowVpnServiceBuilder.receive(5000));
        // Only the echo counts as upload; the queued packet adds nothing to it.
        assertEquals(echo.length, TunnelReader.uploadBytes);
        // Download covers the reply and the queued packet, and capacity() is the reply's full
        // length because wrap takes the whole array. The check is awaited because the counter may
        // change after the bytes are received.
        assertTrue(AppStatics.await(() -> TunnelReader.downloadBytes == reply.capacity() + queued.length));

        SwooshVpnService.stopVpn();
        // stopVpn must let the service's executor finish within five seconds.
        assertTrue(service.executor.awaitTermination(5, TimeUnit.SECONDS));
    }

    @Test
    public void aServiceWithoutConsentStopsItself() throws Exception {
        // A non-null prepare result tells VpnService.prepare callers that the user has not
        // consented yet.
        ShadowVpnService.setPrepareResult(UiScript.CONSENT);
        SwooshVpnService service = Robolectric.buildService(SwooshVpnService.class).create().get();
        // The service stops itself asynchronously, so the check is awaited rather than made at
        // once.
        assertTrue(AppStatics.await(() -> shadowOf(service).isStoppedBySelf()));
        assertEquals(SwooshVpnService.ConnectionState.eDisconnected, SwooshVpnService.state);
    }
}
