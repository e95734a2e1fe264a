// Stand-in for Tink's ProtoKeySerialization, under the minified name the app uses (served only as
// an AAR): a key's type URL, secret value and output prefix type.
package com.google.crypto.tink.internal;

import a5.i0_2;

public final class g0_2 {

    public final String typeUrl;
    public final byte[] value;
    public final i0_2 outputPrefixType;

    public g0_2(String typeUrl, byte[] value, i0_2 outputPrefixType) {
        this.typeUrl = typeUrl;
        this.value = value;
        this.outputPrefixType = outputPrefixType;
    }

    public String f() {
        return typeUrl;
    }

    public byte[] g() {
        return value;
    }

    public i0_2 e() {
        return outputPrefixType;
    }
}
