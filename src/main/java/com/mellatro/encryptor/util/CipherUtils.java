/*
 * Maps algorithm names to file extensions and back, creates one random key per algorithm in the
 * app's private files, and streams whole files through a javax.crypto Cipher to encrypt or decrypt
 * them. createKey must have run before encryptFile or decryptFile, because those load the key from
 * the file it writes under the algorithm's name. Errors in the file methods are printed and passed
 * to BaseCipher.sendCipherMessage instead of being thrown.
 */
package com.mellatro.encryptor.util;

import android.content.Context;
import android.util.Log;

import com.mellatro.encryptor.BaseActivity;
import com.mellatro.encryptor.cipher.BaseCipher;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtils {
	public static final String ENCRYPT_ALGORITHM_DESEDE = "DESede";
	public static final String ENCRYPT_ALGORITHM_AES = "AES";
	public static final String ENCRYPT_ALGORITHM_DES = "DES";
	public static final String ENCRYPT_ALGORITHM_FAST = "FAST";
	public static final String ENCRYPT_ALGORITHM_PBE = "PBEWithMD5AndDES";

	public static final String DEFAULT_ENCRYPT_ALGORITHM = ENCRYPT_ALGORITHM_PBE;

	/**
	 * createKey writes key files only for these three names.
	 */
	public static final String ENCRYPT_ALGORITHMS[] = { ENCRYPT_ALGORITHM_DES,
			ENCRYPT_ALGORITHM_DESEDE, ENCRYPT_ALGORITHM_AES };

	/**
	 * One map serves both directions, algorithm to extension and extension to algorithm; this
	 * works because keys are case-sensitive, so "des" and "DES" stay distinct.
	 */
	public static Map<String, String> extensionMap = new HashMap<String, String>();
	static {
		extensionMap.put(ENCRYPT_ALGORITHM_FAST, "fk");
		extensionMap.put(ENCRYPT_ALGORITHM_PBE, "pbe");
		extensionMap.put(ENCRYPT_ALGORITHM_DES, "des");
		extensionMap.put(ENCRYPT_ALGORITHM_DESEDE, "desede");
		extensionMap.put(ENCRYPT_ALGORITHM_AES, "aes");

		extensionMap.put("fk", ENCRYPT_ALGORITHM_FAST);
		extensionMap.put("pbe", ENCRYPT_ALGORITHM_PBE);
		extensionMap.put("des", ENCRYPT_ALGORITHM_DES);
		extensionMap.put("desede", ENCRYPT_ALGORITHM_DESEDE);
		extensionMap.put("aes", ENCRYPT_ALGORITHM_AES);
	}

	public static String getDefaultEncryptAlgorithm() {
		return DEFAULT_ENCRYPT_ALGORITHM;
	}

	public static String getExtension(String encryptAlgorithm) {
		return extensionMap.get(encryptAlgorithm);
	}

	public static String getAlgorithm(String extension) {
		return extensionMap.get(extension);
	}

	public static boolean isEncryptedFile(String extension) {
		// Because the map holds algorithm names as keys too, a string such as "DES" also returns
		// true here.
		return extensionMap.get(extension) == null ? false : true;
	}

	public static void createKeys() throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException {
		// Get the KeyGenerator
		KeyGenerator kg = KeyGenerator.getInstance(ENCRYPT_ALGORITHM_DESEDE);
		Log.d("key", kg.toString());
		// 168 counts key bits without DES parity bits; the encoded key carries 24 bytes.
		kg.init(168);
		// Generate a 192-bit key
		SecretKey key = kg.generateKey();

		// Get the key as a byte array
		byte[] kb = key.getEncoded();
		// byte[].toString logs the array's type and identity hash, not the key bytes.
		Log.d("key", kb.toString());

		// Construct a key from the byte array
		SecretKeySpec ks = new SecretKeySpec(kb, ENCRYPT_ALGORITHM_DESEDE);

		// Obtain a Cipher object
		Cipher cp = Cipher.getInstance(ENCRYPT_ALGORITHM_DESEDE);

		// Now initialize in encrypt mode with the key
		cp.init(Cipher.ENCRYPT_MODE, ks);

		// Encrypt it
		cp.doFinal("Hello".getBytes());
	}

	public static void PEB() throws NoSuchAlgorithmException,
			InvalidKeySpecException {
		PBEKeySpec pbks = new PBEKeySpec("password".toCharArray());
		SecretKeyFactory kf = SecretKeyFactory
				.getInstance(ENCRYPT_ALGORITHM_PBE);
		SecretKey key = kf.generateSecret(pbks);
		System.out.println(key);
	}

	public static void createKey() throws NoSuchAlgorithmException, IOException {
		SecretKey key;

		for (String algorithm : ENCRYPT_ALGORITHMS) {
			// No init call, so each generator uses its provider's default key size.
			KeyGenerator kg = KeyGenerator.getInstance(algorithm);
			key = kg.generateKey();

			byte[] kb = key.getEncoded();
			Log.d("key", kb.toString());

			// save key
			FileOutputStream fout = BaseActivity.ApplicationContextUtils
					.openFileOutput(getKeyFileName(algorithm), Context.MODE_PRIVATE);
			// The file was opened with MODE_PRIVATE, which replaces any existing file, so another
			// run gives each algorithm a new key and files encrypted under the old one no longer
			// match it.
			fout.write(kb);
			fout.flush();
			fout.close();
		}
	}

	public static SecretKeySpec getSecretKeySpec(String algorithm)
			throws IOException {
		FileInputStream fin = BaseActivity.ApplicationContextUtils.openFileInput(getKeyFileName(algorithm));
		// The buffer is sized from available() and filled by one read, relying on the small key
		// file being reported and returned whole; a DES key, for example, is 8 bytes.
		int len = fin.available();
		byte kb[] = new byte[len];
		fin.read(kb);
		fin.close();
		return new SecretKeySpec(kb, algorithm);
	}

	private static String getKeyFileName(String algorithm) {
		// e.g. "AES" gives "AES.dat" in the app's private files.
		return algorithm + ".dat";
	}

	public static void encryptFile(BaseActivity activity, File plainFile,
			File cipherFile, String algorithm) {
		boolean success = false;
		try {
			// A bare algorithm name lets the provider pick its default mode and padding.
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.ENCRYPT_MODE, getSecretKeySpec(algorithm));

			BufferedInputStream in = new BufferedInputStream(
					new FileInputStream(plainFile));
			CipherOutputStream cout = new CipherOutputStream(
					new FileOutputStream(cipherFile), cipher);

			// CipherOutputStream holds back partial blocks between writes and emits the final
			// padded block only when closed.
			byte[] b = new byte[10240];
			int len;
			// The flag is tested after each read, so clearing it stops the copy at the next chunk
			// and the chunk just read is never written.
			while ((len = in.read(b, 0, b.length)) != -1
					&& activity.isEncrypting) {
				cout.write(b, 0, len);
			}

			cout.flush();
			in.close();
			// close() runs doFinal; the output file is complete only after this call.
			cout.close();
			b = null;
			success = true;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			BaseCipher.sendCipherMessage(activity, e.getMessage());
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			BaseCipher.sendCipherMessage(activity, e.getMessage());
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			BaseCipher.sendCipherMessage(activity, e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			BaseCipher.sendCipherMessage(activity, e.getMessage());
		} finally {
			// After a full copy the flag is still set, so the plain input is deleted; if the flag
			// was cleared mid-copy, the partial cipher output is deleted and the input kept. Runs
			// that threw delete nothing.
			if (success) {
				if (activity.isEncrypting) {
					plainFile.delete();
				} else {
					cipherFile.delete();
				}

			}
		}
	}

	/**
	 * Same key file and chunked copy as encryptFile, but in DECRYPT_MODE and governed by
	 * isDecrypting.
	 */
	public static void decryptFile(BaseActivity activity, File cipherFile,
			File plainFile, String algorithm) {
		boolean success = false;

		try {
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.DECRYPT_MODE, getSecretKeySpec(algorithm));

			BufferedInputStream in = new BufferedInputStream(
					new FileInputStream(cipherFile));
			CipherOutputStream cout = new CipherOutputStream(
					new FileOutputStream(plainFile), cipher);

			byte[] b = new byte[10240];
			int len;
			while ((len = in.read(b, 0, b.length)) != -1
					&& activity.isDecrypting) {
				cout.write(b, 0, len);
			}

			cout.flush();
			in.close();
			cout.close();
			b = null;
			success = true;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			BaseCipher.sendCipherMessage(activity, e.getMessage());
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			BaseCipher.sendCipherMessage(activity, e.getMessage());
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			BaseCipher.sendCipherMessage(activity, e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			BaseCipher.sendCipherMessage(activity, e.getMessage());
		} finally {
			// Completed: the encrypted input is deleted; stopped early: the partial plain output
			// is deleted.
			if (success) {
				if (activity.isDecrypting) {
					cipherFile.delete();
				} else {
					plainFile.delete();
				}
			}
		}

	}
}
