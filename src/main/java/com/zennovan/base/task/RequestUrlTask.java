/*
 * Runs one HTTP request as a pooled background task and hands the response body, or the exception
 * that stopped it, to a listener. doWork calls doRequest, which picks the request class from the
 * method, adds a body built by buildHttpEntity for PUT, POST and POST_PUT, sets the User-Agent and
 * reads the whole response as a string. onPostExecute then passes the TaskResult to the listener.
 */
package com.zennovan.base.task;

import com.zennovan.base.util.Util;
import com.zennovan.base.util.task.PooledTask;
import com.zennovan.base.util.task.TaskResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RequestUrlTask extends PooledTask<RequestUrlParams, Void, TaskResult<String>> {

	public interface IUrlRequestListener {
		void onUrlRequested(TaskResult<String> result);
	}
	private IUrlRequestListener listener;

	public RequestUrlTask(IUrlRequestListener listener, Object userObject) {
		this.listener = listener;
		this.userObject = userObject;
	}

	/**
	 * This constructor leaves listener null, so onPostExecute delivers nothing unless a subclass
	 * overrides it.
	 */
	protected RequestUrlTask(Object userObject) {
		this.userObject = userObject;
	}

	private HttpEntity buildHttpEntity(RequestUrlParams params) throws UnsupportedEncodingException {
		HttpEntity ret;
		// Turns the body string into an entity according to the format, and every branch encodes
		// in UTF-8.
		switch (params.getFormat()) {
		case JSONStringEntity:
			StringEntity se = new StringEntity(params.getPostPutData(), "UTF-8");
			ret = se;
			se.setContentType("application/json");
			break;
		case JSONUrlFormEncoded:
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			// The whole string is sent under one key, e.g. {"a":1} becomes data=%7B%22a%22%3A1%7D.
			nameValuePair.add(new BasicNameValuePair("data", params.getPostPutData()));
			ret = new UrlEncodedFormEntity(nameValuePair, "UTF-8");
			break;
		default: //XwwwUrlFormEncoded:
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			try {
				String strJSON = params.getPostPutData();
				JSONTokener tokener = new JSONTokener(strJSON);
				// A top-level value that is not an object, such as an array, fails this cast with
				// a ClassCastException, which doWork turns into an error result.
				JSONObject root = (JSONObject)tokener.nextValue();
				Iterator<String> iter = root.keys();
				while(iter.hasNext()) {
					// Each top-level key becomes one form field, e.g. {"a":"x","b":"y"} gives
					// a=x&b=y.
					String key = iter.next();
					String value = root.getString(key);
					nameValuePairs.add(new BasicNameValuePair(key, value));
				}
			} catch (JSONException e) {
				// malformed data fails the request rather than sending part of it
				throw new IllegalArgumentException(e);
			}
			ret = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			break;
		}
		
		return ret;
	}
	
	protected String doRequest(RequestUrlParams params) throws Exception {
		// A new client is made for each call and shut down in the finally block below.
		HttpClient httpClient = new DefaultHttpClient();

		// Prepare a request object
		HttpUriRequest request = null;
		switch (params.getMethod()) {
		case PUT:
			HttpPut httpput = new HttpPut(params.getUri());
			httpput.setEntity(buildHttpEntity(params));
			request = httpput;
			break;

		case POST:
			HttpPost httpPost = new HttpPost(params.getUri());
			httpPost.setEntity(buildHttpEntity(params));
			request = httpPost;
			break;

		case DELETE:
			request = new HttpDelete(params.getUri());
			break;
			
		// Built exactly like POST, so the PUT-style body travels in a POST request.
		case POST_PUT:
			HttpPost httpPostPut = new HttpPost(params.getUri());
			httpPostPut.setEntity(buildHttpEntity(params));
			request = httpPostPut;
			break;

		// GET and any unmatched value send no body, so postPutData is ignored.
		case GET:
		default:
			request = new HttpGet(params.getUri());
			break;
		}
		
		// Unless the caller asked for the client's own agent, a random browser string is set for
		// this request.
		if (!params.isApacheUserAgent()){
			request.setHeader("User-Agent", params.createUserAgent());
		}
		
		HttpContext localContext = new BasicHttpContext();

		try {
			// Execute the request
			HttpResponse response = httpClient.execute(request, localContext);
			// Get hold of the response entity
			HttpEntity entity = response.getEntity();

			// The body is read fully inside the try, so the shutdown in finally runs only after
			// the content has been consumed.
			return getASCIIContentFromEntity(entity);
		} finally {
			// Closes this call's connections, since the client is not used again.
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	protected TaskResult<String> doWork(RequestUrlParams params) {
		TaskResult<String> result;
		try {
			String resultstring = doRequest(params);
			result = new TaskResult<String>(resultstring, userObject);
		} catch (Exception ex) {
			// Any exception from building, sending or reading becomes a failed result, so doWork
			// returns a TaskResult carrying userObject in every case.
			result = new TaskResult<String>(ex, userObject);
		}
		return result;
	}

	protected String getASCIIContentFromEntity(HttpEntity entity)
			throws IllegalStateException, IOException {
		InputStream in = entity.getContent();
		return Util.convertStreamToString(in);
	}

	@Override
	protected void onPostExecute(TaskResult<String> result) {
		if (listener != null) {
			listener.onUrlRequested(result);
		}
	}


}
