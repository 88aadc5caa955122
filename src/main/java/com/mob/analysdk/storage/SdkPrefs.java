/*
 * Keeps SDK settings in a private SharedPreferences file, named from the SDK tag plus _1, behind a
 * single lazily created instance. Each setter commits at once. Getters return an empty string or
 * zero for a missing key, except the scan interval and the upload count, which fall back to
 * defaults.
 */
package com.mob.analysdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.mob.analysdk.AnalySDK;

public class SdkPrefs {
	private SharedPreferences prefs;
	
	private static SdkPrefs instance;
	/**
	 * The first caller's context builds the instance; later calls return that same instance
	 * whatever context they pass.
	 */
	public static SdkPrefs getInstance(Context context) {
		if (instance == null) {
			instance = new SdkPrefs(context);
		}
		return instance;
	}
	
	private SdkPrefs(Context context) {
		this.prefs = context.getApplicationContext().getSharedPreferences(AnalySDK.sdkTag + "_" + 1, Context.MODE_PRIVATE);
	}
	
	private void putString(String key,String value){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key,value);
		// commit writes the change synchronously before returning.
		editor.commit();
	}
	
	private String getString(String key){
		return prefs.getString(key,"");
	}
	
	private void putLong(String key,Long value){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key,value);
		editor.commit();
	}
	
	private long getLong(String key){
		return prefs.getLong(key,0);
	}
	
	private void putInt(String key,Integer value){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key,value);
		editor.commit();
	}
	
	private int getInt(String key){
		return prefs.getInt(key,0);
	}
	
	public void setUserId(String userId) {
		putString("userId", userId);
	}
	
	public String getUserId() {
		return getString("userId");
	}
	
	public void setUploadNetwork(String uploadNetwork) {
		putString("uploadNetwork", uploadNetwork);
	}
	
	public String getUploadNetwork() {
		return getString("uploadNetwork");
	}
	
	public void setDisableEvent(String disableEvent) {
		putString("disableEvent", disableEvent);
	}
	
	public String getDisableEvent() {
		return getString("disableEvent");
	}
	
	public void setScanInterval(int scanInterval) {
		putInt("scanInterval", scanInterval);
	}
	
	public int getScanInterval() {
		int value = getInt("scanInterval");
		// A stored value of zero or less, including a missing key, yields 10; for example, after
		// setScanInterval(-5) this returns 10.
		if(value <= 0) {
			value = 10;
		}
		return value;
	}
	
	public void setMaxUploadCount(int maxUploadCount) {
		putInt("maxUploadCount", maxUploadCount);
	}
	
	public int getMaxUploadCount() {
		int value = getInt("maxUploadCount");
		// Same fallback as the scan interval, with 100 as the default.
		if(value <= 0) {
			value = 100;
		}
		return value;
	}
	
	public void setServerTime(long serverTime) {
		putLong("serverTime", serverTime);
	}
	
	public long getServerTime() {
		return getLong("serverTime");
	}
	
	public void setDeviceTime(long deviceTime) {
		putLong("deviceTime", deviceTime);
	}
	
	public long getDeviceTime() {
		return getLong("deviceTime");
	}
	
	public void setUserInfo(String json) {
		putString("userInfo", json);
	}
}
