package com.zennovan.base.task;

/**
 * GET and DELETE never carry a body; the other three always get one.
 */
public enum RequestUrlMethodEnum {
	/**
	 * Do a simple get request
	 */
	GET,
	/**
	 * put command with a text buffer as parameter. see {@link RequestUrlParams#getPostPutData()}
	 */
	PUT,
	/**
	 * post command with a text buffer as parameter. see {@link RequestUrlParams#getPostPutData()}
	 */
	POST,
	/**
	 * delete command
	 */
	DELETE,
	/**
	 * as {@link #PUT} but sent as a post request
	 */
	POST_PUT,
	
}
