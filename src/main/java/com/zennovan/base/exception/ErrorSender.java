/*
 * Turns parallel key and value arrays plus a user comment into one JSON object through
 * JsonBuilder. It posts that object to the given URL as the form field "report", URL-encoded in
 * UTF-8.
 */
package com.zennovan.base.exception;

import android.util.Log;

import com.zennovan.base.util.json.JsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ErrorSender {
	private static String TAG = ErrorSender.class.getSimpleName();


	/**
	 * The response is not read. Protocol and I/O failures are dropped, and the connection manager
	 * is shut down in every case.
	 */
	private static void send(String urlStr, String errorReport) throws Exception {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(urlStr);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("report", errorReport));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			httpclient.execute(httppost);
		} catch (ClientProtocolException e) { 
		} catch (IOException e) { 
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	public static void sendError(String url, String comment, String[] keys, String[] values) {
		try {
			JsonBuilder b = JsonBuilder.singleton();
			List<String> pairs = new ArrayList<String>();
			// The loop runs over keys, so values must be at least as long. Any exception here or
			// in send is logged at info level and is not passed on to the caller.
			for (int i=0; i<keys.length; i++) {
				pairs.add(b.pair(keys[i],values[i]));
			}
			// The comment is added after the crash pairs, so it becomes the last member of the
			// object.
			pairs.add(b.pair("comment", comment));
			send(url, b.object(pairs));
		} catch (Exception ex) {
			Log.i(TAG, ex.toString());
		}
	}
}
