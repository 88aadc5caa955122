/*
 * Turns Messages from ApiClient.dispatchResult into onSuccess or onFailure calls: arg1 1 means
 * success with obj as the result, and arg1 0 means failure with obj as a Throwable.
 */
package com.mob.analysdk.api;

import android.os.Handler;
import android.os.Message;

public class ResultCallback implements Handler.Callback {
	public final boolean handleMessage(Message msg) {
		if (msg.arg1 == 1) {
			// success
			try {
				dispatchSuccess(msg.obj);
			} catch (Throwable t) {
				// An exception thrown by onSuccess is logged and then delivered to onFailure.
				SdkLogger.getLogger().w(t);
				dispatchFailure(t);
			}
		}
		else if (msg.arg1 == 0) {
			// fail
			Throwable t = (Throwable) msg.obj;
			SdkLogger.getLogger().w(t);
			dispatchFailure(t);
		}

		return false;
	}

	public void dispatchSuccess(Object res) {
		onSuccess(res);
	}

	protected void onSuccess(Object res) {}

	public void dispatchFailure(Throwable t) {
		onFailure(t);
	}

	protected void onFailure(Throwable t) {}
}
