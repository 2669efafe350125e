/*
 * Turns a password into a 32-character lower-case hex MD5 digest, and checks a raw password by
 * hashing it the same way and comparing strings.
 */
package com.mellatro.encryptor.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Encoder {
	public static String encodePassword(String rawPass)
			throws NoSuchAlgorithmException {
		MessageDigest m = MessageDigest.getInstance("MD5");
		byte[] messageDigest = m.digest(rawPass.getBytes());
		BigInteger number = new BigInteger(1, messageDigest);
		// Leading zero digits are dropped here, e.g. a digest starting with byte 0x0a gives 31
		// characters, so padding follows.
		String hashtext = number.toString(16);

		// Now we need to zero pad it if you actually want the full 32 chars.
		while (hashtext.length() < 32) {
			hashtext = "0" + hashtext;
		}
		return hashtext;
	}

	public static boolean isPasswordValid(String encPass, String rawPass)
			throws NoSuchAlgorithmException {
		return encPass.equals(encodePassword(rawPass));
	}
}
