/*
 * Asks the package manager of the held context whether a package is installed.
 */
package com.zennovan.base.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * Tells which packages are installed on the device.
 */
public class PackageSupport {
	private Context context;

	public PackageSupport(Context context) {
		this.context = context;
	}

	/**
	 * A NameNotFoundException skips ret = true, so an absent package yields false.
	 */
	public boolean hasPackage(String packageName) {
		boolean ret = false;
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			ret = true;
		} catch (NameNotFoundException e) {
			// Do nothing!
		}
		return ret;
	}
}
