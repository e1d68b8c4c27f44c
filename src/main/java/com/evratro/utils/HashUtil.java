/*
 * Makes and checks password hashes with PBKDF2 from the JDK. Each new hash draws its own salt, and
 * matches reads the salt back from the part before the $ and computes the key again. So the same
 * password gives a different string every time, yet each one still verifies.
 */
package com.evratro.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HexFormat;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class HashUtil {

    /**
     * The round count is not stored in the hash string, so changing it makes every salted hash
     * already stored fail to match.
     */
    private static final int ITERATIONS = 600_000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private HashUtil() {
    }

    /**
     * Returns salt$key in hex: PBKDF2 with HMAC under the named algorithm, such as SHA256, over a
     * fresh random salt.
     */
    public static String hash(String password, String algorithm) {
        // A 16-byte salt appears as 32 hex characters before the $.
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        return hash(password, algorithm, salt);
    }

    /** Whether the password gives the stored hash, which may also be a bare digest kept before salting. */
    public static boolean matches(String password, String algorithm, String stored) {
        // A null stored value also takes this branch and gives false, since the digest string
        // never equals null.
        if (stored == null || !stored.contains("$")) return digest(password, algorithm).equals(stored);
        // The salt is the hex before the first $. Comparing whole strings checks salt and key
        // together, for example 32 hex characters, then $, then 64.
        return hash(password, algorithm, HexFormat.of().parseHex(stored.substring(0, stored.indexOf('$')))).equals(stored);
    }

    private static String hash(String password, String algorithm, byte[] salt) {
        try {
            // The algorithm name is appended to PBKDF2WithHmac, so SHA256 gives
            // PBKDF2WithHmacSHA256. An unknown name fails here and is rethrown as
            // IllegalArgumentException.
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmac" + algorithm)
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256)).getEncoded();
            return HexFormat.of().formatHex(salt) + "$" + HexFormat.of().formatHex(key);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Unknown hash algorithm: " + algorithm, e);
        }
    }

    private static String digest(String password, String algorithm) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(password.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Unknown hash algorithm: " + algorithm, e);
        }
    }
}
