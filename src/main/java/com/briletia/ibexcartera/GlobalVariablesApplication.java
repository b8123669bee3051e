/*
 * Application object that keeps two in-memory counters, pantallas and interstitials, for the life
 * of the process, each with a getter, a setter and a reset. At startup it reads the device's
 * ANDROID_ID and, when DeviceIdIBEXPlus.isPlus accepts it, clears the static Prefs.SHOW_ADS flag.
 */
package com.briletia.ibexcartera;

import android.app.Application;
import android.provider.Settings;

public class GlobalVariablesApplication extends Application {
	private static final int PANTALLAS_DETAULT_VALUE = 0;
	private int pantallas = PANTALLAS_DETAULT_VALUE;
	private int interstitials = 0;
	
	public int getInterstitials(){
		return interstitials;
	}
	public void resetInterstitials(){
		interstitials = 0;
	}
	public void setInterstitials(int i){
		interstitials = i;
	}
	
	public int getPantallas(){
		return pantallas;
	}
	
	public void setPantallas(int p){
		pantallas = p;
	}
	
	public void resetPantallas(){
		pantallas = PANTALLAS_DETAULT_VALUE;
	}
	public void onCreate(){
		String android_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID); 
	    if (DeviceIdIBEXPlus.isPlus (android_id)) {
			Prefs.SHOW_ADS = false;
		}
	}
}
