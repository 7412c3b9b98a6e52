/*
 * Wraps the private preferences file named by CONFIG. It stores the reading font size and the
 * account name last typed at login. Each setter writes through the one editor made in the
 * constructor and commits at once, so the value is saved when the setter returns.
 */
package com.garravik.apps.literatureofclinicalmedicine;

import android.content.Context;
import android.content.SharedPreferences;

public class Config {

	public static final String CONFIG = "config";

	public static final String FONT_SIZE = "fontSize";

	public static final String USER_ACCOUNT = "userAcctout";

	private SharedPreferences sharedprefenrnce;

	private SharedPreferences.Editor editor;

	public Config(Context context) {
		sharedprefenrnce = context
				.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		editor = sharedprefenrnce.edit();
	}

	public int getFontSize() {
		// Gives 16 until a size has been saved.
		return sharedprefenrnce.getInt(FONT_SIZE, 16);
	}

	public void setFontSize(int fontSize) {
		editor.putInt(FONT_SIZE, fontSize);
		editor.commit();
	}

	public void setUserAccount(String account) {
		editor.putString(USER_ACCOUNT, account);
		editor.commit();
	}

	public String getUserAccount() {
		// LogInActivity prefills its name field with this value, using the default below until
		// setUserAccount has run.
		return sharedprefenrnce.getString(USER_ACCOUNT, "");
	}
}
