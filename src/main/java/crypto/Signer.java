package crypto;

import java.security.MessageDigest;

/**
 * Request signatures: the lower-case hex MD5 of the UTF-8 text, which callers end with their salt.
 */
public final class Signer
{
    public static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are always present
            throw new IllegalStateException(e);
        }
    }

    // The same digest, naming an e-mail address in avatar paths.
    public static String hash(String text) {
        return sign(text);
    }
}
