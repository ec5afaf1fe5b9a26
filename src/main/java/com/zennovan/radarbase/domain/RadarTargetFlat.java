/*
 * Holds a target's plain attributes and converts them to and from JSON under the short keys
 * defined as constants. These attributes are the identity strings, the position in degrees,
 * altitude, speed, heading, the timestamps and the source. fromJson reads a JSONObject, combines
 * its values with those of a nested aircraft object, and builds a RadarTarget. toJson writes the
 * fields back through the inherited jsonBuilder and leaves out a position or motion value marked
 * unknown. The last-known fields are a cache that RadarTarget reads and writes for its distance to
 * the user.
 */
package com.zennovan.radarbase.domain;

import android.location.Location;

import com.zennovan.base.domain.DomainBase;
import com.zennovan.base.md.domain.Aircraft;
import com.zennovan.base.md.domain.AircraftTypeFlat;
import com.zennovan.base.md.domain.AirlineFlat;
import com.zennovan.base.util.Util;

import java.util.Locale;

import org.json.JSONObject;

/**
 * All data that can be used and set w/o dependencies on other entities. This
 * class is like a cut out that lefts out all pointers on other entity ojects.
 * 
 */
public abstract class RadarTargetFlat extends DomainBase {
	public final static String DEGREE = "\u00B0";
	public final static String STR_ACTYPE = "act";

	public final static String STR_AIRCRAFT = "ac";
	public final static String STR_AIRLINE = "al";
	public final static String STR_ALT = "alt";
	public final static String STR_CREATED = "cr";
	public final static String STR_CS = "cs";
	public final static String STR_FLIGHTNUMBER = "fn";
	public final static String STR_HEADING = "dir";
	public final static String STR_LAT = "lat";
	public final static String STR_LON = "lon";
	public final static String STR_MODES = "modes";
	public final static String STR_REGIS = "reg";
	public final static String STR_SOURCE = "src";

	public final static String STR_SPEED = "spd";

	public final static String STR_TIME = "time";

	public final static String STR_TRANSPONDER = "tr";

	/**
	 * Multiplying degrees by this constant converts them to radians.
	 */
	protected final static double PI_DIV_180 = Math.PI / 180;

	public static RadarTarget fromJson(JSONObject root) {
		/* parse aircraft meta data */
		String tr = root.optString(STR_TRANSPONDER, null);
		String cs = root.optString(STR_CS, null);
		String al = root.optString(STR_AIRLINE, null);
		String act = root.optString(STR_ACTYPE, null);
		String fn = root.optString(STR_FLIGHTNUMBER, null);
		// The source defaults to LOCAL when the key is absent; a name outside the enum makes
		// valueOf throw IllegalArgumentException.
		RadarTargetSourceEnum src = RadarTargetSourceEnum.valueOf(root.optString(STR_SOURCE, RadarTargetSourceEnum.LOCAL
				.toString()));
		String rg = root.optString(STR_REGIS, null);

		/* parse position data */
		double lat = root.optDouble(STR_LAT, 0d);
		double lon = root.optDouble(STR_LON, 0d);
		int altitude = root.optInt(STR_ALT, -1);
		int speed = root.optInt(STR_SPEED, -1);
		int heading = root.optInt(STR_HEADING, -1);
		long created = root.optLong(STR_CREATED, 0);
		// When the "time" key is absent, updated falls back to created.
		long updated = root.optLong(STR_TIME, created);

		JSONObject tmpAircraft = root.optJSONObject(STR_AIRCRAFT);

		if (tmpAircraft != null) {
			// The top-level registration is passed before the nested one.
			Aircraft aircraft = Aircraft.fromJsonAircraft(tmpAircraft);

			rg = Util.bestString(rg, aircraft.getRegis());

			AirlineFlat tmpAirline = aircraft.getAirline();
			if (tmpAirline != null) {
				al = Util.bestString(al, tmpAirline.getName());
			}

			AircraftTypeFlat tmpAircrafttype = aircraft.getAcType();
			if (tmpAircrafttype != null) {
				act = Util.bestString(act, tmpAircrafttype.getName());
			}
		}

		// No route key is read, so a parsed target starts with a null route.
		RadarTarget ret = new RadarTarget(cs, fn, tr, lat, lon, heading, altitude, speed, act, rg,
				al, null, updated, created, src);

		return ret;
	}

