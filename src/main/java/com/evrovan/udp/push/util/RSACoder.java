/*
 * A single static helper that parses a Base64 X.509 public key and encrypts data of any length
 * with RSA and PKCS#1 padding, one block at a time. A failure at any step prints the stack trace
 * and returns null.
 */
package com.evrovan.udp.push.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with the push server's public key (the server holds the private half).
 */
public class RSACoder {

	/** The push server's public key, Base64 of its X.509 encoding. */
	public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC+wymKAPcr6ITva6/iWvgz1P/4NwtQ7+PP+n0vWbUlNLVyL5K6QURmMzmhdXyWT759m8deiaxMtb5b9W5aVlSD+K1lVlAvCTgQGD9jJDeujnlU+8LLjqpkv8j0q7PaP8GSDhAymMUaM+ppJFh9MrP3UWN+ZR8GqDjL6Ti6k8eK4wIDAQAB";

	private static final String CIPHER = "RSA/ECB/PKCS1Padding";

	/**
	 * Encrypts data in blocks as long as the key allows (PKCS#1 padding takes 11 bytes of each)
	 * and returns the Base64 text of the joined cipher blocks, or null when it cannot.
	 */
	public static String encryptByPublicKey(byte[] data, String key) {
		try {
			RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// Bytes of plaintext per block: a 2048-bit modulus gives 256 - 11 = 245, so 500 bytes
			// go as blocks of 245, 245 and 10 and yield three 256-byte cipher blocks.
			int block = publicKey.getModulus().bitLength() / 8 - 11;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Empty input produces no blocks and an empty result.
			for (int offset = 0; offset < data.length; offset += block) {
				out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
			}
			// NO_WRAP keeps the text on one line, with no newlines inside a form value.
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
