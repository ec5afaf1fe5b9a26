/*
 * Supplies text constants and the two helpers that the entity getters use to read "null" and
 * unparseable numbers as null.
 */
package com.zennovan.base.md.domain;

import com.zennovan.base.domain.DomainBase;

public abstract class BaseEntity extends DomainBase {
	protected static final String NEWLINE = "\n";
	protected static final String NULL = "null";
	protected static final String SPACE = " ";

	protected Integer getAsInt(String val) {
		Integer ret = null;
		try {
			// Integer.parseInt throws NumberFormatException for null as well, so null, "" and
			// "null" all give null.
			ret = Integer.parseInt(val);
		} catch (NumberFormatException e) {
			// do nothing
		}
		return ret;
	}

	protected String getAsStr(String str) {
		return NULL.equals(str) ? null : str;
	}
}
