/*
 * Pull toward position, reversed into a push inside distance.
 */
package com.zennovan.radarmaps.domain.attr;

import com.zennovan.radarmaps.domain.MapPair;

public class Attractor extends AttractorBase implements IAttractor {
	public Attractor(MapPair position, double strength, double distance) {
		super(position, strength, distance);
	}

	@Override
	public MapPair getForce(MapPair from) {
		double x = position.getX() - from.getX();
		double y = position.getY() - from.getY();

		double dist = Math.sqrt(x * x + y * y);
		// With distance 10 and strength 1, val is 0.5 at 15, -0.5 at 5 (a push) and capped at 1 at
		// 30.
		double val = Math.min(1.0, (dist - distance) / distance * strength);
		return new MapPair(x * val, y * val);
	}
}
