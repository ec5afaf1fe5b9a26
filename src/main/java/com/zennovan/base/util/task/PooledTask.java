package com.zennovan.base.util.task;

import android.os.AsyncTask;
import android.util.Log;

import com.zennovan.base.util.Util;

/**
 * Special AsyncTask implementation which overrides doInBackground to accept null and to implement a doWork method
 * taking exact one parameter. Furthermore it provide the executeOnPool which will execute tasks using the THREAD_POOL as
 * opposed to the SERIAL_POOL
 * 
 */
public abstract class PooledTask<T_Params, T_Progress, T_Result extends TaskResult<?>> extends
		AsyncTask<T_Params, T_Progress, T_Result> {

	protected Object userObject;

	@Override
	protected T_Result doInBackground(T_Params... params) {

		T_Result ret;
		// Only the first parameter reaches doWork; extras are dropped, and a null or empty array
		// passes null.
		if (params != null && params.length > 0) {
			ret = doWork(params[0]);
		} else {
			ret = doWork(null);
		}

		return ret;
	}

	protected abstract T_Result doWork(T_Params params);

	public final AsyncTask<T_Params, T_Progress, T_Result> executeOnPool(T_Params... params) {

		final String TAG = getClass().getSimpleName();
		AsyncTask<T_Params, T_Progress, T_Result> ret;
		// On the newer branch tasks share THREAD_POOL_EXECUTOR and may run concurrently; otherwise
		// plain execute() is used.
		if (Util.getAPIVersion() >= 4.0F) {
			Log.i(TAG, "running task on THREAD_POOL_EXECUTOR");
			ret = executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			Log.i(TAG, "running task on DEFAULT_POOL_EXECUTOR");
			ret = execute(params);
		}

		return ret;
	}

	/**
	 * The boolean is ignored; this wraps a single object into the varargs call.
	 */
	public final AsyncTask<T_Params, T_Progress, T_Result> executeOnPool(T_Params object, boolean dummy) {
		return executeOnPool(object);
	}
}
