/*
 * Produces the protocol's encoded text. The input's UTF-8 bytes are encrypted with triple DES in
 * CBC mode with PKCS5 padding, under the class's constant key and IV, and the ciphertext is Base64
 * encoded.
 */
package com.valvolio.webdroid.codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Makes the "Code" field of the vendor protocol: the text encrypted with 3DES-CBC and Base64 encoded.
 */
public class CodeUtil {
    private static final byte[] KEY = "wd-code-key-3des-24bytes".getBytes();
    private static final byte[] IV = "wdcodeiv".getBytes();

    /** Returns null for null text. */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("desede")
                    .generateSecret(new DESedeKeySpec(KEY)), new IvParameterSpec(IV));
            // NO_WRAP keeps the Base64 output on one line, so it fits in a single field; with key
            // and IV constant, equal inputs always give equal outputs.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Any cipher setup failure, such as an unavailable algorithm, becomes an unchecked
            // exception, so non-null text never yields null.
            throw new IllegalStateException(e);
        }
    }
}