	public static String toLocationFormat(Double rad) {
		return toLocationFormat(rad, false);
	}

	/**
	 * Converts radians to degrees, then truncates to whole degrees, minutes and seconds, padding
	 * minutes and seconds to two digits. The sign is prefixed separately so that small negative
	 * angles keep it. For example, -0.5 degrees gives "-0°30'00\"", or "-0°30'" with minFormat.
	 */
	public static String toLocationFormat(Double rad, boolean minFormat) {
		Double degree = (rad / Math.PI) * 180;

		String leadingSign = "";
		if (degree < 0) {
			leadingSign = "-";
			degree = -degree;
		}

		int iDegree = degree.intValue();
		int iMin = Double.valueOf(60 * (degree - iDegree)).intValue();
		int iSec = Double.valueOf(3600 * (degree - iDegree - (iMin / 60d))).intValue();

		String tmpMin = "" + iMin;
		if (iMin < 10) {
			tmpMin = "0" + tmpMin;
		}

		String tmpSec = "" + iSec;
		if (iSec < 10) {
			tmpSec = "0" + tmpSec;
		}

		String ret;
		if (minFormat) {
			ret = leadingSign + iDegree + DEGREE + tmpMin + "'";
		} else {
			ret = leadingSign + iDegree + DEGREE + tmpMin + "'" + tmpSec + "\"";
		}

		return ret;
	}

	/**
	 * Only RadarTarget.getDistanceToUserLocation writes these three fields; they cache the last
	 * distance and the location and time it was computed for.
	 */
	protected double lastKnownDistance;

	protected Location lastKnownUserLocation;

	protected long lastKnownUserTime;

	protected String acType;

	protected String airlineName;

	/**
	 * A value of -1 means unknown; getFeetLevelStr then returns "" and toJson omits the altitude.
	 */
	protected int altitude = -1;

	protected String callsign;

	protected long created = -1;

	protected String flightnumber;

	protected int heading;

	protected double lat = 0d;

	protected double lon = 0d;

	protected String modeScode;

	protected String reg;

	protected String route;

	protected RadarTargetSourceEnum source;

	protected int speed;

	protected long updated;

	protected RadarTargetFlat() {
		super();
	}

	/**
	 * Latitude and longitude are unboxed on assignment, so neither may be null.
	 */
	protected RadarTargetFlat(String callsign, String flightnumber, String modeScode, Double latitude, Double longitude,
			int heading, int altitude, int speed, String acType, String registration, String airlineName, String route,
			long updated, long created, RadarTargetSourceEnum source) {
		super();
		this.callsign = callsign;
		this.flightnumber = flightnumber;
		this.modeScode = modeScode;
		this.lon = longitude;
		this.lat = latitude;
		this.heading = heading;
		this.altitude = altitude;
		this.speed = speed;
		this.updated = updated;
		this.created = created;
		this.source = source;
		this.acType = acType;
		this.reg = registration;
		this.airlineName = airlineName;
		this.route = route;
	}

	public String getAcType() {
		return acType;
	}

	public String getAirlineName() {
		return airlineName;
	}

	public int getAltitude() {
		return altitude;
	}

	public String getCallsign() {
		return callsign;
	}

	public String getCallsignStr() {
		return callsign == null ? "" : callsign;
	}

	public long getCreated() {
		return created;
	}

	public String getFeetLevelStr() {
		return altitude < 0 ? "" : "" + altitude;
	}

	public String getFlightnumber() {
		return flightnumber;
	}

