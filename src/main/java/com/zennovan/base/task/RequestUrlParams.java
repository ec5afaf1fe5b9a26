/*
 * Carries what one HTTP request needs: the target URI, the method, how a body is encoded, the body
 * text, and a flag that chooses between the HTTP client's own User-Agent and a randomly built
 * browser one. The request task reads all of it through the getters when it builds and sends the
 * request.
 */
package com.zennovan.base.task;

import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;

public class RequestUrlParams {
	private URI uri;
	private RequestUrlMethodEnum method;
	/**
	 * This default applies when a constructor without a format is used, and the body must then be
	 * a JSON object.
	 */
	private RequestEntityFormatEnum format = RequestEntityFormatEnum.XwwwUrlFormEncoded;
	private String postPutData;
	private boolean isApacheUserAgent = false;
	
	public RequestUrlParams(RequestUrlMethodEnum method, String urlString) {
		this.method = method;
		try {
			this.uri = new URI(urlString);
		} catch (URISyntaxException e) {
			// An unparsable URL is only logged, so uri stays null.
			Log.e("YesNo", e.toString());
		}
	}

	public RequestUrlParams(RequestUrlMethodEnum method, RequestEntityFormatEnum format, String postPutData, String urlString) {
		// Chains through the three-argument constructor, which chains to the two-argument one, so
		// method, uri and body are set before format replaces the default.
		this(method, postPutData, urlString);
		this.format = format;
	}
	
	public RequestUrlParams(RequestUrlMethodEnum method, String postPutData, String urlString) {
		this(method, urlString);
		this.postPutData = postPutData;
	}
	
	public String createUserAgent() {
		String ret = "Mozilla/5.0 ";
		String[] os = new String[] { "(Windows NT 6.1; WOW64; rv:40.0) ", "(X11; Linux i586; rv:31.0) ", "(Macintosh; Intel Mac OS X 10_10) ", "(Windows NT 6.1) ", "(Windows NT 6.3; WOW64) ", "(Windows NT 5.1) "};
		// Two of the four entries are empty, so about half the generated strings carry no engine
		// token.
		String[] kit = new String[] { "", "", "AppleWebKit/537.36 (KHTML, like Gecko) ", "AppleWebKit/534.30 (KHTML, like Gecko) "};
		String[] browser = new String[] {"Gecko/20100101 Firefox/40.1", "Gecko/20100101 Firefox/31.0", "Gecko/20100101 Firefox/33.0", "Chrome/41.0.2228.0 Safari/537.36", "Chrome/41.0.2226.0 Safari/537.36", "Chrome/12.0.742.122 Safari/534.30 ChromePlus/1.6.3.1"};			

		// Math.random() lies in [0,1), so flooring it times the length always gives a valid index,
		// e.g. 0.99 * 6 = 5.94 gives 5.
		ret += os[(int)Math.floor(Math.random() * os.length)]; 
		ret += kit[(int)Math.floor(Math.random() * kit.length)]; 
		ret += browser[(int)Math.floor(Math.random() * browser.length)]; 
		return ret;
	}
	
	public RequestEntityFormatEnum getFormat() {
		return format;
	}


	public RequestUrlMethodEnum getMethod() {
		return method;
	}

	public String getPostPutData() {
		return postPutData;
	}

	
	public URI getUri() {
		return this.uri;
	}

	public boolean isApacheUserAgent() {
		return isApacheUserAgent;
	}

	public void setApacheUserAgent(boolean isApacheUserAgent) {
		this.isApacheUserAgent = isApacheUserAgent;
	}
}
