// Stand-in for the gomobile netstack library behind elmenia.Elmenia (a Go library, not in this
// repo), as a Robolectric shadow: a user-space IPv4 stack just big enough for app.engine2. TCP and
// UDP injected on a NIC are redirected to the listener and the UDP endpoint opened on its proxy
// ports, and each flow's original destination is remembered under its client address and
// protocol. Packets the stack sends towards the tun come from that original destination. TCP is
// minimal and in order: no retransmission, window or options.
package shadows;

import elmenia.Elmenia;
import elmenia.TCPAcceptResult;
import elmenia.UDPReadResult;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Elmenia.class)
public class ShadowElmenia {

    static final int FIN = 0x01, SYN = 0x02, RST = 0x04, PSH = 0x08, ACK = 0x10;
    static final int MSS = 1400;

    static final AtomicLong nextHandle = new AtomicLong(1);
    static final Map<Long, Object> handles = new ConcurrentHashMap<>();

    static final class Nic {
        final long stack;
        String localAddress;
        long tcpPort = -1, udpPort = -1;
        final BlockingQueue<byte[]> outbound = new LinkedBlockingQueue<>();
        /** Original destination "ip:port" and last use, under "clientIp:clientPort/protocol". */
        final Map<String, Object[]> flows = new ConcurrentHashMap<>();
        final Map<String, Conn> conns = new ConcurrentHashMap<>();
        volatile Listener listener;
        volatile UdpEndpoint udp;

        Nic(long stack) {
            this.stack = stack;
        }
    }

    static final class Listener {
        final BlockingQueue<Conn> accepted = new LinkedBlockingQueue<>();
        volatile boolean closed;
    }

    static final class UdpEndpoint {
        final Nic nic;
        final BlockingQueue<Object[]> datagrams = new LinkedBlockingQueue<>();
        volatile boolean closed;

        UdpEndpoint(Nic nic) {
            this.nic = nic;
        }
    }

    static final class Conn {
        final Nic nic;
        final String key;
        final int client, server, clientPort, serverPort;
        long handle, sndNxt, rcvNxt;
        final ByteArrayOutputStream inbound = new ByteArrayOutputStream();
        boolean finReceived, finSent, closed;

        Conn(Nic nic, String key, int client, int clientPort, int server, int serverPort) {
            this.nic = nic;
            this.key = key;
            this.client = client;
            this.clientPort = clientPort;
            this.server = server;
            this.serverPort = serverPort;
        }
    }

