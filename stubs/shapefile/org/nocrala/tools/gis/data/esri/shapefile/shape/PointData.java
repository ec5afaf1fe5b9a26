/*
 * Stand-in for the ESRI shapefile reader (org.nocrala.tools.gis.data.esri.shapefile), which no
 * package registry serves. Written from MapLayerView's calls and the public .shp format.
 */
package org.nocrala.tools.gis.data.esri.shapefile.shape;

/**
 * A point of a shape: x is the longitude and y the latitude in geographic files.
 */
public class PointData {
	private final double x;
	private final double y;

	public PointData(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
