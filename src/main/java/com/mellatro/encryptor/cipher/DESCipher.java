package com.mellatro.encryptor.cipher;

import com.mellatro.encryptor.BaseActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;

public class DESCipher extends BaseCipher{
	
	DESCipher(String algorithm) {
		super(algorithm);
	}

	/**
	 * Encrypts the given fileA to the given fileB .
	 * <br> The fileA will remain intact after process.
	 * <br> You can set activity.isEncrypting to false to cancel the encrypting process.
	 * <br> <font color=RED>NOTICE:</font> This method DOES NOT check whether the fileA and fileB is valid.
	 * @param activity
	 * @param fileA
	 * @param fileB
	 * @param password
	 */
	@Override
	public void encryptFile(BaseActivity activity, File fileA, File fileB, String password) {
		try {
			Cipher cipher=Cipher.getInstance(algorithm);
			cipher.init(Cipher.ENCRYPT_MODE, getSecretKeySpec(algorithm));
			
			BufferedInputStream bin = new BufferedInputStream (new FileInputStream(fileA));
			CipherOutputStream cout = new CipherOutputStream(new FileOutputStream(fileB),cipher);
			byte[] pwd = password.getBytes();
			cout.write(pwd);
			cout.flush();
			
			int len = 0;
			byte[] buffer = new byte[10240];
			while((len=bin.read(buffer))!=-1 && activity.isEncrypting){
				cout.write(buffer, 0, len);
			}
			
			cout.flush();
			
			bin.close();
			cout.close();
			buffer = null;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			sendCipherMessage(activity,e.getMessage());
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			sendCipherMessage(activity,e.getMessage());
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			sendCipherMessage(activity,e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			sendCipherMessage(activity,e.getMessage());
		}
	}

	/**
	 * Decrypts the given fileA to the given fileB .
	 * <br> The fileA will remain intact after process.
	 * <br> You can set activity.isDecrypting to false to cancel the decrypting process.
	 * <br> <font color=RED>NOTICE:</font> This method DOES NOT check whether the fileA and fileB is valid.
	 * @param activity
	 * @param fileA
	 * @param fileB
	 * @param password
	 */
	@Override
	public void decryptFile(BaseActivity activity, File fileA, File fileB, String password) {
		try {
			Cipher cipher=Cipher.getInstance(algorithm);
			cipher.init(Cipher.DECRYPT_MODE, getSecretKeySpec(algorithm));
			
			BufferedInputStream bin = new BufferedInputStream (new FileInputStream(fileA));
			byte[] orinalPwd = new byte[password.getBytes().length];
			CipherInputStream cin = new CipherInputStream(bin,cipher);
			readFully(cin, orinalPwd);
			String orinalPwdString = new String(orinalPwd);
			if(!orinalPwdString.equals(password)){
				cin.close();
				throw new InvalidKeyException("Invalid Key");
			}
			BufferedOutputStream bout=new BufferedOutputStream(new FileOutputStream(fileB));
			int len = 0;
			byte[] buffer = new byte[10240];
			while((len=cin.read(buffer))!=-1&& activity.isDecrypting){
				bout.write(buffer, 0, len);
			}
			bout.flush();
			cin.close();
			bout.close();
			buffer = null;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			sendCipherMessage(activity,e.getMessage());
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			sendCipherMessage(activity,e.getMessage());
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			sendCipherMessage(activity,e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			sendCipherMessage(activity,e.getMessage());
		}
	}
}
