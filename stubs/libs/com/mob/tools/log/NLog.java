/*
 * Stand-in for the SDK maker's logger (its own library): one logger per SDK tag, found again by
 * getInstanceForSDK, writing through its collector or else android.util.Log.
 */
package com.mob.tools.log;

import android.util.Log;

import com.mob.commons.logcollector.LogsCollector;

import java.util.HashMap;

public abstract class NLog {
	private static final HashMap<String, NLog> loggers = new HashMap<String, NLog>();
	private LogsCollector collector;

	protected NLog() {
	}

	protected abstract String getSDKTag();

	public static synchronized NLog getInstanceForSDK(final String tag, boolean createIfMissing) {
		NLog logger = loggers.get(tag);
		if (logger == null && createIfMissing) {
			logger = new NLog() {
				protected String getSDKTag() {
					return tag;
				}
			};
			loggers.put(tag, logger);
		}
		return logger;
	}

	public void setCollector(String tag, LogsCollector collector) {
		this.collector = collector;
		synchronized (NLog.class) {
			loggers.put(tag, this);
		}
	}

	public void d(String format, Object... args) {
		log(Log.DEBUG, args.length == 0 ? format : String.format(format, args));
	}

	public void i(String format, Object... args) {
		log(Log.INFO, args.length == 0 ? format : String.format(format, args));
	}

	public void i(Throwable t) {
		log(Log.INFO, Log.getStackTraceString(t));
	}

	public void w(Throwable t) {
		log(Log.WARN, Log.getStackTraceString(t));
	}

	public void e(Throwable t) {
		log(Log.ERROR, Log.getStackTraceString(t));
	}

	private void log(int priority, String message) {
		if (collector != null) {
			collector.log(priority, message);
		} else {
			Log.println(priority, getSDKTag(), message);
		}
	}
}
