package com.zennovan.osm.domain;

import com.google.gson.JsonObject;
import com.zennovan.base.domain.DomainBase;

/**
 * A key and value pair as OSM tags an element, e.g. k "surface" with v "grass".
 */
public class OSMtag extends DomainBase
{
	public static OSMtag fromJson(JsonObject rootObj)
	{
		return new OSMtag(rootObj.get("k").getAsString(), rootObj.get("v").getAsString());
	}

	private String key;
	private String value;

	public OSMtag(String key, String value)
	{
		this.key = key;
		this.value = value;
	}

	public String getKey()
	{
		return key;
	}

	public String getValue()
	{
		return value;
	}

	@Override
	protected String toJson(boolean isEnclosed)
	{
		String ret = isEnclosed ? //
				jsonBuilder.object(jsonBuilder.pair("k", key), jsonBuilder.pair("v", value))
				: jsonBuilder.chain(jsonBuilder.pair("k", key), jsonBuilder.pair("v", value));
		return ret;
	}
}
