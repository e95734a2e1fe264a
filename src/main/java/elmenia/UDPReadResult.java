/*
 * Wraps a Go-side record, identified by refnum, that holds a byte payload and a remote address,
 * both kept behind native getters and setters. Construction works as in TCPAcceptResult: either
 * adopt a given refnum or make a new object with __New, then register this proxy with Seq.
 */
package elmenia;

import go.Seq;

import java.util.Arrays;

public final class UDPReadResult implements Seq.Proxy {
    static {
        // Ensures Elmenia's static initializer has run before any native method here is called.
        Elmenia.touch();
    }

    private final int refnum;

    public UDPReadResult(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public UDPReadResult() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    public final native byte[] getData();

    public final native void setData(byte[] data);

    public final native String getRemoteAddr();

    public final native void setRemoteAddr(String remoteAddr);

    @Override
    public final int incRefnum() {
        // Adds a Go reference before the refnum is returned, as TCPAcceptResult does.
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof UDPReadResult)) {
            return false;
        }
        UDPReadResult that = (UDPReadResult) obj;

        byte[] a1 = this.getData();
        byte[] a2 = that.getData();
        // Compares the payloads by content, so two null arrays count as equal, while a null array
        // and an empty array do not.
        if (!Arrays.equals(a1, a2)) {
            return false;
        }

        String s1 = this.getRemoteAddr();
        String s2 = that.getRemoteAddr();
        // A null address equals only another null address.
        if (s1 == null ? s2 != null : !s1.equals(s2)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, in the same order, the data by content.
        return Arrays.deepHashCode(new Object[]{this.getData(), this.getRemoteAddr()});
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("UDPReadResult").append("{");
        b.append("Data").append(":").append(getData()).append(",");
        b.append("RemoteAddr").append(":").append(getRemoteAddr()).append(",");
        return b.append("}").toString();
    }

    private static native int __New();
}
