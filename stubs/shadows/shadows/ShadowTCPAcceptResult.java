// Stand-in for the gomobile proxy elmenia.TCPAcceptResult (a Go library, not in this repo), as a
// Robolectric shadow: the Go struct's fields are kept here.
package shadows;

import elmenia.TCPAcceptResult;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TCPAcceptResult.class)
public class ShadowTCPAcceptResult {

    static final AtomicInteger refnums = new AtomicInteger();

    long connHandle;
    String remoteAddr;

    @Implementation
    protected static int __New() {
        return refnums.decrementAndGet();
    }

    @Implementation
    protected long getConnHandle() {
        return connHandle;
    }

    @Implementation
    protected void setConnHandle(long connHandle) {
        this.connHandle = connHandle;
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
