/*
 * Checks that IPv4, UDP and DNS parsing pull the right fields from well-formed packets and reject
 * or survive malformed ones. Ipv4Packet.parse feeds DnsPacket.fromIpv4, whose payload in turn
 * feeds DnsMessage.parse. The first two throw IllegalArgumentException on bad input, while DNS
 * parsing returns fewer questions instead of throwing.
 */
package app.ipv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import app.Packets;
import app.dns.DnsMessage;
import app.net.IpRanges;
import app.udp.DnsPacket;

public class PacketParseTest {

    @Test
    public void dnsQueryPacketGivesItsQuestion() {
        byte[] packet = Packets.udp("10.98.0.12", 40000, "8.8.8.8", 53, Packets.dnsQuery(0x1234, "www.Example.cn"));
        // Ten trailing bytes past the packet check that parsing follows the header's total length,
        // not the buffer length.
        byte[] padded = Arrays.copyOf(packet, packet.length + 10);

        Ipv4Packet ip = Ipv4Packet.parse(padded, padded.length);
        assertEquals(IpRanges.parseIpv4("10.98.0.12"), ip.sourceIp);
        assertEquals(0x08080808L, ip.destIp);
        assertEquals(17, ip.protocol);

        DnsPacket udp = DnsPacket.fromIpv4(ip);
        assertEquals(40000, udp.sourcePort);
        assertEquals(53, udp.destPort);

        DnsMessage dns = DnsMessage.parse(udp.payload);
        assertEquals(0x1234, dns.id);
        assertEquals(1, dns.questions.size());
        // The name keeps its mixed case through parsing.
        assertEquals("www.Example.cn", dns.questions.get(0).name);
        assertEquals(1, dns.questions.get(0).type);
    }

    @Test
    public void headersThatAreNotWholeAreRefused() {
        byte[] p = Packets.udp("10.0.0.1", 1, "10.0.0.2", 53, new byte[4]);
        // 19 bytes is one short of the minimum 20-byte header, and length - 1 is shorter than the
        // total length the header states.
        assertThrows(IllegalArgumentException.class, () -> Ipv4Packet.parse(p, 19));
        assertThrows(IllegalArgumentException.class, () -> Ipv4Packet.parse(p, p.length - 1));
        byte[] v6 = p.clone();
        // 0x65 sets version 6 with a header length of 5, so only the version is wrong.
        v6[0] = 0x65;
        assertThrows(IllegalArgumentException.class, () -> Ipv4Packet.parse(v6, v6.length));
        byte[] shortHeader = p.clone();
        // 0x44 sets version 4 but a header length of four 32-bit words, which is 16 bytes and
        // below the minimum.
        shortHeader[0] = 0x44;
        assertThrows(IllegalArgumentException.class, () -> Ipv4Packet.parse(shortHeader, shortHeader.length));
        // Seven payload bytes are one short of the 8-byte UDP header, so the IP layer parses but
        // the UDP step refuses.
        byte[] noUdp = Packets.ipv4(17, "10.0.0.1", "10.0.0.2", new byte[7]);
        Ipv4Packet ip = Ipv4Packet.parse(noUdp, noUdp.length);
        assertThrows(IllegalArgumentException.class, () -> DnsPacket.fromIpv4(ip));
    }

    @Test
    public void dnsParseNeverThrows() {
        assertTrue(DnsMessage.parse(new byte[]{1, 2, 3}).questions.isEmpty());
        byte[] garbage = new byte[64];
        Arrays.fill(garbage, (byte) 0xFF);
        assertTrue(DnsMessage.parse(garbage).questions.isEmpty());

        // A second question that points back at the first name; then one whose pointer loops.
        byte[] q = Packets.dnsQuery(7, "a.example.com");
        byte[] two = Arrays.copyOf(q, q.length + 6);
        // Byte 5 is the low byte of the question count. Claiming three questions when only two are
        // present shows the parser keeps the questions it could read.
        two[5] = 3;
        // 0xC0 12 is a compression pointer to offset 12, the first name right after the header,
        // followed by type 1 and class 1.
        System.arraycopy(new byte[]{(byte) 0xC0, 12, 0, 1, 0, 1}, 0, two, q.length, 6);
        DnsMessage m = DnsMessage.parse(two);
        assertEquals(2, m.questions.size());
        assertEquals("a.example.com", m.questions.get(1).name);

        byte[] loop = Arrays.copyOf(q, q.length + 2);
        loop[5] = 2;
        loop[q.length] = (byte) 0xC0;
        // This pointer names its own offset, so following it would never end; the parser drops
        // that question and keeps the first.
        loop[q.length + 1] = (byte) q.length;
        assertEquals(1, DnsMessage.parse(loop).questions.size());
    }
}
