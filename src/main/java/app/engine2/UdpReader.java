/*
 * Runs one thread that reads datagrams from the native UDP endpoint and forwards each non-empty
 * payload, with its address string, to UdpTunnel.sendPacket. That same string becomes the session
 * key and, through openSession, the address resolved to the real destination.
 */
package app.engine2;

import java.util.concurrent.atomic.AtomicBoolean;

import elmenia.Elmenia;
import elmenia.UDPReadResult;

public final class UdpReader implements Runnable {

    public final UdpTunnel udpTunnel;

    public final long udpHandle;
    public final long readTimeoutMillis;
    public final int bufferSize;

    public final AtomicBoolean running = new AtomicBoolean(false);
    public Thread thread;

    public UdpReader(long udpHandle, long readTimeoutMillis, int bufferSize, UdpTunnel udpTunnel) {
        this.udpHandle = udpHandle;
        this.readTimeoutMillis = readTimeoutMillis;
        this.bufferSize = bufferSize;
        this.udpTunnel = udpTunnel;
    }

    public void start() {
        if (!running.compareAndSet(false, true)) return;
        thread = new Thread(this, "ns-udp-read");
        thread.start();
    }

    public void stop() {
        // Clearing the flag first lets the catch below return once the interrupt or a closed
        // handle makes the read throw.
        if (!running.compareAndSet(true, false)) return;
        try { thread.interrupt(); } catch (Throwable ignored) {}
    }

    @Override
    public void run() {
        while (running.get()) {
            try {
                UDPReadResult r = Elmenia.udpReadFrom(udpHandle, bufferSize, readTimeoutMillis);
                // A null result, empty data or a missing address is skipped, and the loop rechecks
                // the flag.
                if (r == null) continue;

                byte[] payload = r.getData();
                if (payload == null || payload.length == 0) continue;

                String originalDst = r.getRemoteAddr();
                if (originalDst == null) continue;

                udpTunnel.sendPacket(originalDst, payload);
            } catch (Throwable t) {
                if (!running.get()) return;
            }
        }
    }
}
