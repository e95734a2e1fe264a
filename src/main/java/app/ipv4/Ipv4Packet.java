/*
 * Checks the fixed IPv4 header of a packet and reads its fields. parse tests, in this order, the
 * length, the version, the header length and the total length, and throws with a message naming
 * the first check that fails. The Ipv4Packet it returns keeps the caller's array rather than a
 * copy. readUnsignedShort and readInt read big-endian fields and are used by DnsPacket too.
 */
package app.ipv4;

/**
 * The IPv4 header of one packet read from the tun device. Addresses keep the int form of
 * IpRanges.parseIpv4 (destIp as its unsigned value).
 */
public final class Ipv4Packet {

    public final byte[] data;
    public final int headerLength;
    public final int totalLength;
    public final int protocol;
    public final int sourceIp;
    public final long destIp;

    public Ipv4Packet(byte[] data, int headerLength, int totalLength, int protocol, int sourceIp, long destIp) {
        this.data = data;
        this.headerLength = headerLength;
        this.totalLength = totalLength;
        this.protocol = protocol;
        this.sourceIp = sourceIp;
        this.destIp = destIp;
    }

    /**
     * Throws IllegalArgumentException for anything that is not a whole IPv4 header within the
     * first length bytes.
     */
    public static Ipv4Packet parse(byte[] packet, int length) {
        if (packet == null || length < 20 || length > packet.length) {
            throw new IllegalArgumentException("short packet: " + length);
        }
        if ((packet[0] & 0xF0) != 0x40) {
            throw new IllegalArgumentException("not IPv4: version " + ((packet[0] & 0xF0) >> 4));
        }
        // The low nibble counts 32-bit words: a first byte of 0x45 gives 5 * 4 = 20 bytes.
        int headerLength = (packet[0] & 0x0F) * 4;
        int totalLength = readUnsignedShort(packet, 2);
        // A header shorter than 20 bytes or longer than the whole packet cannot be right.
        if (headerLength < 20 || headerLength > totalLength) {
            throw new IllegalArgumentException("bad header length: " + headerLength);
        }
        if (totalLength > length) {
            throw new IllegalArgumentException("total length " + totalLength + " past " + length);
        }
        return new Ipv4Packet(packet, headerLength, totalLength, packet[9] & 0xFF,
                readInt(packet, 12), readInt(packet, 16) & 0xFFFF_FFFFL);
    }

    public static int readUnsignedShort(byte[] b, int offset) {
        return ((b[offset] & 0xFF) << 8) | (b[offset + 1] & 0xFF);
    }

    public static int readInt(byte[] b, int offset) {
        return (readUnsignedShort(b, offset) << 16) | readUnsignedShort(b, offset + 2);
    }
}
