/*
 * Stores the position, strength and distance that every force source shares; subclasses read the
 * protected fields directly in getForce, and the getters expose them.
 */
package com.zennovan.radarmaps.domain.attr;

import com.zennovan.radarmaps.domain.MapPair;

public abstract  class AttractorBase  implements IAttractor {
	

	protected MapPair position;
	protected double strength;
	protected double distance;
	

	protected AttractorBase(MapPair position, double strength, double distance) {
		this.position = position;
		this.strength = strength;
		this.distance = distance;
	}

	public double getDistance() {
		return distance;
	}

	
	public MapPair getPosition() {
		return position;
	}

	public double getStrength() {
		return strength;
	}
}
