package com.zennovan.base;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.zennovan.base.exception.BaseExceptionHandler;

/**
 * Base of the app's activities: registers the crash handler, and offers exit, emulator detection,
 * toasts and the version of the installed package.
 */
public class BaseActivity extends Activity {

	/**
	 * The crash handler sends its reports to the URL of the report_url setting.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseExceptionHandler.getInstance().register(getApplicationContext(), getString(R.string.report_url));
	}

	/**
	 * Finishes this activity and ends the process after delayMillis.
	 */
	public void exitApplication(long delayMillis) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}, delayMillis);
	}

	/**
	 * The version name of the installed package, e.g. "1.0", or null when it cannot be read.
	 */
	public String getVersionIdentifier() {
		PackageInfo info = getPackageInfo();
		return info == null ? null : info.versionName;
	}

	/**
	 * The version code of the installed package, or -1 when it cannot be read.
	 */
	public int getVersionNumber() {
		PackageInfo info = getPackageInfo();
		return info == null ? -1 : info.versionCode;
	}

	/**
	 * True on an emulator, told apart from a device by the build fields an emulator image sets.
	 */
	public boolean isEmulated() {
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
				|| Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.PRODUCT.contains("sdk");
	}

	/**
	 * Shows the message as a short toast.
	 */
	public void toastMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	private PackageInfo getPackageInfo() {
		PackageInfo ret = null;
		try {
			ret = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
			// Do nothing!
		}
		return ret;
	}
}
