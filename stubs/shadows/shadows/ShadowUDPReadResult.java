// Stand-in for the gomobile proxy elmenia.UDPReadResult (a Go library, not in this repo), as a
// Robolectric shadow: the Go struct's fields are kept here.
package shadows;

import elmenia.UDPReadResult;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UDPReadResult.class)
public class ShadowUDPReadResult {

    static final AtomicInteger refnums = new AtomicInteger();

    byte[] data;
    String remoteAddr;

    @Implementation
    protected static int __New() {
        return refnums.decrementAndGet();
    }

    @Implementation
    protected byte[] getData() {
        return data;
    }

    @Implementation
    protected void setData(byte[] data) {
        this.data = data;
    }

    @Implementation
    protected String getRemoteAddr() {
        return remoteAddr;
    }

    @Implementation
    protected void setRemoteAddr(String remoteAddr) {
        this.remoteAddr = remoteAddr;
    }
}
