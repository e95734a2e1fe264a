// Stand-in for Tink's LegacyProtoKey, under the minified name the app uses (served only as an
// AAR): a key with its id, whose serialization needs the secret-key access token.
package com.google.crypto.tink.internal;

import java.security.GeneralSecurityException;

public final class k_2 {

    public final g0_2 serialization;
    public final int id;

    public k_2(g0_2 serialization, int id) {
        this.serialization = serialization;
        this.id = id;
    }

    public g0_2 e(m4.f_2 access) throws GeneralSecurityException {
        if (access == null) {
            throw new GeneralSecurityException("secret key access required");
        }
        return serialization;
    }

    public int a() {
        return id;
    }
}
