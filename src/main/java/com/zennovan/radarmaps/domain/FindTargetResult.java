/*
 * Pairs a target id with a distance as one result value, set in the constructor and read through
 * getters.
 */
package com.zennovan.radarmaps.domain;

public class FindTargetResult {
	String targetId;
	double distance;

	public FindTargetResult(String targetId, double distance) {
		this.targetId = targetId;
		this.distance = distance;
	}

	public double getDistance() {
		return distance;
	}

	public String getTargetId() {
		return targetId;
	}

}
