package com.zennovan.base.task;

/**
 * Selects how RequestUrlTask builds the body for PUT, POST and POST_PUT requests.
 */
public enum RequestEntityFormatEnum {
	/**
	 * The keys of the JSON object are sent as URL encoded parameters i.e param1=value1&param2=value2 
	 */
	XwwwUrlFormEncoded,
	/**
	 * The json string is used as the whole post/put data string. Content type 
	 * is set to application/json
	 */
	JSONStringEntity,
	/**
	 * The whole JSON string is set in a param named "data", just like: ?data=jsonString
	 */
	JSONUrlFormEncoded,
}
