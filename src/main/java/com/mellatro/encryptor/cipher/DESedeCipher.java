/*
 * Runs DESCipher's file logic unchanged under the DESede algorithm name.
 */
package com.mellatro.encryptor.cipher;

public class DESedeCipher extends DESCipher {

	DESedeCipher(String algorithm) {
		super(algorithm);
	}
	
}
