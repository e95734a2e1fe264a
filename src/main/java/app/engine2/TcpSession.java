/*
 * Relays one proxied TCP connection between the native stack and a real socket to its resolved
 * destination. run connects the protected socket. It then moves external→stack traffic on a
 * pump-pool task, and stack→external traffic on its own thread. Whichever direction ends first
 * sets the shared closed flag, which stops the other. The finally block then releases the socket
 * and the native connection. The cleaned flag makes onClose run once, however many of run, the
 * pump and close reach it.
 */
package app.engine2;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import elmenia.Elmenia;

public final class TcpSession implements Runnable {

    public final long connHandle;
    public final String host;
    public final int port;
    public final InetSocketAddress destination;

    public final SocketProtector protector;
    public final long timeoutMillis;
    public final int bufferSize;

    public final ExecutorService pumpPool;

    /**
     * The field is volatile because close may run on another thread, for example from stopAll, and
     * must see the socket that run created.
     */
    public volatile Socket socket;

    public final AtomicBoolean closed = new AtomicBoolean(false);
    public final AtomicBoolean cleaned = new AtomicBoolean(false);

    public final Runnable onClose;
    public final SessionCloseListener closeCallback;

    public TcpSession(
            long connHandle,
            String host,
            int port,
            InetSocketAddress destination,
            SocketProtector protector,
            long timeoutMillis,
            int bufferSize,
            ExecutorService pumpPool,
            Runnable onClose,
            SessionCloseListener closeCallback) {

        this.connHandle = connHandle;
        this.host = host;
        this.port = port;
        this.destination = destination;
        this.protector = protector;
        this.timeoutMillis = timeoutMillis;
        this.bufferSize = bufferSize;
        this.pumpPool = pumpPool;
        this.onClose = onClose;
        this.closeCallback = closeCallback;
    }

    @Override
    public void run() {
        Future<?> pump = null;
        try {
            socket = new Socket();
            // The connect timeout is timeoutMillis clamped to between 1 and 10 seconds: 500 gives
            // 1000, 5000 stays 5000, and 30000 gives 10000.
            int connectTimeoutMs = (int) Math.min(10_000L, Math.max(1_000L, timeoutMillis));

            // Setting an option creates the socket's descriptor, which is protected before the
            // connect so that the connect does not go into the tunnel.
            socket.setTcpNoDelay(true);

            if (!protector.protectSocket(socket)) {
                throw new IllegalStateException("protect(socket) failed");
            }

            socket.connect(destination, connectTimeoutMs);

            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();

            try {
                // The pump copies socket→stack on a pump-pool thread, while this thread copies
                // stack→socket in the loop below.
                pump = pumpPool.submit(() -> runPump(in));
            } catch (RejectedExecutionException e) {
                // With no pump thread free, the session is closed. The return still passes through
                // finally, which repeats the closes harmlessly, and cleaned stops a second
                // onClose.
                close("pumpPool-rejected");
                return;
            }

            // The loop ends only when closed is set, for example by the pump at end of stream or
            // by close, or when a read or write throws. An empty read just rechecks the flag.
            while (!closed.get()) {
                byte[] data = Elmenia.tcpConnRead(connHandle, bufferSize, timeoutMillis);
                if (data == null || data.length == 0) continue;
                out.write(data);
                out.flush();
            }

        } catch (Throwable ignored) {
        } finally {
            // Setting closed here stops the pump. Cancelling with interrupt and closing the socket
            // unblock its pending read.
            closed.set(true);

            if (pump != null) {
                try {
                    pump.cancel(true);
                } catch (Throwable ignored) {
                }
            }

            if (socket != null) {
                try {
                    socket.close();
                } catch (Throwable ignored) {
                }
            }

            try {
                Elmenia.tcpConnClose(connHandle);
            } catch (Throwable ignored) {
            }

            notifyClosed();
        }
    }

    public final void runPump(InputStream in) {
        pumpExternalToElmenia(in);
    }

    public final void pumpExternalToElmenia(InputStream in) {
        // The buffer holds at least 2024 bytes: a bufferSize of 1500 gives 2024, and 65536 stays
        // 65536.
        int min = Math.max(2024, bufferSize);
        byte[] buf = new byte[min];

        try {
            while (!closed.get()) {
                int n = in.read(buf);
                if (n < 0) return;
                if (n == 0) continue;

                // tcpConnWrite takes a whole array, so only the n bytes read are copied into an
                // exactly sized one.
                byte[] data = new byte[n];
                System.arraycopy(buf, 0, data, 0, n);
                Elmenia.tcpConnWrite(connHandle, data, timeoutMillis);
            }
        } catch (Throwable ignored) {
        } finally {
            // Whether the stream ended or failed, the session is marked closed so the main loop
            // stops. tcpConnCloseWrite is then called on the native connection.
            closed.set(true);
            try {
                Elmenia.tcpConnCloseWrite(connHandle);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Closes from outside run. Closing the socket unblocks run and the pump, closeCallback closes
     * the native connection, and notifyClosed removes the session. The manager calls this when
     * sessionPool rejects the session, when run never started, and in stopAll.
     */
    public void close(String reason) {
        closed.compareAndSet(false, true);
        try {
            Socket s = socket;
            if (s != null) s.close();
        } catch (Throwable ignored) {
        }
        try {
            closeCallback.onClosed(connHandle);
        } catch (Throwable ignored) {
        }
        notifyClosed();
    }

    public final void notifyClosed() {
        // The compare-and-set lets only the first of run's finally and close invoke onClose.
        if (!cleaned.compareAndSet(false, true)) return;
        try {
            onClose.run();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Called by close with the native connection handle to be closed.
     */
    public interface SessionCloseListener {

        void onClosed(long connHandle);
    }

}
