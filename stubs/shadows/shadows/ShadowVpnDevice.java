// Stand-in for the OS's side of VpnService (Robolectric's shadow protects only Socket), as a
// Robolectric shadow: a DatagramSocket is protected too. Robolectric's prepare and protect(Socket)
// are kept.
package shadows;

import android.net.VpnService;

import java.net.DatagramSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

@Implements(VpnService.class)
public class ShadowVpnDevice extends ShadowVpnService {

    @Implementation
    protected boolean protect(DatagramSocket socket) {
        // Always true, and the socket is left as it is, unlike Android, which keeps its traffic
        // out of the VPN.
        return true;
    }
}
