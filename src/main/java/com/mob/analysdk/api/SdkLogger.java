/*
 * Logger for the SDK tag. Creating one registers a log collector that reports the SDK tag and
 * version code, and getLogger fetches the instance for that tag through getInstanceForSDK.
 */
package com.mob.analysdk.api;

import com.mob.analysdk.AnalySDK;
import com.mob.commons.logcollector.LogsCollector;
import com.mob.tools.log.NLog;

public class SdkLogger extends NLog {
	private SdkLogger() {
		super();
		setCollector(AnalySDK.sdkTag, new LogsCollector() {
			
			@Override
			protected int getSDKVersion() {
				return AnalySDK.SDK_VERSION_CODE;
			}
			
			@Override
			protected String getSDKTag() {
				return AnalySDK.sdkTag;
			}
		});
	}

	@Override
	protected String getSDKTag() {
		return AnalySDK.sdkTag;
	}

	public static NLog createLogger() {
		return new SdkLogger();
	}
	
	public static NLog getLogger() {
		return getInstanceForSDK(AnalySDK.sdkTag, true);
	}
	
}
