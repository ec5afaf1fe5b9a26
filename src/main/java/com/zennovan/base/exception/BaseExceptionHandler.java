/*
 * Catches any exception no thread handled, gathers the stack trace and app and device details into
 * a shared map, and passes them as parallel key and value string arrays to one of two error
 * screens before ending the process. register must run first, because it supplies the Context and
 * report URL that uncaughtException reads, and it installs the single instance from getInstance as
 * the default handler for all threads.
 */
package com.zennovan.base.exception;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class BaseExceptionHandler implements Thread.UncaughtExceptionHandler { 

	public static final String STACKTRACE = "stacktrace";
	public static final String KEYS = "keys";
	public static final String VALUES = "values";
	public static final String URL = "url";
	public static final String APP_NAME = "app_name";
	public static final String APP_VERSION = "app_version";
	public static final String ANDROID_VERSION = "android_version";
	public static final String MODEL = "model";
	public static final String EXCEPTION_TYPE = "exception_type";
	public static final String EXCEPTION_MESSAGE = "exception_message";

	/**
	 * Created by getInstance on its first call and reused after that.
	 */
	private static BaseExceptionHandler theInstance; 
	/**
	 * Static, so entries persist between calls, and each crash overwrites the same seven keys.
	 */
	private static Map<String, String> values = new HashMap<String, String>();
	protected Context context; 
	private String url;

	public static BaseExceptionHandler getInstance() {
		if (theInstance == null)
			theInstance = new BaseExceptionHandler();
		return theInstance;
	}

	protected BaseExceptionHandler() {}

	/**
	 * Compares the exact simple class name. A thrown RuntimeException opens RuntimeErrorDialog,
	 * while a subclass such as IllegalStateException has a different simple name and opens
	 * ErrorReportDialog.
	 */
	protected Intent getIntent(String exceptiontype) {
		Intent dialogIntent = null;
		if (RuntimeException.class.getSimpleName().equals(exceptiontype)) {
			dialogIntent = new Intent(context, RuntimeErrorDialog.class);
		} else {
			dialogIntent = new Intent(context, ErrorReportDialog.class); 
		}
		return dialogIntent;
	}

	public void register(Context context, String url) {
		this.context = context;
		this.url = url;
		Thread.setDefaultUncaughtExceptionHandler(this); 
	} 

	@Override
	public void uncaughtException(Thread thread, Throwable ex) { 
		StringWriter stacktrace = new StringWriter();
		ex.printStackTrace(new PrintWriter(stacktrace));
		PackageManager packageManager = context.getPackageManager();
		String appname = "";
		String version = "";
		String exceptiontype = ex.getClass().getSimpleName();
		String exceptionmessage = ex.getMessage();
		// If the package lookup fails, the app name and version stay empty strings and the report
		// still goes ahead.
		try {
			appname = packageManager.getApplicationInfo(context.getPackageName(), 0).loadLabel(packageManager) + "";
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName; 
		} catch (NameNotFoundException e) {}
		Log.e("ExceptionHandler", stacktrace.toString());
		Intent intent = getIntent(exceptiontype);
		intent.setAction("zennovan.error");
		// Android requires this flag when an activity is started from a context that is not an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		values.put(STACKTRACE, stacktrace.toString());
		values.put(APP_NAME, appname);
		values.put(APP_VERSION, version);
		values.put(ANDROID_VERSION, Build.VERSION.RELEASE);
		values.put(MODEL, Build.MODEL);
		values.put(EXCEPTION_TYPE, exceptiontype);
		values.put(EXCEPTION_MESSAGE, exceptionmessage);
		intent.putExtra(APP_NAME, appname);
		intent.putExtra(URL, url); 
		// Both arrays come from the same unmodified map, so keys[i] and values[i] stay paired for
		// the dialogs.
		intent.putExtra(KEYS, values.keySet().toArray(new String[values.size()]));
		intent.putExtra(VALUES, values.values().toArray(new String[values.size()]));
		context.startActivity(intent); 
		// The start request has already been handed to the system; the process is then killed, and
		// System.exit(10) follows as a second stop.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	} 
}
