// Internet checksums for the packets that the stand-ins of the native core and the netstack make.
package shadows;

public final class Checksums {

    /** The one's complement of the one's complement sum of len bytes, added to initial. */
    public static int sum(byte[] b, int off, int len, int initial) {
        long sum = initial;
        for (int i = 0; i < len; i += 2) {
            sum += ((b[off + i] & 0xFF) << 8) | (i + 1 < len ? b[off + i + 1] & 0xFF : 0);
        }
        while ((sum >> 16) != 0) {
            sum = (sum & 0xFFFF) + (sum >> 16);
        }
        return (int) (~sum & 0xFFFF);
    }

    /** The pseudo-header sum of an IPv4 packet's addresses, protocol and the given length. */
    public static int pseudoHeader(byte[] ip, int protocol, int length) {
        return ~sum(ip, 12, 8, protocol + length) & 0xFFFF;
    }

    public static void put(byte[] b, int off, int value) {
        b[off] = (byte) (value >> 8);
        b[off + 1] = (byte) value;
    }
}
