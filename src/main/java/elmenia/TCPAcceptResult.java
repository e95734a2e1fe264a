/*
 * Wraps a Go-side record of an accepted TCP connection, identified by refnum, whose connection
 * handle and remote address are stored and read only through native accessors. One constructor
 * adopts an existing refnum and the other asks __New for a fresh object; both register this proxy
 * with Seq under that refnum. Equality, hashing and toString all read the fields back through the
 * native getters.
 */
package elmenia;

import go.Seq;

import java.util.Arrays;

public final class TCPAcceptResult implements Seq.Proxy {
    static {
        // Ensures Elmenia's static initializer has run before any native method here is called.
        Elmenia.touch();
    }

    private final int refnum;

    public TCPAcceptResult(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public TCPAcceptResult() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    public final native long getConnHandle();

    public final native void setConnHandle(long connHandle);

    public final native String getRemoteAddr();

    public final native void setRemoteAddr(String remoteAddr);

    @Override
    public final int incRefnum() {
        // Adds a Go reference before the refnum is handed out.
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof TCPAcceptResult)) {
            return false;
        }
        TCPAcceptResult that = (TCPAcceptResult) obj;

        // Equality goes by the field values fetched from native code, not by refnum, so proxies of
        // two distinct Go objects with the same handle and address are equal.
        if (this.getConnHandle() != that.getConnHandle()) {
            return false;
        }

        String s1 = this.getRemoteAddr();
        String s2 = that.getRemoteAddr();
        if (s1 == null ? s2 != null : !s1.equals(s2)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The long handle is boxed, and the fields are hashed in the same order equals compares
        // them.
        return Arrays.hashCode(new Object[]{this.getConnHandle(), this.getRemoteAddr()});
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("TCPAcceptResult").append("{");
        b.append("ConnHandle").append(":").append(getConnHandle()).append(",");
        b.append("RemoteAddr").append(":").append(getRemoteAddr()).append(",");
        return b.append("}").toString();
    }

    private static native int __New();
}
