/*
 * Stand-in for the SDK maker's ActivityTracker (its own library): one tracker per app. The SDK
 * only asks for it.
 */
package com.mob.tools.utils;

import android.content.Context;

public class ActivityTracker {
	private static ActivityTracker instance;

	public static synchronized ActivityTracker getInstance(Context context) {
		if (instance == null) {
			instance = new ActivityTracker();
		}
		return instance;
	}
}
