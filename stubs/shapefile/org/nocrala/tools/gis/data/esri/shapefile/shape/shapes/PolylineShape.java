/*
 * Stand-in for the ESRI shapefile reader (org.nocrala.tools.gis.data.esri.shapefile), which no
 * package registry serves. Written from MapLayerView's calls and the public .shp format.
 */
package org.nocrala.tools.gis.data.esri.shapefile.shape.shapes;

import org.nocrala.tools.gis.data.esri.shapefile.shape.AbstractShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.PointData;
import org.nocrala.tools.gis.data.esri.shapefile.shape.ShapeType;

/**
 * A shape of one or more parts, each a run of points, inside a bounding box.
 */
public class PolylineShape extends AbstractShape {
	private final double boxMinX, boxMinY, boxMaxX, boxMaxY;
	private final int[] parts;
	private final double[] xy;

	/**
	 * parts holds the index of each part's first point; xy the points as x, y in turn.
	 */
	public PolylineShape(ShapeType type, double boxMinX, double boxMinY, double boxMaxX, double boxMaxY, int[] parts,
			double[] xy) {
		super(type);
		this.boxMinX = boxMinX;
		this.boxMinY = boxMinY;
		this.boxMaxX = boxMaxX;
		this.boxMaxY = boxMaxY;
		this.parts = parts;
		this.xy = xy;
	}

	public double getBoxMaxX() {
		return boxMaxX;
	}

	public double getBoxMaxY() {
		return boxMaxY;
	}

	public double getBoxMinX() {
		return boxMinX;
	}

	public double getBoxMinY() {
		return boxMinY;
	}

	public int getNumberOfParts() {
		return parts.length;
	}

	public PointData[] getPointsOfPart(int part) {
		int from = parts[part];
		int to = part + 1 < parts.length ? parts[part + 1] : xy.length / 2;
		PointData[] ret = new PointData[to - from];
		for (int i = from; i < to; i++) {
			ret[i - from] = new PointData(xy[2 * i], xy[2 * i + 1]);
		}
		return ret;
	}
}
