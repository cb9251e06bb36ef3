/*
 * Computes an MD5 digest and renders it as lower-case hex text.
 */
package co.selrania.android.utils.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * The MD5 of the UTF-8 bytes of text, as 32 lower-case hex digits.
     */
    public static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // Each call gets a new digest instance, so no digest state is shared between calls.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // A byte is formatted as its unsigned value in two digits, so -1 gives "ff" and 10
                // gives "0a". Sixteen bytes give 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Wrapped in an unchecked exception so callers need no checked exception handling.
            throw new IllegalStateException(e);
        }
    }
}
