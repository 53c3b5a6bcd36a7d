/*
 * Switches the app's locale between three codes, TC, SC and EN, and saves the chosen code in
 * shared preferences under the LANGUAGE key. setApplicationLanguageByDeviceLocale derives a
 * fallback code from the current default locale, but a saved code overrides it. The result goes
 * through setApplicationLanguage(Context, int), which applies the locale, updates CURRENT_LANGUAGE
 * and saves the code.
 */
package com.cydara.util.manager;

import android.content.Context;
import android.content.res.Configuration;

import com.cydara.util.sharedpreference.SharedPreferenceUtil;

import java.util.Locale;

public class LanguageManager {
	private static LanguageManager MANAGER = null;
	public static final String LANGUAGE = "LANGUAGE";
	public static final int TC = 0;
	public static final int SC = 1;
	public static final int EN = 2;
	public static int CURRENT_LANGUAGE;
	
	public static LanguageManager getInstance() {
		if(MANAGER == null) {
			MANAGER = new LanguageManager();
		}
		return MANAGER;
	}
	
	/**
	 * Sets both the default Locale and the resources' configuration, so that later
	 * Locale.getDefault() calls and resource lookups agree.
	 */
	private void setApplicationLanguage(Locale locale, Context context) {
		Locale.setDefault(locale);
		final Configuration config = new Configuration();
		config.locale = locale;
		context.getResources().updateConfiguration(config, null);
	}
	
	public void setApplicationLanguage(Context context, int language) {
		switch(language) {
		case TC:
			setApplicationLanguage(Locale.TRADITIONAL_CHINESE, context);
			CURRENT_LANGUAGE = TC;
			break;
		case SC:
			setApplicationLanguage(Locale.SIMPLIFIED_CHINESE, context);
			CURRENT_LANGUAGE = SC;
			break;
		case EN:
			setApplicationLanguage(Locale.ENGLISH, context);
			CURRENT_LANGUAGE = EN;
			break;
		// Any other code, for example 7, applies Traditional Chinese and sets CURRENT_LANGUAGE to
		// TC.
		default:
			setApplicationLanguage(Locale.TRADITIONAL_CHINESE, context);
			CURRENT_LANGUAGE = TC;
			break;
		}
		// The raw argument is saved, not CURRENT_LANGUAGE, so a code of 7 is stored as 7.
		SharedPreferenceUtil.setInteger(context, SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME, LANGUAGE, language);
	}
	
	public void setApplicationLanguageByDeviceLocale(Context context) {
		// Because the helper calls Locale.setDefault, this may see a locale applied earlier in the
		// process; the country test catches zh_HK, which matches none of the constants.
		if(Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE) 
				|| Locale.getDefault().equals(Locale.CHINESE)
				|| Locale.getDefault().equals(Locale.TAIWAN)
				|| "HK".equals(Locale.getDefault().getCountry())) {
			// The device locale only supplies the default; a saved code wins whenever one exists.
			setApplicationLanguage(context, SharedPreferenceUtil.getInteger(context, SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME, LANGUAGE, TC));
		} else if(Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)
				|| Locale.getDefault().equals(Locale.CHINA)) {
			setApplicationLanguage(context, SharedPreferenceUtil.getInteger(context, SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME, LANGUAGE, SC));
		} else if(Locale.getDefault().equals(Locale.ENGLISH)
				|| Locale.getDefault().equals(Locale.UK)
				|| Locale.getDefault().equals(Locale.US)) {
			setApplicationLanguage(context, SharedPreferenceUtil.getInteger(context, SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME, LANGUAGE, EN));
		} else {
			setApplicationLanguage(context, SharedPreferenceUtil.getInteger(context, SharedPreferenceUtil.CUSTOM_SHARED_PREFERENCES_NAME, LANGUAGE, TC));
		}
	}
}