    static long register(Object o) {
        long h = nextHandle.getAndIncrement();
        handles.put(h, o);
        return h;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(long handle, Class<T> type) {
        Object o = handles.get(handle);
        if (!type.isInstance(o)) {
            throw new IllegalStateException("no " + type.getSimpleName() + " with handle " + handle);
        }
        return (T) o;
    }

    static Nic nicOn(long stack, long port, boolean tcp) {
        for (Object o : handles.values()) {
            if (o instanceof Nic && ((Nic) o).stack == stack && (tcp ? ((Nic) o).tcpPort : ((Nic) o).udpPort) == port) {
                return (Nic) o;
            }
        }
        throw new IllegalStateException("no proxy port " + port + " on stack " + stack);
    }

    static String address(int ip, int port) {
        return ((ip >>> 24) & 0xFF) + "." + ((ip >>> 16) & 0xFF) + "." + ((ip >>> 8) & 0xFF) + "." + (ip & 0xFF) + ":" + port;
    }

    @Implementation
    protected static void _init() {
    }

    @Implementation
    protected static long stackNew() {
        return register(new Object());
    }

    @Implementation
    protected static void stackClose(long stack) {
        // Removes only the stack's own handle: the NICs, listeners and connections made on it stay
        // registered until each is closed by its own call.
        handles.remove(stack);
    }

    @Implementation
    protected static long nicCreateChannel(long stack, long capacity, long mtu, long dispatchInterface) {
        return register(new Nic(stack));
    }

    @Implementation
    protected static void nicAddIPv4(long stack, long nic, String ip, long prefixLen) {
        get(nic, Nic.class).localAddress = ip;
    }

    @Implementation
    protected static void routeSetDefaultIPv4(long stack, long nic) {
        get(nic, Nic.class);
    }

    @Implementation
    protected static void nicClose(long nic) {
        handles.remove(nic);
    }

    @Implementation
    protected static void proxyConfigure(long nic, String localAddress, long tcpPort, long udpPort) {
        Nic n = get(nic, Nic.class);
        n.localAddress = localAddress;
        n.tcpPort = tcpPort;
        n.udpPort = udpPort;
    }

    @Implementation
    protected static String proxyLookupOriginalDestination(long nic, String clientIp, long clientPort, long protocol) {
        Object[] flow = get(nic, Nic.class).flows.get(clientIp + ":" + clientPort + "/" + protocol);
        return flow == null ? "" : (String) flow[0];
    }

    @Implementation
    protected static void proxyCleanup(long nic, long idleMillis) {
        long oldest = System.currentTimeMillis() - idleMillis;
        get(nic, Nic.class).flows.values().removeIf(flow -> (Long) flow[1] < oldest);
    }

    @Implementation
    protected static byte[] readOutboundTranslated(long nic, long waitMillis) {
        try {
            return get(nic, Nic.class).outbound.poll(waitMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    @Implementation
    protected static void injectIPv4Direct(long nic, byte[] packet) {
        Nic n = get(nic, Nic.class);
        int headerLength = (packet[0] & 0x0F) * 4;
        ByteBuffer b = ByteBuffer.wrap(packet);
        int total = Math.min(packet.length, b.getShort(2) & 0xFFFF);
        // Non-IPv4 and too-short packets are dropped silently; header checksums are not verified
        // and the fragment fields are not looked at.
        if ((packet[0] & 0xF0) != 0x40 || total < headerLength + 8) {
            return;
        }
        int src = b.getInt(12), dst = b.getInt(16);
        int srcPort = b.getShort(headerLength) & 0xFFFF, dstPort = b.getShort(headerLength + 2) & 0xFFFF;
        String client = address(src, srcPort);
        int protocol = packet[9];
        // UDP with no open endpoint, TCP shorter than a 20-byte header and every protocol other
        // than 6 and 17 are dropped.
        if (protocol == 17 && n.udp != null) {
            n.flows.put(client + "/17", new Object[]{address(dst, dstPort), System.currentTimeMillis()});
            n.udp.datagrams.offer(new Object[]{Arrays.copyOfRange(packet, headerLength + 8, total), client});
        } else if (protocol == 6 && total >= headerLength + 20) {
            n.flows.computeIfPresent(client + "/6", (k, flow) -> new Object[]{flow[0], System.currentTimeMillis()});
            int dataOffset = ((packet[headerLength + 12] & 0xF0) >> 4) * 4;
            tcpSegment(n, client, src, srcPort, dst, dstPort, b.getInt(headerLength + 4) & 0xFFFF_FFFFL,
                    packet[headerLength + 13], Arrays.copyOfRange(packet, headerLength + dataOffset, total));
        }
    }

    static void tcpSegment(Nic n, String client, int src, int srcPort, int dst, int dstPort, long seq, int flags, byte[] data) {
        if ((flags & SYN) != 0 && (flags & ACK) == 0) {
            Listener listener = n.listener;
            // The backlog given to tcpListen is ignored, so every new SYN is queued; a repeated
            // SYN from a client that already has a connection gets no answer.
            if (listener == null || listener.closed || n.conns.containsKey(client)) {
                return;
            }
            n.flows.put(client + "/6", new Object[]{address(dst, dstPort), System.currentTimeMillis()});
            Conn c = new Conn(n, client, src, srcPort, dst, dstPort);
            c.sndNxt = ThreadLocalRandom.current().nextInt() & 0xFFFF_FFFFL;
            c.rcvNxt = (seq + 1) & 0xFFFF_FFFFL;
            c.handle = register(c);
            n.conns.put(client, c);
            send(c, SYN | ACK, new byte[0]);
            c.sndNxt = (c.sndNxt + 1) & 0xFFFF_FFFFL;
            listener.accepted.offer(c);
            return;
        }
        Conn c = n.conns.get(client);
        if (c == null) {
            return;
        }
        synchronized (c) {
            if ((flags & RST) != 0) {
                c.closed = true;
            } else if (seq == c.rcvNxt && !c.finReceived) {
                c.inbound.writeBytes(data);
                c.rcvNxt = (c.rcvNxt + data.length + ((flags & FIN) != 0 ? 1 : 0)) & 0xFFFF_FFFFL;
                c.finReceived = (flags & FIN) != 0;
                if (data.length > 0 || c.finReceived) {
                    send(c, ACK, new byte[0]);
                }
            } else if (data.length > 0 || (flags & FIN) != 0) {
                send(c, ACK, new byte[0]);
            }
            c.notifyAll();
        }
    }

    /** Sends a segment from the connection's original destination to its client. */
    static void send(Conn c, int flags, byte[] data) {
        ByteBuffer seg = ByteBuffer.allocate(20 + data.length);
        // Fixed header: data offset 5 with no options, window always 65535, urgent pointer 0; the
        // checksum field stays zero until ipv4 fills it in.
        seg.putShort((short) c.serverPort).putShort((short) c.clientPort).putInt((int) c.sndNxt)
                .putInt((flags & ACK) != 0 ? (int) c.rcvNxt : 0).put((byte) 0x50).put((byte) flags)
                .putShort((short) 0xFFFF).putInt(0).put(data);
        c.nic.outbound.offer(ipv4(6, c.server, c.client, seg.array(), 16));
    }

    /** An IPv4 packet around a TCP or UDP body whose checksum field is at checksumAt. */
    static byte[] ipv4(int protocol, int src, int dst, byte[] body, int checksumAt) {
        ByteBuffer b = ByteBuffer.allocate(20 + body.length);
        // Random identification, don't-fragment set and TTL 64; the header checksum is computed
        // after the whole packet is laid out.
        b.put((byte) 0x45).put((byte) 0).putShort((short) (20 + body.length))
                .putShort((short) ThreadLocalRandom.current().nextInt()).putShort((short) 0x4000)
                .put((byte) 64).put((byte) protocol).putShort((short) 0).putInt(src).putInt(dst).put(body);
        byte[] p = b.array();
        Checksums.put(p, 10, Checksums.sum(p, 0, 20, 0));
        int sum = Checksums.sum(p, 20, body.length, Checksums.pseudoHeader(p, protocol, body.length));
        Checksums.put(p, 20 + checksumAt, protocol == 17 && sum == 0 ? 0xFFFF : sum);
        return p;
    }

    @Implementation
    protected static long tcpListen(long stack, String localIp, long localPort, long backlog) {
        Listener l = new Listener();
        nicOn(stack, localPort, true).listener = l;
        return register(l);
    }

    @Implementation
    protected static TCPAcceptResult tcpAccept(long listener, long waitMillis) {
        Listener l = get(listener, Listener.class);
        try {
            Conn c = l.accepted.poll(waitMillis, TimeUnit.MILLISECONDS);
            if (c == null) {
                return null;
            }
            TCPAcceptResult r = new TCPAcceptResult();
            r.setConnHandle(c.handle);
            r.setRemoteAddr(c.key);
            return r;
        } catch (InterruptedException e) {
            throw new IllegalStateException("accept interrupted");
        }
    }

    @Implementation
    protected static void tcpListenerClose(long listener) {
        get(listener, Listener.class).closed = true;
        handles.remove(listener);
    }

    @Implementation
    protected static byte[] tcpConnRead(long conn, long max, long waitMillis) {
        Conn c = get(conn, Conn.class);
        long deadline = System.currentTimeMillis() + waitMillis;
        synchronized (c) {
            try {
                while (c.inbound.size() == 0 && !c.finReceived && !c.closed && System.currentTimeMillis() < deadline) {
                    c.wait(Math.max(1, deadline - System.currentTimeMillis()));
                }
            } catch (InterruptedException e) {
                throw new IllegalStateException("read interrupted");
            }
            if (c.inbound.size() > 0) {
                byte[] all = c.inbound.toByteArray();
                int n = (int) Math.min(max, all.length);
                c.inbound.reset();
                c.inbound.write(all, n, all.length - n);
                return Arrays.copyOf(all, n);
            }
            if (c.finReceived || c.closed) {
                throw new IllegalStateException("EOF");
            }
            return new byte[0];
        }
    }

    @Implementation
    protected static long tcpConnWrite(long conn, byte[] data, long timeoutMillis) {
        Conn c = get(conn, Conn.class);
        synchronized (c) {
            if (c.closed || c.finSent) {
                throw new IllegalStateException("connection closed for writing");
            }
            // Each chunk is queued at once: timeoutMillis is ignored and the client's window and
            // ACKs are never waited for.
            for (int off = 0; off < data.length; off += MSS) {
                byte[] part = Arrays.copyOfRange(data, off, Math.min(data.length, off + MSS));
                send(c, ACK | PSH, part);
                c.sndNxt = (c.sndNxt + part.length) & 0xFFFF_FFFFL;
            }
        }
        return data.length;
    }

    @Implementation
    protected static void tcpConnCloseWrite(long conn) {
        Conn c = get(conn, Conn.class);
        synchronized (c) {
            if (!c.finSent && !c.closed) {
                send(c, FIN | ACK, new byte[0]);
                c.sndNxt = (c.sndNxt + 1) & 0xFFFF_FFFFL;
                c.finSent = true;
            }
        }
    }

    @Implementation
    protected static void tcpConnClose(long conn) {
        Conn c = get(conn, Conn.class);
        tcpConnCloseWrite(conn);
        synchronized (c) {
            c.closed = true;
            c.notifyAll();
        }
        c.nic.conns.remove(c.key, c);
        handles.remove(conn);
    }

    @Implementation
    protected static long udpDial(long stack, String ip, long port, String networkInterface, long timeoutMillis) {
        Nic n = nicOn(stack, port, false);
        n.udp = new UdpEndpoint(n);
        return register(n.udp);
    }

    @Implementation
    protected static UDPReadResult udpReadFrom(long endpoint, long max, long waitMillis) {
        UdpEndpoint ep = get(endpoint, UdpEndpoint.class);
        try {
            Object[] d = ep.datagrams.poll(waitMillis, TimeUnit.MILLISECONDS);
            if (d == null) {
                return null;
            }
            UDPReadResult r = new UDPReadResult();
            byte[] data = (byte[]) d[0];
            r.setData(data.length > max ? Arrays.copyOf(data, (int) max) : data);
            r.setRemoteAddr((String) d[1]);
            return r;
        } catch (InterruptedException e) {
            throw new IllegalStateException("read interrupted");
        }
    }

    @Implementation
    protected static long udpWriteTo(long endpoint, byte[] data, String clientAddr, long timeoutMillis) {
        UdpEndpoint ep = get(endpoint, UdpEndpoint.class);
        Object[] flow = ep.nic.flows.get(clientAddr + "/17");
        if (ep.closed || flow == null) {
            throw new IllegalStateException("no UDP flow for " + clientAddr);
        }
        String[] from = ((String) flow[0]).split(":");
        String[] to = clientAddr.split(":");
        ByteBuffer body = ByteBuffer.allocate(8 + data.length);
        body.putShort((short) Integer.parseInt(from[1])).putShort((short) Integer.parseInt(to[1]))
                .putShort((short) (8 + data.length)).putShort((short) 0).put(data);
        ep.nic.outbound.offer(ipv4(17, app.net.IpRanges.parseIpv4(from[0]), app.net.IpRanges.parseIpv4(to[0]), body.array(), 6));
        return data.length;
    }

    @Implementation
    protected static void udpConnClose(long endpoint) {
        UdpEndpoint ep = get(endpoint, UdpEndpoint.class);
        ep.closed = true;
        handles.remove(endpoint);
    }
}
