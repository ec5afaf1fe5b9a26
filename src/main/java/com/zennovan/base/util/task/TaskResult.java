/*
 * Carries the outcome of background work: a result value, a Throwable or both, plus an optional
 * userObject the caller can use to tell results apart. hasException checks only the Throwable, so
 * a null result with no exception still counts as success.
 */
package com.zennovan.base.util.task;

import com.zennovan.base.util.Util;

public class TaskResult<T> {

	private T result;
	private Throwable exception;
	private Object userObject;

	public TaskResult(T result) {
		this.result = result;
	}

	public TaskResult(T result, Object userObject) {
		this.result = result;
		this.userObject = userObject;
	}

	public TaskResult(T result, Throwable exception) {
		this.result = result;
		this.exception = exception;
	}

	public TaskResult(Throwable exception) {
		this.exception = exception;
	}

	public TaskResult(Throwable exception, Object userObject) {
		this.exception = exception;
		this.userObject = userObject;
	}

	public Throwable getException() {
		return exception;
	}

	public T getResult() {
		return result;
	}

	public Object getUserObject() {
		return userObject;
	}

	public boolean hasException() {
		return exception != null;
	}

	@Override
	public String toString() {
		// Parts are joined with no separator, e.g. "result=5userobj=a"; an instance with all three
		// fields null yields an empty string.
		StringBuilder b = new StringBuilder();
		if (result != null) {
			b.append("result=").append(result);
		}
		if (userObject != null) {
			b.append("userobj=").append(userObject);
		}
		if (exception != null) {
			b.append("exception=").append(Util.getStackTrace(exception));
		}
		return b.toString();
	}
}
