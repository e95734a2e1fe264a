// Stand-in for Tink's Aead primitive, under the minified name the app uses (Tink's Android build
// is served only as an AAR).
package m4;

import java.security.GeneralSecurityException;

public interface e_2 {

    // encrypt
    byte[] a(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException;

    // decrypt
    byte[] b(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException;
}
