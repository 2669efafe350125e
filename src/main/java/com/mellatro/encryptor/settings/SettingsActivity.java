/*
 * Shows the preference screen built from the settings XML resource and keeps the algorithm list's
 * title in step with its value. Both at creation and on each change, the value "FAST" is shown as
 * a localized label and any other value is shown as the raw algorithm name.
 */
package com.mellatro.encryptor.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.mellatro.encryptor.R;

public class SettingsActivity extends PreferenceActivity {
	private ListPreference eaListPreference;
	
	private static final String KEY_ENCRYPT_ALGORITHM = "encrypt_algorithm";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		eaListPreference = (ListPreference) findPreference(KEY_ENCRYPT_ALGORITHM);
		String value = eaListPreference.getValue();

		if (value.equals("FAST")) {
			eaListPreference.setTitle(this
					.getString(R.string.encrypt_algorithm_fast_encrypt));
		} else {
			eaListPreference.setTitle( value);
		}

		eaListPreference
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						if (newValue.toString().equals("FAST")) {
							preference.setTitle(SettingsActivity.this
									.getString(R.string.encrypt_algorithm_fast_encrypt));
						} else {
							preference.setTitle(newValue.toString());
						}
						// Returning true lets the new value be stored; false would reject the
						// change and keep the old one.
						return true;
					}
				});
	}

}
