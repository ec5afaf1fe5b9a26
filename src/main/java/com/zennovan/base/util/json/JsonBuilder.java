package com.zennovan.base.util.json;

import com.zennovan.base.domain.DomainBase;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Builds JSON text from pairs: pair gives "key":value, chain joins pairs, object encloses them in
 * braces. Null pairs are left out of chains and objects; a pair whose value is null is written.
 */
public class JsonBuilder {
	private static final JsonBuilder theInstance = new JsonBuilder();

	public static JsonBuilder singleton() {
		return theInstance;
	}

	/**
	 * Each element's enclosed JSON, e.g. [{"a":1},{"a":2}].
	 */
	public String array(List<? extends DomainBase> list) {
		StringBuilder b = new StringBuilder("[");
		for (DomainBase entity : list) {
			if (b.length() > 1) {
				b.append(',');
			}
			b.append(entity.toJson());
		}
		return b.append(']').toString();
	}

	public String chain(String... pairs) {
		StringBuilder b = new StringBuilder();
		for (String pair : pairs) {
			if (pair != null && pair.length() > 0) {
				if (b.length() > 0) {
					b.append(',');
				}
				b.append(pair);
			}
		}
		return b.toString();
	}

	public String object(Collection<String> pairs) {
		return object(pairs.toArray(new String[pairs.size()]));
	}

	public String object(String... pairs) {
		return "{" + chain(pairs) + "}";
	}

	public String pair(String key, boolean value) {
		return JSONObject.quote(key) + ":" + value;
	}

	public String pair(String key, double value) {
		return JSONObject.quote(key) + ":" + value;
	}

	public String pair(String key, float value) {
		return JSONObject.quote(key) + ":" + value;
	}

	public String pair(String key, long value) {
		return JSONObject.quote(key) + ":" + value;
	}

	public String pair(String key, List<? extends DomainBase> value) {
		return JSONObject.quote(key) + ":" + (value == null ? "null" : array(value));
	}

	/**
	 * A value that is the JSON text of an object or an array is embedded as it is; any other value
	 * is written as a string.
	 */
	public String pair(String key, String value) {
		String json = value == null ? "null" : isObjectOrArray(value) ? value : JSONObject.quote(value);
		return JSONObject.quote(key) + ":" + json;
	}

	private boolean isObjectOrArray(String value) {
		boolean ret = false;
		String text = value.trim();
		if (text.startsWith("{") || text.startsWith("[")) {
			try {
				JSONTokener tokener = new JSONTokener(text);
				Object parsed = tokener.nextValue();
				ret = (parsed instanceof JSONObject || parsed instanceof JSONArray) && !tokener.more();
			} catch (JSONException e) {
				// Do nothing!
			}
		}
		return ret;
	}
}
