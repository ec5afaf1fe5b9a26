/*
 * Models a tracked aircraft and works out its distance, compass bearing and elevation angle as
 * seen from one user location and time held in static fields shared by all targets. Callers set
 * that location and time through the static setters before asking for any of these values. Each
 * position-based method first projects the target forward from its last update, along its heading
 * and at its speed, to the user time plus an optional shift in seconds. join merges two reports of
 * one target into a new object. compareTo sorts targets by their cached distance to the user,
 * nearest first.
 */
package com.zennovan.radarbase.domain;

import android.location.Location;

import com.zennovan.base.util.Util;

import java.util.Date;
import java.util.Locale;

public class RadarTarget extends RadarTargetFlat implements Comparable<RadarTarget> {
	/**
	 * Dividing an altitude in feet by this gives kilometres, e.g. 32808 ft / 3280.84 is about 10
	 * km.
	 */
	final private static double FEET_PER_KM = 3280.84d;
	final private static double R = 6371; // Radius of the earth in km

	/**
	 * With no location set, the distance methods return -1 and the elevation methods return 0.
	 */
	private static Location userLocation = null;
	/**
	 * Milliseconds since the epoch, taken from the Date passed to setUserTime; it stays 0 until
	 * then.
	 */
	private static long userTime = 0;

	public static Location getUserLocation() {

		return userLocation;
	}
	
	public static long getUserTime() {
		return userTime;
	}
	
	/**
	 * Builds a new target, leaving both inputs unchanged. The transponder code always comes from
	 * newT. The position, altitude, heading, speed and both timestamps are taken together from
	 * whichever report has the later updated time, and a tie goes to existT.
	 */
	public static RadarTarget join(RadarTarget existT, RadarTarget newT) {
		// choose attributes independent of position
		String fn = Util.bestString(newT.getFlightnumber(), existT.getFlightnumber());
		String rt = Util.bestString(newT.getRoute(), existT.getRoute());
		String tr = newT.getModeScode();

		// select recent position

		long ts;
		long cr;

		double lon;
		Double lat;
		int alt;
		int dir;
		int spd;
		if (newT.getUpdated() > existT.getUpdated()) {
			ts = newT.getUpdated();
			cr = newT.getCreated();

			lon = newT.getLon();
			lat = newT.getLat();

			alt = newT.getAltitude();
			dir = newT.getHeading();
			spd = newT.getSpeed();
		} else {
			ts = existT.getUpdated();
			cr = existT.getCreated();

			lon = existT.getLon();
			lat = existT.getLat();

			alt = existT.getAltitude();
			dir = existT.getHeading();
			spd = existT.getSpeed();
		}

		// choose attributes of the aircraft
		String al = Util.bestString(newT.getAirlineName(), existT.getAirlineName());
		String rg = Util.bestString(newT.getReg(), existT.getReg());
		// Unlike the other bestString calls here, the aircraft type passes the existing value
		// first.
		String act = Util.bestString(existT.getAcType(), newT.getAcType());
		String cs = Util.bestString(newT.getCallsign(), existT.getCallsign());

		// choose source: local wins if either target is local
		RadarTargetSourceEnum src = RadarTargetSourceEnum.NETWORK;
		if (RadarTargetSourceEnum.LOCAL.equals(newT.getSource())
				|| RadarTargetSourceEnum.LOCAL.equals(existT.getSource())) {
			src = RadarTargetSourceEnum.LOCAL;
		}

		RadarTarget ret = new RadarTarget(cs, fn, tr, lat, lon, dir, alt, spd, act, rg, al, rt, ts, cr, src);

		return ret;
	}

	public static void setUserLocation(Location userLocation) {
		RadarTarget.userLocation = userLocation;
	}

	/**
	 * userTime must not be null, because getTime is called on it.
	 */
	public static void setUserTime(Date userTime) {
		RadarTarget.userTime = userTime.getTime();
	}

	@Deprecated
	protected RadarTarget() {
		super();
	}

	public RadarTarget(RadarTarget src) {
		this(src.callsign, src.flightnumber, src.modeScode, src.lat, src.lon, src.heading, src.altitude, src.speed,
				src.acType, src.reg, src.airlineName, src.route, src.updated, src.created, src.source);
	}

	public RadarTarget(String callsign, String flightnumber, String modeScode, Double lat, Double lon, int heading,
			int altitude, int speed, String acType, String reg, String airlineName, String route, long updated,
			long created, RadarTargetSourceEnum source) {
		super(callsign, flightnumber, modeScode, lat, lon, heading, altitude, speed, acType, reg, airlineName, route,
				updated, created, source);
	}

