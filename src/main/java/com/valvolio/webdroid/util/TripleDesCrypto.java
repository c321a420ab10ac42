/*
 * Decrypts a string with Triple DES in CBC mode with PKCS5 padding and returns the plaintext as
 * UTF-8 text.
 */
package com.valvolio.webdroid.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import com.valvolio.webdroid.codec.KeyDecoder;

public class TripleDesCrypto {

    public static String decrypt(String staticDecryptionKey) {
        String decryptedKey = "";
        try {
            // The ciphertext and the built-in key string both go through KeyDecoder into bytes
            // first. Any failure, from decoding to bad padding, is printed, and the method returns
            // the initial empty string.
            byte[] decryptedKayBytes = desDecrypt(new KeyDecoder().decode("ZGnd4VpamYjmZ2hW5vcHc3R1dFtsWJby"), new byte[]{8, 9, 6, 1, 7, 7, 6, 3}, new KeyDecoder().decode(staticDecryptionKey));
            decryptedKey = new String(decryptedKayBytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedKey;
    }

    private static byte[] desDecrypt(byte[] keyBytes, byte[] iv, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // DESedeKeySpec takes the first 24 bytes of keyBytes and throws InvalidKeyException if
        // there are fewer; the IV must be eight bytes, one DES block.
        DESedeKeySpec keySpec = new DESedeKeySpec(keyBytes);
        SecretKey secretKey = SecretKeyFactory.getInstance("desede").generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        cipher.init(2, secretKey, new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
    
}
