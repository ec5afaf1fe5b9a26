/*
 * Extends the flat aircraft type with enum views of its kind, engine and wake-vortex strings.
 * fromJsonAircraftType first lets AircraftTypeFlat.fromJson resolve or build the flat record. It
 * then copies that record's fields into this subclass through the field-by-field constructor. Each
 * enum parser falls back to UNKNOWN for null or unmatched input.
 */
package com.zennovan.base.md.domain;

import java.util.Locale;

import org.json.JSONObject;

public class AircraftType extends AircraftTypeFlat {
	/**
	 * Hides AircraftTypeFlat.fromJson; which one runs depends on the static type named at the call
	 * site.
	 */
	public static AircraftTypeFlat fromJson(JSONObject root) {
		return AircraftType.fromJsonAircraftType(root);
	}

	public static AircraftType fromJsonAircraftType(JSONObject root) {
		AircraftType ret = null;
		AircraftTypeFlat flat = AircraftTypeFlat.fromJson(root);
		if (flat != null) {
			ret = new AircraftType(flat);
		}
		return ret;
	}

	public AircraftType(AircraftTypeFlat flt) {
		this(flt.icaoCode, flt.iataCode, flt.name, flt.model, flt.manufacturer, flt.kind, flt.engineType, flt.numEngines,
				flt.wakeVortexClass, flt.noiseClass, flt.maxPax, flt.wingspan, flt.wingspanClass, flt.mtowLower, flt.mtowUpper,
				flt.numseatsLower, flt.numseatsUpper);
	}

	public AircraftType(String icaoCode, String iataCode, String name, String model, String manufacturer,
			String kind, String engineType, String numEngines, String wakeVortexClass, String noiseClass,
			String maxPax, String wingspan, String wingspanClass, String mtowLower, String mtowUpper, String numseatsLower,
			String numseatsUpper) {
		super(icaoCode, iataCode, name, model, manufacturer, kind, engineType, numEngines,
				wakeVortexClass, noiseClass, maxPax, wingspan, wingspanClass, mtowLower, mtowUpper, numseatsLower,
				numseatsUpper);
	}

	public AircraftType(String[] fields) {
		// The array must hold at least 17 entries in the field order of the long constructor.
		super(fields);
	}

	public AircraftKindEnum getAircraftKindEnum() {
		return AircraftKindEnum.get(this.getKind());
	}

	public EngineTypeEnum getEngineTypeEnum() {
		return EngineTypeEnum.get(this.getEngineType());
	}

	public static enum AircraftKindEnum {
		AMPHIBIAN, GYROCOPTER, HELICOPTER, LANDPLANE, SEAPLANE, TILTWING, UNKNOWN;
		public static AircraftKindEnum get(String myId) {
			String kindId = null;
			if (myId != null) {
				// Matching ignores case and surrounding blanks. The source text for TILTWING must
				// contain a hyphen, so " tilt-wing " matches but "TILTWING" gives UNKNOWN.
				kindId = myId.toUpperCase(Locale.US).trim();
			}
			return "AMPHIBIAN".equals(kindId) ? AMPHIBIAN
					: "GYROCOPTER".equals(kindId) ? GYROCOPTER : "HELICOPTER".equals(kindId) ? HELICOPTER
							: "LANDPLANE".equals(kindId) ? LANDPLANE : "SEAPLANE".equals(kindId) ? SEAPLANE
									: "TILT-WING".equals(kindId) ? TILTWING : UNKNOWN;
		}
	}

	public static enum EngineTypeEnum {
		ELECTRIC, JET, PISTON, TURBOPROP, UNKNOWN;
		public static EngineTypeEnum get(String myId) {
			String kindId = null;
			if (myId != null) {
				// Uses the same matching as the kind parser, ignoring case and blanks; e.g. "Jet "
				// gives JET.
				kindId = myId.toUpperCase(Locale.US).trim();
			}
			return "ELECTRIC".equals(kindId) ? ELECTRIC
					: "JET".equals(kindId) ? JET : "PISTON".equals(kindId) ? PISTON
							: "TURBOPROP".equals(kindId) ? TURBOPROP : UNKNOWN;
		}
	}

	public WakeVortexCatEnum getWakeVortexCategory() {
		return WakeVortexCatEnum.get(this.getWakeVortexClass());
	}

	public static enum WakeVortexCatEnum {
		UNKNOWN, LIGHT, MEDIUM, HEAVY;

		public static WakeVortexCatEnum get(String myId) {
			// Unlike the other parsers this one neither trims nor upper-cases, so only exactly L,
			// M or H match; "l" or "M " gives UNKNOWN.
			return "L".equals(myId) ? LIGHT : "M".equals(myId) ? MEDIUM : "H".equals(myId) ? HEAVY : UNKNOWN;
		}
	}
}
