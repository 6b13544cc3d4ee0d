package codec;

import android.util.Base64;

import java.util.Arrays;

/**
 * Base64 for the sync credentials and the notes' compressed content.
 */
public final class Crypto
{
    // Maps an ASCII code to its Base64 value, -1 for characters outside the alphabet.
    public static final byte[] DECODE_TABLE = new byte[128];

    static {
        Arrays.fill(DECODE_TABLE, (byte) -1);
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        for (int i = 0; i < 64; i++) {
            DECODE_TABLE[alphabet.charAt(i)] = (byte) i;
        }
    }

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
