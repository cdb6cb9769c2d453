/*
 * Encrypts and decrypts text with AES-CBC under a key derived by PBKDF2 (1000 rounds, 128 bits)
 * from the password, with the user's UTF-8 bytes as salt. encrypt prepends a random 16-byte IV and
 * Base64-encodes the result, and decrypt splits that IV off again.
 */
package app.pelvorix;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/** Password-based AES: the key comes from the password, salted with the user; the IV leads the Base64 text. */
public class PhCyber {
	private static Cipher cipher(int mode, String password, String user, byte[] iv) throws GeneralSecurityException {
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), user.getBytes(StandardCharsets.UTF_8), 1000, 128);
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	public static String encrypt(String password, String user, String value) throws GeneralSecurityException {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		byte[] data = cipher(Cipher.ENCRYPT_MODE, password, user, iv).doFinal(value.getBytes(StandardCharsets.UTF_8));
		// Layout is 16 IV bytes followed by the ciphertext; for example, 5 plaintext bytes pad to
		// 16, giving 32 bytes before Base64.
		byte[] out = Arrays.copyOf(iv, 16 + data.length);
		System.arraycopy(data, 0, out, 16, data.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decrypt(String password, String user, String value) throws GeneralSecurityException {
		byte[] in = Base64.decode(value, Base64.DEFAULT);
		// A wrong password or user gives a different key, so the padding check most likely fails
		// and doFinal throws.
		byte[] data = cipher(Cipher.DECRYPT_MODE, password, user, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16);
		return new String(data, StandardCharsets.UTF_8);
	}
}
