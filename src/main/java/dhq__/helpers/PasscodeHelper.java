package dhq__.helpers;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MPIN is never stored as typed: only its SHA-256 digest, in hex, is kept and compared.
 */
public class PasscodeHelper {

    public static String encrypt(String pin) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(pin.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when entered is the PIN whose digest is stored. */
    public static boolean matches(String entered, String stored) {
        return entered != null && stored != null && encrypt(entered).equals(stored);
    }
}
