/*
 * Runs first-launch setup and loads saved settings. initProgram creates the key files, then
 * records an "initProgram" flag in this activity's own preferences; the flag is written only after
 * createKey succeeds, so a failure retries on the next launch. initSettings copies the algorithm
 * stored under "encrypt_algorithm" in the default preferences into Settings, falling back to the
 * PBE default.
 */
package com.mellatro.encryptor.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mellatro.encryptor.settings.Settings;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class SettingsUtils {
	/** init program for first time run */
	public static void initProgram(Activity activity) {
		SharedPreferences sp = activity.getPreferences(Context.MODE_PRIVATE);
		boolean isInitProgram = sp.getBoolean("initProgram", false);
		if (!isInitProgram) {

			try {
				CipherUtils.createKey();
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("initProgram", true);
				editor.commit();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void initSettings(Context context, Settings settings) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		settings.encryptAlgorithm = preferences.getString("encrypt_algorithm",
				Settings.DEFAULT_ENCRYPT_ALGORITHM);
	}

}
