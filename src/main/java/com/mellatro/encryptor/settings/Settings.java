/*
 * Holds the chosen encryption algorithm name, starting from the PBE default defined in
 * CipherUtils.
 */
package com.mellatro.encryptor.settings;

import com.mellatro.encryptor.util.CipherUtils;

public class Settings {
	public static String DEFAULT_ENCRYPT_ALGORITHM = CipherUtils.DEFAULT_ENCRYPT_ALGORITHM;
	public String encryptAlgorithm;
	
	public Settings(){
		encryptAlgorithm = DEFAULT_ENCRYPT_ALGORITHM;
	}
}
