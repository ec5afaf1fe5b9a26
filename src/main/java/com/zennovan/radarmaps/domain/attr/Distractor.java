/*
 * Pushes a point away from position, at full strength inside distance and falling with the inverse
 * square beyond it.
 */
package com.zennovan.radarmaps.domain.attr;

import com.zennovan.radarmaps.domain.MapPair;

public class Distractor extends AttractorBase implements IAttractor {
	public Distractor(MapPair position, double strength, double distance) {
		super(position, strength, distance);
	}

	@Override
	public MapPair getForce(MapPair from) {
		double x = position.getX() - from.getX();
		double y = position.getY() - from.getY();
		// The 0.01 keeps the divisor nonzero when from equals position.
		double squaredist = x * x + y * y + 0.01;
		double val = -1.0 * Math.min(1.0, distance * distance / squaredist)
				* strength;

		return new MapPair(x * val, y * val);
	}
}
