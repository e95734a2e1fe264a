/*
 * Relays UDP between a native UDP endpoint on the stack and real sockets, keeping one UdpSession
 * per client address string. sendPacket looks up or opens the session and sends through its
 * connected socket. A daemon receiver thread per session writes replies back to the stack
 * addressed to that client. A session ends on error, when idle, or on stop, and the next datagram
 * from that client opens a fresh one.
 */
package app.engine2;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import elmenia.Elmenia;

public final class UdpTunnel {

    public final long stackHandle;
    public final long channelHandle;

    public final DestinationResolver resolver;
    public final SocketProtector protector;

    public final long timeoutMillis;
    public final int bufferSize;

    public final long udpHandle;

    public final AtomicBoolean running = new AtomicBoolean(true);

    public final Map<String, UdpSession> sessions = new ConcurrentHashMap<>();

    /**
     * A session that sends and receives nothing for this long is closed, as the stack's proxy
     * entries are.
     */
    public static final long IDLE_MILLIS = 30_000L;

    public UdpTunnel(
            long stackHandle,
            long channelHandle,
            String localAddress,
            int localPort,
            DestinationResolver resolver,
            SocketProtector protector,
            long timeoutMillis,
            int bufferSize) {

        this.stackHandle = stackHandle;
        this.channelHandle = channelHandle;
        this.resolver = resolver;
        this.protector = protector;
        this.timeoutMillis = timeoutMillis;
        this.bufferSize = bufferSize;

        // The native UDP endpoint is bound in the constructor, so getUdpHandle is valid as soon as
        // the object exists.
        this.udpHandle = Elmenia.udpDial(stackHandle, localAddress, localPort, "", 0);
    }

    /**
     * Closing each session makes its receiver thread leave its loop. The native endpoint is closed
     * last.
     */
    public void stop() {
        if (!running.compareAndSet(true, false)) return;
        for (UdpSession s : sessions.values()) {
            try { s.close(); } catch (Throwable ignored) {}
        }
        sessions.clear();

        try { Elmenia.udpConnClose(udpHandle); } catch (Throwable ignored) {}
    }

    public void sendPacket(String clientAddress, byte[] payload) {
        if (!running.get()) return;

        // A missing session is opened, stored and given a receiver. If opening fails, the datagram
        // is dropped.
        UdpSession session = sessions.get(clientAddress);
        if (session == null) {
            session = openSession(clientAddress);
            if (session == null) return;
            sessions.put(clientAddress, session);
            startReceiver(session);
        }

        try {
            DatagramPacket dp = new DatagramPacket(payload, payload.length, session.destination);
            session.socket.send(dp);
            session.lastActive = System.currentTimeMillis();

        } catch (Throwable t) {
            // A failed send discards the session, and the client's next datagram opens a new one.
            session.close();
            sessions.remove(clientAddress);
        }
        
    }

    public long getUdpHandle() {
        return udpHandle;
    }

    public final UdpSession openSession(String originalDst) {
        DatagramSocket socket = null;
        try {
            AddressParser.Endpoint ep = AddressParser.parseEndpoint(originalDst);
            // 17 = UDP protocol number
            InetSocketAddress dst = resolver.resolveDestination(ep.host, ep.port, 17L);
            if (dst == null) return null;

            // The socket is created unbound so that it can be protected before it binds or sends.
            socket = new DatagramSocket(null);
            if (!protector.protectDatagram(socket)) {
                throw new IllegalStateException("protect(datagram) failed");
            }

            // SO_REUSEADDR has to be set before bind. Port 0 binds an ephemeral port on any local
            // address.
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(0));
            // Connecting limits receive to datagrams from the resolved destination.
            socket.connect(dst);
            // The receive timeout is timeoutMillis clamped to 200–2000 ms: 50 gives 200, 1000
            // stays 1000, and 5000 gives 2000. The timeout sets how often the loop checks the
            // flags and the idle time.
            socket.setSoTimeout(
            		(int) Math.min(2000, Math.max(200, timeoutMillis)));

            return new UdpSession(originalDst, dst, socket);
        } catch (Throwable t) {
            // Any setup failure closes the socket and yields null, which drops the datagram.
            if (socket != null) socket.close();
            return null;
        }
    }

    public final void startReceiver(UdpSession session) {
        Thread t = new Thread(() -> runReceiveLoop(session), "ns-udp-recv");
        t.setDaemon(true);
        t.start();
    }

    public final void runReceiveLoop(UdpSession session) {
        receiveLoop(session);
    }

    public final void receiveLoop(UdpSession session) {
        // The buffer holds at least 2048 bytes, and is larger only when bufferSize is. It is
        // reused for every datagram.
        int min = Math.max(2048, bufferSize);
        byte[] buf = new byte[min];
        DatagramPacket dp = new DatagramPacket(buf, buf.length);

        while (running.get() && !session.closed.get()) {
            try {
                // receive shrinks the packet length to each datagram's size, so the length is
                // reset each time. Otherwise a short datagram would cut off the ones after it.
                dp.setLength(buf.length);
                session.socket.receive(dp);

                int n = dp.getLength();
                session.lastActive = System.currentTimeMillis();
                if (n <= 0) continue;

                // udpWriteTo takes a whole array, so the received bytes are copied into one of
                // exactly n bytes.
                byte[] payload = new byte[n];
                System.arraycopy(buf, 0, payload, 0, n);

                Elmenia.udpWriteTo(udpHandle, payload, session.clientAddress, timeoutMillis);

            } catch (SocketTimeoutException timeSout) {
                // A timeout leads to a recheck of the flags, and ends a session idle both ways
                // for IDLE_MILLIS.
                if (System.currentTimeMillis() - session.lastActive >= IDLE_MILLIS) break;
                continue;
            } catch (Throwable t) {
                break;
            }
        }

        // Any other error or an idle session ends the loop, so the session is closed and removed
        // unless a new one already stands for the client, and the client's next datagram opens a
        // fresh one.
        session.close();
        sessions.remove(session.clientAddress, session);
    }
}
