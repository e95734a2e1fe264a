package app.crypto;

import a5.i0_2;

import com.google.crypto.tink.internal.g0_2;
import com.google.crypto.tink.internal.k_2;
import com.google.crypto.tink.internal.n0_2;
import com.google.crypto.tink.internal.y_2;

import java.security.GeneralSecurityException;
import java.util.Arrays;

public class PrefixedAead implements m4.e_2 {
    public final m4.e_2 primitive;
    public final i0_2 prefixType;
    public final byte[] prefix;

    public PrefixedAead(m4.e_2 primitive, i0_2 prefixType, byte[] prefix) {
        this.primitive = primitive;
        this.prefixType = prefixType;
        this.prefix = prefix;
    }

    public static m4.e_2 fromKeyset(k_2 handle) throws GeneralSecurityException {
        g0_2 serializedKey =
                handle.e(m4.f_2.a());
            m4.e_2 primitive = (m4.e_2) com.google.crypto.tink.internal.f_2.d()
                    .a(
                            serializedKey.f(),
                            m4.e_2.class)
                    .d(serializedKey.g());
            i0_2 prefixType = serializedKey.e();
            byte[] prefix;
            // LEGACY and CRUNCHY share one prefix form and TINK uses another. Any other type fails
            // here, so no primitive is built for it.
            switch (prefixType) {
                case RAW:
                    prefix = y_2.a.d();
                    break;
                case LEGACY:
                case CRUNCHY:
                    prefix = y_2.a(handle.a()).d();
                    break;
                case TINK:
                    prefix = y_2.b(handle.a()).d();
                    break;
                default:
                    throw new GeneralSecurityException(
                        "unknown output prefix type " + prefixType.getNumber());
            }
        return new PrefixedAead(primitive, prefixType, prefix);
    }

    // Encrypts and prepends the key prefix unless the key is RAW.
    @Override
    public byte[] a(final byte[] plaintext, final byte[] associatedData)
            throws GeneralSecurityException {
        // RAW keys skip the prefix in both directions, so their ciphertext carries no key prefix.
        if (prefixType == i0_2.RAW) {
            return primitive.a(plaintext, associatedData);
        }
        return b5.f_2.a(prefix, primitive.a(plaintext, associatedData));
    }

    // Checks and strips the 5-byte key prefix unless the key is RAW, then decrypts.
    @Override
    public byte[] b(final byte[] ciphertext, final byte[] associatedData)
            throws GeneralSecurityException {
        if (prefixType == i0_2.RAW) {
            return primitive.b(ciphertext, associatedData);
        }
        // Non-RAW ciphertext whose start does not match this key's prefix is rejected before any
        // decryption is tried.
        if (!n0_2.e(prefix, ciphertext)) {
            throw new GeneralSecurityException(("wrong prefix"));
        }
        // The fixed 5 must equal the prefix length; any other length would pass shifted bytes to
        // decryption.
        return primitive.b(
            Arrays.copyOfRange(ciphertext, 5, ciphertext.length), associatedData);
    }
}
