package app.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import a5.i0_2;

import com.google.crypto.tink.internal.f_2;
import com.google.crypto.tink.internal.g0_2;
import com.google.crypto.tink.internal.k_2;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import org.junit.Test;

public class PrefixedAeadTest {

    static m4.e_2 aead(i0_2 prefixType) throws GeneralSecurityException {
        byte[] key = new byte[16];
        Arrays.fill(key, (byte) 7);
        return PrefixedAead.fromKeyset(new k_2(new g0_2(f_2.AES_GCM_TYPE_URL, key, prefixType), 0x01020304));
    }

    @Test
    public void roundTripsWithTheKeysPrefix() throws Exception {
        byte[] plain = "hello".getBytes();
        byte[] ad = "ad".getBytes();
        m4.e_2 tink = aead(i0_2.TINK);
        byte[] sealed = tink.a(plain, ad);
        assertArrayEquals(new byte[]{1, 1, 2, 3, 4}, Arrays.copyOf(sealed, 5));
        assertArrayEquals(plain, tink.b(sealed, ad));

        byte[] legacy = aead(i0_2.CRUNCHY).a(plain, ad);
        assertArrayEquals(new byte[]{0, 1, 2, 3, 4}, Arrays.copyOf(legacy, 5));

        m4.e_2 raw = aead(i0_2.RAW);
        byte[] rawSealed = raw.a(plain, ad);
        assertEquals(sealed.length - 5, rawSealed.length);
        assertArrayEquals(plain, raw.b(rawSealed, ad));
    }

    @Test
    public void wrongPrefixAndUnknownTypeAreRefused() throws Exception {
        byte[] sealed = aead(i0_2.TINK).a("hello".getBytes(), null);
        sealed[0] = 0;
        GeneralSecurityException e = assertThrows(GeneralSecurityException.class, () -> aead(i0_2.TINK).b(sealed, null));
        assertEquals("wrong prefix", e.getMessage());
        assertThrows(GeneralSecurityException.class, () -> aead(i0_2.TINK).b(new byte[3], null));
        e = assertThrows(GeneralSecurityException.class, () -> aead(i0_2.UNKNOWN_PREFIX));
        assertEquals("unknown output prefix type 0", e.getMessage());
    }
}
