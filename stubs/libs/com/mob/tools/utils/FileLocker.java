/*
 * Stand-in for the SDK maker's FileLocker (its own library): an exclusive lock on a file through
 * java.nio, shared by all processes that lock the same file.
 */
package com.mob.tools.utils;

import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class FileLocker {
	private String path;
	private FileChannel channel;
	private FileLock lock;

	public synchronized void setLockFile(String path) {
		this.path = path;
	}

	/** wait: block until the lock is had; else try once and return false when it is held. */
	public synchronized boolean lock(boolean wait) {
		if (lock != null) {
			return true;
		}
		try {
			channel = new RandomAccessFile(path, "rw").getChannel();
			lock = wait ? channel.lock() : channel.tryLock();
		} catch (Throwable t) {
			lock = null;
		}
		if (lock == null) {
			unlock();
		}
		return lock != null;
	}

	public synchronized void unlock() {
		try {
			if (lock != null) {
				lock.release();
			}
			if (channel != null) {
				channel.close();
			}
		} catch (Throwable t) {
		}
		lock = null;
		channel = null;
	}
}
