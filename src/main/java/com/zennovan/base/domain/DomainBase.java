package com.zennovan.base.domain;

import com.zennovan.base.util.json.JsonBuilder;

public abstract class DomainBase {

	public static final String EMPTY = "";
	public static JsonBuilder jsonBuilder = JsonBuilder.singleton();

	/**
	 * Defaults to the enclosed object; subclasses implement both the object and the bare chain of
	 * pairs.
	 */
	public String toJson() {
		return this.toJson(true);
	}
	
	protected abstract String toJson(boolean isEnclosed);
}
