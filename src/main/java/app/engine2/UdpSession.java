/*
 * Holds one UDP flow's protected, connected socket, its client key and its resolved destination.
 * UdpTunnel updates lastActive on every send and receive, and uses it to end sessions that stay
 * idle.
 */
package app.engine2;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UdpSession {

    public final String clientAddress;
    public final InetSocketAddress destination;

    public final DatagramSocket socket;

    public final AtomicBoolean closed = new AtomicBoolean(false);

    /** When a datagram last went either way. */
    public volatile long lastActive = System.currentTimeMillis();

    public UdpSession(String clientAddress, InetSocketAddress destination, DatagramSocket socket) {
        this.clientAddress = clientAddress;
        this.destination = destination;
        this.socket = socket;
    }

    public void close() {
        // Only the first call closes the socket. Closing it makes a pending receive in the
        // tunnel's receive loop throw, which ends that loop.
        if (!closed.compareAndSet(false, true)) return;
        try { socket.close(); } catch (Throwable ignored) {}
    }
}
