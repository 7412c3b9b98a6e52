package com.garravik.apps.literatureofclinicalmedicine;

import android.app.Application;

import com.garravik.apps.literatureofclinicalmedicine.bean.UserInfor;

public class LiteratureOfClinicalMedicineApp extends Application {

	public static String SESSID;
	public static Config config;
	public static UserInfor userInfor = new UserInfor();

	/**
	 * The config is made here too, for a process that the system restarts on a screen other than
	 * the launcher.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		config = new Config(getApplicationContext());
	}

}
