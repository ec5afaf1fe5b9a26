/*
 * Gives a force along one axis only, chosen by side; x stays zero for TOP and BOTTOM, y for LEFT
 * and RIGHT.
 */
package com.zennovan.radarmaps.domain.attr;

import com.zennovan.radarmaps.domain.MapPair;

public class SideDistractor extends AttractorBase implements IAttractor {

	public static enum SideDistractorEnum {
		TOP, BOTTOM, LEFT, RIGHT;
	}

	SideDistractorEnum side;

	public SideDistractor(MapPair position, double strength, double distance,
			SideDistractorEnum side) {
		super(position, strength, distance);
		this.side = side;
	}

	@Override
	public MapPair getForce(MapPair from) {
		double squaredist = 0;

		double x = 0, y = 0;

		// TOP and LEFT use the absolute coordinate of from, BOTTOM and RIGHT the negated gap to
		// position.
		switch (side) {
		case TOP:
			y = Math.abs(from.getY());
			squaredist = (y - distance);
			break;
		case BOTTOM:
			y = -Math.abs(from.getY() - position.getY());
			squaredist = (y - distance);
			break;
		case LEFT:
			x = Math.abs(from.getX());
			squaredist = x - distance;
			break;
		case RIGHT:
			x = -Math.abs(from.getX() - position.getX());
			squaredist = x - distance;
			break;
		}
		
		squaredist *= squaredist;
		
		
		// Full strength while the offset is within distance of distance; for TOP with distance 10
		// and y 30, this gives 100/400 = 0.25.
		double val = (distance*distance) /  Math.max(distance*distance, (squaredist));
		
		val = val * strength;
		return new MapPair(x * val, y * val);
	}
}
