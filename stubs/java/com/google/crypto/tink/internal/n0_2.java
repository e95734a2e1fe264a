// Stand-in for Tink's internal Util, under the minified name the app uses (served only as an AAR).
package com.google.crypto.tink.internal;

public final class n0_2 {

    // isPrefix
    public static boolean e(byte[] prefix, byte[] complete) {
        if (complete.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (complete[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }
}
