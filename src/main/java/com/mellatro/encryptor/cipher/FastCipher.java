package com.mellatro.encryptor.cipher;

import com.mellatro.encryptor.BaseActivity;
import com.mellatro.encryptor.util.MD5Encoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class FastCipher extends BaseCipher{
	
	private static final long MAX_LENTH = 10240L;
	
	FastCipher(String algorithm) {
		super(algorithm);
	}

	/**
	 * Encrypts the given fileA to the given fileB .
	 * <br> The fileA will be changed after process.
	 * <br> <font color=RED>NOTICE:</font> This method DOES NOT check whether the fileA and fileB is valid.
	 * @param activity
	 * @param fileA
	 * @param fileB
	 * @param passowrd
	 */
	@Override
	public void encryptFile(BaseActivity activity, File fileA, File fileB, String passowrd) {
		boolean success = false;
		try {
			byte [] key = MD5Encoder.encodePassword(passowrd).getBytes();
			RandomAccessFile rf = new RandomAccessFile(fileA, "rwd");
			long lenth = rf.length();
			long useLenth = lenth < MAX_LENTH ? lenth /2 : MAX_LENTH / 2;
			long step = lenth/MAX_LENTH;
			// swap sampled bytes from the start with their mirrors from the end
			for(long i=0;i<useLenth;i=i+1+step){
				rf.seek(i);
				byte g = rf.readByte();
				rf.seek(lenth-1-i);
				byte h = rf.readByte();
				rf.seek(lenth-1-i);
				rf.writeByte(g);
				rf.seek(i);
				rf.writeByte(h);
			}
			rf.setLength(rf.length()+key.length);
			rf.seek(lenth);
			rf.write(key);
			rf.close();
			success = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			sendCipherMessage(activity,e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			sendCipherMessage(activity,e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			sendCipherMessage(activity,e.getMessage());
		} finally{
			if(success){
				fileA.renameTo(fileB);
			}
		}
	}

	/**
	 * Decrypts the given fileA to the given fileB .
	 * <br> The fileA will be changed after process.
	 * <br> <font color=RED>NOTICE:</font> This method DOES NOT check whether the fileA and fileB is valid
	 * @param activity
	 * @param fileA
	 * @param fileB
	 * @param password
	 */
	@Override
	public void decryptFile(BaseActivity activity, File fileA, File fileB, String password) {
		boolean success = false;
		try {
			byte [] key = MD5Encoder.encodePassword(password).getBytes();
			String pwd = new String(key);
			RandomAccessFile rf = new RandomAccessFile(fileA, "rwd");
			long lenth = rf.length();
			rf.seek(lenth-key.length);
			rf.read(key);
			String originalPwd = new String(key);
			if(!pwd.equals(originalPwd)){
				rf.close();
				throw new InvalidKeyException("Invalid Key");
			}
			rf.setLength(lenth-key.length);
			lenth = rf.length();
			long useLenth = lenth < MAX_LENTH ? lenth /2 : MAX_LENTH / 2;
			long step = lenth/MAX_LENTH;
			for(long i=0;i<useLenth;i=i+1+step){
				rf.seek(i);
				byte g = rf.readByte();
				rf.seek(lenth-1-i);
				byte h = rf.readByte();
				rf.seek(lenth-1-i);
				rf.writeByte(g);
				rf.seek(i);
				rf.writeByte(h);
			}
			rf.close();
			success = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			sendCipherMessage(activity,e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			sendCipherMessage(activity,e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			sendCipherMessage(activity,e.getMessage());
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			sendCipherMessage(activity,e.getMessage());
		} finally{
			if(success){
				fileA.renameTo(fileB);
			}
		}
	}
}
