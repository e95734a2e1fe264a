/*
 * Creates and tears down the native stack and its single NIC channel, and exposes both handles.
 * The started flag lets init run only once until close, and close only once after init. Before
 * init and after close, both getters return 0.
 */
package app.engine2;

import java.util.concurrent.atomic.AtomicBoolean;

import elmenia.Elmenia;

public final class ElmeniaInstance {

    public final AtomicBoolean started = new AtomicBoolean(false);

    public long stackHandle;
    public long channelHandle;

    public long getChannelHandle() {
        return channelHandle;
    }

    public long getStackHandle() {
        return stackHandle;
    }

    public void init(EngineConfig cfg) {
        if (!started.compareAndSet(false, true)) return;

        stackHandle = Elmenia.stackNew();
        // The channel is made from the stack handle with the configured MTU and queue sizes. It
        // then gets the IPv4 address and prefix, becomes the default IPv4 route, and has the proxy
        // set up on the TCP and UDP ports.
        channelHandle = Elmenia.nicCreateChannel(stackHandle, cfg.nicMtu, cfg.nicInboundQueue, cfg.nicOutboundQueue);

        Elmenia.nicAddIPv4(stackHandle, channelHandle, cfg.localAddress, cfg.prefixLength);
        Elmenia.routeSetDefaultIPv4(stackHandle, channelHandle);
        Elmenia.proxyConfigure(channelHandle, cfg.localAddress, cfg.tcpPort, cfg.udpPort);
    }

    public void close() {
        if (!started.compareAndSet(true, false)) return;

        // The channel was created from the stack, so it is closed first. Each close is wrapped so
        // that a failure in one still lets the other run and the handles be zeroed.
        try { Elmenia.nicClose(channelHandle); } catch (Throwable ignored) {}
        try { Elmenia.stackClose(stackHandle); } catch (Throwable ignored) {}

        channelHandle = 0;
        stackHandle = 0;
    }
}
