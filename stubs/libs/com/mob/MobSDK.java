/*
 * Stand-in for the SDK maker's MobSDK (its own library, not served by any registry): the app key
 * and secret, read from the running app's manifest meta-data "Mob-AppKey" and "Mob-AppSecret".
 */
package com.mob;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MobSDK {

	public static String getAppkey() {
		return metaData("Mob-AppKey");
	}

	public static String getAppSecret() {
		return metaData("Mob-AppSecret");
	}

	/** The running app, as the SDK's delegate finds it. */
	public static Context getContext() {
		return ActivityThread.currentApplication();
	}

	private static String metaData(String name) {
		try {
			Context context = getContext();
			Bundle metaData = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).applicationInfo.metaData;
			return metaData == null ? null : metaData.getString(name);
		} catch (Throwable t) {
			return null;
		}
	}
}