	public int getHeading() {
		return heading;
	}

	public String getHeadingStr() {
		return heading < 0 ? "" : "" + heading;
	}

	public double getLat() {
		return lat;
	}

	public double getLatRadians() {
		return lat * PI_DIV_180;
	}

	public double getLon() {
		return lon;
	}

	public double getLonRadians() {
		return lon * PI_DIV_180;
	}

	public String getModeScode() {
		// Upper-casing with Locale.US keeps the result independent of the device locale;
		// getTargetId returns this value.
		return modeScode != null ? modeScode.toUpperCase(Locale.US) : null;
	}

	public String getReg() {
		return reg;
	}

	public String getRoute() {
		return route;
	}

	public RadarTargetSourceEnum getSource() {
		return source;
	}

	public int getSpeed() {
		return speed;
	}

	public String getTargetId() {
		return getModeScode();
	}

	public String getTargetLabel() {
		return Util.bestString(getCallsign(), getReg(), getModeScode());
	}

	public long getUpdated() {
		return updated;
	}

	/**
	 * Only 0,0, the default from fromJson, counts as invalid.
	 */
	public boolean isValidLocation() {
		return !(lat == 0 && lon == 0);
	}

	@Override
	public String toJson(boolean isEnclosed) {
		String tmpLat = null;
		String tmpLon = null;
		if (isValidLocation()) {
			// Rounds to four decimals, so 52.123456 becomes 52.1235. Both coordinates are omitted
			// when the location is 0,0.
			double roundLat = Math.round(lat * 10000) / 10000d;
			tmpLat = jsonBuilder.pair(STR_LAT, roundLat);

			double roundLon = Math.round(lon * 10000) / 10000d;
			tmpLon = jsonBuilder.pair(STR_LON, roundLon);
		}
		String tmpAltitude = null;
		// Any negative altitude is left out, not just the -1 default; speed and heading below
		// follow the same rule.
		if (altitude > -1) {
			tmpAltitude = jsonBuilder.pair(STR_ALT, altitude);
		}
		String tmpSpeed = null;
		if (speed > -1) {
			tmpSpeed = jsonBuilder.pair(STR_SPEED, speed);
		}
		String tmpHeading = null;
		if (heading > -1) {
			tmpHeading = jsonBuilder.pair(STR_HEADING, heading);
		}
		String tmpUpdated = jsonBuilder.pair(STR_TIME, updated);
		String tmpCreated = jsonBuilder.pair(STR_CREATED, created);
		String tmpCs = jsonBuilder.pair(STR_CS, callsign);
		String tmpFn = jsonBuilder.pair(STR_FLIGHTNUMBER, flightnumber);
		String tmpTr = jsonBuilder.pair(STR_TRANSPONDER, modeScode);

		// The Mode S code is written twice, under "modes" and "tr", but fromJson reads only "tr".
		// Route and source are not written, so parsing this output gives a LOCAL source.
		String tmpmode = jsonBuilder.pair(STR_MODES, modeScode);

		String tmpAct = jsonBuilder.pair(STR_ACTYPE, acType);
		String tmpReg = jsonBuilder.pair(STR_REGIS, reg);
		String tmpAl = jsonBuilder.pair(STR_AIRLINE, airlineName);

		String ret;
		if (isEnclosed) {
			// pairs to object
			ret = jsonBuilder.object(tmpmode, tmpTr, tmpCs, tmpReg, tmpAl, tmpFn, tmpAct, tmpLat, tmpLon, tmpAltitude,
					tmpSpeed, tmpHeading, tmpUpdated, tmpCreated);
		} else {
			// pure chain of pairs
			ret = jsonBuilder.chain(tmpmode, tmpTr, tmpCs, tmpReg, tmpAl, tmpFn, tmpAct, tmpLat, tmpLon, tmpAltitude,
					tmpSpeed, tmpHeading, tmpUpdated, tmpCreated);
		}

		return ret;
	}

}
