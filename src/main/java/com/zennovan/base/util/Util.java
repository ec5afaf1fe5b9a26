package com.zennovan.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class Util {

	/**
	 * Returns the first of the strings that is neither null nor empty, or null when there is none.
	 */
	public static String bestString(String... strings) {
		String ret = null;
		for (String s : strings) {
			if (s != null && s.length() > 0) {
				ret = s;
				break;
			}
		}
		return ret;
	}

	/**
	 * Reads the stream to its end and decodes it as UTF-8.
	 */
	public static String convertStreamToString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/**
	 * The Android release as a number, e.g. 4.0 for "4.0.3" and 15.0 for "15".
	 */
	public static float getAPIVersion() {
		return Float.parseFloat(Build.VERSION.RELEASE.replaceAll("^(\\d+(\\.\\d+)?).*$", "$1"));
	}

	public static String getStackTrace(Throwable t) {
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * True when the active network is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
