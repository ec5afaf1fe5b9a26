/*
 * Holds an airport's name, codes and position, and assigns it to a coarse grid cell through
 * getGeoHash. fromJson and toJson use the same five keys, and missing coordinates read as 0.
 */
package com.zennovan.base.md.domain;

import org.json.JSONObject;

public class AirportFlat extends BaseEntity {

	public static final String STR_IATA = "iata";
	public static final String STR_ICAO = "icao";
	public static final String STR_LAT = "lat";
	public static final String STR_LON = "lon";
	public static final String STR_NAME = "name";

	public static AirportFlat fromJson(JSONObject root) {
		// A missing or unparseable lat or lon becomes 0, which places the airport on the equator
		// or the prime meridian.
		float lat = (float) root.optDouble(STR_LAT, 0D);
		float lon = (float) root.optDouble(STR_LON, 0D);
		String name = root.optString(STR_NAME, null);
		String iata = root.optString(STR_IATA, null);
		String icao = root.optString(STR_ICAO, null);

		AirportFlat ret = new AirportFlat(name, iata, icao, lat, lon);
		return ret;
	}

	// 10-degree grid cell: latitude band * 100 + longitude band
	public static long getGeoHash(float lat, float lon) {
		// Shifting by 90 and 180 makes both bands non-negative for valid positions. Latitude bands
		// run from 0 to 18 and longitude bands from 0 to 36, so the longitude band never reaches
		// the hundreds digit. For example, lat 48.35 and lon 11.78 give bands 13 and 19, so cell
		// 1319.
		int latPos = (int) ((lat + 90) / 10);
		int lonPos = (int) ((lon + 180) / 10);
		return latPos * 100 + lonPos;
	}
	String name;
	String iata;
	String icao;
	float lat;

	float lon;

	public AirportFlat(String name, String iata, String icao, float lat, float lon) {
		super();
		this.name = name;
		this.iata = iata;
		this.icao = icao;
		this.lat = lat;
		this.lon = lon;
	}

	public long getGeoHash() {
		return AirportFlat.getGeoHash(lat, lon);
	}

	/**
	 * Unlike the getters of the other entities, these return the raw values without mapping the
	 * text "null" to null.
	 */
	public String getIata() {
		return iata;
	}

	public String getIcao() {
		return icao;
	}

	public float getLat() {
		return lat;
	}

	public float getLon() {
		return lon;
	}

	public String getName() {
		return name;
	}

	@Override
	protected String toJson(boolean isEnclosed) {
		String ret;
		if (isEnclosed) {
			// All five pairs are always built, whatever their values.
			ret = jsonBuilder.object(jsonBuilder.pair(STR_NAME, name), jsonBuilder.pair(STR_IATA, iata),
					jsonBuilder.pair(STR_ICAO, icao), jsonBuilder.pair(STR_LAT, lat), jsonBuilder.pair(STR_LON, lon));
		} else {
			ret = jsonBuilder.chain(jsonBuilder.pair(STR_NAME, name), jsonBuilder.pair(STR_IATA, iata),
					jsonBuilder.pair(STR_ICAO, icao), jsonBuilder.pair(STR_LAT, lat), jsonBuilder.pair(STR_LON, lon));
		}
		return ret;
	}
}
