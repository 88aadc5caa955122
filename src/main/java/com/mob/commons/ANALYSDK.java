/*
 * Reports the analytics SDK's tag and version code through the MobProduct interface.
 */
package com.mob.commons;

import com.mob.analysdk.AnalySDK;

public class ANALYSDK implements MobProduct {
	public String getProductTag() {
		return AnalySDK.sdkTag;
	}

	public int getSdkver() {
		return AnalySDK.SDK_VERSION_CODE;
	}
}
