package com.zennovan.base.task;

/**
 * Describes a command sent through the proxy: its ID, the URL to request,
 * optional post parameters and a result filter.
 */
public class ProxyCommand {
	String commandId;
	String url;
	String filter;
	/**
	 * Null when built with the three-argument constructor; hasPostParams tests only for null, so
	 * an empty string still counts as having post params.
	 */
	String postParams;
	
	/**
	 * Construct a command without post parameters
	 * @param commandId Unique identifier of the command
	 * @param url where we request to
	 * @param filter filter for the result of the request
	 */
	public ProxyCommand(String commandId, String url, String filter) {
		this.commandId = commandId;
		this.url = url;
		this.filter = filter;
	}

	/**
	 * Construct a command with post parameters
	 * @param commandId Unique identifier of the command
	 * @param url where we request to
	 * @param postParams Which Parameter to include in POST Data
	 * @param filter filter for the result of the request
	 */
	public ProxyCommand(String commandId, String url, String postParams, String filter) {
		// Here postParams comes before filter; all arguments are Strings, so swapping them still
		// compiles.
		this.commandId = commandId;
		this.url = url;
		this.postParams = postParams;
		this.filter = filter;
	}
	
	
	public String getCommandId() {
		return commandId;
	}

	public String getFilter() {
		return filter;
	}

	public String getPostParams() {
		return postParams;
	}

	public String getUrl() {
		return url;
	}
	
	public boolean hasPostParams() {
		return postParams != null;
	}

}
