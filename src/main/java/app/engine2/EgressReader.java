/*
 * Runs one thread that repeatedly reads translated outbound IP packets from the native channel and
 * hands each non-empty one, with its full length, to the PacketSink. start and stop switch the
 * running flag with compare-and-set, so repeated calls do nothing, and the loop ends at its next
 * flag check after stop.
 */
package app.engine2;

import java.util.concurrent.atomic.AtomicBoolean;

import elmenia.Elmenia;

public final class EgressReader implements Runnable {

    public final long channelHandle;
    public final long readTimeoutMillis;
    public final PacketSink sink;

    public final AtomicBoolean running = new AtomicBoolean(false);
    public Thread thread;

    public EgressReader(long channelHandle, long readTimeoutMillis, PacketSink sink) {
        this.channelHandle = channelHandle;
        this.readTimeoutMillis = readTimeoutMillis;
        this.sink = sink;
    }

    public void start() {
        if (!running.compareAndSet(false, true)) return;
        thread = new Thread(this, "ns-egress");
        thread.start();
    }

    public void stop() {
        // Clearing the flag before the interrupt matters: if the interrupt makes the pending read
        // throw, the catch sees the flag is false and returns instead of looping again.
        if (!running.compareAndSet(true, false)) return;
        try { thread.interrupt(); } catch (Throwable ignored) {}
    }

    @Override
    public void run() {
        while (running.get()) {
            try {
                byte[] ip = Elmenia.readOutboundTranslated(channelHandle, readTimeoutMillis);
                if (ip != null && ip.length > 0) {
                    sink.deliver(ip, ip.length);
                }
            } catch (Throwable t) {
                if (!running.get()) return;
            }
        }
    }
}
