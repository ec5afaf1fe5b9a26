/*
 * Named link between a start WayPoint and an end WayPoint. The geo-hash getters call each
 * endpoint's getGeoHash, so a null endpoint throws NullPointerException there.
 */
package com.zennovan.radarmaps.domain;

public class Route {
	private String name;
	private WayPoint start;
	private WayPoint end;

	public Route(String name, WayPoint start, WayPoint end) {
		super();
		this.name = name;
		this.start = start;
		this.end = end;
	}

	public WayPoint getEnd() {
		return end;
	}

	public long getStartGeoHash() {
		return start.getGeoHash();
	}

	public long getEndGeoHash() {
		return end.getGeoHash();
	}

	public String getName() {
		return name;
	}

	public WayPoint getStart() {
		return start;
	}
}
