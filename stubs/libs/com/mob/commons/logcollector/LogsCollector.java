/*
 * Stand-in for the SDK maker's log collector (its own library): takes an SDK's log lines and
 * writes them through android.util.Log under the SDK's tag and version.
 */
package com.mob.commons.logcollector;

import android.util.Log;

public abstract class LogsCollector {

	protected abstract int getSDKVersion();

	protected abstract String getSDKTag();

	public void log(int priority, String message) {
		Log.println(priority, getSDKTag(), "[" + getSDKVersion() + "] " + message);
	}
}
