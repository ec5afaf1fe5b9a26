package com.zennovan.base.domain;

import com.zennovan.base.util.json.JsonBuilder;

public abstract class DomainBase {

	public static final String EMPTY = "";
	public static JsonBuilder jsonBuilder = JsonBuilder.singleton();

	/**
	 * Defaults to pretty-printed output; subclasses implement both formats.
	 */
	public String toJson() {
		return this.toJson(true);
	}
	
	protected abstract String toJson(boolean pretty);
}
