/*
 * Registry that maps each algorithm name to one shared cipher instance, built once when the class
 * loads. getCipher returns null for a name that is not registered.
 */
package com.mellatro.encryptor.cipher;

import java.util.HashMap;
import java.util.Map;

public class CipherFactory {
	
	public static Map<String, BaseCipher> cipherMap ;
	
	static{
		cipherMap= new HashMap<String, BaseCipher>();
		cipherMap.put("FAST", new FastCipher("FAST"));
		cipherMap.put("PBEWithMD5AndDES", new PBECipher("PBEWithMD5AndDES"));
		cipherMap.put("DES", new DESCipher("DES"));
		cipherMap.put("DESede", new DESedeCipher("DESede"));
		cipherMap.put("AES", new AESCipher("AES"));
	}
	
	public static BaseCipher getCipher(String algorithm) {
		return cipherMap.get(algorithm);
	}
}
