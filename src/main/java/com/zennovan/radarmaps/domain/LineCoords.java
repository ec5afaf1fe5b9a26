/*
 * Holds a line segment's start point (xs, ys) and end point (xe, ye) as floats, set in the
 * constructor and read through getters.
 */
package com.zennovan.radarmaps.domain;

public class LineCoords {
	float xs, ys, xe, ye;

	public LineCoords(float xs, float ys, float xe, float ye) {
		this.xs = xs;
		this.ys = ys;
		this.xe = xe;
		this.ye = ye;
	}

	public float getXe() {
		return xe;
	}

	public float getXs() {
		return xs;
	}

	public float getYe() {
		return ye;
	}

	public float getYs() {
		return ys;
	}
}
