/*
 * Wraps an Aead primitive so that its ciphertexts carry the key's output prefix. fromKeyset builds
 * the inner primitive through the global key manager registry and derives the prefix bytes from
 * the key's output prefix type and ID requirement. encrypt then prepends those bytes, and decrypt
 * checks and removes them around calls to the inner primitive. RAW keys skip the prefix in both
 * directions.
 */
package app.crypto;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.InsecureSecretKeyAccess;
import com.google.crypto.tink.internal.KeyManagerRegistry;
import com.google.crypto.tink.internal.LegacyProtoKey;
import com.google.crypto.tink.internal.OutputPrefixUtil;
import com.google.crypto.tink.internal.ProtoKeySerialization;
import com.google.crypto.tink.internal.Util;
import com.google.crypto.tink.proto.OutputPrefixType;
import com.google.crypto.tink.subtle.Bytes;

import java.security.GeneralSecurityException;
import java.util.Arrays;

public class PrefixedAead implements Aead {
    public final Aead primitive;
    public final OutputPrefixType prefixType;
    /**
     * Bytes written before each ciphertext: empty for RAW, otherwise the output prefix that
     * fromKeyset derives from the key ID.
     */
    public final byte[] prefix;

    public PrefixedAead(Aead primitive, OutputPrefixType prefixType, byte[] prefix) {
        this.primitive = primitive;
        this.prefixType = prefixType;
        this.prefix = prefix;
    }

    public static Aead fromKeyset(LegacyProtoKey handle) throws GeneralSecurityException {
        ProtoKeySerialization serializedKey =
                handle.getSerialization(InsecureSecretKeyAccess.get());
            // The type URL selects the registered key manager for Aead, which parses the
            // serialized key value into the inner primitive.
            Aead primitive = KeyManagerRegistry.globalInstance()
                    .getKeyManager(
                            serializedKey.getTypeUrl(),
                            Aead.class)
                    .getPrimitive(serializedKey.getValue());
            OutputPrefixType prefixType = serializedKey.getOutputPrefixType();
            byte[] prefix;
            switch (prefixType) {
                case RAW:
                    prefix = OutputPrefixUtil.EMPTY_PREFIX.toByteArray();
                    break;
                case LEGACY:
                case CRUNCHY:
                    // LEGACY and CRUNCHY both take the legacy prefix built from the key's ID
                    // requirement.
                    prefix = OutputPrefixUtil.getLegacyOutputPrefix(handle.getIdRequirementOrNull())
                            .toByteArray();
                    break;
                case TINK:
                    prefix = OutputPrefixUtil.getTinkOutputPrefix(handle.getIdRequirementOrNull())
                            .toByteArray();
                    break;
                default:
                    // Any other enum value stops construction rather than yielding a wrapper with
                    // no prefix.
                    throw new GeneralSecurityException(
                        "unknown output prefix type " + prefixType.getNumber());
            }
        return new PrefixedAead(primitive, prefixType, prefix);
    }

    // Encrypts and prepends the key prefix unless the key is RAW.
    @Override
    public byte[] encrypt(final byte[] plaintext, final byte[] associatedData)
            throws GeneralSecurityException {
        if (prefixType == OutputPrefixType.RAW) {
            return primitive.encrypt(plaintext, associatedData);
        }
        // The result is prefix followed by the inner ciphertext, so it is prefix.length bytes
        // longer than the inner output.
        return Bytes.concat(prefix, primitive.encrypt(plaintext, associatedData));
    }

    // Checks and strips the 5-byte key prefix unless the key is RAW, then decrypts.
    @Override
    public byte[] decrypt(final byte[] ciphertext, final byte[] associatedData)
            throws GeneralSecurityException {
        if (prefixType == OutputPrefixType.RAW) {
            return primitive.decrypt(ciphertext, associatedData);
        }
        // A ciphertext that does not start with this key's prefix is rejected before the inner
        // primitive sees it.
        if (!Util.isPrefix(prefix, ciphertext)) {
            throw new GeneralSecurityException("wrong prefix");
        }
        // Only the bytes after the prefix go to the inner primitive; the associated data passes
        // through unchanged.
        return primitive.decrypt(
            Arrays.copyOfRange(ciphertext, OutputPrefixUtil.NON_EMPTY_PREFIX_SIZE, ciphertext.length),
            associatedData);
    }
}
