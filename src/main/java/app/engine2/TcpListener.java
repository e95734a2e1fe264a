/*
 * Accepts proxied TCP connections from a native listener on the configured local address and port,
 * on its own thread. Each connection with a usable handle and original destination goes to
 * TcpSessionManager.openSession, and any other connection is closed at once.
 */
package app.engine2;

import java.util.concurrent.atomic.AtomicBoolean;

import elmenia.Elmenia;
import elmenia.TCPAcceptResult;

public final class TcpListener implements Runnable {

    public final long stackHandle;
    public final long channelHandle;

    public final String localAddress;
    public final int localPort;
    public final int backlog;
    public final long timeoutMillis;

    public final TcpSessionManager sessions;

    public final AtomicBoolean running = new AtomicBoolean(false);
    public Thread thread;

    public long listenHandle;

    public TcpListener(
            long stackHandle,
            long channelHandle,
            String localAddress,
            int localPort,
            int backlog,
            long timeoutMillis,
            TcpSessionManager sessions) {

        this.stackHandle = stackHandle;
        this.channelHandle = channelHandle;
        this.localAddress = localAddress;
        this.localPort = localPort;
        this.backlog = backlog;
        this.timeoutMillis = timeoutMillis;
        this.sessions = sessions;
    }

    public void start() {
        if (!running.compareAndSet(false, true)) return;
        // The native listener is opened before the thread starts, so run always has a valid
        // listenHandle.
        listenHandle = Elmenia.tcpListen(stackHandle, localAddress, localPort, backlog);
        thread = new Thread(this, "ns-tcp-accept");
        thread.start();
    }

    public void stop() {
        if (!running.compareAndSet(true, false)) return;
        // The listener is closed before the interrupt, so that a pending accept ends and the
        // cleared flag stops the loop.
        try { Elmenia.tcpListenerClose(listenHandle); } catch (Throwable ignored) {}
        try { thread.interrupt(); } catch (Throwable ignored) {}
    }

    @Override
    public void run() {
        while (running.get()) {
            try {
                TCPAcceptResult r = Elmenia.tcpAccept(listenHandle, timeoutMillis);
                // A null result means the accept returned nothing within timeoutMillis, so the
                // loop rechecks the flag.
                if (r == null) continue;

                long connHandle = r.getConnHandle();
                String originalDst = r.getRemoteAddr();

                // A handle of 0 or an empty destination cannot become a session. The connection is
                // closed here, and closeConnection skips a handle of 0.
                if (connHandle == 0 || originalDst == null || originalDst.isEmpty()) {
                    closeConnection(connHandle);
                    continue;
                }

                sessions.openSession(connHandle, originalDst);
            } catch (Throwable t) {
                if (!running.get()) return;
            }
        }
    }
    /**
     * Closes a native connection and ignores both a handle of 0 and any failure, so that the
     * accept loop keeps running.
     */
    public final void closeConnection(long connHandle) {
        if (connHandle == 0) return;
        try {
            Elmenia.tcpConnClose(connHandle);
        } catch (Throwable ignored) {
        }
    }
}
