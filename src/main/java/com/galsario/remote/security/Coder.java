package com.galsario.remote.security;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The older password cipher, kept so that XFSession can read values stored before
 * CryptoObfuscator (SP_KEY_XF_PWD).
 */
public class Coder {

	public static class AESEncryptor {

		/**
		 * AES-128 with a key of the first 16 bytes of SHA-256(seed); the input is hex.
		 */
		public static String decrypt(String seed, String encrypted) throws Exception {
			byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(
					seed.getBytes("UTF-8")), 16);
			byte[] data = new byte[encrypted.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(encrypted.substring(2 * i, 2 * i + 2), 16);
			}
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			return new String(cipher.doFinal(data), "UTF-8");
		}
	}
}
