/*
 * Builds an aircraft record that carries resolved airline and aircraft-type objects next to the
 * flat codes it inherits. There are two paths. The String constructor, also reached from the copy
 * constructor, stores upper-cased codes and then looks both codes up through MasterDataProvider.
 * fromJsonAircraft instead parses nested airline and type objects and passes them to the private
 * constructor. toJson and toString prefer the resolved objects over the raw codes.
 */
package com.zennovan.base.md.domain;

import com.zennovan.base.md.MasterDataProvider;

import org.json.JSONObject;

public class Aircraft extends AircraftFlat {
	private AircraftType acType;
	private AirlineFlat airline;

	/**
	 * Hides AircraftFlat.fromJson, so the static type named at the call site decides which parser
	 * runs; this one expects nested objects rather than plain code strings.
	 */
	public static AircraftFlat fromJson(JSONObject root) {
		return Aircraft.fromJsonAircraft(root);
	}

	public static Aircraft fromJsonAircraft(JSONObject root) {
		JSONObject alRoot = root.optJSONObject(STR_AIRLINE);
		AirlineFlat al = null;
		if (alRoot != null) {
			al = AirlineFlat.fromJson(alRoot);
		}
		JSONObject acTypeRoot = root.optJSONObject(STR_ACTYPE);
		AircraftType acType = null;
		if (acTypeRoot!=null) {
			acType = AircraftType.fromJsonAircraftType(acTypeRoot);
		}
		// Registration and transponder go through the private constructor, so unlike the String
		// constructor they are kept as given rather than upper-cased, and the two ICAO code fields
		// stay unset.
		String regis = root.optString(STR_REG, null);
		String transpo = root.optString(STR_TRANSPONDER, null);
		Aircraft ret = new Aircraft(transpo, regis, acType, al);
		return ret;
	}

	public Aircraft(AircraftFlat acFlat) {
		// All four arguments are Strings, so this resolves to the public String constructor and
		// therefore runs the master-data lookups in init.
		this(acFlat.getModeSaddr(), acFlat.getRegis(), acFlat.getAcTypeIcao(), acFlat.getAirlineIcao());
	}

	private Aircraft(String modeSaddr, String regis, AircraftType acType, AirlineFlat airline) {
		super();
		this.modeScode = modeSaddr;
		this.regis = regis;
		this.acType = acType;
		this.airline = airline;
	}

	public Aircraft(String transpo, String regis, String acTypeStr, String airlineIcao) {
		super(transpo, regis, acTypeStr, airlineIcao);
		init();
	}

	public AircraftType getAcType() {
		return acType;
	}

	public AirlineFlat getAirline() {
		return airline;
	}

	/**
	 * Runs after the superclass has upper-cased the codes. A type or airline is looked up only
	 * when its code is present; otherwise the field stays null.
	 */
	private void init() {
		String myAlIcao = this.getAirlineIcao();
		if (myAlIcao != null) {
			airline = MasterDataProvider.findAirlineFlat(myAlIcao);
		}
		String myAcIcao = this.getAcTypeIcao();
		if (myAcIcao != null) {
			acType = MasterDataProvider.findAircraftType(myAcIcao);
		}
	}

	@Override
	public String toJson(boolean isEnclosed) {
		String r = null;
		if (this.getRegis() != null) {
			r = jsonBuilder.pair(STR_REG, this.getRegis());
		}

		String al = null;
		if (this.getAirline()!=null) {
			al = jsonBuilder.pair(STR_AIRLINE, this.getAirline().toJson());
		}

		String actype = null;
		if (this.getAcType()!=null) {
			actype = jsonBuilder.pair(STR_ACTYPE, this.getAcType().toJson());
		}

		// The transponder pair is always built, even when its value is null, while the other three
		// pairs are built only when present.
		String tr = jsonBuilder.pair(STR_TRANSPONDER, this.getModeSaddr());

		return isEnclosed ? jsonBuilder.object(r, al, actype, tr) : jsonBuilder.chain(r, al, actype, tr);
	}

	@Override
	public String toString() {
		String ret = "";
		if (this.getRegis()!=null) {
			ret += this.getRegis();
		}
		// Each part goes on its own line, with the resolved object chosen over the code. For
		// example, registration D-ABCD with only an unresolved airline code ABC gives D-ABCD, a
		// newline, then ABC.
		if (this.getAcTypeIcao()!=null || this.getAcType()!=null) {
			if (this.getAcType()!=null) {
				ret += NEWLINE + this.getAcType().toString();
			} else {
				ret += NEWLINE + this.getAcTypeIcao();
			}
		}
		if (this.getAirlineIcao()!=null || this.getAirline()!=null) {
			if (this.getAirline()!=null) {
				ret += NEWLINE + this.getAirline().toString();
			} else {
				ret += NEWLINE + this.getAirlineIcao();
			}
		}
		return ret;
	}
}
