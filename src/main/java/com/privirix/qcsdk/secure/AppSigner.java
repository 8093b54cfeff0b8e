/*
 * Static helpers for the signing-certificate hash, hashed names for saved keys, random strings,
 * and AES for saved values. encrypt and decrypt must get the same password and salt. The output is
 * Base64 of a 16-byte IV followed by the ciphertext, and decrypt splits it at byte 16.
 */
package com.privirix.qcsdk.secure;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's signature, and the hashing and encryption of the SDK's saved preferences.
 */
public class AppSigner {

    /**
     * One SecureRandom serves both the IVs and the random strings.
     */
    private static final SecureRandom random = new SecureRandom();
    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /** SHA-1 of the first signing certificate, hex. */
    public static String getSignature(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // No signatures, or any failure such as a missing package, gives "", so callers can't
            // tell the two apart.
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only the first certificate counts; its 20-byte digest becomes 40 hex characters.
            return hex(MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray()));
        } catch (Exception e) {
            return "";
        }
    }

    /** SHA-256 of the key, hex: the saved name of a preference. */
    public static String hashKey(String key) {
        try {
            // Any key gives 64 hex characters, and the same key always gives the same saved name.
            // Every Java platform must provide SHA-256, so the throw is not expected.
            return hex(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** count characters drawn from chars (letters and digits when chars is empty). */
    public static String randomString(int count, String chars) {
        // chars must not be null. A count of 0 gives "", and a negative count throws in the
        // StringBuilder constructor.
        String from = chars.isEmpty() ? ALPHANUMERIC : chars;
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append(from.charAt(random.nextInt(from.length())));
        }
        return sb.toString();
    }

    /** AES-CBC with a key from SHA-256(password, salt) and a random IV put before the text. */
    public static String encrypt(String value, String password, byte[] salt) throws Exception {
        // A fresh IV on every call, so the same value encrypts differently each time.
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(password, salt), new IvParameterSpec(iv));
        byte[] text = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        // Bytes 0 to 15 are the IV and the ciphertext follows. For example, a 5-byte value pads to
        // 16 bytes, giving 32 bytes and 44 Base64 characters.
        byte[] out = new byte[iv.length + text.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(text, 0, out, iv.length, text.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String value, String password, byte[] salt) throws Exception {
        byte[] in = Base64.decode(value, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Input shorter than 16 bytes throws. A wrong password or salt, or altered text, usually
        // ends in a padding exception, which goes to the caller.
        cipher.init(Cipher.DECRYPT_MODE, key(password, salt), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec key(String password, byte[] salt) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(password.getBytes(StandardCharsets.UTF_8));
        digest.update(salt);
        // SHA-256 of the password bytes followed by the salt gives 32 bytes, so the key is
        // AES-256.
        return new SecretKeySpec(digest.digest(), "AES");
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x prints a negative byte as its low eight bits, so -1 becomes "ff".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
