package org.tormevel.base.utils;

/**
 * Byte helpers.
 */
public class Bytes {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private Bytes() {
    }

    /**
     * Lower-case hex, two characters per byte: {0x0f, (byte) 0xa0} gives "0fa0".
     */
    public static String encode(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            out[2 * i] = HEX[b >>> 4];
            out[2 * i + 1] = HEX[b & 0x0f];
        }
        return new String(out);
    }
}
