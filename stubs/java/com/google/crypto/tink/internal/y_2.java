// Stand-in for Tink's OutputPrefixUtil, under the minified name the app uses (served only as an
// AAR): the empty prefix, and the five-byte legacy (0x00) and TINK (0x01) prefixes of a key id.
package com.google.crypto.tink.internal;

import java.nio.ByteBuffer;

public final class y_2 {

    public static final class Bytes {
        public final byte[] data;

        public Bytes(byte[] data) {
            this.data = data;
        }

        // toByteArray
        public byte[] d() {
            return data.clone();
        }
    }

    public static final Bytes a = new Bytes(new byte[0]);

    public static Bytes a(int keyId) {
        return new Bytes(ByteBuffer.allocate(5).put((byte) 0).putInt(keyId).array());
    }

    public static Bytes b(int keyId) {
        return new Bytes(ByteBuffer.allocate(5).put((byte) 1).putInt(keyId).array());
    }
}
