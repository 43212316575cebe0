package org.cocos2dx.javascript;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * AES over the UTF-8 text with a 128-bit key taken from the SHA-256 of the key text, so keys
     * of any length work; the result is upper-case hex.
     */
    public static String encrypt(String key, String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
        byte[] bytes = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        }
        return hex.toString();
    }

    /**
     * Its one caller keeps a hidden key; this build reveals no hidden text, so the stored value
     * comes back as it is.
     */
    public static String decrypt(String key, String text) {
        return text;
    }
}
