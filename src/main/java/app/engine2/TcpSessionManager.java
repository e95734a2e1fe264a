/*
 * Turns each accepted native connection into a TcpSession: it parses the original destination,
 * resolves the real address, registers the session by connection handle and runs it on the session
 * pool. Each session also uses the pump pool. Sessions remove themselves from the map through
 * onClose. stopAll closes every session and shuts both pools down, after which new connections are
 * closed at once.
 */
package app.engine2;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import elmenia.Elmenia;

public final class TcpSessionManager {

    public final long channelHandle;
    public final DestinationResolver resolver;

    public final SocketProtector protector;
    public final long timeoutMillis;
    public final int bufferSize;

    public final ThreadPoolExecutor sessionPool;
    public final ThreadPoolExecutor pumpPool;

    public final Map<Long, TcpSession> sessions = new ConcurrentHashMap<>();
    public final AtomicBoolean running = new AtomicBoolean(true);
    public final AtomicLong sessionSeq = new AtomicLong(0);

    public TcpSessionManager(
            long channelHandle,
            DestinationResolver resolver,
            SocketProtector protector,
            long timeoutMillis,
            int bufferSize,
            int maxSessions) {

        this.channelHandle = channelHandle;
        this.resolver = resolver;
        this.protector = protector;
        this.timeoutMillis = timeoutMillis;
        this.bufferSize = bufferSize;

        // This works out to core = min(maxSessions, 32) and max = maxSessions. For example, 100
        // gives core 32 and max 100, and 8 gives 8 and 8. maxSessions must be positive, or the
        // ThreadPoolExecutor constructor throws IllegalArgumentException.
        int core = Math.min(Math.max(16, Math.min(32, maxSessions)), maxSessions);
        int max = Math.max(core, maxSessions);

        this.sessionPool = newPool("ns-tcp-session", core, max);
        this.pumpPool = newPool("ns-tcp-pump", core, max);
    }

    public void openSession(long connHandle, String originalDst) {
        if (!running.get()) {
            closeConnection(connHandle);
            return;
        }

        // A handle that already has a session is left alone and not closed.
        if (sessions.containsKey(connHandle)) {
            return;
        }

        AddressParser.Endpoint ep;
        try {
            ep = AddressParser.parseEndpoint(originalDst);
        } catch (Throwable t) {
            closeConnection(connHandle);
            return;
        }

        String host = ep.host;
        int port = ep.port;

        InetSocketAddress dst;
        try {
            // 6 = TCP protocol number
            dst = resolver.resolveDestination(host, port, 6L);
        } catch (Throwable t) {
            closeConnection(connHandle);
            return;
        }

        if (dst == null) {
            closeConnection(connHandle);
            return;
        }

        TcpSession session = new TcpSession(connHandle,
                host,
                port,
                dst,
                protector,
                timeoutMillis,
                bufferSize,
                pumpPool,
                () -> removeSession(connHandle),
                (id) -> this.closeConnection(id));

        // The session is registered before it is executed, so its onClose, which can run as soon
        // as a pool thread picks it up, always finds an entry to remove rather than leaving a
        // stale one.
        sessions.put(connHandle, session);

        try {
            sessionPool.execute(session);
        } catch (RejectedExecutionException e) {
            // On rejection the session never runs, so close does all the cleanup: the native
            // connection is closed through closeCallback, and the removal through onClose is a
            // no-op.
            sessions.remove(connHandle);
            session.close("sessionPool-rejected");
        }

    }

    public void stopAll() {
        // Once running is false, openSession closes every new connection. shutdownNow interrupts
        // the threads still relaying.
        if (!running.compareAndSet(true, false)) return;

        for (TcpSession s : sessions.values()) {
            try {
                s.close("stopAll");
            } catch (Throwable ignored) {
            }
        }
        sessions.clear();

        shutdownQuietly(sessionPool);
        shutdownQuietly(pumpPool);
    }

    public final void removeSession(long connHandle) {
        sessions.remove(connHandle);
    }

    /**
     * The SynchronousQueue holds no tasks, so each submit needs a free or new thread, up to max,
     * and is rejected beyond that. Threads are daemons named prefix-1, prefix-2 and so on.
     */
    public static ThreadPoolExecutor newPool(String prefix, int core, int max) {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(
                core,
                max,
                30L,
                TimeUnit.SECONDS,
                new SynchronousQueue<>(),
                new ThreadFactory() {
                    public final AtomicLong n = new AtomicLong(0);

                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, prefix + "-" + n.incrementAndGet());
                        t.setDaemon(true);
                        return t;
                    }
                });

        // Even core threads end after 30 seconds idle, so a quiet pool holds no threads.
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    public static void shutdownQuietly(ExecutorService pool) {
        try {
            pool.shutdownNow();
        } catch (Throwable ignored) {
        }
    }
    
    /**
     * Closes a native connection and ignores a handle of 0 and any failure. TcpSession also uses
     * this as its close callback.
     */
    public final void closeConnection(long connHandle) {
        if (connHandle == 0) return;
        try {
            Elmenia.tcpConnClose(connHandle);
        } catch (Throwable ignored) {
        }
    }
}
