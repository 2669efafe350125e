/*
 * Encrypts and decrypts files with PBEWithMD5AndDES, deriving the key from the password instead of
 * from a stored key file. Both methods build the same key and parameters from the password, with
 * its default-charset bytes as the salt and 1024 iterations. Encryption writes those salt bytes
 * through the cipher ahead of the file contents. Decryption decrypts that prefix first and
 * compares it to the password before it opens any output. Errors are caught and reported to the
 * activity through sendCipherMessage.
 */
package com.mellatro.encryptor.cipher;

import com.mellatro.encryptor.BaseActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class PBECipher extends BaseCipher{
	
	PBECipher(String algorithm) {
		super(algorithm);
	}

	/**
	 * Encrypts the given fileA to the given fileB .
	 * <br> The fileA will remain intact after process.
	 * <br> You can set activity.isEncrypting to false to cancel the encrypting process.
	 * <br> <font color=RED>NOTICE:</font> This method DOES NOT check whether the fileA and fileB is valid
	 * @param activity
	 * @param fileA
	 * @param fileB
	 * @param password
	 */
	@Override
	public void encryptFile(BaseActivity activity, File fileA, File fileB, String password) {
		try{
			// The password characters are the key material, and decryptFile repeats this same
			// derivation so that both keys agree.
			PBEKeySpec pbks = new PBEKeySpec(password.toCharArray());
			SecretKeyFactory kf = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
			SecretKey k = kf.generateSecret(pbks);
			
			// The salt is the password's bytes in the platform default charset, so its length is
			// the encoded byte count; for example, "abc" gives 3 bytes.
			byte[] salt = password.getBytes();
			
			Cipher cp = Cipher.getInstance("PBEWithMD5AndDES");
			// The salt and the 1024 iteration count both feed the key derivation, and decryptFile
			// uses the same values, so changing either on one side alone makes existing files
			// unreadable.
			PBEParameterSpec ps = new PBEParameterSpec(salt,1024);
			cp.init(Cipher.ENCRYPT_MODE, k, ps);

			BufferedInputStream in = new BufferedInputStream(new FileInputStream(fileA));
			
			CipherOutputStream cout = new CipherOutputStream(new FileOutputStream(fileB),cp);
			int len = 0;
			byte[] buffer = new byte[10240];

			// The salt is encrypted as a header so that decryptFile can check the password by
			// decrypting the first salt-length bytes.
			cout.write(salt);
			cout.flush();
			
			// Stops early if activity.isEncrypting turns false, and the output then holds only the
			// part already copied.
			while((len=in.read(buffer))!=-1&& activity.isEncrypting){
				cout.write( buffer, 0, len);
			}
			cout.flush();
			in.close();
			// Closing the CipherOutputStream runs the cipher's final step and writes the last
			// padded block, so without it the tail of the data would be lost.
			cout.close();
			buffer = null;
		}catch(NoSuchAlgorithmException noSuchAlgorithmException){
			noSuchAlgorithmException.printStackTrace();
			sendCipherMessage(activity,noSuchAlgorithmException.getMessage());
		}catch (InvalidKeySpecException invalidKeySpecException){
			invalidKeySpecException.printStackTrace();
			sendCipherMessage(activity,invalidKeySpecException.getMessage());
		}catch (NoSuchPaddingException noSuchPaddingException){
			noSuchPaddingException.printStackTrace();
			sendCipherMessage(activity,noSuchPaddingException.getMessage());
		}catch (InvalidKeyException invalidKeyException){
			invalidKeyException.printStackTrace();
			sendCipherMessage(activity,invalidKeyException.getMessage());
		}catch (InvalidAlgorithmParameterException invalidAlgorithmParameterException){
			invalidAlgorithmParameterException.printStackTrace();
			sendCipherMessage(activity,invalidAlgorithmParameterException.getMessage());
		}catch (FileNotFoundException fileNotFoundException){
			fileNotFoundException.printStackTrace();
			sendCipherMessage(activity,fileNotFoundException.getMessage());
		}catch (IOException ioException){
			ioException.printStackTrace();
			sendCipherMessage(activity,ioException.getMessage());
		}
	}

	/**
	 * Decrypts the given fileA to the given fileB .
	 * <br> The fileA will remain intact after process.
	 * <br> You can set activity.isDecrypting to false to cancel the decrypting process.
	 * <br> <font color=RED>NOTICE:</font> This method DOES NOT check whether the fileA and fileB is valid
	 * @param activity
	 * @param fileA
	 * @param fileB
	 * @param password
	 */
	@Override
	public void decryptFile(BaseActivity activity, File fileA, File fileB, String password){
		try{
			PBEKeySpec pbks = new PBEKeySpec(password.toCharArray());
			SecretKeyFactory kf = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
			SecretKey k = kf.generateSecret(pbks);
			
			byte[] salt = password.getBytes();
			// Sized to the expected header, the password's byte count, so that readFully consumes
			// exactly the header and leaves the stream at the file contents.
			byte[] orinalSalt = new byte[salt.length];
			
			Cipher cp = Cipher.getInstance("PBEWithMD5AndDES");
			PBEParameterSpec ps = new PBEParameterSpec(salt,1024);
			// Uses the same key, salt and 1024 iterations as encryptFile, so a different password
			// gives a different key.
			cp.init(Cipher.DECRYPT_MODE, k, ps);

			FileInputStream bin = new FileInputStream(fileA);
			
			CipherInputStream cin = new CipherInputStream(bin,cp);
			// If the file is shorter than the header, the unread bytes stay zero and the
			// comparison below fails.
			readFully(cin, orinalSalt);
			String orinalSaltString = new String(orinalSalt);
			// A mismatch is thrown as InvalidKeySpecException, so its catch block sends "Invalid
			// Key" to the activity; fileB has not been opened yet, so no output file is created.
			if(!orinalSaltString.equals(password)){
				cin.close();
				throw new InvalidKeySpecException("Invalid Key");
			}
			
			// Output is opened only after the password check passes.
			BufferedOutputStream cout = new BufferedOutputStream(new FileOutputStream(fileB));
			int len = 0;
			byte[] buffer = new byte[10240];
			// Copies decrypted bytes until end of stream, or until activity.isDecrypting turns
			// false, which leaves fileB with only the part already copied.
			while((len=cin.read(buffer))!=-1&& activity.isDecrypting){
				cout.write(buffer, 0, len);
			}
			cout.flush();
			// Closing cin also closes the underlying FileInputStream.
			cin.close();
			cout.close();
			buffer = null;
		} catch(NoSuchAlgorithmException noSuchAlgorithmException){
			noSuchAlgorithmException.printStackTrace();
			sendCipherMessage(activity,noSuchAlgorithmException.getMessage());
		} catch (InvalidKeySpecException invalidKeySpecException){
			invalidKeySpecException.printStackTrace();
			sendCipherMessage(activity,invalidKeySpecException.getMessage());
		} catch (NoSuchPaddingException noSuchPaddingException){
			noSuchPaddingException.printStackTrace();
			sendCipherMessage(activity,noSuchPaddingException.getMessage());
		} catch (InvalidKeyException invalidKeyException){
			invalidKeyException.printStackTrace();
			sendCipherMessage(activity,invalidKeyException.getMessage());
		} catch (InvalidAlgorithmParameterException invalidAlgorithmParameterException){
			invalidAlgorithmParameterException.printStackTrace();
			sendCipherMessage(activity,invalidAlgorithmParameterException.getMessage());
		} catch (FileNotFoundException fileNotFoundException){
			fileNotFoundException.printStackTrace();
			sendCipherMessage(activity,fileNotFoundException.getMessage());
		} catch (IOException ioException){
			ioException.printStackTrace();
			sendCipherMessage(activity,ioException.getMessage());
		}
	}
}
