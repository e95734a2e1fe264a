// Stand-in for Tink's byte helpers, under the minified name the app uses (served only as an AAR).
package b5;

public final class f_2 {

    // concatenate
    public static byte[] a(byte[]... chunks) {
        int length = 0;
        for (byte[] chunk : chunks) {
            length += chunk.length;
        }
        byte[] out = new byte[length];
        int pos = 0;
        for (byte[] chunk : chunks) {
            System.arraycopy(chunk, 0, out, pos, chunk.length);
            pos += chunk.length;
        }
        return out;
    }
}
