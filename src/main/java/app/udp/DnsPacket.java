/*
 * Splits the UDP header and payload out of an already parsed Ipv4Packet. The 8-byte UDP header
 * starts where the IP header ends, and the payload is copied into its own array.
 */
package app.udp;

import java.util.Arrays;

import app.ipv4.Ipv4Packet;

/**
 * The UDP header and payload of an IPv4 packet; the service reads destPort 53 as a DNS query.
 */
public final class DnsPacket {

    public final int sourcePort;
    public final int destPort;
    public final byte[] payload;

    public DnsPacket(int sourcePort, int destPort, byte[] payload) {
        this.sourcePort = sourcePort;
        this.destPort = destPort;
        this.payload = payload;
    }

    /**
     * Throws IllegalArgumentException when the packet is too short for a UDP header.
     */
    public static DnsPacket fromIpv4(Ipv4Packet ip) {
        int offset = ip.headerLength;
        if (ip.totalLength - offset < 8) {
            throw new IllegalArgumentException("truncated UDP header");
        }
        // The payload ends at the UDP length, or at the packet's end if that length overruns it.
        int end = offset + Ipv4Packet.readUnsignedShort(ip.data, offset + 4);
        // A length below the 8-byte header, or one that runs past the packet, falls back to the
        // packet's end. With a 20-byte IP header, a totalLength of 40 and a UDP length of 30, end
        // would be 50 > 40, so it becomes 40 and the payload is 12 bytes.
        if (end < offset + 8 || end > ip.totalLength) {
            end = ip.totalLength;
        }
        return new DnsPacket(Ipv4Packet.readUnsignedShort(ip.data, offset),
                Ipv4Packet.readUnsignedShort(ip.data, offset + 2),
                Arrays.copyOfRange(ip.data, offset + 8, end));
    }
}
