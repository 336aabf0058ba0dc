package org.tormevel.base.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests. Used with Bytes.encode to turn a text into a stable key (the app key).
 */
public class Digests {
    private static final String ALGORITHM = "MD5";

    private Digests() {
    }

    /**
     * The MD5 digest of the input (16 bytes).
     */
    public static byte[] digest(byte[] input) {
        try {
            return MessageDigest.getInstance(ALGORITHM).digest(input);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Another name for digest.
     */
    public static byte[] hash(byte[] input) {
        return digest(input);
    }
}
