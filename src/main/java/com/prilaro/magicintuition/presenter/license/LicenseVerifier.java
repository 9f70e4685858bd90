/*
 * Checks SHA1withRSA signatures. parsePublicKey turns a Base64 X.509 encoded string into an RSA
 * PublicKey, and verifySignature checks a Base64 signature over the given text with that key.
 */
package com.prilaro.magicintuition.presenter.license;

import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

//Разбор открытого ключа RSA и проверка подписи SHA1withRSA
final class LicenseVerifier {

    /**
     * A missing RSA algorithm becomes an unchecked RuntimeException, and a malformed key spec
     * becomes an IOException. Input that is not valid Base64 makes Base64.decode throw
     * IllegalArgumentException, which this method does not catch.
     */
    static PublicKey parsePublicKey(String encodedPublicKey) throws IOException {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new IOException(e.getLocalizedMessage());
        }
    }

    /**
     * Returns false for undecodable Base64, an unusable key or a malformed signature, and true
     * only when verify succeeds. signedContent is encoded with the platform default charset, which
     * is UTF-8 on Android.
     */
    static boolean verifySignature(PublicKey publicKey, String signedContent, String signature) {
        byte[] encodedSignature;
        try {
            encodedSignature = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }

        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            sig.update(signedContent.getBytes());
            if (!sig.verify(encodedSignature)) {
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            return false;
        } catch (SignatureException e) {
            return false;
        }
    }
}
