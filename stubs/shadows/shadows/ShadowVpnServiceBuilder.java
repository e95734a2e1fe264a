// Stand-in for the OS's VPN device behind VpnService.Builder (Robolectric's builder cannot
// establish a tun), as a Robolectric shadow. It keeps what the service sets (an address, DNS
// server or route that is not a numeric IP address is refused with IllegalArgumentException,
// as the OS's builder does), and establish() answers null while the app is not prepared
// (VpnService.prepare gives a consent intent), else one end of a socketpair(AF_UNIX,
// SOCK_SEQPACKET) made through JNA, one packet a read both ways. The other end is the network
// side: send() writes a packet into the tun, receive() reads one that the VPN wrote.
package shadows;

import android.app.PendingIntent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.google.common.net.InetAddresses;
import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {

    public interface LibC extends Library {
        LibC INSTANCE = Native.load("c", LibC.class);

        int socketpair(int domain, int type, int protocol, int[] fds);

        int read(int fd, byte[] buf, long count);

        int write(int fd, byte[] buf, long count);

        int poll(int[] fds, long nfds, int timeout);

        int close(int fd);
    }

    static final int AF_UNIX = 1;
    static final int SOCK_SEQPACKET = 5;
    static final short POLLIN = 1;

    /** The network side of the tun that was established last, or -1. */
    public static volatile int networkSide = -1;
    /** The builder that established it. */
    public static volatile ShadowVpnServiceBuilder last;

    @RealObject
    VpnService.Builder realBuilder;

    public final List<String> addresses = new ArrayList<>();
    public final List<String> dnsServers = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> allowedApps = new ArrayList<>();
    public final List<String> disallowedApps = new ArrayList<>();
    public int mtu;
    public String session;
    public boolean blocking;
    public PendingIntent configureIntent;

    /** Closes the network side, which ends the tun's reader. */
    public static void reset() {
        if (networkSide >= 0) {
            LibC.INSTANCE.close(networkSide);
        }
        networkSide = -1;
        last = null;
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        // The prefix length is stored without the range check that Android's builder makes, which
        // throws IllegalArgumentException for one that is out of range.
        InetAddresses.forString(address);
        addresses.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        InetAddresses.forString(address);
        dnsServers.add(address);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        // Only the address is checked here; Android's builder also refuses a prefix length out of
        // range and an address with bits set beyond the prefix.
        InetAddresses.forString(address);
        routes.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) {
        // Any package name is kept, and mixing allowed with disallowed apps is not refused, unlike
        // Android, which throws NameNotFoundException for a package that is not installed and
        // UnsupportedOperationException after addDisallowedApplication.
        allowedApps.add(packageName);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) {
        disallowedApps.add(packageName);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder setMtu(int mtu) {
        // A zero or negative MTU is kept, where Android's builder throws IllegalArgumentException.
        this.mtu = mtu;
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder setSession(String session) {
        this.session = session;
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder setBlocking(boolean blocking) {
        this.blocking = blocking;
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder setConfigureIntent(PendingIntent intent) {
        this.configureIntent = intent;
        return realBuilder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        if (VpnService.prepare(RuntimeEnvironment.getApplication()) != null) {
            return null;
        }
        int[] pair = new int[2];
        if (LibC.INSTANCE.socketpair(AF_UNIX, SOCK_SEQPACKET, 0, pair) != 0) {
            throw new IOException("socketpair failed: errno " + Native.getLastError());
        }
        // Robolectric's descriptor reads a RandomAccessFile: open one, then point it at the socket.
        File file = File.createTempFile("tun", null);
        ParcelFileDescriptor tun = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
        file.delete();
        try {
            Field fd = FileDescriptor.class.getDeclaredField("fd");
            fd.setAccessible(true);
            int opened = fd.getInt(tun.getFileDescriptor());
            fd.setInt(tun.getFileDescriptor(), pair[0]);
            LibC.INSTANCE.close(opened);
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
        reset();
        networkSide = pair[1];
        last = this;
        return tun;
    }

    /** Writes one packet into the tun from its network side. */
    public static void send(byte[] packet) throws IOException {
        if (LibC.INSTANCE.write(networkSide, packet, packet.length) != packet.length) {
            throw new IOException("tun write failed: errno " + Native.getLastError());
        }
    }

    /** The next packet that the VPN wrote to the tun, or null when none comes within the wait. */
    public static byte[] receive(int waitMillis) {
        int fd = networkSide;
        if (fd < 0 || LibC.INSTANCE.poll(new int[]{fd, POLLIN}, 1, waitMillis) <= 0) {
            return null;
        }
        byte[] buf = new byte[65536];
        int n = LibC.INSTANCE.read(fd, buf, buf.length);
        return n <= 0 ? null : Arrays.copyOf(buf, n);
    }
}
