/*
 * A point with float latitude and longitude, built from a JSON object's lat and lon fields and
 * written back as JSON with both rounded to six decimals.
 */
package com.zennovan.osm.domain;

import com.google.gson.JsonObject;

public class OSMnode extends OSMbase
{
	public static OSMnode fromJson(JsonObject rootObj)
	{
		float lat = rootObj.get("lat").getAsFloat();
		float lon = rootObj.get("lon").getAsFloat();

		// Nodes parsed from JSON get id 0 and are not put into the registry.
		return new OSMnode(0, lat, lon);
	}

	public static OSMnode getNode(long id)
	{
		// The cast throws ClassCastException if the id maps to another subtype; an unknown id
		// yields null.
		OSMnode ret = (OSMnode) OSMbase.get(id);
		return ret;
	}

	protected float lat;
	protected float lon;

	public OSMnode(long id, float lat, float lon)
	{
		super(id);

		this.lat = lat;
		this.lon = lon;
	}

	public float getLat()
	{
		return lat;
	}

	public float getLon()
	{
		return lon;
	}

	@Override
	protected String toJson(boolean isEnclosed)
	{
		float r_lat = Math.round(lat * 1E06) / 1000000f;
		float r_lon = Math.round(lon * 1E06) / 1000000f;

		String ret = isEnclosed ? //
				jsonBuilder.object(//
						jsonBuilder.pair("lat", r_lat), //
						jsonBuilder.pair("lon", r_lon))
				: jsonBuilder.chain(//
						jsonBuilder.pair("lat", r_lat), //
						jsonBuilder.pair("lon", r_lon));

		return ret;
	}

	@Override
	public String toString()
	{
		return toJson(true);
	}
}
