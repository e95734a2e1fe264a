/*
 * Splits a "host:port" string at its last colon into an InetSocketAddress or an Endpoint holding
 * the host and port. parseEndpoint goes through parseAddress, so both apply the same checks and
 * throw the same exceptions.
 */
package app.engine2;

import java.net.InetSocketAddress;

public abstract class AddressParser {

    public static InetSocketAddress parseAddress(String addr) {
        if (addr == null) throw new IllegalArgumentException("addr is null");
        int i = addr.lastIndexOf(':');
        if (i <= 0 || i >= addr.length() - 1) throw new IllegalArgumentException("bad addr: " + addr);
        String host = addr.substring(0, i);
        int port = Integer.parseInt(addr.substring(i + 1));
        return new InetSocketAddress(host, port);
    }

    public static Endpoint parseEndpoint(String addr) {
        InetSocketAddress sa = parseAddress(addr);
        return new Endpoint(sa.getHostString(), sa.getPort());
    }

    public static final class Endpoint {
        public final String host;
        public final int port;

        public Endpoint(String host, int port) {
            this.host = host;
            this.port = port;
        }

        @Override
        public String toString() {
            return host + ":" + port;
        }
    }
}
