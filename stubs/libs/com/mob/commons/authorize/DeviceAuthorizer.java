/*
 * Stand-in for the SDK maker's device-registration service (its own library and server, not
 * rebuilt): hands out a device id made once on this install and kept in the app's preferences.
 */
package com.mob.commons.authorize;

import android.content.SharedPreferences;

import com.mob.MobSDK;
import com.mob.commons.MobProduct;

import java.util.UUID;

public class DeviceAuthorizer {

	public static synchronized String authorize(MobProduct product) {
		SharedPreferences prefs = MobSDK.getContext().getSharedPreferences("DeviceAuthorizer", 0);
		String duid = prefs.getString("duid", null);
		if (duid == null) {
			duid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("duid", duid).commit();
		}
		return duid;
	}
}
