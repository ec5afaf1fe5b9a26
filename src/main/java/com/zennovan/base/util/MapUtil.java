/*
 * Great-circle geometry on a sphere: the initial bearing and the haversine distance between two
 * points. Each has an overload taking Location objects that converts their degree coordinates to
 * radians with PI_DIV_180 before delegating.
 */
package com.zennovan.base.util;

import android.location.Location;

public class MapUtil {
	public static final double PI_DIV_180 = Math.PI / 180D;

	/**
	 * Mean Earth radius in kilometres, so distances come out in kilometres.
	 */
	private static final double R = 6371D;

	// calculates the azimuth between two points along a great circle. Locations
	// need to be passed in radians
	public static double getAzimuthFrom(double latRadians1, double lonRadians1,
			double latRadians2, double lonRadians2) {

		double dLon = (lonRadians2 - lonRadians1);

		double y = Math.sin(dLon) * Math.cos(latRadians2);
		double x = Math.cos(latRadians1) * Math.sin(latRadians2) - Math.sin(latRadians1)
				* Math.cos(latRadians2) * Math.cos(dLon);

		double brng = Math.atan2(y, x);

		// atan2 gives -180 to 180 degrees; adding 360 and taking the modulo maps this to 0..360
		// clockwise from north, e.g. -90 (due west) becomes 270.
		double ret = (Math.toDegrees(brng) + 360) % 360;

		return ret;
	}

	public static double getAzimuthFrom(Location loc1, Location loc2) {

		double lat1 = loc1.getLatitude() * PI_DIV_180;
		double lat2 = loc2.getLatitude() * PI_DIV_180;

		double lon1 = loc1.getLongitude() * PI_DIV_180;
		double lon2 = loc2.getLongitude() * PI_DIV_180;

		return getAzimuthFrom(lat1, lon1, lat2, lon2);
	}

	public static double getDistanceAlongBigCircle(double latRadians1,
			double lonRadians1, double latRadians2, double lonRadians2) {

		double dLat = latRadians2 - latRadians1;
		double dLon = lonRadians2 - lonRadians1;

		// Haversine term; for one degree of longitude along the equator, a is about 7.6e-5, c is
		// about 0.01745 rad and d is about 111.2 km.
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.sin(dLon / 2) * Math.sin(dLon / 2) * Math.cos(latRadians1)
				* Math.cos(latRadians2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double d = R * c;

		return d;
	}

	public static double getDistanceAlongBigCircle(Location loc1, Location loc2) {

		double lat1 = loc1.getLatitude() * PI_DIV_180;
		double lat2 = loc2.getLatitude() * PI_DIV_180;

		double lon1 = loc1.getLongitude() * PI_DIV_180;
		double lon2 = loc2.getLongitude() * PI_DIV_180;

		return getDistanceAlongBigCircle(lat1, lon1, lat2, lon2);
	}

}
