/*
 * Named, typed map point whose coordinate holds latitude in x and longitude in y. It derives a
 * 10-degree grid code from that position and prints itself as a comma-separated line.
 */
package com.zennovan.radarmaps.domain;

public class WayPoint {
	public static long getGeoHash(double lat, double lon) {
		// Example: lat 48.1 and lon 11.6 give 13 * 100 + 19 = 1319.
		long code = ((int) ((lat + 90) / 10)) * 100;
		code += (int) ((lon + 180) / 10);
		return code;
	}

	private String name;
	private WayPointTypeEnum type;
	private MapPair coord;

	public WayPoint(String name, WayPointTypeEnum type, MapPair coord) {
		super();
		this.name = name;
		this.type = type;
		this.coord = coord;
	}

	public MapPair getCoord() {
		return coord;
	}

	public long getGeoHash() {
		double lat = coord.getX();
		double lon = coord.getY();
		return getGeoHash(lat, lon);
	}

	public String getName() {
		return name;
	}

	public WayPointTypeEnum getType() {
		return type;
	}

	@Override
	public String toString() {
		String ret = "P," + type.toString() + "," + name + "," + coord.toString();
		return ret;
	}
}
