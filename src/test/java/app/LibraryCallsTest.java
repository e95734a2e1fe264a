/*
 * Pins down the behaviour of three helper classes. For Preconditions it checks the comparison
 * results, the null-aware equality and the exact exception messages. For FlutterSettings it checks
 * the lazily filled singleton and the names of its worker threads. For AddressParser it checks
 * host:port parsing and the inputs it refuses. Each test stands alone, except that FlutterSettings
 * keeps static state across tests in the same JVM.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.concurrent.Future;

import org.junit.Test;

import app.engine2.AddressParser;
import app.flutter.FlutterSettings;
import app.util.Preconditions;

public class LibraryCallsTest {

    @Test
    public void preconditionsCompareAndCheck() {
        // MIN_VALUE against 1 checks that the comparison does not subtract, since MIN_VALUE - 1
        // would wrap round to a positive number.
        assertEquals(-1, Preconditions.compareInts(Integer.MIN_VALUE, 1));
        assertEquals(1, Preconditions.compareLongs(Long.MAX_VALUE, -1));
        assertEquals(0, Preconditions.compareInts(5, 5));
        assertTrue(Preconditions.equalsNullSafe(null, null));
        assertFalse(Preconditions.equalsNullSafe(null, "a"));
        assertEquals(3, Preconditions.requirePositive(3, "n"));
        // The message has the form "<name> > 0 required but it was <value>".
        assertEquals("n > 0 required but it was 0",
                assertThrows(IllegalArgumentException.class, () -> Preconditions.requirePositive(0, "n")).getMessage());
        assertEquals("x", assertThrows(NullPointerException.class, () -> Preconditions.requireNonNull(null, "x")).getMessage());
    }

    @Test
    public void flutterSettingsFillsItsDefaultsOnce() throws Exception {
        FlutterSettings settings = FlutterSettings.getInstance();
        // The first getInstance sets the static initialized flag, and every later call returns the
        // same instance.
        assertTrue(FlutterSettings.initialized);
        assertSame(settings, FlutterSettings.getInstance());
        assertTrue(settings.getLoader().flutterJNI != null && settings.getJni() != null);
        assertSame(settings.getExecutor(), settings.getLoader().executorService);
        assertNull(settings.getConfig());
        Future<String> name = settings.getExecutor().submit(() -> Thread.currentThread().getName());
        // Tasks run on threads whose names start with "flutter-worker-".
        assertTrue(name.get().startsWith("flutter-worker-"));
    }

    @Test
    public void addressParserSplitsAtTheLastColon() {
        InetSocketAddress a = AddressParser.parseAddress("127.0.0.1:5353");
        assertEquals("127.0.0.1", a.getHostString());
        assertEquals(5353, a.getPort());
        assertEquals("127.0.0.1:53", AddressParser.parseEndpoint("127.0.0.1:53").toString());
        // A null input, an empty host, an empty port and a missing colon are all refused; the
        // message of each assertion is the input itself.
        for (String bad : new String[]{null, ":53", "host:", "nocolon"}) {
            assertThrows(String.valueOf(bad), IllegalArgumentException.class, () -> AddressParser.parseAddress(bad));
        }
        // A port above 65535 is refused as well.
        assertThrows(IllegalArgumentException.class, () -> AddressParser.parseAddress("127.0.0.1:70000"));
    }
}