	@Override
	public int compareTo(RadarTarget another) {
		int ret = 0;

		if (another != this) {

			if (another == null) {
				// go to place
				ret = 1;
			} else {
				double lhs = another.getDistanceToUserLocation();
				double rhs = getDistanceToUserLocation();

				if (rhs > lhs) {
					// go down
					ret = 1;
				} else if (rhs < lhs) {
					// go up
					ret = -1;
				}
			}
		}

		return ret;
	}

	public String getAirlineICAO() {
		String ret = "";
		// The length check keeps substring(0, 3) in range. "BAW123" gives "baw", while a null or
		// shorter callsign gives "".
		if (callsign != null && callsign.length() > 2) {
			ret = callsign.substring(0, 3).toLowerCase(Locale.getDefault());
		}
		return ret;
	}

	/**
	 * Central angle in radians: ground distance along the big circle divided by the earth radius.
	 */
	private double getAlphaAngleToLocation(Location l, int secondDiff) {
		double ret = 0d;
		if (l != null) {
			// Ground distance over the earth radius gives the central angle in radians; with no
			// location the result is 0.
			ret = getDistanceAlongBigCircle(l, secondDiff) / R;
		}
		return ret;
	}

	/**
	 * Returns the compass bearing
	 */
	private double getAzimuthFrom(Location l, int secondDiff) {
		// Gives the bearing from l to the target projected to userTime plus secondDiff seconds.
		// atan2 yields -180 to 180 degrees, and adding 360 before the modulo maps this onto 0 to
		// 360, so -90 becomes 270.
		double startLat = l.getLatitude() * Math.PI / 180;
		double startLon = l.getLongitude() * Math.PI / 180;
		double endLat = getLatRadians(userTime + secondDiff * 1000);
		double endLon = getLonRadians(userTime + secondDiff * 1000);

		double y = Math.sin(endLon - startLon) * Math.cos(endLat);
		double x = Math.cos(startLat) * Math.sin(endLat) - Math.sin(startLat) * Math.cos(endLat)
				* Math.cos(endLon - startLon);
		double brng = Math.atan2(y, x);

		double ret = (Math.toDegrees(brng) + 360) % 360;

		return ret;
	}

	/**
	 * Returns the azimuth relative to the last known user location
	 */
	public double getAzimuthFromUserLocation() {
		return getAzimuthFrom(getUserLocation(), 0);
	}

	public double getAzimuthFromUserLocation(int timeShiftSeconds) {
		return getAzimuthFrom(getUserLocation(), timeShiftSeconds);
	}

	/**
	 * Returns the big circle distance to location in kilometers
	 */
	private double getDistanceAlongBigCircle(Location l, int secondDiff) {
		double ret;
		if (l != null) {
			// The target is dead-reckoned to the user time shifted by secondDiff seconds, which
			// the factor 1000 converts to milliseconds.
			double lat1 = getLatRadians(userTime + secondDiff * 1000);
			double lat2 = l.getLatitude() * Math.PI / 180;
			double lon1 = getLonRadians(userTime + secondDiff * 1000);
			double lon2 = l.getLongitude() * Math.PI / 180;
			// Get delta between two latitudes and longitudes
			double dLat = lat2 - lat1;
			double dLon = lon2 - lon1;
			// Haversine Formula to calculate distance between two points along
			// the big circle
			double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.sin(dLon / 2) * Math.sin(dLon / 2) * Math.cos(lat1)
					* Math.cos(lat2);
			// c is the central angle in radians, so R * c is the distance in km.
			double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
			ret = R * c;
		} else {
			// The -1 marker means no location; getDistanceToLocation checks for it.
			ret = -1d;
		}
		return ret;
	}

	/**
	 * Returns the three dimensional distance to location
	 */
	private double getDistanceToLocation(Location l) {
		return getDistanceToLocation(l, 0);
	}

	/**
	 * Returns the three dimensional distance to location
	 */
	private double getDistanceToLocation(Location l, int secondDiff) {
		double ret = -1d;

		double tmpBigcircle = getDistanceAlongBigCircle(l, secondDiff);
		// Combines the ground distance and the target altitude as the two legs of a flat right
		// triangle; the user's own altitude is not used. For example, 30 km on the ground and
		// 32808 ft (about 10 km) up give about 31.6 km.
		if (tmpBigcircle > -1) {
			ret = tmpBigcircle;
			double H = getAltitude() / FEET_PER_KM;
			ret = Math.sqrt(ret * ret + H * H);
		}

		return ret;
	}

