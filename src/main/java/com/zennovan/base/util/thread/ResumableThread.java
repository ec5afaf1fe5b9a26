/*
 * Thread that calls doWork in a loop until doStop sets the volatile flag, blocking on pauseLock
 * between iterations while paused.
 */
package com.zennovan.base.util.thread;

public abstract class ResumableThread extends Thread {

	private boolean isStarted;
	private volatile boolean isStopped = false;
	private Object pauseLock = new Object();
	private boolean isPaused = false;

	public void doStop() {
		isStopped = true;
	}

	protected abstract void doOnException(Exception ex);

	protected abstract void doWork() throws Exception;

	public boolean isStarted() {
		return isStarted;
	}

	public boolean isStopped() {
		return isStopped;
	}

	/**
	 * A pause takes effect only after the running doWork call returns.
	 */
	public void onPause() {
		synchronized (pauseLock) {
			isPaused = true;
		}
	}

	public void onResume() {
		synchronized (pauseLock) {
			if (isPaused) {
				isPaused = false;
				pauseLock.notifyAll();
			}
		}
	}

	@Override
	public void run() {
		super.run();
		isStarted = true;
		while (!isStopped) {
			// Exceptions from doWork, and an interrupt while waiting, go to doOnException, and the
			// loop carries on.
			try {
				doWork();
				synchronized (pauseLock) {
					while (isPaused) {
						pauseLock.wait();
					}
				}
			} catch (Exception ex) {
				doOnException(ex);
			}			
		}
	}
}
