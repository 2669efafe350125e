/*
 * Base type for the file ciphers: each keeps its algorithm name, turns one file into another, and
 * reports failures to the activity through sendCipherMessage rather than throwing.
 * getSecretKeySpec builds a key from the bytes of a stored file named after the algorithm plus
 * ".dat".
 */
package com.mellatro.encryptor.cipher;

import android.os.Message;

import com.mellatro.encryptor.BaseActivity;
import com.mellatro.encryptor.domain.ActionType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.spec.SecretKeySpec;

public abstract class BaseCipher {
	
	protected final String algorithm;
	
	BaseCipher(String algorithm){
		this.algorithm=algorithm;
	}

	public abstract void encryptFile(BaseActivity activity, File fileA, File fileB, String passowrd);

	public abstract void decryptFile(BaseActivity activity, File fileA, File fileB, String passowrd);
	
	public  SecretKeySpec getSecretKeySpec(String algorithm) throws IOException{
		FileInputStream fin = BaseActivity.ApplicationContextUtils.openFileInput(getKeyFileName(algorithm));
		// The array is sized by available() and filled by a single read call, and those bytes
		// become the key.
		int len = fin.available();
		byte[] kb= new byte[len];
		fin.read(kb);
		fin.close();
		return new SecretKeySpec(kb, algorithm);
	}
	
	private static String getKeyFileName(String algorithm) {
		return algorithm + ".dat";
	}
	
	/** Fills b from in, as one read may give fewer bytes; past the end of the stream b keeps its zeros. */
	protected static void readFully(InputStream in, byte[] b) throws IOException {
		int off = 0, len;
		while(off < b.length && (len = in.read(b, off, b.length - off)) != -1){
			off += len;
		}
	}
	
	/**
	 * Posts msg to the activity's handler with what set to ActionType.EXECUTE_RESULT, so it is
	 * handled on that handler's thread.
	 */
	public static void sendCipherMessage(BaseActivity activity, String msg){
		Message message = activity.handler.obtainMessage();
		message.what = ActionType.EXECUTE_RESULT;
		message.obj = msg;
		activity.handler.sendMessage(message);
	}
}
