/*
 * Encrypts and decrypts strings with AES in CBC mode and carries the ciphertext as unwrapped
 * Base64. The key is derived once per instance from the application id joined to the device id,
 * using a salt, 1024 iterations and a 256-bit length. Both ciphers are set up in the constructor
 * and reused by every call. getInstance builds one shared instance from the package name and the
 * device's Android ID, so the key depends on both. Failures during encryption or decryption are
 * logged and give null instead of an exception.
 */
package com.galsario.remote.security;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.galsario.remote.utils.Common;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoObfuscator {

	private static final String UTF8 = "UTF-8";
	/**
	 * Password-based key factory; only the raw bytes of the key it makes are used, rewrapped as a
	 * plain AES key in the constructor.
	 */
	private static final String KEYGEN_ALGORITHM = "PBEWITHSHAAND256BITAES-CBC-BC";
	private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
	/**
	 * Both ciphers use this same IV; a ciphertext decrypted with different IV bytes would come out
	 * wrong in its first 16-byte block.
	 */
	private static final byte[] IV = { 16, 74, 71, -80, 32, 101, -47, 72, 117, -14, 0, -29, 70, 65, -12, 74 };
	private static final String TAG = "IRISMain";

	/**
	 * Created lazily by getInstance under the class lock.
	 */
	private static CryptoObfuscator mInstance = null;

	private Cipher mEncryptor;
	private Cipher mDecryptor;

	/**
	 * The context is read only on the first call; later calls return the existing instance
	 * whatever context they pass.
	 */
	public synchronized static CryptoObfuscator getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CryptoObfuscator(Common.CRYPTO_STORAGE_SALT,
					context.getPackageName(), Settings.Secure.getString(
							context.getContentResolver(),
							Settings.Secure.ANDROID_ID));
		}
		return mInstance;
	}

	/**
	 * Any GeneralSecurityException from key derivation or cipher setup is rethrown unchecked, so a
	 * failed setup never yields a half-built object.
	 */
	public CryptoObfuscator(byte[] salt, String applicationId, String deviceId) {
		try {
			SecretKeyFactory factory = SecretKeyFactory
					.getInstance(KEYGEN_ALGORITHM);
			KeySpec keySpec = new PBEKeySpec((applicationId + deviceId)
					.toCharArray(), salt, 1024, 256);
			SecretKey tmp = factory.generateSecret(keySpec);
			// Rewraps the derived bytes as an AES key so the AES/CBC cipher accepts them.
			SecretKey secret = new SecretKeySpec(tmp.getEncoded(), "AES");

			// doFinal returns each cipher to its initialized state, so the same two objects serve
			// repeated calls.
			mEncryptor = Cipher.getInstance(CIPHER_ALGORITHM);
			mEncryptor.init(Cipher.ENCRYPT_MODE, secret,
					new IvParameterSpec(IV));
			mDecryptor = Cipher.getInstance(CIPHER_ALGORITHM);
			mDecryptor.init(Cipher.DECRYPT_MODE, secret,
					new IvParameterSpec(IV));
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	/**
	 * Null input returns null; otherwise the UTF-8 bytes are padded to whole 16-byte blocks, e.g.
	 * a 5-byte string becomes 16 bytes and 24 Base64 characters, and a 16-byte string becomes 32
	 * bytes and 44 characters.
	 */
	public String encrypt(String value) {
		String result = null;
		if (value == null)
			return result;

		try {
			result = Base64.encodeToString(
					mEncryptor.doFinal(value.getBytes(UTF8)), Base64.NO_WRAP);
		} catch (IllegalBlockSizeException e) {
			// This should not be reached, padding is applied by default
			Log.e(TAG, "IllegalBlockSizeException: " + e.toString());
		} catch (BadPaddingException e) {
			// This should not be reached, padding is applied by default
			Log.e(TAG, "BadPaddingException: " + e.toString());
		} catch (UnsupportedEncodingException e) {
			// This should not be reached, UTF8 is always available
			Log.e(TAG, "UnsupportedEncodingException: " + e.toString());
		}

		return result;
	}

	/**
	 * Expects text made by encrypt with the same key; decoded input that is not a whole number of
	 * blocks, or has bad padding, is logged and null is returned.
	 */
	public String decrypt(String value) {
		String result = null;
		if (value == null)
			return result;

		try {
			result = new String(mDecryptor.doFinal(Base64.decode(value,
					Base64.NO_WRAP)), UTF8);
		} catch (UnsupportedEncodingException e) {
			// This should not be reached, UTF8 is always available
			Log.e(TAG, "UnsupportedEncodingException: " + e.toString());
		} catch (IllegalBlockSizeException e) {
			Log.e(TAG, "IllegalBlockSizeException: " + e.toString());
		} catch (BadPaddingException e) {
			Log.e(TAG, "BadPaddingException: " + e.toString());
		}

		return result;
	}
}
