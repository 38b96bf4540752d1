/*
 * Decodes the Base64 text, decrypts it with AES under the key's UTF-8 bytes, and reads the result
 * as UTF-8. Any failure, such as bad Base64, a wrong key or bad padding, reaches the caller as an
 * exception.
 */
package com.lanreno.scann.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the query of a scanned QR link: Base64 text, AES (ECB, PKCS5 padding) under the key's
 * UTF-8 bytes.
 */
public class CryptoUtils {

    public static String decrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key must come to 16, 24 or 32 bytes in UTF-8, or init throws.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] plain = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
