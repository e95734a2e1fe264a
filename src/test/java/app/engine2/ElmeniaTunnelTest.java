/*
 * Runs the engine against real loopback sockets and checks what it writes back toward the client.
 * Each test builds IPv4 packets with Packets and feeds them through injectPacket. The engine's
 * replies are read from the tun queue, which the sink fills with one buffer per write. next() is
 * the only reader, and it checks every reply's checksums and addresses before a test looks at
 * ports, flags or payload. startEngine and stopEngine bracket every test, so each test gets a
 * fresh engine after static state has been reset.
 */
package app.engine2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valratia.main.AppStatics;
import com.valratia.main.SwooshVpnService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.Packets;
import app.net.IpRanges;

@RunWith(RobolectricTestRunner.class)
public class ElmeniaTunnelTest {

    static final String CLIENT = "10.98.0.12";
    /**
     * Filled by the sink below with one buffer per packet the engine writes, and drained only by
     * next().
     */
    final BlockingQueue<ByteBuffer> tun = new LinkedBlockingQueue<>();
    SwooshVpnService service;

    @Before
    public void startEngine() {
        // Clears statics that another test may have left behind, before a new service is made.
        AppStatics.reset();
        service = new SwooshVpnService();
        OutputStream sink = new OutputStream() {
            @Override
            public void write(int b) {
                // The engine must hand over each packet in one call; a byte-at-a-time write would
                // split a packet across buffers, so it fails at once instead.
                throw new UnsupportedOperationException();
            }

            @Override
            public void write(byte[] b, int off, int len) {
                // Copies just the written slice, so each queued buffer starts at offset 0 and its
                // capacity equals the packet length; the header offsets and payload lengths in the
                // tests rely on this.
                tun.add(ByteBuffer.wrap(Arrays.copyOfRange(b, off, off + len)));
            }
        };
        assertTrue(service.startEngine(service, CLIENT, 32, sink));
    }

    @After
    public void stopEngine() {
        service.engine.stop();
    }

    ByteBuffer next() throws InterruptedException {
        ByteBuffer p = tun.poll(5, TimeUnit.SECONDS);
        assertTrue(p != null && Packets.checksumsHold(p.array()));
        assertEquals(IpRanges.parseIpv4("127.0.0.1"), p.getInt(12));
        assertEquals(IpRanges.parseIpv4(CLIENT), p.getInt(16));
        return p;
    }

    @Test
    public void udpIsRelayedToTheDestinationAndBack() throws Exception {
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            byte[] ping = Packets.udp(CLIENT, 40000, "127.0.0.1", server.getLocalPort(), "ping".getBytes());
            service.engine.injectPacket(ping, ping.length);
            DatagramPacket got = new DatagramPacket(new byte[100], 100);
            server.setSoTimeout(5000);
            server.receive(got);
            assertEquals("ping", new String(got.getData(), 0, got.getLength()));
            server.send(new DatagramPacket("pong".getBytes(), 4, got.getSocketAddress()));

            ByteBuffer reply = next();
            // Byte 9 is the IPv4 protocol, and 17 is UDP. After the 20-byte IP header the UDP
            // ports sit at 20 and 22 and the payload starts at 28, and the ports must be swapped
            // relative to the ping.
            assertEquals(17, reply.get(9));
            assertEquals(server.getLocalPort(), reply.getShort(20) & 0xFFFF);
            assertEquals(40000, reply.getShort(22) & 0xFFFF);
            assertEquals("pong", new String(reply.array(), 28, reply.capacity() - 28));

            UdpSession session = service.engine.udp.sessions.values().iterator().next();
            // Moves the last activity back by a full idle span, so the engine's idle check removes
            // the session and closes its socket without the test waiting that long.
            session.lastActive -= UdpTunnel.IDLE_MILLIS;
            assertTrue(AppStatics.await(() -> service.engine.udp.sessions.isEmpty() && session.socket.isClosed()));
        }
    }

    @Test
    public void tcpIsProxiedToTheDestinationAndBack() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread echo = new Thread(() -> {
                // Echoes every byte back until end of stream; errors when the socket closes are
                // ignored.
                try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                    in.transferTo(s.getOutputStream());
                } catch (Exception ignored) {
                }
            });
            echo.start();
            int port = server.getLocalPort();
            // A SYN (flag 0x02) with sequence 1000 from client port 40001 to the echo server's
            // port.
            inject(Packets.tcp(CLIENT, 40001, "127.0.0.1", port, 1000, 0, 0x02, new byte[0]));
            ByteBuffer synAck = next();
            // Byte 33 is the TCP flags byte (20-byte IP header plus 13). 0x12 is SYN+ACK, and the
            // ack at offset 28 must be 1000 + 1.
            assertEquals(0x12, synAck.get(33));
            assertEquals(1001, synAck.getInt(28));
            // The engine's initial sequence is read as a signed int, so it is widened to long
            // before adding one; later comparisons cast back to int.
            long serverSeq = synAck.getInt(24) + 1L;
            // The ACK (0x10) completes the handshake, then PSH+ACK (0x18) carries five bytes,
            // which moves the client's sequence from 1001 to 1006.
            inject(Packets.tcp(CLIENT, 40001, "127.0.0.1", port, 1001, serverSeq, 0x10, new byte[0]));
            inject(Packets.tcp(CLIENT, 40001, "127.0.0.1", port, 1001, serverSeq, 0x18, "hello".getBytes()));

            ByteBuffer data = next();
            // A 40-byte packet is headers only, that is a pure ACK, and any such ACK must
            // acknowledge all five bytes before the echoed data arrives.
            while (data.capacity() == 40) {
                assertEquals(1006, data.getInt(28));
                data = next();
            }
            assertEquals("hello", new String(data.array(), 40, data.capacity() - 40));
            assertEquals((int) serverSeq, data.getInt(24));

            // FIN+ACK (0x11) at sequence 1006, which also acknowledges the five echoed bytes.
            inject(Packets.tcp(CLIENT, 40001, "127.0.0.1", port, 1006, serverSeq + 5, 0x11, new byte[0]));
            ByteBuffer fin = next();
            // Skips ACKs until the flags byte has FIN set. The engine's FIN follows its five data
            // bytes, so its sequence is serverSeq + 5.
            while ((fin.get(33) & 0x01) == 0) {
                fin = next();
            }
            assertEquals((int) serverSeq + 5, fin.getInt(24));
            assertTrue(AppStatics.await(() -> service.engine.tcp.sessions.isEmpty()));
        }
    }

    void inject(byte[] packet) {
        service.engine.injectPacket(packet, packet.length);
    }
}
