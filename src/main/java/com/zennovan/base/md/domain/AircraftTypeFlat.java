/*
 * Holds the attributes of an aircraft type as raw strings, numeric ones included, and converts
 * them on read. String getters turn the literal "null" into null, and numeric getters parse to
 * Integer or return null. fromJson prefers a master-data record found by ICAO code and builds a
 * minimal record from the JSON only when none is found. toJson emits just the name and ICAO code,
 * the same keys fromJson reads.
 */
package com.zennovan.base.md.domain;

import com.zennovan.base.md.MasterDataProvider;

import org.json.JSONObject;

public class AircraftTypeFlat extends BaseEntity {
	private static final String STR_ICAO = "icao";
	private static final String STR_NAME = "name";

	public static AircraftTypeFlat fromJson(JSONObject root) {
		AircraftTypeFlat ret = null;
		// A missing icao key skips the lookup; a lookup that returns null also falls through to
		// the minimal record below.
		String icao = root.optString(STR_ICAO, null);
		if (icao != null) {
			ret = MasterDataProvider.findAircraftTypeFlat(icao);
		}
		if (ret == null) {
			String name = root.optString(STR_NAME, null);
			// Only the ICAO code and name are set here, so every other attribute is null, each
			// numeric getter returns null and each enum view gives UNKNOWN.
			ret = new AircraftTypeFlat(icao, name);
		}
		return ret;
	}

	protected String icaoCode;
	protected String name;
	protected String iataCode;
	protected String model;
	protected String manufacturer;
	protected String kind;
	protected String engineType;
	protected String numEngines;
	protected String wakeVortexClass;
	protected String noiseClass;
	protected String maxPax;
	protected String wingspan;
	protected String wingspanClass;
	protected String mtowLower;
	protected String mtowUpper;
	protected String numseatsLower;
	protected String numseatsUpper;

	/**
	 * Private, and used only by fromJson for the fallback record.
	 */
	private AircraftTypeFlat(String icao, String name) {
		this.icaoCode = icao;
		this.name = name;
	}

	public AircraftTypeFlat(String icaoCode, String iataCode, String name, String model, String manufacturer, String kind,
			String engineType, String numEngines, String wakeVortexClass, String noiseClass, String maxPax,
			String wingspan, String wingspanClass, String mtowLower, String mtowUpper, String numseatsLower,
			String numseatsUpper) {
		super();
		this.icaoCode = icaoCode;
		this.iataCode = iataCode;
		this.name = name;
		this.model = model;
		this.manufacturer = manufacturer;
		this.kind = kind;
		this.engineType = engineType;
		this.numEngines = numEngines;
		this.wakeVortexClass = wakeVortexClass;
		this.noiseClass = noiseClass;
		this.maxPax = maxPax;
		this.wingspan = wingspan;
		this.wingspanClass = wingspanClass;
		this.mtowLower = mtowLower;
		this.mtowUpper = mtowUpper;
		this.numseatsLower = numseatsLower;
		this.numseatsUpper = numseatsUpper;
	}

	public AircraftTypeFlat(String[] fields) {
		// Array positions follow the parameter order of the long constructor; an array with fewer
		// than 17 entries throws ArrayIndexOutOfBoundsException.
		this(fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[6], fields[7], fields[8], fields[9],
				fields[10], fields[11], fields[12], fields[13], fields[14], fields[15], fields[16]);
	}

	public String getEngineType() {
		return getAsStr(engineType);
	}

	public String getIataCode() {
		return getAsStr(iataCode);
	}

	public String getIcaoCode() {
		return getAsStr(icaoCode);
	}

	public String getKind() {
		return getAsStr(kind);
	}

	public String getManufacturer() {
		return getAsStr(manufacturer);
	}

	public Integer getMaxPax() {
		// Numeric fields are parsed on every call. For example, "180" gives 180, while "", "null"
		// or "1.5" give null.
		return getAsInt(maxPax);
	}

	public String getModel() {
		return getAsStr(model);
	}

	public Integer getMtowLower() {
		return getAsInt(mtowLower);
	}

	public Integer getMtowUpper() {
		return getAsInt(mtowUpper);
	}

	public String getName() {
		return getAsStr(name);
	}

	public String getNoiseClass() {
		return getAsStr(noiseClass);
	}

	public Integer getNumEngines() {
		return getAsInt(numEngines);
	}

	public Integer getNumseatsLower() {
		return getAsInt(numseatsLower);
	}

	public Integer getNumseatsUpper() {
		return getAsInt(numseatsUpper);
	}

	public String getWakeVortexClass() {
		return getAsStr(wakeVortexClass);
	}

	public Integer getWingspan() {
		return getAsInt(wingspan);
	}

	public String getWingspanClass() {
		return getAsStr(wingspanClass);
	}

	@Override
	public String toJson(boolean isEnclosed) {
		String n = null;
		if (this.getName() != null) {
			n = jsonBuilder.pair(STR_NAME, this.getName());
		}

		// The ICAO pair is always built; the name pair is built only when a name is present.
		String i = jsonBuilder.pair(STR_ICAO, this.getIcaoCode());

		return isEnclosed ? jsonBuilder.object(n, i) : jsonBuilder.chain(n, i);
	}

	@Override
	public String toString() {
		String n = this.getName();
		String icao = this.getIcaoCode();
		// The name is chosen over the ICAO code and is followed by a space. When both are null,
		// the concatenation yields the text null followed by a space.
		String ret = n != null ? n + SPACE : icao + SPACE;

		return ret;
	}
}
