/*
 * Declares the native entry points of a network stack reached through the go.Seq binding: stack
 * setup and teardown, NIC configuration, raw IPv4 packet injection and reading, TCP and UDP
 * connections, and proxy bookkeeping. Every native object crosses the boundary as a long handle,
 * and the class holds no Java-side state. Loading the class runs Seq's setup and then _init, so
 * any call here, including touch(), first completes that setup.
 */
package elmenia;

import go.Seq;

public abstract class Elmenia {

    private Elmenia() {
    } // uninstantiable

    /**
     * Has no body; calling it only forces the static initializer below to run, which
     * TCPAcceptResult and UDPReadResult rely on before their own native calls.
     */
    public static void touch() {
    }

    // stack lifecycle
    public static native long stackNew();

    public static native String stackDebug(long stack);

    public static native void stackClose(long stack);

    // NIC configuration
    public static native long nicNumQueued(long nic);

    public static native long nicDrain(long nic);

    public static native void nicAddIPv4(long stack, long nic, String ip, long prefixLen);

    public static native void nicSetMTU(long nic, long mtu);

    public static native long nicGetMTU(long nic);

    public static native void nicClose(long nic);

    public static native boolean nicIsAttached(long nic);

    // packet IO path
    public static native void injectIPv4(long stack, byte[] packet);

    public static native void injectIPv4Direct(long stack, byte[] packet);

    public static native byte[] readOutbound(long stack, long max);

    public static native byte[] readOutboundTranslated(long stack, long max);

    public static native byte[] readOutboundBatchFramed(long stack, long maxPacketLen, long maxPackets);

    // route + TCP streams
    public static native void routeSetDefaultIPv4(long stack, long nic);

    /**
     * The stack argument is a handle from stackNew; the long returned here is the kind of value
     * the tcpConn methods take as their conn argument.
     */
    public static native long tcpDial(long stack, String ip, long port, long timeoutMs);

    public static native long tcpDialWithBind(long stack, String ip, long port, String bindIP, long bindPort, long timeoutMs);

    public static native long tcpListen(long stack, String localIP, long localPort, long backlog);

    /**
     * Hands back the accepted connection as a TCPAcceptResult proxy whose connection handle and
     * remote address are read through native getters.
     */
    public static native TCPAcceptResult tcpAccept(long listener, long timeoutMs);

    public static native void tcpListenerClose(long listener);

    public static native byte[] tcpConnRead(long conn, long max, long timeoutMs);

    public static native long tcpConnWrite(long conn, byte[] data, long timeoutMs);

    public static native void tcpConnCloseWrite(long conn);

    public static native void tcpConnCloseRead(long conn);

    public static native void tcpConnClose(long conn);

    public static native String tcpConnLocalAddr(long conn);

    public static native String tcpConnRemoteAddr(long conn);

    // UDP streams
    public static native long udpDial(long stack, String ip, long port, String networkInterface, long timeoutMs);

    /**
     * Returns the payload and the sender address together in one UDPReadResult, since a single
     * return value cannot carry both.
     */
    public static native UDPReadResult udpReadFrom(long conn, long max, long timeoutMs);

    public static native long udpWrite(long conn, byte[] data, long timeoutMs);

    public static native long udpWriteTo(long conn, byte[] data, String addr, long timeoutMs);

    public static native void udpConnClose(long conn);

    public static native String udpConnLocalAddr(long conn);

    public static native String udpConnRemoteAddr(long conn);

    // proxy helpers
    public static native void proxyConfigure(long nic, String tunFD, long tcpFD, long localKey);

    public static native String proxyLookupOriginalDestination(long nic, String key, long port, long family);

    public static native void proxyCleanup(long nic, long localKey);

    // NIC queue
    public static native long nicCreateChannel(long stack, long capacity, long mtu, long dispatchInterface);

    static {
        // Seq is initialised before _init runs, so the binding's own setup is in place before this
        // package's native initialisation.
        Seq.touch();
        _init();
    }

    private static native void _init();
}
