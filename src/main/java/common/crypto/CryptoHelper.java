package common.crypto;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts downloaded micro-app packages. A package is encrypted in OpenSSL's format
 * ("openssl enc -aes-256-cbc -pbkdf2 -md sha256"): the 8 bytes "Salted__", an 8-byte salt, then
 * the AES-256-CBC ciphertext; key and IV come from PBKDF2-HMAC-SHA256 of the password and salt
 * (10000 rounds).
 */
public class CryptoHelper {
    private static final byte[] MAGIC = "Salted__".getBytes();
    private static final int ROUNDS = 10000;

    /** Throws when data is not such a package or the password does not fit it. */
    public byte[] decryptData(byte[] data, char[] password) throws GeneralSecurityException {
        if (data == null || data.length < 32 || !Arrays.equals(Arrays.copyOfRange(data, 0, 8), MAGIC)) {
            throw new GeneralSecurityException("not an encrypted package");
        }
        byte[] salt = Arrays.copyOfRange(data, 8, 16);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        byte[] keyAndIv = factory.generateSecret(new PBEKeySpec(password, salt, ROUNDS, 48 * 8)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyAndIv, 0, 32, "AES"), new IvParameterSpec(keyAndIv, 32, 16));
        return cipher.doFinal(data, 16, data.length - 16);
    }
}
