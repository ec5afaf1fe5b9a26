/*
 * A WayPoint extended with a description and a frequency, both set in the constructor. Name, type
 * and coordinate stay in WayPoint.
 */
package com.zennovan.radarmaps.domain;

public class NavigationPoint extends WayPoint {

	String description;
	double frequency;

	public NavigationPoint(String name, WayPointTypeEnum type, MapPair coord, String description, double frequency) {
		super(name, type, coord);
		this.description = description;
		this.frequency = frequency;
	}

	public String getDescription() {
		return description;
	}

	public double getFrequency() {
		return frequency;
	}

}
