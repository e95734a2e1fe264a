/*
 * Checks PrefixedAead built from a legacy Tink AES-GCM key under each output prefix type. aead
 * wraps one fixed 16-byte key in a ProtoKeySerialization with the chosen prefix type and key id,
 * then hands it to PrefixedAead.fromKeyset. The tests compare the first five bytes of the
 * ciphertext against the expected prefix, round-trip the plaintext, and expect a refusal for a
 * changed prefix, input shorter than a prefix and an unknown prefix type.
 */
package app.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.InsecureSecretKeyAccess;
import com.google.crypto.tink.aead.AeadConfig;
import com.google.crypto.tink.internal.LegacyProtoKey;
import com.google.crypto.tink.internal.ProtoKeySerialization;
import com.google.crypto.tink.proto.AesGcmKey;
import com.google.crypto.tink.proto.KeyData.KeyMaterialType;
import com.google.crypto.tink.proto.OutputPrefixType;
import com.google.protobuf.ByteString;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class PrefixedAeadTest {

    @BeforeClass
    public static void registerAesGcm() throws GeneralSecurityException {
        // Tink's AEAD key types must be registered before any key is built.
        AeadConfig.register();
    }

    static Aead aead(OutputPrefixType prefixType) throws GeneralSecurityException {
        byte[] key = new byte[16];
        // A fixed key, so that every aead call gives a primitive that decrypts what the others
        // encrypted.
        Arrays.fill(key, (byte) 7);
        ByteString value = AesGcmKey.newBuilder().setKeyValue(ByteString.copyFrom(key)).build().toByteString();
        // RAW keys carry no id; all other prefix types use 0x01020304, which reappears in the
        // prefix.
        Integer id = prefixType == OutputPrefixType.RAW ? null : 0x01020304;
        return PrefixedAead.fromKeyset(new LegacyProtoKey(ProtoKeySerialization.create(
                "type.googleapis.com/google.crypto.tink.AesGcmKey", value, KeyMaterialType.SYMMETRIC, prefixType, id),
                InsecureSecretKeyAccess.get()));
    }

    @Test
    public void roundTripsWithTheKeysPrefix() throws Exception {
        byte[] plain = "hello".getBytes();
        byte[] ad = "ad".getBytes();
        Aead tink = aead(OutputPrefixType.TINK);
        byte[] sealed = tink.encrypt(plain, ad);
        // A TINK prefix is the byte 1 followed by the key id in big-endian order.
        assertArrayEquals(new byte[]{1, 1, 2, 3, 4}, Arrays.copyOf(sealed, 5));
        assertArrayEquals(plain, tink.decrypt(sealed, ad));

        byte[] legacy = aead(OutputPrefixType.CRUNCHY).encrypt(plain, ad);
        // A CRUNCHY prefix starts with 0, followed by the same id.
        assertArrayEquals(new byte[]{0, 1, 2, 3, 4}, Arrays.copyOf(legacy, 5));

        Aead raw = aead(OutputPrefixType.RAW);
        byte[] rawSealed = raw.encrypt(plain, ad);
        // RAW output is the TINK output without its 5-byte prefix.
        assertEquals(sealed.length - 5, rawSealed.length);
        assertArrayEquals(plain, raw.decrypt(rawSealed, ad));
    }

    @Test
    public void wrongPrefixAndUnknownTypeAreRefused() throws Exception {
        byte[] sealed = aead(OutputPrefixType.TINK).encrypt("hello".getBytes(), null);
        // Turning the first byte from 1 to 0 makes the prefix a CRUNCHY one, so decryption fails
        // with "wrong prefix".
        sealed[0] = 0;
        GeneralSecurityException e = assertThrows(GeneralSecurityException.class, () -> aead(OutputPrefixType.TINK).decrypt(sealed, null));
        assertEquals("wrong prefix", e.getMessage());
        // Three bytes are too short to hold even the prefix.
        assertThrows(GeneralSecurityException.class, () -> aead(OutputPrefixType.TINK).decrypt(new byte[3], null));
        // UNKNOWN_PREFIX is refused while the primitive is built, and the message names its enum
        // number, 0.
        e = assertThrows(GeneralSecurityException.class, () -> aead(OutputPrefixType.UNKNOWN_PREFIX));
        assertEquals("unknown output prefix type 0", e.getMessage());
    }
}
