/*
 * Pair of doubles used as a 2D vector, with no setters, so a copy is needed only to get a separate
 * instance.
 */
package com.zennovan.radarmaps.domain;

/** Represents a 2D vector. */
public class MapPair implements Cloneable {
	private double x, y;

	public MapPair(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public MapPair(MapPair from) {
		x = from.getX();
		y = from.getY();
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return new MapPair(x, y);
	}

	/** created a deep copy of the MapPair. */
	public MapPair getClone() {
		// The overridden clone builds a new MapPair and throws nothing, so for this class the
		// catch is not reached and ret is returned non-null.
		MapPair ret = null;
		try {
			ret = (MapPair) clone();
		} catch (CloneNotSupportedException e) {
		}
		return ret;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	@Override
	public String toString() {
		return "[" + x + "," + y + "]";
	}
}
