/*
 * Checks how IpRanges and PublicSuffixList load their text lists and answer lookups. IpRanges.load
 * parses CIDR lines and merges adjacent ranges into a sorted starts array. It replaces the table
 * only when every line is valid. PublicSuffixList.load builds exact, wildcard and dot-prefixed
 * domain rules, and it can pass the raw bytes through a transform first.
 */
package app.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteAndDomainTest {

    static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void routeTableMergesAndMatches() throws Exception {
        IpRanges table = new IpRanges();
        table.load(text("# routes\n10.0.0.0/9\n10.128.0.0/9  # touching\n\n192.168.1.7/32\n240.0.0.0/4\n"));
        assertArrayEquals(new int[]{IpRanges.parseIpv4("10.0.0.0"), IpRanges.parseIpv4("192.168.1.7"), IpRanges.parseIpv4("240.0.0.0")}, table.starts);
        assertTrue(table.contains(IpRanges.parseIpv4("10.255.255.255")));
        // Covers the range that ends at the top of the address space.
        assertTrue(table.contains(IpRanges.parseIpv4("255.255.255.255")));
        assertTrue(table.contains(IpRanges.parseIpv4("192.168.1.7")));
        assertFalse(table.contains(IpRanges.parseIpv4("11.0.0.0")));
        assertFalse(table.contains(IpRanges.parseIpv4("192.168.1.8")));
    }

    @Test
    public void badRouteLineKeepsTheOldTable() throws Exception {
        IpRanges table = new IpRanges();
        table.load(text("10.0.0.0/8\n"));
        for (String bad : new String[]{"10.0.0.0", "10.0.0.0/33", "10.0.0/8", "10.0.0.256/8", "10.0.0.0/x", "10.0.0.0 1/8"}) {
            assertThrows(bad, IllegalArgumentException.class, () -> table.load(text("1.0.0.0/8\n" + bad + "\n")));
        }
        assertTrue(table.contains(IpRanges.parseIpv4("10.1.2.3")));
        assertFalse(table.contains(IpRanges.parseIpv4("1.0.0.1")));
        // A file holding only comments is valid and empties the table.
        table.load(text("# nothing\n"));
        assertFalse(table.contains(IpRanges.parseIpv4("10.1.2.3")));
    }

    @Test
    public void domainFilterMatchesExactSuffixAndCn() throws Exception {
        PublicSuffixList filter = new PublicSuffixList();
        // Both # and // begin comment lines, and # may also trail an entry. A wildcard entry
        // matches only subdomains, and leading or trailing dots and letter case are ignored.
        filter.load(text("# comment\n// comment\nexample.com # note\n*.video.org\n.Shop.co.uk.\n"), null);
        assertTrue(filter.isCnDomain("EXAMPLE.com."));
        assertTrue(filter.isCnDomain("www.example.com"));
        assertFalse(filter.isCnDomain("example.org"));
        assertTrue(filter.isCnDomain("a.b.video.org"));
        // The wildcard does not cover its own base name.
        assertFalse(filter.isCnDomain("video.org"));
        assertTrue(filter.isCnDomain("my.shop.co.uk"));
        // Any .cn name matches without being listed.
        assertTrue(filter.isCnDomain("anything.cn"));
        assertFalse(filter.isCnDomain("comment"));
        assertFalse(filter.isCnDomain(""));
        assertFalse(filter.isCnDomain("not a name"));
        // The transform rewrites the bytes before parsing, so the only rule is now example.net.
        // The earlier list is replaced, not added to.
        filter.load(text("other.net"), data -> text(new String(data, StandardCharsets.UTF_8).replace("other", "example")));
        assertTrue(filter.isCnDomain("example.net"));
        assertFalse(filter.isCnDomain("example.com"));
    }
}
