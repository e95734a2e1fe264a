/*
 * Builds well-formed IPv4 test packets. ipv4 writes a 20-byte header with no options and fills its
 * checksum last; udp, icmpEcho and tcp build their own header, hand the body to ipv4, and where
 * needed fill their own checksum afterwards from Checksums. checksumsHold verifies the packets
 * built here.
 */
package app;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import app.net.IpRanges;
import shadows.Checksums;

/** Builds IPv4 packets for the tests. */
public final class Packets {

    public static byte[] ipv4(int protocol, String src, String dst, byte[] body) {
        ByteBuffer b = ByteBuffer.allocate(20 + body.length);
        // 0x45 is version 4 with a 5-word header; 64 is the TTL. The checksum field is written as
        // zero so that the sum below covers a zero field.
        b.put((byte) 0x45).put((byte) 0).putShort((short) (20 + body.length)).putInt(0)
                .put((byte) 64).put((byte) protocol).putShort((short) 0)
                .putInt(IpRanges.parseIpv4(src)).putInt(IpRanges.parseIpv4(dst)).put(body);
        byte[] p = b.array();
        // The header checksum goes at offset 10.
        Checksums.put(p, 10, Checksums.sum(p, 0, 20, 0));
        return p;
    }

    public static byte[] udp(String src, int srcPort, String dst, int dstPort, byte[] payload) {
        ByteBuffer b = ByteBuffer.allocate(8 + payload.length);
        // A UDP checksum of 0 means none was computed for IPv4.
        b.putShort((short) srcPort).putShort((short) dstPort).putShort((short) (8 + payload.length))
                .putShort((short) 0).put(payload);
        return ipv4(17, src, dst, b.array());
    }

    public static byte[] icmpEcho(String src, String dst) {
        // An ICMP echo request (type 8) with identifier 1, sequence 1 and the payload "ping"; the
        // checksum at offset 2 is summed over the whole body.
        byte[] body = {8, 0, 0, 0, 0, 1, 0, 1, 'p', 'i', 'n', 'g'};
        Checksums.put(body, 2, Checksums.sum(body, 0, body.length, 0));
        return ipv4(1, src, dst, body);
    }

    public static byte[] tcp(String src, int srcPort, String dst, int dstPort, long seq, long ack, int flags, byte[] data) {
        ByteBuffer b = ByteBuffer.allocate(20 + data.length);
        b.putShort((short) srcPort).putShort((short) dstPort).putInt((int) seq).putInt((int) ack)
                .put((byte) 0x50).put((byte) flags).putShort((short) 65535).putInt(0).put(data);
        byte[] p = ipv4(6, src, dst, b.array());
        // Offset 36 is the TCP checksum field: the 20-byte IP header plus 16. It covers the TCP
        // segment plus the pseudo-header.
        Checksums.put(p, 36, Checksums.sum(p, 20, p.length - 20, Checksums.pseudoHeader(p, 6, p.length - 20)));
        return p;
    }

    /** Whether the IPv4 header checksum and, for TCP and UDP, the pseudo-header checksum hold. */
    public static boolean checksumsHold(byte[] p) {
        int body = p.length - 20;
        // A sum over a header that already holds its checksum comes out 0. ICMP (protocol 1) skips
        // the pseudo-header check and has only its IP header verified.
        return Checksums.sum(p, 0, 20, 0) == 0
                && (p[9] == 1 || Checksums.sum(p, 20, body, Checksums.pseudoHeader(p, p[9], body)) == 0);
    }

    /** A standard query, recursion desired, for one A record. */
    public static byte[] dnsQuery(int id, String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The ID in big-endian order, flags 0x0100 (recursion desired), one question and no other
        // records.
        out.writeBytes(new byte[]{(byte) (id >> 8), (byte) id, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0});
        for (String label : name.split("\\.")) {
            out.write(label.length());
            out.writeBytes(label.getBytes());
        }
        // The zero root label ends the name, followed by type 1 (A) and class 1 (IN).
        out.writeBytes(new byte[]{0, 0, 1, 0, 1});
        return out.toByteArray();
    }
}
