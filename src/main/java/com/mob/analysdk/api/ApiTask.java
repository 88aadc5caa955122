package com.mob.analysdk.api;

/**
 * Runs doTask on a thread of its own, named by the task; whatever it throws goes to onError.
 */
public abstract class ApiTask extends Thread {

	public ApiTask(String name) {
		super(name);
	}

	protected abstract void doTask();

	protected abstract void onError(Throwable t);

	@Override
	public final void run() {
		try {
			doTask();
		} catch (Throwable t) {
			onError(t);
		}
	}
}
