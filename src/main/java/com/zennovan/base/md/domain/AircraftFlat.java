/*
 * Holds an aircraft as four plain codes: transponder address, registration, type code and airline
 * code. The public constructor upper-cases each one with the US locale. fromJson reads the same
 * four keys that toJson emits, and each getter turns the literal string "null" into a real null
 * through BaseEntity.
 */
package com.zennovan.base.md.domain;

import java.util.Locale;

import org.json.JSONObject;

public class AircraftFlat extends BaseEntity {
	/**
	 * JSON keys shared with Aircraft, which reuses them for its nested objects.
	 */
	public static final String STR_ACTYPE = "actype";
	public static final String STR_AIRLINE = "al";
	public static final String STR_REG = "reg";
	public static final String STR_TRANSPONDER = "tr";
	protected String acTypeIcao;
	protected String airlineIcao;
	protected String modeScode;
	protected String regis;

	public static AircraftFlat fromJson(JSONObject root) {
		String actype = root.optString(STR_ACTYPE, null);
		String airline = root.optString(STR_AIRLINE, null);
		String regis = root.optString(STR_REG, null);
		String modeScode = root.optString(STR_TRANSPONDER, null);
		AircraftFlat ret = new AircraftFlat(modeScode, regis, actype, airline);
		return ret;
	}

	/**
	 * Leaves every field null; Aircraft uses it when it sets the fields itself.
	 */
	protected AircraftFlat() {

	}

	public AircraftFlat(String transpo, String regis, String acTypeStr, String airlineIcao) {
		// Upper-casing with a fixed locale gives the same result whatever the default locale is,
		// e.g. d-abcd becomes D-ABCD.
		this.modeScode = transpo == null ? null : transpo.toUpperCase(Locale.US);
		this.regis = regis == null ? null : regis.toUpperCase(Locale.US);
		this.acTypeIcao = acTypeStr == null ? null : acTypeStr.toUpperCase(Locale.US);
		this.airlineIcao = airlineIcao == null ? null : airlineIcao.toUpperCase(Locale.US);
	}

	public String getAcTypeIcao() {
		return getAsStr(acTypeIcao);
	}

	public String getAirlineIcao() {
		return getAsStr(airlineIcao);
	}

	public String getModeSaddr() {
		return getAsStr(modeScode);
	}

	public String getRegis() {
		return getAsStr(regis);
	}

	@Override
	public String toJson(boolean isEnclosed) {
		String r = null;
		if (this.getRegis() != null) {
			r = jsonBuilder.pair(STR_REG, regis);
		}

		String actype = null;
		if (this.getAcTypeIcao() != null) {
			actype = jsonBuilder.pair(STR_ACTYPE, acTypeIcao);
		}
		String al = null;
		if (this.getAirlineIcao() != null) {
			al = jsonBuilder.pair(STR_AIRLINE, airlineIcao);
		}
		// The transponder pair is always built; the registration, type and airline pairs are built
		// only when their getter is non-null.
		String tr = jsonBuilder.pair(STR_TRANSPONDER, modeScode);
		return isEnclosed ? jsonBuilder.object(r, actype, al, tr) : jsonBuilder.chain(r, actype, al, tr);
	}

	@Override
	public String toString() {
		String ret = "";
		if (this.getRegis() != null) {
			// Each present part is followed by a space, so the result keeps a trailing space and
			// is empty when nothing is set.
			ret += this.getRegis() + SPACE;
		}
		if (this.getAcTypeIcao() != null) {
			ret += this.getAcTypeIcao() + SPACE;
		}
		if (this.getAirlineIcao() != null) {
			ret += this.getAirlineIcao() + SPACE;
		}
		return ret;
	}
}
