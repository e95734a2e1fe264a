// Stand-in for Tink's primitive registry, under the minified name the app uses (served only as
// an AAR). It knows one key type, AES-GCM, whose key value is the raw AES key, and makes its
// Aead through the JDK's cipher: a random 12-byte IV, then the ciphertext with its 16-byte tag.
package com.google.crypto.tink.internal;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class f_2 {

    public static final String AES_GCM_TYPE_URL = "type.googleapis.com/google.crypto.tink.AesGcmKey";
    public static final f_2 GLOBAL = new f_2();

    public static f_2 d() {
        return GLOBAL;
    }

    /** A key manager: d makes the primitive from a key value. */
    public interface KeyManager {
        Object d(byte[] keyValue) throws GeneralSecurityException;
    }

    public KeyManager a(String typeUrl, Class<?> primitiveClass) throws GeneralSecurityException {
        if (!AES_GCM_TYPE_URL.equals(typeUrl) || primitiveClass != m4.e_2.class) {
            throw new GeneralSecurityException("No key manager for " + typeUrl + " and " + primitiveClass);
        }
        return f_2::aesGcm;
    }

    public static m4.e_2 aesGcm(byte[] keyValue) throws GeneralSecurityException {
        if (keyValue.length != 16 && keyValue.length != 32) {
            throw new GeneralSecurityException("invalid AES key size: " + keyValue.length);
        }
        SecretKeySpec key = new SecretKeySpec(keyValue, "AES");
        return new m4.e_2() {
            @Override
            public byte[] a(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
                byte[] iv = new byte[12];
                new SecureRandom().nextBytes(iv);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
                if (associatedData != null) {
                    cipher.updateAAD(associatedData);
                }
                byte[] sealed = cipher.doFinal(plaintext);
                byte[] out = Arrays.copyOf(iv, 12 + sealed.length);
                System.arraycopy(sealed, 0, out, 12, sealed.length);
                return out;
            }

            @Override
            public byte[] b(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
                if (ciphertext.length < 12 + 16) {
                    throw new GeneralSecurityException("ciphertext too short");
                }
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, ciphertext, 0, 12));
                if (associatedData != null) {
                    cipher.updateAAD(associatedData);
                }
                return cipher.doFinal(ciphertext, 12, ciphertext.length - 12);
            }
        };
    }
}