	/**
	 * Returns the distance from last known user location
	 */
	public double getDistanceToUserLocation() {
		// Recomputes only when the static location reference or time has changed since the last
		// call. Locations are compared by reference, so a Location object changed in place keeps
		// the cached distance.
		if (lastKnownUserLocation != userLocation || lastKnownUserTime != userTime) {
			lastKnownDistance = getDistanceToLocation(userLocation);
			lastKnownUserLocation = userLocation;
			lastKnownUserTime = userTime;
		}

		return lastKnownDistance;
	}

	/**
	 * Returns the travelled distance in kilometers between the update timestamp
	 * and @param timestamp
	 */
	public double getDistanceTravelled(long timestamp) {
		// Despite its name, this variable holds km per second, so the result is in km. For
		// example, 400 knots is about 205.8 m/s, which over 60 s gives about 12.35 km. A timestamp
		// earlier than updated gives a negative distance, which projects the target backwards.
		double metersPerSecond = getSpeedMperSec() / 1000;

		long timeStart = getUpdated();
		double timeDiff = (timestamp - timeStart) / 1000d;

		return timeDiff * metersPerSecond;
	}

	/**
	 * Returns elevation angle in degrees to location
	 */
	private double getElevation(Location l, int secondDiff) {
		double ret;
		if (l == null) {
			ret = 0d;
		} else {
			// Solves the triangle formed by the earth's centre, the target and the location. B and
			// C are their radii in km, with the location altitude converted from metres. The law
			// of cosines gives the straight side A, the law of sines gives the angle gamma at the
			// target, and the remaining angle beta at the location, less 90, is the elevation
			// above the horizontal.
			double h1 = getAltitude() / FEET_PER_KM;
			double h2 = l.getAltitude() / 1000d;
			double C = R + h2;
			double B = R + h1;
			double alpha = getAlphaAngleToLocation(l, secondDiff);
			double A = Math.sqrt(B * B + C * C - 2 * B * C * Math.cos(alpha));
			double gamma = Math.asin((C / A) * Math.sin(alpha));
			double gradAlpha = (alpha / Math.PI) * 180;
			double gradGamma = (gamma / Math.PI) * 180;
			double beta = 180 - gradAlpha - gradGamma;
			ret = beta - 90;
		}
		return ret;
	}

	/**
	 * Returns the elevation angle relative to the last known user location
	 */
	public double getElevationFromUserLocation() {

		return getElevation(getUserLocation(), 0);
	}

	public double getElevationFromUserLocation(int timeShiftSeconds) {

		return getElevation(getUserLocation(), timeShiftSeconds);
	}

	private double getHeadingRadians() {
		return getHeading() * PI_DIV_180;
	}

	public double getLatRadians(long timestamp) {
		double lat1 = getLatRadians();
		double Rc = getDistanceTravelled(timestamp);

		double phi = getHeadingRadians();
		// This is the great-circle destination formula: it starts from the stored latitude and
		// moves along the heading by the angular distance Rc / R, travelled up to the timestamp.
		double lat2 = Math.asin(Math.sin(lat1) * Math.cos(Rc / R) + Math.cos(lat1) * Math.sin(Rc / R) * Math.cos(phi));

		return lat2;
	}

	public double getLonRadians(long timestamp) {
		double lat1 = getLatRadians();
		double lat2 = getLatRadians(timestamp);
		double lon1 = getLonRadians();
		double Rc = getDistanceTravelled(timestamp);
		double phi = getHeadingRadians();
		// The same destination formula applied to longitude, using the projected lat2. The result
		// is not wrapped back into the range -pi to pi.
		double lon2 = lon1 + Math.atan2(Math.sin(phi) * Math.sin(Rc / R) * Math.cos(lat1),
				Math.cos(Rc / R) - Math.sin(lat1) * Math.sin(lat2));

		return lon2;
	}

	private double getSpeedMperSec() {
		// 1 knot equals 0.51444444 meter per sec
		return getSpeed() * 0.51444444;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();

		// The source and created values are not included in this text.
		b.append(" ts=").append(updated);
		b.append(" cs=").append(callsign);
		b.append(" fn=").append(flightnumber);
		b.append(" tr=").append(modeScode);
		b.append(" lon=").append(lon);
		b.append(" lat=").append(lat);
		b.append(" dir=").append(heading);
		b.append(" alt=").append(altitude);
		b.append(" spd=").append(speed);
		b.append(" act=").append(acType);
		b.append(" reg=").append(reg);
		b.append(" al=").append(airlineName);
		b.append(" rt=").append(route);

		return b.toString();
	}
}
