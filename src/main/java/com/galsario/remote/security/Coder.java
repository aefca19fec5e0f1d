/*
 * Hashes bytes with SHA-1 or MD5 and encrypts text with AES keyed from a seed string, using
 * lowercase hex as the text form of bytes. toHex and fromHex are the pair that lets AESEncryptor
 * hand out cipher text as a string and read it back. The key is derived again from the seed on
 * every call, so decrypt needs exactly the seed that encrypt was given.
 */
package com.galsario.remote.security;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests, and AES with a key derived from a seed text.
 */
public class Coder {

    public static byte[] encryptSHA(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-1").digest(data);
    }

    public static byte[] encryptMD5(byte[] data) throws Exception {
        return MessageDigest.getInstance("MD5").digest(data);
    }

    public static String encryptMD5ToString(byte[] data) throws Exception {
        return toHex(encryptMD5(data));
    }

    static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The mask makes the byte unsigned: byte -1 becomes 255 and prints "ff", where the
            // sign-extended int would print "ffffffff".
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    static byte[] fromHex(String hex) {
        // Each pair of characters is one byte, e.g. "ff" gives 255 cast to -1; an odd final
        // character is ignored and a non-hex pair throws NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    /**
     * AES-128 whose key is the first 16 bytes of the seed's SHA-256; the cipher text is hex.
     */
    public static class AESEncryptor {

        public static String encrypt(String seed, String clearText) throws Exception {
            return toHex(cipher(Cipher.ENCRYPT_MODE, seed).doFinal(clearText.getBytes("UTF-8")));
        }

        public static String decrypt(String seed, String encrypted) throws Exception {
            return new String(cipher(Cipher.DECRYPT_MODE, seed).doFinal(fromHex(encrypted)), "UTF-8");
        }

        private static Cipher cipher(int mode, String seed) throws Exception {
            byte[] key = new byte[16];
            // A 32-byte SHA-256 digest is cut to its first 16 bytes, which selects AES-128.
            System.arraycopy(MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8")), 0, key, 0, 16);
            // With PKCS5 padding the cipher text is a whole number of 16-byte blocks: 5 bytes of
            // text become 16 bytes, so 32 hex characters.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher;
        }
    }
}
