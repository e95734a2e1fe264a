/*
 * Asks the native proxy on one channel for the real address behind a proxied flow, and parses the
 * "host:port" answer it returns.
 */
package app.engine2;

import java.net.InetSocketAddress;

import elmenia.Elmenia;

public final class DestinationResolver {

    public final long channelHandle;

    public DestinationResolver(long channelHandle) {
        this.channelHandle = channelHandle;
    }

    // The last argument is the IP protocol number (6 = TCP, 17 = UDP).
    public InetSocketAddress resolveDestination(String originalDst, int networkType, long registerId) {
        String addr = Elmenia.proxyLookupOriginalDestination(channelHandle, originalDst, networkType, registerId);
        // A null or empty answer yields null. The shown callers then give up: the TCP side closes
        // the connection and the UDP side drops the datagram.
        if (addr == null || addr.isEmpty()) {
            return null;
        }
        return AddressParser.parseAddress(addr);
    }


}
