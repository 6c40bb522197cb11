/*
 * Turns text into the lowercase hex HMAC-SHA256 of its UTF-8 bytes, keyed with the salt's UTF-8
 * bytes, so the same salt and text always give the same 64-character code.
 */
package app.core.lib.android.ui.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes text as the hex HMAC-SHA256 of it, keyed with the salt.
 */
public class CodeEncoder {
    private final String salt;

    public CodeEncoder(String salt) {
        this.salt = salt;
    }

    public String encode(String content) {
        try {
            final Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(salt.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            final StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(content.getBytes(StandardCharsets.UTF_8))) {
                // %02x pads to two digits and prints a negative byte unsigned, so a byte of -1
                // gives ff and 10 gives 0a.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
