/*
 * Holds an airline's name, IATA and ICAO codes and country. fromJson first tries a master-data
 * lookup by ICAO code. If that finds nothing, it builds the airline from the four JSON values,
 * using the same keys that toJson writes.
 */
package com.zennovan.base.md.domain;

import com.zennovan.base.md.MasterDataProvider;

import org.json.JSONObject;

public class AirlineFlat extends BaseEntity {
	private static final String STR_COUNTRY = "cntry";
	private static final String STR_IATA = "iata";
	private static final String STR_ICAO = "icao";
	private static final String STR_NAME = "name";

	public static AirlineFlat fromJson(JSONObject root) {
		AirlineFlat ret = null;
		String icao = root.optString(STR_ICAO, null);
		if (icao != null) {
			// A non-null result here is returned as is, so the name, IATA code and country in the
			// JSON are ignored.
			ret = MasterDataProvider.findAirlineFlat(icao);
		}
		if (ret == null) {
			String name = root.optString(STR_NAME, null);
			String iata = root.optString(STR_IATA, null);
			String country = root.optString(STR_COUNTRY, null);
			ret = new AirlineFlat(name, iata, icao, country);
		}
		return ret;
	}

	String name;
	String iataCode;
	String icaoCode;
	String country;

	public AirlineFlat(String name, String iataCode, String icaoCode, String country) {
		super();
		this.name = name;
		this.iataCode = iataCode;
		this.icaoCode = icaoCode;
		this.country = country;
	}

	public String getCountry() {
		return getAsStr(country);
	}

	public String getIataCode() {
		return getAsStr(iataCode);
	}

	public String getIcaoCode() {
		return getAsStr(icaoCode);
	}

	public String getName() {
		return getAsStr(name);
	}

	@Override
	public String toJson(boolean isEnclosed) {
		String i = null;
		if (this.getIataCode() != null) {
			i = jsonBuilder.pair(STR_IATA, iataCode);
		}
		String n = null;
		if (this.getName() != null) {
			n = jsonBuilder.pair(STR_NAME, name);
		}
		String c = null;
		if (this.getCountry() != null) {
			c = jsonBuilder.pair(STR_COUNTRY, country);
		}
		// The ICAO pair is always built; the IATA, name and country pairs are built only when
		// their getters are non-null. The pair order is IATA, name, ICAO, country.
		String icao = jsonBuilder.pair(STR_ICAO, icaoCode);
		return isEnclosed ? jsonBuilder.object(i, n, icao, c) : jsonBuilder.chain(i, n, icao, c);
	}

	@Override
	public String toString() {
		String n = this.getName();
		String c = this.getCountry();
		String icao = this.getIcaoCode();
		String ret;
		if (n != null) {
			ret = n + SPACE;
		} else {
			ret = icao + SPACE;
		}
		if (c != null) {
			// The country is appended after a slash, so name Example Air and country DE give
			// "Example Air / DE ".
			ret += "/ " + c + SPACE;
		}
		return ret;
	}
}
