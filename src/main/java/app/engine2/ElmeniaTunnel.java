/*
 * Assembles the whole engine on start: it builds the native stack, then the threads that move
 * traffic between the stack and real sockets, plus a daemon housekeeper. Outbound packets flow
 * stack → EgressReader → PacketSink. Inbound packets enter through injectPacket. TCP connections
 * flow TcpListener → TcpSessionManager → TcpSession, and UDP datagrams flow UdpReader → UdpTunnel.
 * All parts share the one channel handle, and stop shuts them down while that handle is still
 * open.
 */
package app.engine2;

import java.util.concurrent.atomic.AtomicBoolean;

import elmenia.Elmenia;

public final class ElmeniaTunnel {

    public final AtomicBoolean running = new AtomicBoolean(false);

    public EngineConfig cfg;
    public PacketSink sink;
    public SocketProtector protector;

    public ElmeniaInstance stack;
    public DestinationResolver resolver;

    public EgressReader egress;
    public TcpSessionManager tcp;
    public TcpListener tcpListener;

    public UdpTunnel udp;
    public UdpReader udpReader;

    public Thread housekeeper;

    /**
     * The order follows the dependencies. The stack must exist before its handles are passed on,
     * the session manager before the listener that feeds it, and the UDP tunnel before the reader
     * that needs its handle.
     */
    public void start(EngineConfig cfg, PacketSink sink, SocketProtector protector) {
        if (!running.compareAndSet(false, true)) return;

        this.cfg = cfg;
        this.sink = sink;
        this.protector = protector;

        stack = new ElmeniaInstance();
        stack.init(cfg);

        resolver = new DestinationResolver(stack.getChannelHandle());

        egress = new EgressReader(stack.getChannelHandle(), cfg.readTimeoutMillis, sink);
        egress.start();

        tcp = new TcpSessionManager(
                stack.getChannelHandle(),
                resolver,
                protector,
                cfg.ioTimeoutMillis,
                cfg.bufferSize,
                cfg.maxTcpSessions);

        tcpListener = new TcpListener(
                stack.getStackHandle(),
                stack.getChannelHandle(),
                cfg.localAddress,
                cfg.tcpPort,
                cfg.tcpBacklog,
                cfg.readTimeoutMillis,
                tcp);
        tcpListener.start();

        udp = new UdpTunnel(
                stack.getStackHandle(),
                stack.getChannelHandle(),
                cfg.localAddress,
                cfg.udpPort,
                resolver,
                protector,
                cfg.ioTimeoutMillis,
                cfg.bufferSize);

        udpReader = new UdpReader(
                udp.getUdpHandle(),
                cfg.readTimeoutMillis,
                cfg.bufferSize,
                udp);
        udpReader.start();

        housekeeper = new Thread(this::housekeep, "ns-housekeeper");
        housekeeper.setDaemon(true);
        housekeeper.start();
    }

    /**
     * Users of the native handles stop first: the housekeeper, the UDP reader and tunnel, the TCP
     * listener and sessions, and the egress reader. The stack is closed last. Each step has its
     * own try, so one failure does not skip the others.
     */
    public void stop() {
        if (!running.compareAndSet(true, false)) return;

        try { if (housekeeper != null) housekeeper.interrupt(); } catch (Throwable ignored) {}

        try { if (udpReader != null) udpReader.stop(); } catch (Throwable ignored) {}
        try { if (udp != null) udp.stop(); } catch (Throwable ignored) {}

        try { if (tcpListener != null) tcpListener.stop(); } catch (Throwable ignored) {}
        try { if (tcp != null) tcp.stopAll(); } catch (Throwable ignored) {}

        try { if (egress != null) egress.stop(); } catch (Throwable ignored) {}

        try { if (stack != null) stack.close(); } catch (Throwable ignored) {}
    }

    /**
     * Packets are dropped while the tunnel is stopped or when the length is not positive. Native
     * failures are swallowed so that the caller's packet loop keeps going.
     */
    public void injectPacket(byte[] ip, int length) {
        if (!running.get()) return;
        if (ip == null || length <= 0) return;

        try {
            Elmenia.injectIPv4Direct(stack.getChannelHandle(), ip);
        } catch (Throwable ignored) {
        }
    }
    
    /**
     * Calls proxyCleanup with the configured idle timeout, then sleeps for the cleanup interval,
     * until stop clears the flag or interrupts the sleep. If the interrupt arrives during
     * proxyCleanup, the interrupt status stays set, so the next sleep throws at once and the loop
     * still ends.
     */
    public final void housekeep() {
        while (running.get()) {
            try {
                Elmenia.proxyCleanup(stack.getChannelHandle(), cfg.proxyIdleTimeout);
            } catch (Throwable ignored) {}
            try {
                Thread.sleep(cfg.cleanupIntervalMillis);
            } catch (InterruptedException e) {
                break;
            }
        }
    }
}
