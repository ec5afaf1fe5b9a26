/*
 * Holds a map's latitude and longitude limits as four doubles, compared field by field.
 */
package com.zennovan.radarmaps.domain;

/**
 * The latitude and longitude range, in degrees, that a map shows.
 */
public class MapBounds {
	private double latMin, latMax, lonMin, lonMax;

	public MapBounds(double latMin, double latMax, double lonMin, double lonMax) {
		this.latMin = latMin;
		this.latMax = latMax;
		this.lonMin = lonMin;
		this.lonMax = lonMax;
	}

	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if (o instanceof MapBounds) {
			MapBounds other = (MapBounds) o;
			ret = other.latMin == latMin && other.latMax == latMax && other.lonMin == lonMin && other.lonMax == lonMax;
		}
		return ret;
	}

	public double getLatMax() {
		return latMax;
	}

	public double getLatMin() {
		return latMin;
	}

	public double getLonMax() {
		return lonMax;
	}

	public double getLonMin() {
		return lonMin;
	}

	/**
	 * Folds the four limits into one double with factor 31 and hashes that; e.g. 1, 2, 3, 4 give 1
	 * + 31 * (2 + 31 * (3 + 31 * 4)) = 122110.
	 */
	@Override
	public int hashCode() {
		return Double.valueOf(latMin + 31 * (latMax + 31 * (lonMin + 31 * lonMax))).hashCode();
	}
}
