/*
 * Holds the fourteen settings of one engine run as final fields, each set once by the constructor
 * and never checked or converted here.
 */
package app.engine2;

/**
 * Settings of one ElmeniaTunnel run, in the order SwooshVpnService.startEngine passes them.
 */
public final class EngineConfig {

    public final String localAddress;
    public final int prefixLength;
    public final int tcpPort;
    public final int udpPort;
    public final int nicMtu;
    public final int nicInboundQueue;
    public final int nicOutboundQueue;
    public final int tcpBacklog;
    public final long readTimeoutMillis;
    public final long cleanupIntervalMillis;
    public final int bufferSize;
    public final long proxyIdleTimeout;
    public final long ioTimeoutMillis;
    public final int maxTcpSessions;

    /**
     * Arguments are matched by position, in the order of the fields; many share the type int or
     * long, so two swapped arguments of the same type still compile.
     */
    public EngineConfig(String localAddress, int prefixLength, int tcpPort, int udpPort, int nicMtu,
                        int nicInboundQueue, int nicOutboundQueue, int tcpBacklog,
                        long readTimeoutMillis, long cleanupIntervalMillis, int bufferSize,
                        long proxyIdleTimeout, long ioTimeoutMillis, int maxTcpSessions) {
        this.localAddress = localAddress;
        this.prefixLength = prefixLength;
        this.tcpPort = tcpPort;
        this.udpPort = udpPort;
        this.nicMtu = nicMtu;
        this.nicInboundQueue = nicInboundQueue;
        this.nicOutboundQueue = nicOutboundQueue;
        this.tcpBacklog = tcpBacklog;
        this.readTimeoutMillis = readTimeoutMillis;
        this.cleanupIntervalMillis = cleanupIntervalMillis;
        this.bufferSize = bufferSize;
        this.proxyIdleTimeout = proxyIdleTimeout;
        this.ioTimeoutMillis = ioTimeoutMillis;
        this.maxTcpSessions = maxTcpSessions;
    }
}
